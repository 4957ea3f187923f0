package electric.util.dime;

import electric.util.mime.MIMEData;
import electric.util.mime.MIMEHeaders;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * reads and writes DIME messages: records of version 1, each with an id, a type (a media type
 * or an absolute uri, such as the SOAP envelope namespace) and data, padded to four bytes
 */
public final class DIME implements IDIMEConstants
{
	/**
	 * @return the records, chunks joined, as parts whose Content-Type is the record type and Content-ID its id
	 */
	public static MIMEData[] read( InputStream stream ) throws IOException
	{
		DataInputStream input = new DataInputStream( stream );
		Vector records = new Vector();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		String id = null;
		String type = null;
		boolean last = false;

		while( !last )
		{
			int flags = input.readUnsignedByte();
			int kind = input.readUnsignedByte() >> 4;
			if( flags >> 3 != 1 )
			{
				throw new IOException( "not a DIME record of version 1" );
			}

			int optionsLength = input.readUnsignedShort();
			int idLength = input.readUnsignedShort();
			int typeLength = input.readUnsignedShort();
			int dataLength = input.readInt();
			read( input, optionsLength );
			String recordId = new String( read( input, idLength ), "UTF-8" );
			String recordType = new String( read( input, typeLength ), "UTF-8" );

			if( kind != TYPE_UNCHANGED )
			{
				id = recordId;
				type = ( kind == TYPE_MEDIA || kind == TYPE_URI ) ? recordType : null;
			}

			data.write( read( input, dataLength ) );
			last = ( flags & 2 ) != 0;

			if( ( flags & 1 ) == 0 )
			{
				MIMEData record = new MIMEData( new MIMEHeaders(), data.toByteArray() );
				if( type != null ) record.getHeaders().setContentType( type );
				if( id.length() > 0 ) record.setContentId( id );
				records.addElement( record );
				data.reset();
			}
		}

		return (MIMEData[])records.toArray( new MIMEData[ records.size() ] );
	}

	/**
	 * reads a field and the padding after it
	 */
	private static byte[] read( DataInputStream input, int length ) throws IOException
	{
		byte[] bytes = new byte[ length ];
		input.readFully( bytes );
		input.skipBytes( ( 4 - length % 4 ) % 4 );
		return bytes;
	}

	/**
	 * writes each part as one record; a type with "://" is written as a uri, else as a media type
	 */
	public static void write( OutputStream stream, MIMEData[] records ) throws IOException
	{
		DataOutputStream output = new DataOutputStream( stream );

		for( int i = 0; i < records.length; i++ )
		{
			String type = records[ i ].getContentType();
			String id = records[ i ].getContentId();
			byte[] idBytes = ( id == null ) ? new byte[ 0 ] : id.getBytes( "UTF-8" );
			byte[] typeBytes = ( type == null ) ? new byte[ 0 ] : type.getBytes( "UTF-8" );
			byte[] data = records[ i ].getBytes();
			int kind = ( type == null ) ? TYPE_NONE : ( type.indexOf( "://" ) > 0 ) ? TYPE_URI : TYPE_MEDIA;

			output.writeByte( 8 | ( ( i == 0 ) ? 4 : 0 ) | ( ( i == records.length - 1 ) ? 2 : 0 ) );
			output.writeByte( kind << 4 );
			output.writeShort( 0 );
			output.writeShort( idBytes.length );
			output.writeShort( typeBytes.length );
			output.writeInt( data.length );
			write( output, idBytes );
			write( output, typeBytes );
			write( output, data );
		}

		output.flush();
	}

	private static void write( DataOutputStream output, byte[] bytes ) throws IOException
	{
		output.write( bytes );
		output.write( new byte[ ( 4 - bytes.length % 4 ) % 4 ] );
	}
}
