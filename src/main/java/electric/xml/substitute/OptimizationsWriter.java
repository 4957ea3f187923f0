/*
 * Serialises a DOM tree as compact XML, optionally replacing tag and prefix names with codes from
 * a TagData table and, when envelope omission is on, writing only the first element inside the
 * SOAP Body. The constructor switches each feature by leaving tagData or context null when it is
 * off, and every later step treats null as "pass through". writeDocument either hands the whole
 * document to the superclass or writes the XML declaration and then the Body's first element
 * through writeElement(Element, Attr[]). That call adds any xmlns declarations from the document
 * element whose prefixes are not in the parse context.
 */
package electric.xml.substitute;

import electric.soap.SOAPOptimizations;
import electric.soap.util.SOAPEnvelopes;
import electric.util.array.ArrayUtil;
import electric.xml.dom.DomNodeWriter;
import electric.xml.dom.DomUtils;

import java.io.IOException;
import java.util.Hashtable;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public final class OptimizationsWriter extends DomNodeWriter
{
   private TagData tagData;
   private Hashtable context;
   
   public OptimizationsWriter( TagData tagData, SOAPOptimizations optimisations )
   {
      super( null, -1, false );
      if ( optimisations.getTagSubstitution() )
      {
         // With substitution off, tagData stays null and getTag returns every name unchanged.
         this.tagData = tagData;
      }
      
      if ( optimisations.getEnvelopeOmission() )
      {
         // A non-null context is what makes writeDocument take the envelope-omitting path.
         context = SOAPEnvelopes.getParseContext();
      }
   }
   
   /**
    * Write an element.
    */
   
   public void writeElement( Element element ) throws IOException
   {
      writeIndent();
      write( '<' );
      
      String name = getTag( element.getLocalName() );
      String prefix = element.getPrefix();
      if ( prefix != null && ! prefix.equals( "") )
      {
         // The substituted prefix is kept in the variable so the end tag repeats the same code as
         // the start tag.
         prefix = getTag( prefix );
         write( prefix );
         write( ':');
      }
      write( name );

      NamedNodeMap attributes = element.getAttributes();
      int len = attributes.getLength();
      for (int i=0; i<len; i++)
      {
         write( ' ');
         write( attributes.item(i) );
      }
      
      NodeList children = element.getChildNodes();
      
      // An element with no child nodes, text included, is always self-closed here; unlike the
      // two-argument overload, this path ignores getExpandEmptyElements.
      if ( children.getLength() == 0 )
      {
         write( "/>");         
      }
      else
      {
         write( '>' );
         writeChildren( element );
      
         write( "</");
         if ( prefix != null && ! prefix.equals( "") )
         {
            write( prefix );
            write( ':');
         }
         write( name );
         write( '>' );
      }
   }
   
   public void writeAttribute( Attr attribute ) throws IOException
   {
      String name = attribute.getLocalName();
      // DOM gives a null local name for attributes created without namespace support, so the
      // qualified name is used instead.
      if ( name == null ) name = attribute.getName();
      name = getTag( name );
      
      String prefix = attribute.getPrefix();
      if ( prefix != null && ! prefix.equals( "") )
      {
         prefix = getTag( prefix );
         write( prefix );
         write( ':');
      }
      write( name );
      write( "='");
      
      String value = attribute.getValue();
      // A null value is written as the literal text null between the single quotes.
      if( value == null ) write( "null");
      else writeWithSubstitution( value );
      
      write( '\'' );
   }
   
   // WRITING A DOCUMENT....
   
   
   /**
    * Writes out a Document object.
    */
   
   public void writeDocument( Document doc ) throws IOException
   {
      // Without envelope omission, the superclass writes the full document.
      if ( context == null )
      {
         super.writeDocument( doc );
         return;
      }
      
      if ( inhibitEOL == -1 ) checkEOL( doc );
      
      if ( writeXMLDecl )
      {
         String encoding = DomUtils.getEncoding( doc );
         // Falls back to the writer's characterEncoding when the document records no encoding.
         if( encoding == null ) encoding = characterEncoding;
         
         write( "<?xml version=\"");
         write( DomUtils.getVersion( doc ) );
         write( "\" encoding=\"");
         write( encoding );
         write( "\"?>");
         writeEOL();
      }
      
      Element document = doc.getDocumentElement();
      NamedNodeMap attributes = document.getAttributes();

      Attr[] nonOmittedAttributes = new Attr[ 0 ];

      for (int i=0; i<attributes.getLength(); i++)
      {
         Attr attribute = (Attr) attributes.item(i);
     
         // Only namespace declarations are considered; every other attribute of the envelope
         // element is dropped with it.
         if ( "http://www.w3.org/2000/xmlns/".equals(attribute.getNamespaceURI()) )
         {
            if ( isNonStandardNamespace( attribute ) )
            {
               // The array grows by one for each kept declaration, and the result is reassigned
               // because the call returns the array to use.
               nonOmittedAttributes =  (Attr[]) ArrayUtil.addElement( nonOmittedAttributes, attribute );
           }
         }
      }
      
      // The envelope, any header and every Body element after the first are not written.
      Element body = DomUtils.getElement( document, "Body" );
      Element firstElement = DomUtils.getFirstElement( body );
      writeElement( firstElement, nonOmittedAttributes );

      flush();
   }
   
   /**
    * The prefix of an xmlns:p declaration is its local name, so xmlns:m counts as non-standard
    * when "m" is not a key in the parse context.
    */
   private boolean isNonStandardNamespace( Attr attribute )
   {
      return context.get( attribute.getLocalName() ) == null;
   }
   
   /**
    * The element's own attributes are written first, then the extra ones in the order they were
    * collected; unlike the one-argument writeElement, this path honours getExpandEmptyElements.
    */
   public void writeElement( Element node, Attr[] attributes ) throws IOException
   {
      if ( inhibitEOL == -1 ) checkEOL( node );
      
      String prefix = node.getPrefix();
      String name = getTag( node.getLocalName() );
      writeIndent();
      write( '<' );

      // As in writeElement(Element), the prefix goes through substitution and is reused for the end tag.
      if ( prefix != null && ! prefix.equals( "") )
      {
         prefix = getTag( prefix );
         write( prefix );
         write( ':');
      }
      write( name );
      

      NamedNodeMap attributeNodes = node.getAttributes();
      int length = attributeNodes.getLength();
      
      int i;
      
      for (i=0; i<length; i++)
      {
         Attr attribute = (Attr) attributeNodes.item(i);
         write( ' ');
         writeAttribute( attribute );
      }

      for ( i=0; i<attributes.length; i++ )
      {
         write( ' ');
         writeAttribute( attributes[i] );
      }
      
      if ( !node.hasChildNodes() )
      {
         // With expansion on, an empty element comes out as <p:n></p:n> instead of <p:n/>.
         if ( getExpandEmptyElements() )
         {
            write("></");
            if ( prefix != null && ! prefix.equals( "") )
            {
               write( prefix );
               write( ':');
            }
            write( name );
            write('>');
         }
         else
         {
            write("/>");
         }
      }
      else
      {
         write( '>' );
         writeChildren( node );
         
         write( "</");
         if ( prefix != null && ! prefix.equals( "") )
         {
            write( prefix );
            write( ':');
         }
         write( name );
         write('>');
      }
   }
   
   /**
    * Returns the code that tagData holds for the name, or the name itself when there is no table
    * or no code for it.
    */
   private String getTag( String name )
   {
      if ( tagData == null )
      {
         return name;
      }
      
      String substituteName = tagData.getCode( name );
      if ( substituteName != null ) return substituteName;
      return name;
   }
   
   
}
