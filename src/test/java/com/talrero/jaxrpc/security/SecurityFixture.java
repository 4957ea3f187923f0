package com.talrero.jaxrpc.security;

import electric.jaxrpc.handler.soap.SOAPMessageContextImpl;
import electric.registry.Registry;
import electric.security.realms.BasicRealm;
import electric.soap.Calculator;
import electric.soap.ICalculator;
import electric.soap.SOAPException;
import electric.soap.security.WSSContext;
import electric.soap.security.signature.xml.ElementReference;
import electric.util.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

/**
 * key pairs "client" and "server" made by keytool, a realm, messages and handler contexts.
 */
public final class SecurityFixture
{
  public static final String PASSWORD = "changeit";
  private static KeyStore keyStore;

  static
  {
    System.setProperty( "javax.xml.soap.MessageFactory", "electric.jaxm.MessageFactoryImpl" );
  }

  public static synchronized KeyStore keyStore() throws Exception
  {
    if( keyStore == null )
    {
      File file = File.createTempFile( "wss", ".jks" );
      file.delete();
      file.deleteOnExit();

      for( String alias : new String[]{ "client", "server" } )
      {
        Process keytool = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/keytool", "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + alias, "-validity", "2", "-storetype", "JKS", "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD ).redirectErrorStream( true ).redirectOutput( ProcessBuilder.Redirect.DISCARD ).start();

        if( keytool.waitFor() != 0 )
          throw new IllegalStateException( "keytool failed" );
      }

      keyStore = KeyStore.getInstance( "JKS" );

      try( FileInputStream in = new FileInputStream( file ) )
      {
        keyStore.load( in, PASSWORD.toCharArray() );
      }
    }

    return keyStore;
  }

  /**
   * alice (admin) and bob (user), both with the password "secret"
   */
  public static BasicRealm realm()
  {
    BasicRealm realm = new BasicRealm( "test" );
    realm.addUser( "alice", "secret", new String[]{ "admin" } );
    realm.addUser( "bob", "secret", new String[]{ "user" } );
    return realm;
  }

  public static ElementReference reference( String path, String soapPrefix )
  {
    ElementReference reference = new ElementReference( path );
    reference.setNamespace( soapPrefix, "http://schemas.xmlsoap.org/soap/envelope/" );
    return reference;
  }

  public static <T extends GenericHandler> T handler( T handler )
  {
    handler.init( new HandlerInfo( handler.getClass(), new HashMap(), null ) );
    return handler;
  }

  /**
   * @return a request whose body holds m:echo with the text
   */
  public static SOAPMessage request( String text ) throws Exception
  {
    SOAPMessage message = MessageFactory.newInstance().createMessage();
    message.getSOAPBody().addChildElement( "echo", "m", "urn:test" ).addTextNode( text );
    return message;
  }

  /**
   * @return the message as the other end reads it
   */
  public static SOAPMessage transmit( SOAPMessage message ) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    message.writeTo( out );
    return MessageFactory.newInstance().createMessage( new MimeHeaders(), new ByteArrayInputStream( out.toByteArray() ) );
  }

  /**
   * @return a message context whose internal context holds the security context
   */
  public static SOAPMessageContextImpl context( WSSContext wss, SOAPMessage message )
  {
    Context internal = new Context();
    internal.setProperty( "wssContext", wss );
    SOAPMessageContextImpl context = new SOAPMessageContextImpl( new Context(), null );
    context.setProperty( "internalContext", internal );
    context.setMessage( message );
    return context;
  }

  /**
   * publishes a calculator whose chain has the server handler, and binds a proxy to it whose
   * chain has the client handlers, each side with its security context
   */
  public static ICalculator bind( String path, Handler serverHandler, WSSContext server, WSSContext client, Handler... clientHandlers ) throws Exception
  {
    Context serverContext = new Context();
    serverContext.setProperty( "serverHandler", serverHandler );
    serverContext.setProperty( "wssContext", server );
    Registry.publish( path, new Calculator(), new Class[]{ ICalculator.class }, serverContext );
    Context clientContext = new Context();
    clientContext.setProperty( "wssContext", client );

    for( Handler handler : clientHandlers )
      clientContext.addProperty( "clientHandler", handler );

    return (ICalculator) Registry.bind( path, ICalculator.class, clientContext );
  }

  /**
   * @return the fault code of the call
   */
  public static String faultOf( Callable call ) throws Exception
  {
    try
    {
      call.call();
    }
    catch( UndeclaredThrowableException exception )
    {
      return ((SOAPException) exception.getCause()).getFaultInfo().getCode();
    }

    throw new AssertionError( "no fault" );
  }
}
