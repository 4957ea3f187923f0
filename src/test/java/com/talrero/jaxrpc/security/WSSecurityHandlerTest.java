package com.talrero.jaxrpc.security;

import static com.talrero.jaxrpc.security.SecurityFixture.*;
import static org.junit.Assert.*;

import electric.jaxrpc.handler.soap.SOAPMessageContextImpl;
import electric.security.realms.BasicRealm;
import electric.soap.security.RealmPrincipal;
import electric.soap.security.WSSContext;
import electric.soap.security.authenticators.UsernameTokenAuthenticator;
import electric.soap.security.encryption.WSSEncryption;
import electric.soap.security.guards.EncryptionGuard;
import electric.soap.security.guards.RoleGuard;
import electric.soap.security.guards.SignatureGuard;
import electric.soap.security.signature.WSSSignature;
import electric.soap.security.tokens.UsernameToken;
import electric.util.Context;
import electric.util.string.Base64;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.soap.SOAPFaultException;

import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSSecurityException;
import org.junit.Before;
import org.junit.Test;

public class WSSecurityHandlerTest
{
  static final byte[] SECRET = "0123456789abcdef".getBytes();

  BasicRealm realm = realm();
  WSSContext server = new WSSContext();
  WSSEncryption keys = new WSSEncryption();

  @Before
  public void setUp() throws Exception
  {
    Context.thread().removeProperties( "wssPrincipals" );
    server.in.setKeyStore( keyStore() );
    server.in.addAuthenticator( new UsernameTokenAuthenticator( realm ) );
    keys.setReference( reference( "/soap:Envelope/soap:Body/*", "soap" ) );
    keys.setKeyStorePassword( PASSWORD );
    keys.setRealm( realm );
    server.in.addGuard( new EncryptionGuard( keys ) );
    server.in.addGuard( new SignatureGuard( reference( "/soap:Envelope/soap:Body", "soap" ) ) );
    server.in.addGuard( new RoleGuard( "admin" ) );
  }

  /**
   * a client that sends a user name token, signs the body with "client" and, unless
   * encryption is null, encrypts its content
   */
  static WSSContext client( String user, String password, WSSEncryption encryption ) throws Exception
  {
    WSSContext client = new WSSContext();
    client.out.addSecurityToken( new UsernameToken( user, password ) );
    WSSSignature signature = new WSSSignature( reference( "/soap:Envelope/soap:Body", "soap" ) );
    signature.setKeyStore( keyStore() );
    signature.setKeyAlias( "client" );
    signature.setKeyStorePassword( PASSWORD );
    client.out.addSignature( signature );

    if( encryption != null )
    {
      encryption.setReference( reference( "/soap:Envelope/soap:Body/*", "soap" ) );
      client.out.addEncryption( encryption );
    }

    return client;
  }

  static WSSEncryption forServer() throws Exception
  {
    WSSEncryption encryption = new WSSEncryption();
    encryption.setKeyStore( keyStore() );
    encryption.setKeyName( "server" );
    return encryption;
  }

  SOAPMessageContextImpl send( WSSContext client, String text ) throws Exception
  {
    SOAPMessageContextImpl request = context( client, request( text ) );
    assertTrue( handler( new WSSecurityClientHandler() ).handleRequest( request ) );
    return context( server, transmit( request.getMessage() ) );
  }

  static void assertFault( QName code, SOAPMessageContextImpl request )
  {
    try
    {
      handler( new WSSecurityServerHandler() ).handleRequest( request );
      fail( "no fault" );
    }
    catch( SOAPFaultException fault )
    {
      assertEquals( code, fault.getFaultCode() );
    }
  }

  @Test
  public void signedEncryptedRequestOfAnAdminPassesAndTheResponseReturns() throws Exception
  {
    WSSContext client = client( "alice", "secret", forServer() );
    SOAPMessageContextImpl request = send( client, "hello" );
    WSSecurityServerHandler serverHandler = handler( new WSSecurityServerHandler() );
    assertTrue( serverHandler.handleRequest( request ) );
    assertEquals( "hello", text( request.getMessage() ) );
    assertEquals( "alice", ((RealmPrincipal) Context.thread().getProperty( "wssPrincipals" )).getName() );

    request.setMessage( request( "hello back" ) );
    assertTrue( serverHandler.handleResponse( request ) );
    SOAPMessageContextImpl response = context( client, transmit( request.getMessage() ) );
    assertTrue( handler( new WSSecurityClientHandler() ).handleResponse( response ) );
    assertEquals( "hello back", text( response.getMessage() ) );
  }

  @Test
  public void tamperedBodyFailsTheSignatureCheck() throws Exception
  {
    SOAPMessageContextImpl request = send( client( "alice", "secret", null ), "hello" );
    request.getMessage().getSOAPBody().getElementsByTagNameNS( "urn:test", "echo" ).item( 0 ).setTextContent( "tampered" );

    try
    {
      handler( new WSSecurityServerHandler() ).handleRequest( request );
      fail( "tampered body passed" );
    }
    catch( JAXRPCException exception )
    {
      assertEquals( WSSecurityException.FAILED_CHECK, ((WSSecurityException) exception.getLinkedCause()).getErrorCode() );
    }
  }

  @Test
  public void wrongPasswordFailsAuthentication() throws Exception
  {
    assertFault( new QName( WSConstants.WSSE_NS, "FailedAuthentication" ), send( client( "alice", "wrong", forServer() ), "hello" ) );
  }

  @Test
  public void userWithoutTheRoleIsRefused() throws Exception
  {
    assertFault( new QName( WSConstants.WSSE_NS, "FailedCheck" ), send( client( "bob", "secret", forServer() ), "hello" ) );
  }

  @Test
  public void unencryptedBodyIsRefused() throws Exception
  {
    assertFault( new QName( WSConstants.WSSE_NS, "FailedCheck" ), send( client( "alice", "secret", null ), "hello" ) );
  }

  @Test
  public void secretKeyNamedInTheRealmDecrypts() throws Exception
  {
    realm.addUser( "shared", Base64.toBase64( SECRET ), new String[ 0 ] );
    WSSEncryption encryption = new WSSEncryption();
    encryption.setKeyName( "shared" );
    encryption.setSecretKeyBytes( SECRET );
    SOAPMessageContextImpl request = send( client( "alice", "secret", encryption ), "hello" );
    assertTrue( handler( new WSSecurityServerHandler() ).handleRequest( request ) );
    assertEquals( "hello", text( request.getMessage() ) );
  }

  @Test
  public void securityFaultReplacesTheMessage() throws Exception
  {
    SOAPMessageContextImpl request = send( client( "alice", "wrong", forServer() ), "hello" );
    assertFault( new QName( WSConstants.WSSE_NS, "FailedAuthentication" ), request );
    assertFalse( handler( new WSSecurityServerHandler() ).handleFault( request ) );
    assertEquals( "wsse:FailedAuthentication", request.getMessage().getSOAPBody().getFault().getFaultCode() );
  }
}
