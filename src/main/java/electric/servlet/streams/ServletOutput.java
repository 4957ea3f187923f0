package electric.servlet.streams;

import electric.servlet.OutboundHTTPResponse;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

/**
 * writes the body of a response to the channel, the headers of the response first;
 * with writeOutput false (HEAD) the body is dropped
 */
public class ServletOutput extends ServletOutputStream
{
	private OutboundHTTPResponse response;
	private OutputStream output;
	private boolean writeOutput;

	public ServletOutput( OutboundHTTPResponse response, OutputStream output )
	{
		this( response, output, true );
	}

	public ServletOutput( OutboundHTTPResponse response, OutputStream output, boolean writeOutput )
	{
		this.response = response;
		this.output = output;
		this.writeOutput = writeOutput;
	}

	public void write( int b ) throws IOException
	{
		response.flushHeaders();

		if( writeOutput )
		{
			output.write( b );
		}
	}

	public void write( byte[] bytes, int offset, int length ) throws IOException
	{
		response.flushHeaders();

		if( writeOutput )
		{
			output.write( bytes, offset, length );
		}
	}

	public void flush() throws IOException
	{
		response.flushHeaders();
		output.flush();
	}

	/**
	 * flushes; the channel stays open
	 */
	public void close() throws IOException
	{
		flush();
	}
}
