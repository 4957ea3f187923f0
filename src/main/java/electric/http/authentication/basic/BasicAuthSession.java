package electric.http.authentication.basic;

import electric.http.OutboundHTTPRequest;
import electric.http.authentication.IAuthSession;
import electric.security.credentials.PasswordCredentials;
import electric.util.XURL;
import electric.util.http.AuthHeaderData;
import electric.util.http.IHTTPConstants;
import electric.util.string.Base64;

import java.util.StringTokenizer;

/**
 * Basic HTTP authentication: the user and password are sent in each request that carries this
 * session's credentials.
 */
public class BasicAuthSession
	implements IAuthSession, IHTTPConstants
{

	private PasswordCredentials credentials;
	private String realmName;


	/**
	 * gets the credentials for this session
	 */

	public PasswordCredentials getCredentials()
	{
		return credentials;
	}


	/**
	 * sets the credentials for this session
	 */

	public void setCredentials( PasswordCredentials credentials )
	{
		this.credentials = credentials;
	}


	/**
	 * add an authorization header using basic authentication
	 */

	private void addBasicAuthHeader( OutboundHTTPRequest request, PasswordCredentials credentials )
	{
		// The header value is Base64 of "user:password", e.g. user "a", password "b" gives "a:b"
		// and "Basic YTpi". getBytes uses the platform default charset.
		String user = credentials.user;
		String password = credentials.password;
		String base64 = Base64.toBase64( (user+":"+password).getBytes() );
		request.setHeader( "Authorization", "Basic "+ base64 );
	}


	/**
	 * parses the basic authentication header returned by the server
	 */

	public AuthHeaderData parseAuthHeader( String line )
	{
		AuthHeaderData data = new AuthHeaderData();

		// Splitting on space and '=' turns a challenge like Basic realm="Secure" into Basic, realm
		// and "Secure". A realm holding a space or '=' is cut at that character. Too few tokens
		// throw NoSuchElementException.
		StringTokenizer st = new StringTokenizer( line, " =" );

		data.authMethod = st.nextToken();
		st.nextToken();   // realm
		String realmName = st.nextToken();
		realmName = realmName.trim();
		// Drops the first and last characters, which are the surrounding quotes.
		data.realmName = realmName.substring( 1, realmName.length()-1 );
		return data;
	}


	/**
	 * authenticates the realm
	 */

	public boolean authenticateRealm( XURL url, OutboundHTTPRequest request, AuthHeaderData authHeaderData )
		throws SecurityException
	{
		// Stored before the credentials check so the exception can name the realm.
		this.realmName = authHeaderData.realmName;

		if (credentials == null)
		{
			throw new SecurityException( "no credentials for realm "+ realmName );
		}
		
		addBasicAuthHeader( request, credentials );
		return false;
	}


	/**
	 * pre-authenticates realm so server does not ask for it
	 */

	public void preAuthenticate( XURL url, OutboundHTTPRequest request )
	{
		if (credentials != null)
		{
			// then optimistically send the authentication header
			addBasicAuthHeader( request, credentials );
		}
	}
	
	
}
