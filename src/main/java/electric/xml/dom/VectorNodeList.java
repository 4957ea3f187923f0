package electric.xml.dom;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * most basic node list implemented as a vector of objects.
 */
public class VectorNodeList implements NodeList {

	Vector contents = new Vector();

	public VectorNodeList() {
	}

	public Node item( int i ) {
		// An out-of-range index returns null, as a DOM NodeList would.
		return (i >= 0 && i < contents.size()) ? (Node) contents.elementAt(i) : null;
	}

	public int getLength() {
		return contents.size();
	}

	public void append( Node n ) {
		contents.add(n);
	}
}
