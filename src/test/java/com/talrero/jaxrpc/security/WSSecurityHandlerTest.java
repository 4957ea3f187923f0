/*
 * exercises the WS-Security 1.0 handler pair against one server setup. The inbound context checks
 * signatures with the fixture key store, authenticates user name tokens against realm, and guards
 * for an encrypted body content, a signed body and the admin role; its decryption keys know the
 * realm but carry no key store. client builds the sending side per test, forServer supplies
 * encryption to the server's key, and bind puts WSSecurityClientHandler ahead of any extra
 * handlers. Each test changes one ingredient and reads the result or the fault code.
 */
package com.talrero.jaxrpc.security;

import static com.talrero.jaxrpc.security.SecurityFixture.*;
import static org.junit.Assert.*;

import electric.security.realms.BasicRealm;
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
import electric.util.string.Base64;

import java.security.KeyStore;

import javax.xml.rpc.handler.Handler;

import org.junit.Before;
import org.junit.Test;

/**
 * WS-Security 1.0 handlers in the chains of a proxy and of the calculator it calls.
 */
public class WSSecurityHandlerTest
{
  /**
   * shared by all instances, so every bind publishes under a fresh wss/calcN path.
   */
  static int services;

  /**
   * the same realm object backs the authenticator and the decryption keys, so a user that a test
   * adds later, as shared below, is seen by both.
   */
  BasicRealm realm = realm();
  WSSContext server = new WSSContext();

  @Before
  public void setUp() throws Exception
  {
    Context.thread().removeProperties( "wssPrincipals" );
    server.in.setKeyStore( keyStore() );
    server.in.addAuthenticator( new UsernameTokenAuthenticator( realm ) );
    WSSEncryption keys = new WSSEncryption();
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
      // the caller's encryption is changed in place: its reference is overwritten with the body
      // content path before it is added.
      encryption.setReference( reference( "/soap:Envelope/soap:Body/*", "soap" ) );
      client.out.addEncryption( encryption );
    }

    return client;
  }

  /**
   * leaves the reference unset; client sets it when the encryption is used.
   */
  static WSSEncryption forServer() throws Exception
  {
    WSSEncryption encryption = new WSSEncryption();
    encryption.setKeyStore( keyStore() );
    encryption.setKeyName( "server" );
    return encryption;
  }

  ICalculator bind( WSSContext client, Handler... more ) throws Exception
  {
    // for bind(c, tamper()) the chain array is [WSSecurityClientHandler, tamper]; with no extras
    // it holds only the security handler.
    Handler[] handlers = new Handler[ more.length + 1 ];
    handlers[ 0 ] = new WSSecurityClientHandler();
    System.arraycopy( more, 0, handlers, 1, more.length );
    return SecurityFixture.bind( null, "wss/calc" + ++services, new WSSecurityServerHandler(), server, client, handlers );
  }

  @Test
  public void signedEncryptedCallOfAnAdminReturns() throws Exception
  {
    assertEquals( 5, bind( client( "alice", "secret", forServer() ) ).add( 2, 3 ) );
    assertEquals( "alice", ((RealmPrincipal) Context.thread().getProperty( "wssPrincipals" )).getName() );
  }

  @Test
  public void tamperedBodyFailsTheSignatureCheck() throws Exception
  {
    ICalculator calculator = bind( client( "alice", "secret", null ), tamper() );
    // no encryption is added, so the body content that tamper edits stays plain; the fault code
    // expected here is Server, not FailedCheck.
    assertEquals( "Server", faultOf( () -> calculator.add( 2, 3 ) ) );
  }

  @Test
  public void wrongPasswordFailsAuthentication() throws Exception
  {
    ICalculator calculator = bind( client( "alice", "wrong", forServer() ) );
    // alice's realm password is secret, so the token's "wrong" fails at the authenticator.
    assertEquals( "FailedAuthentication", faultOf( () -> calculator.add( 2, 3 ) ) );
  }

  @Test
  public void userWithoutTheRoleIsRefused() throws Exception
  {
    ICalculator calculator = bind( client( "bob", "secret", forServer() ) );
    // bob authenticates but holds only the user role, so RoleGuard("admin") refuses him.
    assertEquals( "FailedCheck", faultOf( () -> calculator.add( 2, 3 ) ) );
  }

  @Test
  public void unencryptedBodyIsRefused() throws Exception
  {
    ICalculator calculator = bind( client( "alice", "secret", null ) );
    // the request is signed and comes from an admin but has no encryption; the refusal is a failed
    // check, not a failed authentication.
    assertEquals( "FailedCheck", faultOf( () -> calculator.add( 2, 3 ) ) );
  }

  @Test
  public void secretKeyNamedInTheRealmDecrypts() throws Exception
  {
    // the realm user shared stores these 16 bytes in Base64 as its password, and the client
    // encrypts with the same bytes under the key name shared, so a result of 5 shows the server
    // found the key through the realm it was given.
    byte[] secret = "0123456789abcdef".getBytes();
    realm.addUser( "shared", Base64.toBase64( secret ), new String[ 0 ] );
    WSSEncryption encryption = new WSSEncryption();
    encryption.setKeyName( "shared" );
    encryption.setSecretKeyBytes( secret );
    assertEquals( 5, bind( client( "alice", "secret", encryption ) ).add( 2, 3 ) );
  }

  @Test
  public void signatureByAKeyTheServerDoesNotTrustIsRefused() throws Exception
  {
    KeyStore trusted = KeyStore.getInstance( "JKS" );
    trusted.load( null, null );
    // the server's private key and chain are kept but no client entry is, so the client's
    // signature has no trusted key to be checked against; this pair answers with the Server code.
    trusted.setKeyEntry( "server", keyStore().getKey( "server", PASSWORD.toCharArray() ), PASSWORD.toCharArray(), keyStore().getCertificateChain( "server" ) );
    server.in.setKeyStore( trusted );
    ICalculator calculator = bind( client( "alice", "secret", forServer() ) );
    assertEquals( "Server", faultOf( () -> calculator.add( 2, 3 ) ) );
  }
}
