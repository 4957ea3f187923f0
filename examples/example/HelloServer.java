package example;

import electric.registry.Registry;
import electric.server.http.HTTP;
import electric.util.Context;

/**
 * the README example: a SOAP server on http://localhost:8004/soap that publishes a greeter at
 * "hello" as an IGreeter, with its WSDL at http://localhost:8004/soap/hello.wsdl; it runs until
 * stopped.
 */
public class HelloServer
{
	public interface IGreeter
	{
		String greet( String name );

		int add( int a, int b );

		int divide( int a, int b );
	}

	public static class Greeter implements IGreeter
	{
		public String greet( String name )
		{
			return "Hello, " + name + "!";
		}

		public int add( int a, int b )
		{
			return a + b;
		}

		public int divide( int a, int b )
		{
			return a / b;
		}
	}

	public static void main( String[] args ) throws Exception
	{
		HTTP.startup( "http://localhost:8004/soap" );
		Registry.publish( "hello", new Greeter(), new Class[] { IGreeter.class }, new Context() );
		System.out.println( "ready: http://localhost:8004/soap/hello.wsdl" );
		Thread.currentThread().join();
	}
}
