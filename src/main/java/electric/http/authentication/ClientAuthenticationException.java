package electric.http.authentication;

import electric.http.InboundHTTPResponse;

/**
 * thrown when the client cannot answer a server's authentication challenge
 */
public class ClientAuthenticationException extends SecurityException
{
	private transient InboundHTTPResponse response; // the response that carried the challenge

	public ClientAuthenticationException( String message, InboundHTTPResponse response )
	{
		super( message );
		this.response = response;
	}
}
