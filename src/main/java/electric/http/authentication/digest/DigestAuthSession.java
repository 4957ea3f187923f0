/*
 * parseAuthHeader keeps the parameters of the latest challenge and resets the nonce count.
 * authenticateRealm and preAuthenticate both go through addDigestHeader, which hashes the
 * credentials against those stored parameters and sets the Authorization header. A challenge
 * therefore has to be parsed before any answer has a nonce to use. The challenge table and the
 * count are shared by all of these calls, and the methods that change them synchronize on this.
 */
package electric.http.authentication.digest;

import electric.http.OutboundHTTPRequest;
import electric.http.authentication.IAuthSession;
import electric.security.credentials.PasswordCredentials;
import electric.util.XURL;
import electric.util.http.AuthHeaderData;
import electric.util.http.IHTTPConstants;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Digest HTTP authentication (RFC 2617, MD5, qop "auth" or none): the password is never sent,
 * only a hash of it with the server's nonce, the method and the uri.
 */
public class DigestAuthSession
	implements IAuthSession, IHTTPConstants
{
	/**
	 * the value is either quoted (group 2, which may contain commas) or bare up to a comma or
	 * whitespace (group 3); for example realm="a, b", qop=auth gives realm "a, b" and qop "auth".
	 */
	private static final Pattern PARAMETER = Pattern.compile( "(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]*))" );
	private static final SecureRandom random = new SecureRandom();

	private PasswordCredentials credentials;
	private Hashtable challenge = new Hashtable();
	private int nonceCount;

	public PasswordCredentials getCredentials()
	{
		return credentials;
	}

	public void setCredentials( PasswordCredentials credentials )
	{
		this.credentials = credentials;
	}

	/**
	 * keeps the parameters of the challenge (realm, nonce, opaque, qop) for the answers to come
	 */
	public synchronized AuthHeaderData parseAuthHeader( String line )
	{
		line = line.trim();
		int space = line.indexOf( ' ' );
		AuthHeaderData data = new AuthHeaderData();
		data.authMethod = ( space < 0 ) ? line : line.substring( 0, space );
		// a fresh table makes sure no parameter of an earlier challenge, such as an opaque value,
		// carries over.
		challenge = new Hashtable();
		Matcher matcher = PARAMETER.matcher( ( space < 0 ) ? "" : line.substring( space ) );

		while( matcher.find() )
		{
			String value = ( matcher.group( 2 ) != null ) ? matcher.group( 2 ) : matcher.group( 3 );
			// names are lowercased so that Realm= and realm= are both found.
			challenge.put( matcher.group( 1 ).toLowerCase(), value );
		}

		data.realmName = (String)challenge.get( "realm" );
		// a new nonce restarts the count, so its first answer sends nc=00000001.
		nonceCount = 0;
		return data;
	}

	public boolean authenticateRealm( XURL url, OutboundHTTPRequest request, AuthHeaderData authHeaderData )
		throws SecurityException
	{
		if( credentials == null )
		{
			throw new SecurityException( "no credentials for realm " + authHeaderData.realmName );
		}

		addDigestHeader( request );
		// a single round is enough: the header is already on the request when it is sent again.
		return false;
	}

	/**
	 * answers the last challenge again, with the next nonce count
	 */
	public void preAuthenticate( XURL url, OutboundHTTPRequest request )
	{
		// before any challenge has supplied a nonce nothing is added; after that, each request
		// reuses the last nonce with the next count.
		if( credentials != null && challenge.get( "nonce" ) != null )
		{
			addDigestHeader( request );
		}
	}

	private synchronized void addDigestHeader( OutboundHTTPRequest request )
	{
		String realm = (String)challenge.get( "realm" );
		String nonce = (String)challenge.get( "nonce" );
		String opaque = (String)challenge.get( "opaque" );
		String qop = (String)challenge.get( "qop" );
		// qop may be a comma-separated list: "auth,auth-int" matches, but "auth-int" on its own
		// does not.
		boolean auth = qop != null && qop.matches( "(.*,)?\\s*auth\\s*(,.*)?" );
		String uri = request.getRequestURI();
		String ha1 = md5( credentials.user + ":" + realm + ":" + credentials.password );
		String ha2 = md5( request.getMethod() + ":" + uri );
		StringBuffer header = new StringBuffer( DIGEST + " username=\"" + credentials.user + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + uri + "\"" );

		if( auth )
		{
			// the count is padded to eight hex digits, e.g. 26 becomes "1a" and then "0000001a".
			String nc = Integer.toHexString( ++nonceCount );
			nc = "00000000".substring( nc.length() ) + nc;
			// a new random client nonce is drawn for each answer.
			String cnonce = Long.toHexString( random.nextLong() );
			header.append( ", qop=auth, nc=" + nc + ", cnonce=\"" + cnonce + "\", response=\"" + md5( ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2 ) + "\"" );
		}
		else
		{
			// when the server offers no "auth" qop, the response hashes only ha1, the nonce and
			// ha2, with no count or client nonce.
			header.append( ", response=\"" + md5( ha1 + ":" + nonce + ":" + ha2 ) + "\"" );
		}

		if( opaque != null )
		{
			header.append( ", opaque=\"" + opaque + "\"" );
		}

		request.setHeader( AUTHORIZATION, header.append( ", algorithm=MD5" ).toString() );
	}

	private static String md5( String text )
	{
		try
		{
			byte[] digest = MessageDigest.getInstance( MD5_HASH ).digest( text.getBytes( "ISO-8859-1" ) );
			StringBuffer hex = new StringBuffer();

			for( int i = 0; i < digest.length; i++ )
			{
				// each byte becomes two lowercase hex digits, high nibble first; masking with 15
				// after the shift removes the sign extension, so the byte -1 gives "ff".
				hex.append( Character.forDigit( ( digest[ i ] >> 4 ) & 15, 16 ) ).append( Character.forDigit( digest[ i ] & 15, 16 ) );
			}

			return hex.toString();
		}
		catch( Exception exception )
		{
			// the failure is wrapped so that callers of authenticateRealm see only the
			// SecurityException it declares.
			throw new SecurityException( "MD5 unavailable: " + exception );
		}
	}
}
