/*
 * Checks a SAMLAuthenticator backed by the fixture's realm. A client context attaches a
 * sender-vouches SAML assertion for a subject, SecurityFixture binds a calculator through the
 * WS-Security client and server handlers, and the shared server context authenticates each
 * request. A subject the realm knows is accepted and recorded as the thread's wssPrincipals entry;
 * an unknown one ends in a FailedAuthentication fault and leaves no principal.
 */
package electric.soap.security.authenticators;

import static com.talrero.jaxrpc.security.SecurityFixture.*;
import static org.junit.Assert.*;

import com.talrero.jaxrpc.security.SecurityFixture;
import com.talrero.jaxrpc.security.WSSecurityClientHandler;
import com.talrero.jaxrpc.security.WSSecurityServerHandler;

import electric.soap.ICalculator;
import electric.soap.security.RealmPrincipal;
import electric.soap.security.WSSContext;
import electric.soap.security.tokens.SAMLToken;
import electric.util.Context;

import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLAuthenticationStatement;
import org.opensaml.SAMLNameIdentifier;
import org.opensaml.SAMLSubject;

public class SAMLAuthenticatorTest
{
  /**
   * JUnit builds a new instance for each test, so setUp adds exactly one authenticator to this
   * context.
   */
  WSSContext server = new WSSContext();

  @Before
  public void setUp()
  {
    // Cleared first, so a principal left by an earlier test on this thread cannot satisfy the
    // later checks.
    Context.thread().removeProperties( "wssPrincipals" );
    server.in.addAuthenticator( new SAMLAuthenticator( realm() ) );
  }

  static SAMLAssertion assertion( String subject ) throws Exception
  {
    SAMLSubject samlSubject = new SAMLSubject( new SAMLNameIdentifier( subject, "test", null ), Collections.singleton( SAMLSubject.CONF_SENDER_VOUCHES ), null, null );
    SAMLAuthenticationStatement statement = new SAMLAuthenticationStatement( samlSubject, SAMLAuthenticationStatement.AuthenticationMethod_Password, new Date(), null, null, null );
    return new SAMLAssertion( "issuer", null, null, null, null, Collections.singleton( statement ) );
  }

  /**
   * @return a calculator whose callers carry an assertion of the subject
   */
  ICalculator bind( String subject ) throws Exception
  {
    WSSContext client = new WSSContext();
    client.out.addSecurityToken( new SAMLToken( assertion( subject ) ) );
    // The binding's name is saml/ followed by the subject, and the server context is shared with
    // the authenticator that setUp added.
    return SecurityFixture.bind( null, "saml/" + subject, new WSSecurityServerHandler(), server, client, new WSSecurityClientHandler() );
  }

  @Test
  public void assertionOfARealmUserIsAcceptedAndItsPrincipalRecorded() throws Exception
  {
    assertEquals( 5, bind( "alice" ).add( 2, 3 ) );
    assertEquals( "alice", ((RealmPrincipal) Context.thread().getProperty( "wssPrincipals" )).getName() );
  }

  @Test
  public void assertionOfAnUnknownSubjectIsRefused() throws Exception
  {
    ICalculator calculator = bind( "mallory" );
    // The assertion is well formed, but the realm does not know the subject, so the call must fail
    // authentication.
    assertEquals( "FailedAuthentication", faultOf( () -> calculator.add( 2, 3 ) ) );
    assertNull( Context.thread().getProperty( "wssPrincipals" ) );
  }

  @Test
  public void credentialsNameTheSubject() throws Exception
  {
    // The credentials take their user name from the assertion's subject.
    assertEquals( "carol", new SAMLCredentials( assertion( "carol" ) ).getUserName() );
  }
}
