package electric.jaxm;

import java.io.InputStream;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;

/**
 * Package-private attachment part that keeps no header or content state; its getters return null
 * or 0 whatever was set.
 */
final class AttachmentPartImpl
	extends AttachmentPart
{
	
	public void addMimeHeader(String name, String value) 
	{
		
	}

	public Iterator getAllMimeHeaders() 
	{
		return null;
	}

	public Iterator getMatchingMimeHeaders(String[] names)
	{
		return null;
	}

	public String[] getMimeHeader(String name) 
	{
		return null;
	}

	public Iterator getNonMatchingMimeHeaders(String[] names) 
	{
		return null;
	}

	public void removeAllMimeHeaders() 
	{
		
	}

	public void removeMimeHeader(String header) 
	{
		
	}

	public void setMimeHeader(String name, String value) 
	{
		
	}

	public int getSize()
	{

		return 0;
	}

	public void clearContent() 
	{
		
	}

	public Object getContent() 
	{
		return null;
	}

	public void setContent(Object object, String contentType) 
	{
		
	}

	public void setDataHandler(DataHandler dataHandler) 
	{
		
	}

	public DataHandler getDataHandler()
	{
		return null;
	}

	public void setBase64Content(
		InputStream inputStream,
		String contentType) 
	{
		
	}

	public void setRawContentBytes(
		byte[] content,
		int offset,
		int len,
		String contentType) 
		throws SOAPException
	{
		
	}

	public void setRawContent(InputStream content, String contentType) 
		throws SOAPException
	{
		
	}

	public InputStream getBase64Content() 
		throws SOAPException
	{
		return null;
	}

	public InputStream getRawContent() 
		throws SOAPException
	{
		return null;
	}

	public byte[] getRawContentBytes() 
		throws SOAPException
	{
		return null;
	}

}
