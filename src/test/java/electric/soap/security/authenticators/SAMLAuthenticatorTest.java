package electric.soap.security.authenticators;

import static com.talrero.jaxrpc.security.SecurityFixture.*;
import static org.junit.Assert.*;

import com.talrero.jaxrpc.security.WSSecurityClientHandler;
import com.talrero.jaxrpc.security.WSSecurityServerHandler;

import electric.jaxrpc.handler.soap.SOAPMessageContextImpl;
import electric.soap.security.RealmPrincipal;
import electric.soap.security.WSSContext;
import electric.soap.security.tokens.SAMLToken;
import electric.util.Context;

import java.util.Collections;
import java.util.Date;

import javax.xml.rpc.soap.SOAPFaultException;

import org.junit.Before;
import org.junit.Test;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLAuthenticationStatement;
import org.opensaml.SAMLNameIdentifier;
import org.opensaml.SAMLSubject;

public class SAMLAuthenticatorTest
{
  WSSContext server = new WSSContext();

  @Before
  public void setUp()
  {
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
   * @return the server's context of a request that carries the assertion as a token
   */
  SOAPMessageContextImpl send( String subject ) throws Exception
  {
    WSSContext client = new WSSContext();
    client.out.addSecurityToken( new SAMLToken( assertion( subject ) ) );
    SOAPMessageContextImpl request = context( client, request( "hello" ) );
    assertTrue( handler( new WSSecurityClientHandler() ).handleRequest( request ) );
    return context( server, transmit( request.getMessage() ) );
  }

  @Test
  public void assertionOfARealmUserIsAcceptedAndItsPrincipalRecorded() throws Exception
  {
    assertTrue( handler( new WSSecurityServerHandler() ).handleRequest( send( "alice" ) ) );
    assertEquals( "alice", ((RealmPrincipal) Context.thread().getProperty( "wssPrincipals" )).getName() );
  }

  @Test
  public void assertionOfAnUnknownSubjectIsRefused() throws Exception
  {
    try
    {
      handler( new WSSecurityServerHandler() ).handleRequest( send( "mallory" ) );
      fail( "unknown subject passed" );
    }
    catch( SOAPFaultException fault )
    {
      assertEquals( "FailedAuthentication", fault.getFaultCode().getLocalPart() );
    }

    assertNull( Context.thread().getProperty( "wssPrincipals" ) );
  }

  @Test
  public void credentialsNameTheSubject() throws Exception
  {
    assertEquals( "carol", new SAMLCredentials( assertion( "carol" ) ).getUserName() );
  }
}
