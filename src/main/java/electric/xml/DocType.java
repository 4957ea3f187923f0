/*
 * writes a document type declaration that names only a root element and an external dtd, as a node
 * whose dom entity and notation maps hold nothing declared here. the ids are set after
 * construction through setIds.
 */
package electric.xml;

import java.io.IOException;

import org.w3c.dom.NamedNodeMap;

/**
 * a document type declaration naming its external dtd; it holds no declarations itself.
 */
public class DocType extends Child implements org.w3c.dom.DocumentType
{
	String name;
	String publicId;
	String systemId;

	public DocType( String name )
	{
		this.name = name;
	}

	public void setIds( String publicId, String systemId )
	{
		this.publicId = publicId;
		this.systemId = systemId;
	}

	public void write( NodeWriter writer ) throws IOException
	{
		writer.writeIndent();
		writer.write( "<!DOCTYPE " );
		writer.write( name );
		// the public form needs a system id after it, so the system id is written on its own
		// below; with public "p" and system "s" the output is <!DOCTYPE name PUBLIC "p" "s">, with
		// only "s" it is <!DOCTYPE name SYSTEM "s">, and with neither it is <!DOCTYPE name>.
		if( publicId != null )
		{
			writer.write( " PUBLIC \"" + publicId + "\"" );
		}
		else if( systemId != null )
		{
			writer.write( " SYSTEM" );
		}

		if( systemId != null )
		{
			writer.write( " \"" + systemId + "\"" );
		}

		writer.write( '>' );
	}

	// DOM DocumentType Methods /////////////////////////////////////////////////////

	public String getName()
	{
		return name;
	}

	public NamedNodeMap getEntities()
	{
		// a new NodeList on every call, so changes to it never reach this doctype.
		return new NodeList();
	}

	public NamedNodeMap getNotations()
	{
		return new NodeList();
	}

	public String getPublicId()
	{
		return publicId;
	}

	public String getSystemId()
	{
		return systemId;
	}

	public String getInternalSubset()
	{
		return null;
	}

	// DOM Node Methods /////////////////////////////////////////////////////////////

	public String getNodeName()
	{
		return name;
	}

	public short getNodeType()
	{
		return DOCUMENT_TYPE_NODE;
	}
}
