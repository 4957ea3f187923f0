package electric.proxy;

/**
 * a proxy that can be invoked by method name with string arguments.
 */
public interface IProxy
{
  Object invoke( String method, String[] args ) throws Throwable;
}
