package electric.util.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements a InputStream that will dechunk the
 * content it is reading in from its input.
 */
public final class ChunkedInputStream extends FilterInputStream {
	/**
	 * Once true, every read returns -1 without touching the underlying stream.
	 */
	private boolean reachedEOF = false;  // indicates end of body
	/**
	 * -1 means the next read must parse a chunk size line first; 0 means the terminating chunk was
	 * seen.
	 */
	private int chunkLength = -1;		 // chunk length used to indicate we are starting new one

	private byte[] oneByteBuffer = new byte[ 1 ];

	public ChunkedInputStream( InputStream in ){
		super( in );
	}
	
	public synchronized int read() throws IOException {
		int b = read( oneByteBuffer, 0, 1 );
		return ( b == 1 ) ? ( ( int ) oneByteBuffer[ 0 ] ) & 0xff : -1;
	}

	public synchronized int read( byte[] dest, int start, int len ) throws IOException {
		int total;

		if ( reachedEOF ){
			return -1;
		}
		
		if ( chunkLength == -1 ){
			// A missing size line returns -1, which falls through to the trailer loop and ends the
			// body.
			chunkLength = getChunkLength();
		}

		if ( chunkLength > 0 ){
			// Reads never cross a chunk boundary, so the size line of the next chunk is not handed
			// to the caller.
			if ( len > chunkLength ){
				len = chunkLength;
			}
			
			total = in.read( dest, start, len );
			
			if ( total == -1 ){
				throw new EOFException( "eof has been reached too early" );
			}

			chunkLength -= total;
			// dispose of the CRLF at the end of a chunked block
			if ( chunkLength == 0 ){
				// skip \r\n delimiter after chunk
				in.read();
				in.read();
				
				chunkLength = -1;
			}
			return total;
		}
		
		// After the zero-length chunk, trailer headers are read and thrown away up to the blank
		// line.
		while ( true ){
			String trailer = Streams.readLine( in );
			
			// the trailer ends with an empty line or at the end of the stream
			if ( trailer == null || "".equals( trailer )){
				break;
			}
		}
		
		reachedEOF = true;
		return -1;  
	}
	
	/**
	 * return the chunk length at the current location in the stream
	 */
	private int getChunkLength() throws IOException {
		String line = Streams.readLine( in );
		
		if ( line != null ){
			// Chunk extensions after ';' are ignored, e.g. "1a;name=x" gives 26.
			int semicolon = line.indexOf( ';' );
	
			if ( semicolon != -1 ){
				line = line.substring( 0 , semicolon );
			}
			
			try {
				return Integer.parseInt( line.trim() , 16 );
			} catch ( NumberFormatException nfe ){
				throw new IOException( "can not find valid chunk length " + line );
			}
		} else {
			return -1;
		}
	}
}
