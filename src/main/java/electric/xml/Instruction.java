package electric.xml;

import java.io.IOException;

import org.w3c.dom.ProcessingInstruction;

/**
 * Processing Instruction allow additional information to be embedded in an XML document.  
 * In the following example, the PI target is "order" and the content is "EJB".
 * <p>
 * &lt;?order EJB ?>
 * <p>
 * During parsing, PIs are converted into Processing Instruction objects. The following
 * document contains 3 PIs:
 * <p>
 * &lt;?xml version="1.0" ?><br>
 * &lt;?xml-stylesheet type="text/xsl" href="stylesheet.xsl" ?><br>
 * &lt;?xml-stylesheet type="text/css" href="styles.css" ?><br>
 * &lt;root/><br>
 */
public class Instruction extends Child implements ProcessingInstruction
{
	protected String target;
	protected String content;
	
	/**
	 * Create a Processing Instruction with a given target and the content of the instruction.
	 * @param target Target of processing instruction
	 * @param content Instruction content
	 */
	public Instruction( String target, String content )
	{
		this.target = target;
		this.content = content;
	}

	/**
	 * Copy constructor used by clone; it copies only target and content, so the copy starts
	 * outside any parent or list.
	 */
	public Instruction( Instruction instruction )
	{
		this.target  = instruction.target;
		this.content = instruction.content;
	}
	
	protected Instruction()
	{
	}
	
	public Instruction( Parent parent )
	{
		super( parent );
	}
	
	public Object clone()
	{
		return new Instruction( this );
	}
	
	/**
	 * Get the target of the processing instruction.
	 * @return the target of the processing instruction.
	 */
	public String getTarget()
	{
		return target;
	}

	/**
	 * Set the target of the processing instruction.
	 * @param target target of the processing instruction.
	 */
	public void setTarget( String target )
	{
		this.target = target;
	}

	/**
	 * Get the content of the processing instruction.
	 * @return the content of the processing instruction.
	 */
	public String getContent()
	{
		return content;
	}

	/**
	 * Set the content of the processing instruction.
	 * @param content content of the processing instruction.
	 */
	public void setContent( String content )
	{
		this.content = content;
	}

	// Child Methods ////////////////////////////////////////////////////////////////

	public void read( NodeReader nodeReader )throws IOException,NamespaceException
	{
		// The reader must be positioned at "<?"; those two characters are skipped and the next
		// token becomes the target.
		nodeReader.skip( "<?".length() );
		target = nodeReader.readToken();
		// Everything up to the closing "?>" becomes the content; the 3 is passed to readToPattern
		// unchanged.
		content = nodeReader.readToPattern( "?>", 3 );
	}

	public void write( NodeWriter nodeWriter )throws IOException
	{
		// Output is always "<?", the target, exactly one space, the content, then "?>", whatever
		// spacing the source had.
		nodeWriter.writeIndent();
		nodeWriter.write( "<?" );
		nodeWriter.write( target );
		nodeWriter.write( ' ' );
		nodeWriter.write( getContent() );
		nodeWriter.write( "?>" );
	}
	
	// Node Methods ////////////////////////////////////////////////////////////////////
	
	public short getNodeType()
	{
		return ProcessingInstruction.PROCESSING_INSTRUCTION_NODE;
	}

	/**
	 * The DOM node name maps to the target, while node value and data both map to the content, so
	 * setNodeValue and setData replace the same field.
	 */
	public String getNodeName()
	{
		return getTarget();
	}

	public String getNodeValue()
	{
		return getContent();
	}
	
	public void setNodeValue( String value )
	{
		setContent( value );
	}
	
	// DOM Processing Instruction Methods //////////////////////////////////////////////
	
	public String getData()
	{
		return getContent();
	}
	
	public void setData( String data )
	{
		setContent( data );
	}
    
    public Object getUserData(String key) 
    {
    	return null;
    }
}
