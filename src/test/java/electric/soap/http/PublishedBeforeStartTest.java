/*
 * Publishes ledger and calls it in-process before any HTTP server exists, then starts one on a
 * free port. It checks that ledger's WSDL, fetched over HTTP, gives the new server's address as
 * its soap:address location, and that binding through that WSDL reaches the service.
 */
package electric.soap.http;

import static org.junit.Assert.*;

import electric.registry.Registry;
import electric.server.http.HTTP;
import electric.soap.Calculator;
import electric.soap.ICalculator;
import electric.util.io.Streams;
import electric.util.product.Product;

import java.net.URL;

import org.junit.Test;

/**
 * a service published and called in process before the http server starts
 */
public class PublishedBeforeStartTest
{
	@Test
	public void itsWsdlNamesTheServerStartedLater() throws Exception
	{
		Product.startup();
		Registry.publish( "ledger", new Calculator() );
		assertEquals( 3, ( (ICalculator)Registry.bind( "ledger", ICalculator.class ) ).add( 1, 2 ) );
		String url = "http://localhost:" + HTTP.startup( "http://localhost:0/soap" ).getWebServer().getXURL().getPort() + "/soap/ledger";
		String wsdl = new String( Streams.readFully( new URL( url + ".wsdl" ).openStream() ) );
		// The WSDL text is the assertion message, so a failure shows what address was actually
		// written.
		assertTrue( wsdl, wsdl.contains( "<soap:address location=\"" + url + "\"/>" ) );
		assertEquals( 7, ( (ICalculator)Registry.bind( url + ".wsdl", ICalculator.class ) ).add( 3, 4 ) );
	}
}
