package electric.util.http;

/**
 * the method and realm read from a WWW-Authenticate challenge
 */
public class AuthHeaderData
{
	public String authMethod;
	public String realmName;
}
