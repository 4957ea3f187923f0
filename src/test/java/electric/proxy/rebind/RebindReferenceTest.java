/*
 * Checks RebindReference. When its current reference throws RemoteException, it binds again
 * through its registry, retries the call and tells a listener when binding begins and ends. When
 * the rebound reference also fails, the RemoteException reaches the caller.
 */
package electric.proxy.rebind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import electric.proxy.IReference;
import electric.proxy.handler.Proxy;
import electric.registry.IRegistry;
import electric.registry.Registry;
import electric.soap.Calculator;
import electric.soap.ICalculator;
import electric.util.Context;
import electric.util.product.Product;

import java.rmi.RemoteException;
import java.util.Vector;

import org.junit.Test;

public class RebindReferenceTest
{
  @Test
  public void remoteExceptionRebindsThroughTheRegistry() throws Exception
  {
    Product.startup();
    Registry.publish( "rebind", new Calculator() );
    // Every method of this reference throws RemoteException, so the first call can only succeed
    // through a rebind.
    IReference broken = (IReference) java.lang.reflect.Proxy.newProxyInstance( getClass().getClassLoader(), new Class[]{ IReference.class }, ( proxy, method, args ) -> { throw new RemoteException( "gone" ); } );
    RebindReference reference = new RebindReference( Registry.getRegistry( "local" ), "rebind", new Class[]{ ICalculator.class }, new Context(), broken );
    Vector binds = new Vector();
    reference.setListener( new IRebindReferenceListener()
      {
      public void beginBind()
        {
        binds.add( "begin" );
        }

      public void endBind()
        {
        binds.add( "end" );
        }
      } );

    // The result 5 can only come from the Calculator published at rebind, reached through the
    // local registry.
    assertEquals( 5, ((ICalculator) Registry.newProxy( new Proxy( reference ), new Class[]{ ICalculator.class } )).add( 2, 3 ) );
    // Exactly one rebind took place, with begin reported before end.
    assertEquals( "[begin, end]", binds.toString() );
  }

  /**
   * The timeout fails the test if the call keeps rebinding instead of giving up.
   */
  @Test( timeout = 5000 )
  public void remoteExceptionAfterTheRebindReachesTheCaller() throws Exception
  {
    IReference broken = (IReference) java.lang.reflect.Proxy.newProxyInstance( getClass().getClassLoader(), new Class[]{ IReference.class }, ( proxy, method, args ) -> { throw new RemoteException( "gone" ); } );
    // Each registry method returns the broken reference, so the rebind yields another reference
    // that throws.
    IRegistry registry = (IRegistry) java.lang.reflect.Proxy.newProxyInstance( getClass().getClassLoader(), new Class[]{ IRegistry.class }, ( proxy, method, args ) -> broken );
    RebindReference reference = new RebindReference( registry, "rebind", new Class[]{ ICalculator.class }, new Context(), broken );

    try
    {
      ((ICalculator) Registry.newProxy( new Proxy( reference ), new Class[]{ ICalculator.class } )).divide( 6, 3 );
      fail();
    }
    catch( RemoteException exception )
    {
      assertEquals( "gone", exception.getMessage() );
    }
  }
}
