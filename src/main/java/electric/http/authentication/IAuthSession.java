package electric.http.authentication;

import electric.http.OutboundHTTPRequest;
import electric.security.credentials.PasswordCredentials;
import electric.util.XURL;
import electric.util.http.AuthHeaderData;

/**
 * a client's side of one HTTP authentication scheme
 */
public interface IAuthSession
{
	PasswordCredentials getCredentials();

	void setCredentials( PasswordCredentials credentials );

	/**
	 * @return the method and realm of a WWW-Authenticate challenge
	 */
	AuthHeaderData parseAuthHeader( String header );

	/**
	 * answers a challenge by adding the authorization to the request
	 * @return true if the scheme needs another round before the request is sent again
	 * @throws SecurityException if the challenge cannot be answered
	 */
	boolean authenticateRealm( XURL host, OutboundHTTPRequest request, AuthHeaderData data ) throws SecurityException;

	/**
	 * adds the authorization the session already knows, before the server asks
	 */
	void preAuthenticate( XURL host, OutboundHTTPRequest request );
}
