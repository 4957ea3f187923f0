/*
 * checks the pre-WSS handler pair end to end. setUp gives the server's inbound context a key
 * store, a user name authenticator over the fixture realm, and guards that demand an encrypted
 * body content, a signed body and the admin role. It gives the client's outbound context a token
 * for alice, a signature by "client" and encryption to "server". bind publishes a calculator
 * behind an initialised PreWSSServerHandler and binds a proxy behind PreWSSClientHandler. Each
 * test calls add and reads the result or the fault code.
 */
package com.talrero.jaxrpc.security;

import static com.talrero.jaxrpc.security.SecurityFixture.*;
import static org.junit.Assert.*;

import electric.server.http.HTTP;
import electric.soap.ICalculator;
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

import java.security.KeyStore;

import org.junit.Before;
import org.junit.Test;

/**
 * the 2002/12 draft handlers with the framework's own signature and encryption processors.
 */
public class PreWSSHandlerTest
{
  /**
   * counts binds across all test instances, so each bind publishes under a new path: prewss/calc1,
   * prewss/calc2 and so on.
   */
  static int services;

  WSSContext server = new WSSContext();
  WSSContext client = new WSSContext();

  @Before
  public void setUp() throws Exception
  {
    // the principal left by an earlier call in this thread is dropped, so the check on it below
    // can only pass on what this test's call set.
    Context.thread().removeProperties( "wssPrincipals" );
    server.in.setKeyStore( keyStore() );
    server.in.addAuthenticator( new UsernameTokenAuthenticator( realm() ) );
    WSSEncryption keys = new WSSEncryption();
    keys.setReference( reference( "/soap:Envelope/soap:Body/*", "soap" ) );
    keys.setKeyStore( keyStore() );
    keys.setKeyStorePassword( PASSWORD );
    server.in.addGuard( new EncryptionGuard( keys ) );
    server.in.addGuard( new SignatureGuard( reference( "/soap:Envelope/soap:Body", "soap" ) ) );
    server.in.addGuard( new RoleGuard( "admin" ) );

    client.out.addSecurityToken( new UsernameToken( "alice", "secret" ) );
    WSSSignature signature = new WSSSignature( reference( "/soap:Envelope/soap:Body", "soap" ) );
    signature.setKeyStore( keyStore() );
    signature.setKeyAlias( "client" );
    signature.setKeyStorePassword( PASSWORD );
    client.out.addSignature( signature );
    WSSEncryption encryption = new WSSEncryption();
    encryption.setReference( reference( "/soap:Envelope/soap:Body/*", "soap" ) );
    encryption.setKeyStore( keyStore() );
    encryption.setKeyName( "server" );
    client.out.addEncryption( encryption );
  }

  ICalculator bind() throws Exception
  {
    return SecurityFixture.bind( null, "prewss/calc" + ++services, handler( new PreWSSServerHandler() ), server, client, handler( new PreWSSClientHandler() ) );
  }

  @Test
  public void signedEncryptedCallOfAnAdminReturns() throws Exception
  {
    assertEquals( 5, bind().add( 2, 3 ) );
    assertEquals( "alice", ((RealmPrincipal) Context.thread().getProperty( "wssPrincipals" )).getName() );
  }

  @Test
  public void tamperedBodyComesBackOverHTTPAsTheFailedCheckFault() throws Exception
  {
    // done before binding, so the client context the proxy gets already lacks the action at index
    // 1.
    client.out.getActions().remove( 1 );
    // port 0 lets the system pick a free port; the root ends in /soap/, so the bind below reaches
    // the WSDL at that root plus prewss/tampered.wsdl over HTTP.
    String root = HTTP.startup( "http://localhost:0/soap" ).getWebServer().getXURL() + "/soap/";
    ICalculator calculator = SecurityFixture.bind( root, "prewss/tampered", handler( new PreWSSServerHandler() ), server, client, handler( new PreWSSClientHandler() ), tamper() );
    assertEquals( "FailedCheck", faultOf( () -> calculator.add( 2, 3 ) ) );
  }

  @Test
  public void signatureByAKeyTheServerDoesNotTrustIsRefused() throws Exception
  {
    KeyStore trusted = KeyStore.getInstance( "JKS" );
    trusted.load( null, null );
    // only the server's certificate goes in, so the store that checks the request holds no entry
    // for the client's signing key.
    trusted.setCertificateEntry( "server", keyStore().getCertificate( "server" ) );
    server.in.setKeyStore( trusted );
    ICalculator calculator = bind();
    assertEquals( "FailedCheck", faultOf( () -> calculator.add( 2, 3 ) ) );
  }
}
