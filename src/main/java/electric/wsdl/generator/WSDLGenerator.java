package electric.wsdl.generator;

import electric.application.Applications;
import electric.service.descriptor.IOperationDescriptor;
import electric.service.descriptor.MethodDescriptor;
import electric.util.Context;
import electric.util.XURL;
import electric.util.string.Strings;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.schema.SchemaProperties;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Generates the WSDL of java interfaces: a service with a port type, binding and ports per
 * interface, through the WSDL factory of each protocol ("soap" by default). The context chooses
 * the use ("use": "encoded", the default, or "literal"), the style ("style"), the SOAP encoding
 * ("soapEncodingStyle"), the target namespace ("targetNamespace") and the mappings
 * ("serviceMappings", else those of the current application).
 */
public final class WSDLGenerator
  implements IWSDLConstants
{
  static
  {
    WSDL.addProtocol( "soap" );

    if ( Context.application().getProperty( "targetNamespacePrefix" ) == null )
    {
      Context.application().setProperty( "targetNamespacePrefix", "urn:" );
    }
  }

  private WSDLGenerator()
  {}

  /**
   * @param endpoints the endpoints of the ports
   * @param documentation the documentation of the service
   * @param context the properties of the service
   * @param name the name of the service, or null for the last step of the first endpoint (else
   *        of the first interface)
   * @param interfaces the interfaces of the service
   */
  public static WSDL getWSDL( XURL[] endpoints, String documentation, Context context, String name, Class[] interfaces )
    throws Exception
  {
    if ( name == null )
    {
      name = endpoints.length > 0 && endpoints[ 0 ].getFile() != null ? Strings.head( Strings.getURN( endpoints[ 0 ].getFile() ), '.' ) : "";
      name = name.length() > 0 ? name : Strings.getLocalJavaName( interfaces[ 0 ].getName() );
    }

    String encodingStyle = "";

    if ( !"literal".equals( Context.getProperty( context, "use", "encoded" ) ) )
    {
      encodingStyle = (String) Context.getProperty( context, "soapEncodingStyle", SOAP11_ENCODING );
    }

    Mappings mappings = (Mappings) Context.getProperty( context, "serviceMappings" );

    if ( mappings == null )
    {
      mappings = Applications.getCurrentApplication().getMappings();
    }

    WSDL wsdl = new WSDL();
    wsdl.setName( name );
    wsdl.setTargetNamespace( WSDL.getTargetNamespace( name, context ) );
    wsdl.setEncodingStyle( encodingStyle );
    wsdl.setNamespaces( new Namespaces( mappings, SchemaProperties.getDefaultSchema(), encodingStyle ) );
    wsdl.setPath( ( endpoints.length > 0 ? endpoints[ 0 ].toString() : name ) + ".wsdl" );

    Service service = new Service( wsdl, name );
    service.setDocumentation( documentation );
    wsdl.add( service );

    for ( int i = 0; i < interfaces.length; i++ )
    {
      Vector descriptors = new Vector();
      Method[] methods = interfaces[ i ].getMethods();

      // a class published without interfaces offers its public methods, not those of Object
      for ( int j = 0; j < methods.length; j++ )
      {
        if ( methods[ j ].getDeclaringClass() != Object.class )
          descriptors.addElement( new MethodDescriptor( methods[ j ] ) );
      }

      wsdl.addPortType( Strings.getLocalJavaName( interfaces[ i ].getName() ).replace( '$', '_' ), (IOperationDescriptor[]) descriptors.toArray( new IOperationDescriptor[ descriptors.size() ] ), service, endpoints, context );
    }

    return wsdl;
  }
}
