package electric.jaxm;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.Text;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;

/**
 * Text node wrapper. The DOM methods below delegate straight to the wrapped CharacterData node.
 */
final class TextImpl extends NodeImpl implements Text
{
    public TextImpl( SOAPMessageImpl message, CharacterData text )
    {
        super( message, text );
    }
    
    public boolean isComment()
    {
        // CDATA sections and plain text nodes are CharacterData too, but only Comment nodes report
        // true.
        return node instanceof Comment;
    }
    
    public boolean isElementContentWhitespace()
    {
        return false;
    }
    
    public Object getUserData( String key )
    {
        return null;
    }
    
    public void setValue( String text )
    {
        // Replaces the entire character data, exactly as setData does.
        getCharacterData().setData( text );
    }
    
    // ---------------------------- implemented DOM methods ---------------------
    
    /**
     * Break this node into two nodes at the specified <code>offset</code>,
     * keeping both in the tree as siblings. After being split, this node
     * will contain all the content up to the <code>offset</code> point. A
     * new node of the same type, which contains all the content at and
     * after the <code>offset</code> point, is returned. If the original
     * node had a parent node, the new node is inserted as the next sibling
     * of the original node. When the <code>offset</code> is equal to the
     * length of this node, the new node has no data.
     * @param offset The 16-bit unit offset at which to split, starting from 0.
     * @return The new node, of the same type as this node.
     * @exception DOMException
     *   INDEX_SIZE_ERR: Raised if the specified offset is negative or greater
     *   than the number of 16-bit units in <code>data</code>.
     * @exception DOMException
     *   NO_MODIFICATION_ALLOWED_ERR: Raised if this node is readonly.
     */
    public org.w3c.dom.Text splitText( int offset ) throws DOMException
    {
        // Returns the raw DOM Text node, not a TextImpl. The new sibling is inserted into the DOM
        // by the DOM implementation itself.
        return getText().splitText( offset );
    }
    
    /**
     * The character data of this node. This may be the empty string.
     */
    public String getData() throws DOMException
    {
        return getCharacterData().getData();
    }
    
    public void setData( String data ) throws DOMException
    {
        getCharacterData().setData( data );
    }
    
    /**
     * The number of 16-bit units that are available through <code>data</code>
     * and the <code>substringData</code> method below. This may have the
     * value zero, i.e., <code>CharacterData</code> nodes may be empty.
     */
    public int getLength()
    {
        return getCharacterData().getLength();
    }
    
    /**
     * Extracts a range of data from the node.
     * @param offset Start offset of substring to extract.
     * @param count The number of 16-bit units to extract.
     * @return The specified substring. If the sum of <code>offset</code> and
     *   <code>count</code> exceeds the <code>length</code>, then all 16-bit
     *   units to the end of the data are returned.
     * @exception DOMException
     *   INDEX_SIZE_ERR: Raised if the specified offset is negative or greater
     *   than the number of 16-bit units in <code>data</code>, or if the
     *   specified count is negative.
     */
    public String substringData( int offset, int count ) throws DOMException
    {
        return getCharacterData().substringData( offset, count );
    }
    
    public void appendData( String arg ) throws DOMException
    {
        getCharacterData().appendData( arg );
    }
    
    public void insertData( int offset, String arg ) throws DOMException
    {
        // Offsets count UTF-16 units, so a character outside the Basic Multilingual Plane spans
        // two positions. An offset between those two splits the surrogate pair.
        getCharacterData().insertData( offset, arg );
    }
    
    public void deleteData( int offset, int count ) throws DOMException
    {
        getCharacterData().deleteData( offset, count );
    }
    
    public void replaceData( int offset, int count, String arg ) throws DOMException
    {
        getCharacterData().replaceData( offset, count, arg );
    }

    // ---------------------------- private methods ----------------------------
    
    private org.w3c.dom.Text getText()
    {
        // The cast requires the wrapped node to be a Text. A Comment is CharacterData but not
        // Text, so splitText throws ClassCastException for a comment; the data methods use
        // getCharacterData instead.
        return (org.w3c.dom.Text) node;
    }    

    private CharacterData getCharacterData()
    {
        return (CharacterData) node;
    }

    public org.w3c.dom.Text replaceWholeText(String content) throws DOMException {
        return null;
    }

    public String getWholeText() {
        return null;
    }

	public void detachNode() {
	}

	public SOAPElement getParentElement() {
		return null;
	}

	public void recycleNode() {
	}

	public void setParentElement(SOAPElement parent) throws SOAPException {
	}

}
