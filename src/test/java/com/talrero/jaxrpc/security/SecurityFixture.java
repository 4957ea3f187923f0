/*
 * builds what the security tests share. keyStore runs keytool once per alias into one temporary
 * JKS file and caches the loaded store, and realm and reference supply the authentication and
 * XPath pieces. handler initialises a JAX-RPC handler, and bind publishes a calculator with a
 * server context and returns a proxy with a client context. tamper changes a request in flight,
 * and faultOf turns a failed call into its fault code.
 */
package com.talrero.jaxrpc.security;

import electric.registry.Registry;
import electric.security.realms.BasicRealm;
import electric.soap.Calculator;
import electric.soap.ICalculator;
import electric.soap.SOAPException;
import electric.soap.security.WSSContext;
import electric.soap.security.signature.xml.ElementReference;
import electric.util.Context;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;

/**
 * key pairs "client" and "server" made by keytool, a realm, calculators bound through handlers and their faults.
 */
public final class SecurityFixture
{
  public static final String PASSWORD = "changeit";
  /**
   * null until the first keyStore call, then the one store that every caller shares.
   */
  private static KeyStore keyStore;

  static
  {
    // runs when the class is initialised, so the SAAJ MessageFactory lookup, which reads this
    // system property, picks the named implementation for every test that uses the fixture.
    System.setProperty( "javax.xml.soap.MessageFactory", "electric.jaxm.MessageFactoryImpl" );
  }

  public static synchronized KeyStore keyStore() throws Exception
  {
    if( keyStore == null )
    {
      File file = File.createTempFile( "wss", ".jks" );
      // createTempFile leaves an empty file, which keytool refuses as a key store, so it is
      // removed and keytool creates the file itself.
      file.delete();
      file.deleteOnExit();

      // the second run adds its pair to the file the first run created, so one store ends up with
      // both aliases.
      for( String alias : new String[]{ "client", "server" } )
      {
        // stderr is merged into stdout and both are discarded, so no pipe can fill up and stall
        // the child while waitFor waits.
        Process keytool = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/keytool", "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + alias, "-validity", "2", "-storetype", "JKS", "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD ).redirectErrorStream( true ).redirectOutput( ProcessBuilder.Redirect.DISCARD ).start();

        // on failure keyStore stays null, so a later call starts over with a new file.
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
    // binds the prefix to the SOAP 1.1 envelope namespace, so a path such as
    // /soap:Envelope/soap:Body resolves against the message.
    reference.setNamespace( soapPrefix, "http://schemas.xmlsoap.org/soap/envelope/" );
    return reference;
  }

  public static <T extends GenericHandler> T handler( T handler )
  {
    // gives the handler an empty config map and null headers; returning the same object keeps its
    // concrete type for inline use in bind calls.
    handler.init( new HandlerInfo( handler.getClass(), new HashMap(), null ) );
    return handler;
  }

  /**
   * publishes a calculator whose chain has the server handler, and binds a proxy to it (in process,
   * or through its WSDL below the root) whose chain has the client handlers, each side with its
   * security context
   */
  public static ICalculator bind( String root, String path, Handler serverHandler, WSSContext server, WSSContext client, Handler... clientHandlers ) throws Exception
  {
    Context serverContext = new Context();
    serverContext.setProperty( "serverHandler", serverHandler );
    serverContext.setProperty( "wssContext", server );
    Registry.publish( path, new Calculator(), new Class[]{ ICalculator.class }, serverContext );
    Context clientContext = new Context();
    clientContext.setProperty( "wssContext", client );

    // each handler goes under the same clientHandler key, in the order given.
    for( Handler handler : clientHandlers )
      clientContext.addProperty( "clientHandler", handler );

    return (ICalculator) Registry.bind( root == null ? path : root + path + ".wsdl", ICalculator.class, clientContext );
  }

  /**
   * @return a client handler that sets the first argument of the request to 7
   */
  public static Handler tamper()
  {
    return new GenericHandler()
    {
      public QName[] getHeaders()
      {
        return null;
      }

      public boolean handleRequest( MessageContext context )
      {
        // the first arg0 element in the body gets the text 7, so add(2, 3) goes out with 7 in
        // place of 2; a body without arg0 makes item(0) null, and the resulting
        // NullPointerException leaves as a JAXRPCException.
        try
        {
          ((SOAPMessageContext) context).getMessage().getSOAPBody().getElementsByTagName( "arg0" ).item( 0 ).setTextContent( "7" );
          return true;
        }
        catch( Exception exception )
        {
          throw new JAXRPCException( exception );
        }
      }
    };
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
      // only an UndeclaredThrowableException counts as a fault and its cause must be a
      // SOAPException; other exceptions propagate, and a call that returns reaches the
      // AssertionError.
      return ((SOAPException) exception.getCause()).getFaultInfo().getCode();
    }

    throw new AssertionError( "no fault" );
  }
}
