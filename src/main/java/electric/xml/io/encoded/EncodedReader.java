/*
 * reads SOAP-encoded values by overriding two steps of literal reading. getTarget follows an href
 * of the form "#id" to the element carrying that id anywhere in the document. getNamedType prefers
 * a SOAP arrayType, checked in the 1.1 and then the 1.2 encoding namespace, over xsi:type.
 * newReader returns encoded readers, so child values are read the same way.
 */
package electric.xml.io.encoded;

import electric.xml.dom.DomUtils;
import electric.xml.io.IReader;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * reads objects in SOAP encoding: it follows href references to multi-referenced values and
 * reads SOAP arrays by their arrayType.
 */
public class EncodedReader extends LiteralReader implements ISchemaConstants
{
	public EncodedReader( Element element, Namespaces namespaces )
	{
		super( element, namespaces );
	}

	protected IReader newReader( Element element )
	{
		return new EncodedReader( element, namespaces );
	}

	protected Element getTarget() throws IOException
	{
		String href = DomUtils.getAttributeValue( element, "href" );
		// an element with no href, or with one that does not start with "#", holds its own value.
		if( href == null || !href.startsWith( "#" ) )
			return element;

		// ids are gathered from the document element on each call; "#item3" is looked up as
		// "item3".
		Element target = (Element) DomUtils.getIds( element.getOwnerDocument().getDocumentElement() ).get( href.substring( 1 ) );
		if( target == null )
			throw new SchemaException( "could not find the element referred to by " + href );
		return target;
	}

	protected Type getNamedType( Element target ) throws SchemaException
	{
		String arrayType = DomUtils.getAttributeValue( target, SOAP11_ENCODING, "arrayType" );
		if( arrayType == null )
			arrayType = DomUtils.getAttributeValue( target, SOAP12_ENCODING, "arrayType" );
		if( arrayType != null )
			return namespaces.getTypeWithQName( target, arrayType );

		String xsiType = DomUtils.getAttributeValue( target, namespaces.getVersion() + "-instance", "type" );
		// an xsi:type of the form prefix:Array without an arrayType gives null, so the caller
		// falls back to the declared type.
		if( xsiType != null && xsiType.endsWith( ":Array" ) )
			return null;
		return super.getNamedType( target );
	}
}
