package electric.soap.wsdl.util;

import electric.soap.wsdl.SOAPMessageDecl;
import electric.wsdl.Part;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.schema.SchemaException;

/**
 * Writes the java view of an operation's messages.
 */
public class OperationWriter
{
  /**
   * returns the type of a fault's single part as an exception, or null if it can't be one. The
   * type must be complex; the root of the types it extends must have a Throwable class, or
   * have none yet and then gets a generated class that extends java.lang.Exception. Without
   * force this happens only to a type that extends no other.
   */
  public Type remapException( SOAPMessageDecl fault, boolean force )
    throws SchemaException
  {
    Part part = fault.getMessageDecl().getMessage().getPart( 0 );
    Type type = part.getType() != null ? part.getType() : part.getSchemaElement().getType();

    if ( !( type instanceof ComplexType ) )
    {
      return null;
    }

    ComplexType root = (ComplexType) type;

    while ( root.getBaseType() != null )
    {
      root = root.getBaseType();
    }

    Class javaClass = root.getJavaClass();

    if ( javaClass != null )
    {
      return Throwable.class.isAssignableFrom( javaClass ) ? type : null;
    }

    if ( root != type && !force )
    {
      return null;
    }

    root.setException( true );
    return type;
  }
}
