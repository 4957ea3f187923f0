package electric.xml.io.encoded;

import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.literal.LiteralWriter;

import org.w3c.dom.Element;

/**
 * writes objects in SOAP encoding: every element names its type, and arrays are written as
 * SOAP arrays.
 */
public class EncodedWriter extends LiteralWriter
{
	public EncodedWriter( Element element, Namespaces namespaces )
	{
		super( element, namespaces );
	}

	protected IWriter newWriter( Element element )
	{
		return new EncodedWriter( element, namespaces );
	}

	public boolean getTypeOmissionDisabled()
	{
		return true;
	}
}
