package electric.util.io;

import electric.util.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Source over an input stream of known length; only the first BUFFER_SIZE bytes are kept for a
 * resend.
 */
public final class StreamSource implements ISource {
	private static int BUFFER_SIZE = 2048;
	private InputStream input;
	private int length;
	private byte[] firstChunk;
	private int firstChunkLength;
	private boolean canResend = true;
	private long logMask;
	
	public StreamSource( InputStream input, int length, long logMask ){
		this.input = input;
		this.length = length;
		this.logMask = logMask;
	}
	
	/**
	 * write this source to the output stream.
	 */
	public void write( OutputStream output ) throws IOException {
		// The first chunk is read once and reused on later writes.
		if ( firstChunk == null ){
			try {
				firstChunk = new byte[ BUFFER_SIZE ];
				firstChunkLength = Streams.readUpTo( input , firstChunk , 0 , firstChunk.length );
			} catch ( IOException exception ){
				// the stream position is now unknown, so this source cannot be written again
				canResend = false;
				throw exception;
			}
		}
		
		if ( Log.isLogging( logMask )){
			Log.log( logMask , new String( firstChunk, 0, firstChunkLength ));
		}

		output.write( firstChunk, 0, firstChunkLength );
		output.flush();

		int remaining = length - firstChunkLength;
		if ( remaining > 0 ){
			// Once bytes past the first chunk are streamed they cannot be read again, so resending
			// is disabled.
			canResend = false;
			Streams.copy( input, output, remaining, BUFFER_SIZE, logMask );
		}
	}
	
	/**
	 * return true if this source can be written more than once
	 */
	public boolean canResend(){
		return canResend;
	}
	
	/**
	 * return the length of this source
	 */
	public int getLength(){
		return length;
	}
	
	/**
	 * Affects only sources whose first chunk has not been read yet.
	 */
	public static void setBufferSize( int value ){
		BUFFER_SIZE = value;
	}
	
	public static int getBufferSize(){
		return BUFFER_SIZE;
	}
}
