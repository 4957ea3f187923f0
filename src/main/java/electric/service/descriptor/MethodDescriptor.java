package electric.service.descriptor;

import com.talrero.soap.module.ISOAPModuleRegistry;

import electric.holder.Holders;
import electric.security.IGuard;
import electric.util.array.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.reflect.Wrappers;
import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;
import electric.xml.io.Namespaces;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * Describes a java method as an operation: its name, the details of its arguments and return
 * value, its exceptions, binding and roles. It is made from a method, or from parts that
 * initialize() ties to the method of a class.
 */
public class MethodDescriptor
  implements IOperationDescriptor
{
  private static final String ASYNC_CLASS = "electric.util.async.Async";
  private static final String[] DIRECTIONS = { "in", "out", "inout", "return" };

  private String methodName;
  private ArgDetails returnDetail;
  private ArgDetails[] argDetails = new ArgDetails[ 0 ];
  private Class[] exceptionTypes = new Class[ 0 ];
  private IGuard[] guards = new IGuard[ 0 ];
  private String[] roles = new String[ 0 ];
  private BindingInfo bindingInfo;
  private boolean async;

  public MethodDescriptor()
  {
  }

  /**
   * describes a method: arguments named arg0, arg1 ... (holders are out or in-out), a return
   * value named Result; a last argument of the async class makes it asynchronous
   */
  public MethodDescriptor( Method method )
  {
    methodName = method.getName();
    exceptionTypes = method.getExceptionTypes();
    Class[] types = method.getParameterTypes();
    int count = types.length;

    if ( count > 0 && types[ count - 1 ].getName().equals( ASYNC_CLASS ) )
    {
      async = true;
      count--;
    }

    for ( int i = 0; i < count; i++ )
    {
      ArgDetails detail = new ArgDetails();
      detail.setName( "arg" + i );
      detail.setArgumentClass( types[ i ] );
      detail.setDirection( Holders.isInOut( types[ i ] ) ? ArgDetails.INOUT : Holders.isOut( types[ i ] ) ? ArgDetails.OUT : ArgDetails.IN );
      addArgDetail( detail );
    }

    if ( method.getReturnType() != void.class )
    {
      returnDetail = new ArgDetails();
      returnDetail.setName( "Result" );
      returnDetail.setArgumentClass( method.getReturnType() );
      returnDetail.setDirection( ArgDetails.RETURN );
    }
  }

  public String getName()
  {
    return methodName;
  }

  public void setMethodName( String methodName )
  {
    this.methodName = methodName;
  }

  public ArgDetails getReturnDetails( Namespaces namespaces )
  {
    if ( returnDetail != null )
    {
      initialize( returnDetail, namespaces );
    }

    return returnDetail;
  }

  public void setReturnDetail( ArgDetails returnDetail )
  {
    this.returnDetail = returnDetail;
  }

  public ArgDetails[] getArgDetails( Namespaces namespaces )
  {
    for ( int i = 0; i < argDetails.length; i++ )
    {
      initialize( argDetails[ i ], namespaces );
    }

    return argDetails;
  }

  public void addArgDetail( ArgDetails detail )
  {
    argDetails = (ArgDetails[]) ArrayUtil.addElement( argDetails, detail );
  }

  /**
   * resolves the type of a detail in the namespaces; one with a class by its class
   */
  private static void initialize( ArgDetails detail, Namespaces namespaces )
  {
    if ( detail.getArgumentClass() != null )
    {
      detail.setTypeQName( null );
    }

    detail.initialize( namespaces );
  }

  /**
   * finds the method of the class with the name and argument classes, and sets the classes of
   * the details and the exception types from it
   */
  public void initialize( Class targetClass )
    throws NoSuchMethodException, ClassNotFoundException
  {
    Class[] types = new Class[ argDetails.length ];

    for ( int i = 0; i < types.length; i++ )
    {
      types[ i ] = getClass( argDetails[ i ].getArgumentClassName() );
    }

    Method method = targetClass.getMethod( methodName, types );

    for ( int i = 0; i < types.length; i++ )
    {
      argDetails[ i ].setArgumentClass( types[ i ] );
    }

    if ( returnDetail != null )
    {
      returnDetail.setArgumentClass( method.getReturnType() );
    }

    exceptionTypes = method.getExceptionTypes();
  }

  private static Class getClass( String name )
    throws ClassNotFoundException
  {
    if ( name.endsWith( "[]" ) )
    {
      return Array.newInstance( getClass( name.substring( 0, name.length() - 2 ) ), 0 ).getClass();
    }

    Class primitive = Wrappers.getPrimitiveClass( name );
    return primitive != null ? primitive : ClassLoaders.loadClass( name );
  }

  public Class[] getExceptionTypes()
  {
    return exceptionTypes;
  }

  public void setExceptionTypes( Class[] exceptionTypes )
  {
    this.exceptionTypes = exceptionTypes;
  }

  /**
   * returns null: a method carries no documentation
   */
  public String getDocumentation()
  {
    return null;
  }

  public void addGuard( IGuard guard )
  {
    guards = (IGuard[]) ArrayUtil.addElement( guards, guard );
  }

  public IGuard[] getGuards()
  {
    return guards;
  }

  /**
   * adds the text of each role child of the element as a role
   */
  public void addRoles( Element subElement )
  {
    for ( Elements elements = DomUtils.getElements( subElement, "role" ); elements.hasMoreElements(); )
    {
      roles = (String[]) ArrayUtil.addElement( roles, DomUtils.getTrimTextString( elements.next() ) );
    }
  }

  /**
   * writes a method element into the parent: its arguments and return value, binding and roles
   */
  public void writeMethod( Element parent )
  {
    Element method = DomUtils.addElement( parent, "method" );
    DomUtils.setAttribute( method, "name", methodName );

    for ( int i = 0; i < argDetails.length; i++ )
    {
      writeDetail( method, "arg", argDetails[ i ] );
    }

    if ( returnDetail != null )
    {
      writeDetail( method, "return", returnDetail );
    }

    if ( bindingInfo != null )
    {
      Element binding = DomUtils.addElement( method, "binding" );

      if ( bindingInfo.getBindingQName() != null )
      {
        DomUtils.setAttribute( binding, "name", bindingInfo.getBindingQName() );
      }

      setAttribute( binding, "operation", bindingInfo.getOperationName() );
      setAttribute( binding, "soapAction", bindingInfo.getSoapAction() );
      setAttribute( binding, "wrapped", String.valueOf( bindingInfo.isWrapped() ) );
      setAttribute( binding, "inputNamespace", bindingInfo.getInputNamespace() );
      setAttribute( binding, "outputNamespace", bindingInfo.getOutputNamespace() );
    }

    if ( roles.length > 0 )
    {
      Element element = DomUtils.addElement( method, "roles" );

      for ( int i = 0; i < roles.length; i++ )
      {
        DomUtils.setText( DomUtils.addElement( element, "role" ), roles[ i ] );
      }
    }
  }

  private static void writeDetail( Element method, String tag, ArgDetails detail )
  {
    Element element = DomUtils.addElement( method, tag );
    setAttribute( element, "name", detail.getName() );

    if ( detail.getDirection() != ArgDetails.IN && detail.getDirection() != ArgDetails.RETURN )
    {
      setAttribute( element, "direction", DIRECTIONS[ detail.getDirection() ] );
    }

    setAttribute( element, "namespace", detail.getNamespace() );
    setAttribute( element, "class", detail.getArgumentClassName() );
    QName type = detail.getTypeQName();

    if ( type != null )
    {
      DomUtils.setAttribute( element, "type", type );
    }

    if ( detail.getMaxOccurs() != 1 )
    {
      setAttribute( element, "maxOccurs", detail.getMaxOccurs() == Integer.MAX_VALUE ? "unbounded" : String.valueOf( detail.getMaxOccurs() ) );
    }

    if ( detail.getDocumentation() != null )
    {
      DomUtils.setText( DomUtils.addElement( element, "documentation" ), detail.getDocumentation() );
    }
  }

  private static void setAttribute( Element element, String name, String value )
  {
    if ( value != null )
    {
      DomUtils.setAttribute( element, name, value );
    }
  }

  public ISOAPModuleRegistry getSOAPModuleRegistry()
  {
    return null;
  }

  public String getSOAPModuleGroup()
  {
    return null;
  }

  public BindingInfo getBindingInfo()
  {
    return bindingInfo;
  }

  public void setBindingInfo( BindingInfo bindingInfo )
  {
    this.bindingInfo = bindingInfo;
  }

  public boolean isAsync()
  {
    return async;
  }
}
