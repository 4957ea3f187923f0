package electric.soap.wsdl;

import electric.soap.rpc.Parameter;
import electric.util.reflect.IOperation;
import electric.wsdl.Binding;
import electric.wsdl.WSDL;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.schema.SchemaEntry;
import electric.xml.io.schema.SchemaException;
import electric.xml.substitute.TagData;

import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * The tag codes of a WSDL: each name an operation, parameter or complex type of its SOAP
 * bindings uses gets a short code that is an XML name, "_" and its index in sorted order, and
 * the hash code of the names tells whether two sides share the same WSDL.
 */
public class WSDLTagData
  extends TagData
{
  private static final Map wsdlToTagData = Collections.synchronizedMap( new IdentityHashMap() );

  private long hashCode;

  private WSDLTagData( WSDL wsdl )
    throws SchemaException
  {
    TreeSet names = new TreeSet();
    Binding[] bindings = wsdl.getBindings( SOAPBinding.class );

    for ( int i = 0; i < bindings.length; i++ )
    {
      IOperation[] operations = bindings[ i ].getOperations();

      for ( int j = 0; j < operations.length; j++ )
      {
        SOAPOperation operation = (SOAPOperation) operations[ j ];
        names.add( operation.getRequestName() );
        Parameter[] parameters = operation.getParameters();

        for ( int k = 0; k < parameters.length; k++ )
        {
          names.add( parameters[ k ].getName() );
        }

        if ( operation.getReturnValue() != null )
        {
          names.add( operation.getReturnValue().getName() );
        }
      }

      for ( Enumeration types = bindings[ i ].getTypes(); types.hasMoreElements(); )
      {
        Type type = (Type) types.nextElement();

        if ( type instanceof ComplexType && !type.isStandard() )
        {
          SchemaEntry[] entries = ((ComplexType) type).getModel().getEntries();

          for ( int k = 0; k < entries.length; k++ )
          {
            names.add( entries[ k ].getName() );
          }
        }
      }
    }

    int index = 0;

    for ( Iterator iterator = names.iterator(); iterator.hasNext(); index++ )
    {
      String name = (String) iterator.next();
      String code = "_" + Integer.toString( index, Character.MAX_RADIX );
      codes.put( name, code );
      tags.put( code, name );
      hashCode = 31 * hashCode + name.hashCode();
    }
  }

  /**
   * returns the tag data of a WSDL, made the first time
   * @throws IllegalArgumentException if the types of the WSDL can't be resolved
   */
  public static WSDLTagData getTagData( WSDL wsdl )
  {
    synchronized ( wsdlToTagData )
    {
      WSDLTagData tagData = (WSDLTagData) wsdlToTagData.get( wsdl );

      if ( tagData == null )
      {
        try
        {
          wsdlToTagData.put( wsdl, tagData = new WSDLTagData( wsdl ) );
        }
        catch ( SchemaException exception )
        {
          throw new IllegalArgumentException( "cannot read the tags of " + wsdl.getName() + ": " + exception.getMessage() );
        }
      }

      return tagData;
    }
  }

  public long getHashCode()
  {
    return hashCode;
  }
}
