package electric.jaxm;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;

/**
 * makes connections that post messages over HTTP.
 */
public class SOAPConnectionFactoryImpl
	extends SOAPConnectionFactory
{
	public SOAPConnection createConnection()
	{
		return new SOAPConnectionImpl();
	}
}
