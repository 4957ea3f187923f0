package electric.util.io;

import electric.util.array.ByteArray;
import electric.util.log.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Source backed by an in-memory byte range, so it can be written any number of times.
 */
public final class ArraySource implements ISource {
	private ByteArray byteArray;
	private long logMask;

	public ArraySource( byte[] bytes , long logMask ){
		this( bytes , logMask , 0 , bytes.length );
	}
	
	public ArraySource( byte[] bytes, long logMask, int offset , int length ){
		byteArray = new ByteArray( bytes, offset, length );
		this.logMask = logMask;
	}
	
	public ArraySource( ByteArray byteArray , long logMask ){
		this.byteArray = byteArray;
		this.logMask = logMask;
	}
	
	/**
	 * write this source to the output stream.
	 */
	public void write( OutputStream output ) throws IOException {
		if ( Log.isLogging( logMask ) ){
			// The bytes are decoded with the platform default charset for the log only; the output
			// gets the raw bytes.
			Log.log( logMask , new String( byteArray.bytes, byteArray.offset, byteArray.length ));
		}
		output.write( byteArray.bytes, byteArray.offset, byteArray.length );
	}
	
	/**
	 * return true if this source can be written more than once
	 */
	public boolean canResend(){
		return true;
	}
	
	/**
	 * return the length of this source
	 */
	public int getLength(){
		return byteArray.length;
	}

	public int getOffset(){
		return byteArray.offset;
	}
	
	public ByteArray getByteArray(){
		return byteArray;
	}
}
