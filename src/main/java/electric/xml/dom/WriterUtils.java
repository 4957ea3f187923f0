package electric.xml.dom;

import electric.util.io.Streams;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * class to faciliate writing XML data to a writer.
 * if a lower level conrol is needed, use the DomNodeWriter
  *
  */
 public class WriterUtils
 {

 	/**
 	 * write an element to a given writer
 	 * @param element -- root of the subtree to write
 	 * @param writer -- Writer object whose characters will be created
 	 */
    public static void write( Element element, Writer writer ) throws IOException
    {
    	DomNodeWriter nodeWriter = new DomNodeWriter(writer, 0, false);
		nodeWriter.writeElement(element);
    }

    /**
 	 * writes a document to a file
 	 * @param doc -- Document object to convert to characters
 	 * @param file -- File to write output characters to.  If the file already exist it will be overwritten and created otherwise.
 	 */
    public static void write( Document doc, File file ) throws IOException {
		write( doc, file, 0, false );
	}


	/**
	 * writes a document to a file.  This method writes the text with the provided formatting to a file as a document.
	 * @param doc -- Document object to convert to characters
	 * @param file -- File to write output characters to.  If the file already exist it will be overwritten and created otherwise.
	 * @param indent -- number of spaces for an indent.
	 * @param expandEmptyElements -- whether or not to write empty elements as <foo bar="one"></foo> or <foo bar="one" />
	 * @throws IOException -- can occur whenever file problems occur.
	 */
	public static void write( Document doc, File file, int indent, boolean expandEmptyElements ) throws IOException
	{
		// The file is written in the encoding recorded for the document, so the encoding in a
		// written XML declaration matches the bytes.
		Writer fileWriter = Streams.getWriter(file,DomUtils.getEncoding(doc));
		Writer buffWriter = new BufferedWriter(fileWriter);
		try
		{
			write( doc, buffWriter, indent, expandEmptyElements );
		}
		finally
		{
			// Closing the buffered writer flushes it and also closes the file writer, even if
			// writing fails.
			buffWriter.close();
		}
	}

    /**
	 * convert a given node (and its subtree) to a series of characters
	 *
	 * @param node  -- node to write out (in addition to attributes, if any, as well as its children)
	 * @param writer -- writer stream for output
	 */
    public static void write( Node node, Writer writer ) throws IOException {
	    new DomNodeWriter(writer,0,false).write(node);
    }

    /**
	 * convert an node to a series of characters
	 *
	 * @param node  -- node to write
	 * @param writer -- writer stream for output
	 * @param indent - number of spaces for an indent.
	 * @param expandElements -- whether or not to always expand elements even if they are empty
	 */
    public static void write( Node node, Writer writer, int indent, boolean expandElements ) throws IOException {
	    new DomNodeWriter(writer,indent,expandElements).write(node);
    }

    /**
 	 * converts a node to a string, expanding empty elements
 	 * @param node  -- node for which you want the contents of in a string
 	 * @param indent -- number of spaces to indent
 	 * @return contents -- external form of the node.
 	 */
    public static String toString( Node node, int indent )
    {
     // This overload always expands empty elements, unlike the Writer-based write methods, which
     // pass false.
     return toString(node,indent,true);
    }

    /**
 	 * converts a node to a string
 	 * @param node -- node
 	 * @param indent  -- indent
 	 * @param expandElements -- whether or not empty elements should be expanded
 	 */
    public static String toString( Node node, int indent, boolean expandElements  )
    {
	    StringWriter strBuff = new StringWriter();
	    DomNodeWriter writer = new DomNodeWriter(strBuff,indent,expandElements);
		try {
			// A StringWriter does not fail on writes, so an IOException here is ignored and
			// whatever text was written is returned.
			writer.write(node);
		} catch (IOException e) {
		}
		return strBuff.toString();
    }
}
