/*
 * runs the WSDL2Java command in a separate java process, on a stock quote WSDL and on a
 * document-style library WSDL, compiles the Java it writes with the system compiler and loads the
 * classes to check interfaces, holders, data classes, helpers, maps and descriptors. One test
 * fetches the WSDL over HTTP with basic authentication and runs a commands file first; another
 * publishes a generated service and calls it through a bound proxy. run writes stock.wsdl into the
 * temporary folder before each run and asserts the exit status; compile compiles every .java under
 * a folder into a new folder and returns a loader over it.
 */
package electric.wsdl.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import electric.glue.context.ServiceContext;
import electric.registry.Registry;
import electric.util.product.Product;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * runs the command in a forked JVM, as its main exits the JVM.
 */
public class WSDL2JavaTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private byte[] wsdl() throws Exception
  {
    try( InputStream input = getClass().getResourceAsStream( "/electric/wsdl/stock.wsdl" ) )
    {
      return input.readAllBytes();
    }
  }

  private String run( int status, String... args ) throws Exception
  {
    Files.write( new File( folder.getRoot(), "stock.wsdl" ).toPath(), wsdl() );
    // the child uses the test's own java binary and class path and runs in the temporary folder,
    // so relative paths such as out and maps land there.
    List command = new ArrayList( List.of( new File( System.getProperty( "java.home" ), "bin/java" ).getPath(), "-cp", System.getProperty( "java.class.path" ), WSDL2Java.class.getName() ) );
    command.addAll( List.of( args ) );
    // standard error is merged into the output so a failed status shows everything the command
    // printed.
    Process process = new ProcessBuilder( command ).directory( folder.getRoot() ).redirectErrorStream( true ).start();
    String output = new String( process.getInputStream().readAllBytes() );
    // the output is the assertion message, so a wrong status shows what the command said.
    assertEquals( output, status, process.waitFor() );
    return output;
  }

  private String read( String path ) throws Exception
  {
    return new String( Files.readAllBytes( new File( folder.getRoot(), path ).toPath() ) );
  }

  private ClassLoader compile( String dir ) throws Exception
  {
    // index 1 is the new output folder, read back at the end to build the class loader.
    List args = new ArrayList( List.of( "-d", folder.newFolder().getPath(), "-cp", System.getProperty( "java.class.path" ) ) );
    // every .java file under dir, at any depth, is added to one compile.
    Files.walk( new File( folder.getRoot(), dir ).toPath() ).filter( p -> p.toString().endsWith( ".java" ) ).forEach( p -> args.add( p.toString() ) );
    // 0 means the compile succeeded; null streams leave the compiler's messages on the standard
    // streams.
    assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, (String[]) args.toArray( new String[ 0 ] ) ) );
    return new URLClassLoader( new URL[]{ new File( (String) args.get( 1 ) ).toURI().toURL() } );
  }

  @Test
  public void writesInterfaceHelperHoldersDataAndMap() throws Exception
  {
    run( 0, "stock.wsdl", "-d", "out", "-p", "stock", "-o", "maps" + File.separator );
    ClassLoader loader = compile( "out" );

    Class stock = loader.loadClass( "stock.IStockQuote" );
    // currency, inout in the WSDL, becomes a StringInOut holder and time, out only, a LongOut,
    // while symbol stays a plain String.
    Method getQuote = stock.getMethod( "getQuote", String.class, loader.loadClass( "electric.util.holder.java.lang.StringInOut" ), loader.loadClass( "electric.util.holder.LongOut" ) );
    assertEquals( "stock.Quote", getQuote.getReturnType().getName() );
    assertTrue( Exception.class.isAssignableFrom( getQuote.getExceptionTypes()[ 0 ] ) );
    // getQuotes returns an array of Quote, and its out parameter best gets a generated QuoteOut
    // holder.
    assertEquals( "[Lstock.Quote;", stock.getMethod( "getQuotes", int.class, loader.loadClass( "electric.util.holder.stock.QuoteOut" ) ).getReturnType().getName() );
    assertEquals( double.class, loader.loadClass( "stock.Quote" ).getField( "price" ).getType() );
    assertEquals( stock, loader.loadClass( "stock.StockServiceHelper" ).getMethod( "bind" ).getReturnType() );
    // the helper's source carries the location of the input WSDL as a file URI.
    assertTrue( read( "out/stock/StockServiceHelper.java" ).contains( new File( folder.getRoot(), "stock.wsdl" ).toURI().toString() ) );
    assertTrue( read( "maps/StockService.map" ).contains( "map:class=\"stock.Quote\"" ) );
  }

  @Test
  public void anArrayOfClassWrittenFromADocumentWSDLIsPublishedWithItsArrayField() throws Exception
  {
    Files.write( new File( folder.getRoot(), "library.wsdl" ).toPath(), getClass().getResourceAsStream( "/electric/wsdl/library.wsdl" ).readAllBytes() );
    run( 0, "library.wsdl", "-d", "out", "-p", "library" );
    // replaces the generated Library.java with an ILibrary implementation whose shelf returns one
    // book titled with the given name.
    Files.write( new File( folder.getRoot(), "out/library/Library.java" ).toPath(), ( "package library; public class Library implements ILibrary { public ArrayOfBook shelf( String name ) "
      + "{ Book book = new Book(); book.title = name; ArrayOfBook books = new ArrayOfBook(); books.book = new Book[]{ book }; return books; } }" ).getBytes() );
    ClassLoader loader = compile( "out" );
    Class library = loader.loadClass( "library.ILibrary" );
    Product.startup();
    ServiceContext context = new ServiceContext();
    context.setDocumentStyle();
    // the context is set to document style, matching the document WSDL the classes came from;
    // Product.startup runs before any Registry call.
    Registry.publish( "library", loader.loadClass( "library.Library" ).getDeclaredConstructor().newInstance(), new Class[]{ library }, context );

    // shelf is called through the proxy that bind returns, so Dune travels to the published
    // Library and the reply comes back as an ArrayOfBook.
    Object books = library.getMethod( "shelf", String.class ).invoke( Registry.bind( "library", library ), "Dune" );
    // the book array field is read reflectively since the classes exist only in the test's loader.
    Object book = ((Object[]) books.getClass().getField( "book" ).get( books ))[ 0 ];
    assertEquals( "Dune", book.getClass().getField( "title" ).get( book ) );
  }

  /**
   * the class named in the commands file; it creates the file given as its first argument, which
   * shows the commands file was run.
   */
  public static class Touch
  {
    public static void main( String[] args ) throws Exception
    {
      new File( args[ 0 ] ).createNewFile();
    }
  }

  @Test
  public void writesSkeletonDescriptorAndJAXRPCHoldersAsTheOptionsSay() throws Exception
  {
    Files.write( folder.newFile( "commands" ).toPath(), ( Touch.class.getName() + " touched\n" ).getBytes() );
    // a JDK HTTP server on a free loopback port serves stock.wsdl only to user u with password p
    // in realm quotes, which -l quotes u p supplies.
    HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
    server.createContext( "/stock.wsdl", exchange ->
    {
      // a length of 0 tells the JDK server to send a chunked body.
      exchange.sendResponseHeaders( 200, 0 );
      try( OutputStream output = exchange.getResponseBody() ) { output.write( wsdl() ); } catch( Exception e ) { throw new RuntimeException( e ); }
    } ).setAuthenticator( new BasicAuthenticator( "quotes" )
    {
      public boolean checkCredentials( String user, String password )
      {
        return user.equals( "u" ) && password.equals( "p" );
      }
    } );
    server.start();

    try
    {
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/stock.wsdl";
      run( 0, "-DincludeFixAndDateInComment=false", "-x", "commands", "-l", "quotes", "u", "p", url, "-d", "out", "-e", "-p", "p", "-s", "-r", "-c", "-f", "-g", "-y", "X", "-o", "maps" + File.separator );
    }
    finally
    {
      // stop(0) closes the server at once, even when run fails.
      server.stop( 0 );
    }

    // the file exists only if Touch ran from the commands file.
    assertTrue( new File( folder.getRoot(), "touched" ).exists() );
    ClassLoader loader = compile( "out" );
    // the interface name carries the X given to -y.
    Class stock = loader.loadClass( "p.XStockQuote" );
    Method getQuote = stock.getMethod( "getQuote", String.class, javax.xml.rpc.holders.StringHolder.class, javax.xml.rpc.holders.LongHolder.class );
    // the JAX-RPC interface must declare exactly RemoteException; a set compares them regardless
    // of order.
    assertEquals( Set.of( java.rmi.RemoteException.class ), new HashSet( List.of( getQuote.getExceptionTypes() ) ) );
    assertTrue( stock.isAssignableFrom( loader.loadClass( "p.StockServiceImpl" ) ) );
    assertTrue( javax.xml.rpc.holders.Holder.class.isAssignableFrom( loader.loadClass( "p.holders.QuoteHolder" ) ) );
    loader.loadClass( "p.Quote" ).getMethod( "getPrice" );
    // this data class is written at the top of out rather than under p, and compile still finds it
    // because it walks all of out.
    assertTrue( read( "out/Quote.java" ).startsWith( "// generated by Glue(wsdl2java)" ) );

    String descriptor = read( "maps/stock.xml" );
    // the descriptor text is the assertion message, so a failure shows the file.
    assertTrue( descriptor, descriptor.contains( "<class>p.StockServiceImpl</class>" ) && descriptor.contains( "<style>rpc</style><use>encoded</use>" ) );
    assertTrue( descriptor, descriptor.contains( "class=\"javax.xml.rpc.holders.StringHolder\" direction=\"inout\" name=\"currency\"" ) );
  }

  @Test
  public void printsTheUsageWithoutArguments() throws Exception
  {
    // main without arguments runs in this JVM because it prints the usage and returns; System.out
    // is swapped to capture it and put back in finally.
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut( new PrintStream( bytes ) );

    try
    {
      WSDL2Java.main( new String[ 0 ] );
    }
    finally
    {
      System.setOut( out );
    }

    assertTrue( bytes.toString().startsWith( "usage: wsdl2java" ) );
  }

  @Test
  public void failsWithTheUsageOnAMissingWSDL() throws Exception
  {
    // 255 is the exit status expected for a missing WSDL; the output names the file and shows the
    // usage, and no out folder may be created.
    String output = run( 255, "missing.wsdl", "-d", "out" );
    assertTrue( output, output.contains( "missing.wsdl" ) && output.contains( "usage: wsdl2java" ) );
    assertFalse( new File( folder.getRoot(), "out" ).exists() );
  }
}
