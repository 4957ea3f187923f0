/*
 * routes each call made on a dynamic proxy. Object methods are answered here by identity. Methods
 * of an interface this handler implements, such as IProxy, run on the handler itself. Every other
 * call goes to the reference with the handler's context, and the returned Value is unwrapped to
 * its object.
 */
package electric.proxy.handler;

import electric.proxy.IProxy;
import electric.proxy.IReference;
import electric.util.Context;
import electric.util.Value;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * the invocation handler of a dynamic proxy: each call of an interface method goes to the
 * reference with the proxy's context, but one of an interface of this handler goes to it.
 */
public class Proxy implements InvocationHandler, IProxy
{
  protected IReference reference;
  protected Context context;

  public Proxy( IReference reference )
  {
    // each proxy made this way gets a new Context of its own.
    this( reference, new Context() );
  }

  public Proxy( IReference reference, Context context )
  {
    this.reference = reference;
    this.context = context;
  }

  public String toString()
  {
    return "Proxy( " + reference + " )";
  }

  public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable
  {
    if( method.getDeclaringClass() == Object.class )
    {
      // equals compares proxy instances, so two proxies over one reference are unequal; toString
      // is the remaining case.
      if( method.getName().equals( "equals" ) )
        return Boolean.valueOf( proxy == args[ 0 ] );
      else if( method.getName().equals( "hashCode" ) )
        return Integer.valueOf( System.identityHashCode( proxy ) );
      else
        return toString();
    }

    if( method.getDeclaringClass().isInstance( this ) )
    {
      try
      {
        return method.invoke( this, args );
      }
      catch( InvocationTargetException exception )
      {
        // rethrows the handler method's own exception rather than the reflection wrapper.
        throw exception.getTargetException();
      }
    }

    return getObject( reference.invoke( method, args, context ) );
  }

  public Object invoke( String method, String[] args ) throws Throwable
  {
    return getObject( reference.invoke( method, args, context ) );
  }

  private static Object getObject( Value value )
  {
    // a null Value gives a null result.
    return value == null ? null : value.object;
  }
}
