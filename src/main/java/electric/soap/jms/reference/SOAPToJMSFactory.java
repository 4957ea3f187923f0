package electric.soap.jms.reference;

import electric.server.jms.IJMSAdapter;
import electric.server.jms.JMS;
import electric.soap.references.ISOAPReferenceFactory;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;

import java.util.Vector;

/**
 * ends a reference chain to a jms: endpoint with a SOAPToJMS transport, starting the
 * JMS adapter with the proxy context first.
 */
public class SOAPToJMSFactory implements ISOAPReferenceFactory
{
	public boolean newSOAPReference( Vector referenceChain, XURL endpoint, WSDL wsdl, Context proxyContext )
	{
		if( !"jms".equalsIgnoreCase( endpoint.getProtocol() ) )
			return false;

		if( proxyContext == null )
			proxyContext = new Context();

		IJMSAdapter adapter = JMS.getAdapter();
		try
		{
			if( !adapter.isStarted() )
				adapter.startup( proxyContext );
		}
		catch( Exception exception )
		{
			throw new IllegalStateException( "cannot start the " + adapter.getProviderName() + " JMS adapter: " + exception );
		}

		referenceChain.addElement( new SOAPToJMS( endpoint, wsdl, proxyContext ) );
		return true;
	}
}
