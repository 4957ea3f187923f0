/*
 * Checks each user name token of a message against one realm by its name and password, and adds a
 * realm principal for each token it accepts. Tokens of other kinds are skipped, and one refusal
 * fails the whole message.
 */
package electric.soap.security.authenticators;

import electric.glue.IGLUELoggingConstants;
import electric.security.IRealm;
import electric.security.credentials.PasswordCredentials;
import electric.soap.SOAPMessage;
import electric.soap.security.RealmPrincipal;
import electric.soap.security.tokens.UsernameToken;
import electric.util.log.Log;

import java.util.Iterator;
import java.util.Vector;

/**
 * authenticates the user name tokens of a message against a realm; a message without one,
 * or with one the realm refuses, fails.
 */
public class UsernameTokenAuthenticator implements IWSSAuthenticator
{
  protected IRealm realm;

  public UsernameTokenAuthenticator( IRealm realm )
  {
    this.realm = realm;
  }

  public boolean authenticate( SOAPMessage message, Vector tokens, Vector principals )
  {
    int count = 0;

    for( Iterator i = tokens.iterator(); i.hasNext(); )
    {
      Object token = i.next();

      if( !(token instanceof UsernameToken) )
        continue;

      UsernameToken usernameToken = (UsernameToken) token;

      // One refused token ends the check at once, but principals from tokens accepted before it
      // stay in the vector.
      if( !new PasswordCredentials( usernameToken.getUserName(), usernameToken.getPassword() ).authenticate( realm ) )
      {
        if( Log.isLogging( IGLUELoggingConstants.SECURITY_DETAIL_EVENT ) )
          Log.log( IGLUELoggingConstants.SECURITY_DETAIL_EVENT, usernameToken.getUserName() + " not authenticated in realm: " + realm.getName() );

        return false;
      }

      principals.addElement( new RealmPrincipal( realm, usernameToken.getUserName() ) );
      count++;
    }

    // A count of zero means no user name token was found, which also fails, for example a message
    // that holds only other kinds of tokens.
    return count > 0;
  }
}
