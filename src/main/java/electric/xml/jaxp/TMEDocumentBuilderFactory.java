/*
 * Plugs the electric.xml parser into JAXP. Each newDocumentBuilder call returns a new Builder,
 * whose parse turns an InputSource into an electric.xml.Document. Attributes and features set on
 * the factory are stored and returned, but the Builder does not read them.
 */
package electric.xml.jaxp;

import electric.xml.Document;
import electric.xml.Implementation;
import electric.xml.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * a JAXP factory whose builders parse into the own DOM, electric.xml.Document.
 */
public class TMEDocumentBuilderFactory extends DocumentBuilderFactory
{
	private Hashtable attributes = new Hashtable();
	private Hashtable features = new Hashtable();

	public TMEDocumentBuilderFactory()
	{
	}

	public DocumentBuilder newDocumentBuilder()
	{
		return new Builder();
	}

	public void setAttribute( String name, Object value )
	{
		attributes.put( name, value );
	}

	public Object getAttribute( String name )
	{
		return attributes.get( name );
	}

	public void setFeature( String name, boolean value )
	{
		features.put( name, Boolean.valueOf( value ) );
	}

	public boolean getFeature( String name )
	{
		// A feature that was never set reads as false.
		return Boolean.TRUE.equals( features.get( name ) );
	}

	/**
	 * parses with the own parser, which resolves no external entities.
	 */
	private static class Builder extends DocumentBuilder
	{
		public org.w3c.dom.Document parse( InputSource source ) throws SAXException, IOException
		{
			try
			{
				// A character stream is read fully into a string. Otherwise the byte stream is
				// used, and only when both are absent is the system ID opened as a URL.
				if( source.getCharacterStream() != null )
				{
					StringWriter xml = new StringWriter();
					source.getCharacterStream().transferTo( xml );
					return new Document( xml.toString() );
				}

				InputStream stream = source.getByteStream();
				if( stream == null )
				{
					stream = new URL( source.getSystemId() ).openStream();
					try
					{
						return new Document( stream );
					}
					finally
					{
						// A stream opened here is closed here; a byte stream supplied by the
						// caller is left open.
						stream.close();
					}
				}
				return new Document( stream );
			}
			catch( ParseException exception )
			{
				// Parse errors are rethrown as SAXException with the same message.
				throw new SAXException( exception.getMessage() );
			}
		}

		/**
		 * Fixed answers: parsing is always namespace aware and never validating.
		 */
		public boolean isNamespaceAware()
		{
			return true;
		}

		public boolean isValidating()
		{
			return false;
		}

		/**
		 * The resolver and the handler are accepted and not kept.
		 */
		public void setEntityResolver( EntityResolver resolver )
		{
		}

		public void setErrorHandler( ErrorHandler handler )
		{
		}

		public org.w3c.dom.Document newDocument()
		{
			return new Document();
		}

		public DOMImplementation getDOMImplementation()
		{
			return new Implementation();
		}
	}
}
