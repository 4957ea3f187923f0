package electric.servlet.streams;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 * buffers the body of a response, so it can be reset until the buffer first fills or
 * is flushed; with writeOutput false (HEAD) the body is counted but dropped
 */
public class BufferedServletOutput extends ServletOutputStream
{
	private ServletOutput output;
	private byte[] buffer;
	private int count;
	private long bytesWritten;
	private boolean writeOutput;

	public BufferedServletOutput( ServletOutput output, int bufferSize, boolean writeOutput )
	{
		this.output = output;
		this.buffer = new byte[ bufferSize ];
		this.writeOutput = writeOutput;
	}

	public void write( int b ) throws IOException
	{
		write( new byte[] { (byte)b }, 0, 1 );
	}

	public void write( byte[] bytes, int offset, int length ) throws IOException
	{
		bytesWritten += length;

		if( !writeOutput )
		{
			return;
		}

		if( count + length > buffer.length )
		{
			flushBuffer();

			if( length > buffer.length )
			{
				output.write( bytes, offset, length );
				return;
			}
		}

		System.arraycopy( bytes, offset, buffer, count, length );
		count += length;
	}

	/**
	 * drops the bytes not yet written through
	 */
	public void resetBuffer()
	{
		bytesWritten -= count;
		count = 0;
	}

	public long getBytesWritten()
	{
		return bytesWritten;
	}

	public void setBufferSize( int bufferSize )
	{
		buffer = new byte[ bufferSize ];
		count = 0;
	}

	public void flush() throws IOException
	{
		flushBuffer();
		output.flush();
	}

	public void close() throws IOException
	{
		flush();
	}

	private void flushBuffer() throws IOException
	{
		if( count > 0 )
		{
			output.write( buffer, 0, count );
			count = 0;
		}
	}
}
