package electric.soap.http.reference;

import electric.soap.references.ISOAPReferenceFactory;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;

import java.util.Vector;

/**
 * ends a chain to an http or https endpoint with the HTTP transport.
 */
public final class SOAPToHTTPFactory implements ISOAPReferenceFactory
{
	public boolean newSOAPReference( Vector referenceChain, XURL endpoint, WSDL wsdl, Context proxyContext )
	{
		String protocol = endpoint.getProtocol();

		if( !"http".equalsIgnoreCase( protocol ) && !"https".equalsIgnoreCase( protocol ) )
			return false;

		referenceChain.add( new SOAPToHTTP( endpoint, wsdl, proxyContext ) );
		return true;
	}
}
