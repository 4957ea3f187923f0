/*
 * Holds the string of a character-data node and carries out the DOM editing calls on it.
 * insertData and deleteData both go through replaceData, which checks the offset and rebuilds the
 * string.
 */
package electric.xml;

import org.w3c.dom.DOMException;

/**
 * character data shared by Text, CData and Comment.
 */
public abstract class CharData extends Child implements org.w3c.dom.CharacterData
{
	String string;

	protected CharData( String string )
	{
		this.string = string;
	}

	public String getData()
	{
		return string;
	}

	public void setData( String data )
	{
		string = data;
	}

	public int getLength()
	{
		return string.length();
	}

	public String substringData( int offset, int count )
	{
		check( offset );
		// the end is clamped to the length, so on "hello" an offset of 3 with a count of 10 gives
		// "lo".
		return string.substring( offset, Math.min( string.length(), offset + count ) );
	}

	public void appendData( String data )
	{
		string += data;
	}

	public void insertData( int offset, String data )
	{
		replaceData( offset, 0, data );
	}

	public void deleteData( int offset, int count )
	{
		replaceData( offset, count, "" );
	}

	public void replaceData( int offset, int count, String data )
	{
		check( offset );
		// insertData passes a count of 0 and deleteData passes "", so replaceData(1, 2, "X") on
		// "hello" gives "hXlo".
		string = string.substring( 0, offset ) + data + string.substring( Math.min( string.length(), offset + count ) );
	}

	void check( int offset )
	{
		// an offset equal to the length is allowed, so data can be inserted at the very end.
		if( offset < 0 || offset > string.length() )
		{
			throw error( DOMException.INDEX_SIZE_ERR, offset + " is out of range" );
		}
	}

	// DOM Node Methods /////////////////////////////////////////////////////////////

	public String getNodeValue()
	{
		return string;
	}

	public void setNodeValue( String value )
	{
		string = value;
	}
}
