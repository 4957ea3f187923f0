/*
 * Reads a WSDL document and generates Java source and mapping files from it: one interface per
 * SOAP binding, an optional server skeleton with a service descriptor XML, a helper class with
 * static bind methods, out and in-out holder classes for out parameters, classes for schema types,
 * and a .map file holding the schemas of the generated types. The main entry parses the command
 * line into an instance through its setters, and wsdl2java then runs prepare followed by execute.
 * prepare must come first, because it creates the Context and the service Mappings that execute,
 * mapPackage and getServiceName all use. The option fields are shared by every writer method, and
 * each one reads them at generation time.
 */
package electric.wsdl.tools;

import com.talrero.module.bp.violations.ExceptionViolationHandler;
import com.talrero.module.bp.violations.IViolationHandler;
import com.talrero.module.bp.violations.LoggingViolationHandler;
import com.talrero.module.bp.wsdl.WSDLValidator;

import electric.application.Applications;
import electric.glue.IGLUELoggingConstants;
import electric.holder.Holders;
import electric.jaxrpc.JAXHolderType;
import electric.security.Login;
import electric.service.descriptor.ArgDetails;
import electric.service.descriptor.BindingInfo;
import electric.service.descriptor.MethodDescriptor;
import electric.servlet.webinf.IWebInfConstants;
import electric.soap.rpc.Out;
import electric.soap.rpc.Parameter;
import electric.soap.rpc.Return;
import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPMessageDecl;
import electric.soap.wsdl.SOAPOperation;
import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.file.FileUtil;
import electric.util.jar.Jar;
import electric.util.java.JavaArgument;
import electric.util.java.JavaMethod;
import electric.util.java.JavaSource;
import electric.util.log.Log;
import electric.util.product.Product;
import electric.util.reflect.IOperation;
import electric.util.resourceloader.ResourceLoaders;
import electric.util.string.Strings;
import electric.util.tool.ToolUtil;
import electric.wsdl.Binding;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.wsdl.loader.WSDLLoader;
import electric.wsdl.parser.WSDLParser;
import electric.xml.dom.DomNodeWriter;
import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;
import electric.xml.dom.WriterUtils;
import electric.xml.io.Mappings;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.mapping.ILoaderConstants;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.schema.ref.ReffedSchemaElement;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Implementing the constant interfaces lets the code use WARNING_EVENT, EXCEPTION_EVENT and
 * FILE_SEPARATOR without qualification.
 */
public class WSDL2Java implements ILoaderConstants, IWSDLConstants, IGLUELoggingConstants, IWebInfConstants
{
  private static final String DEFAULT_INTERFACE_PREFIX = "I";
  private static final String DEFAULT_INTERFACE_SUFFIX = "";
  private static final String JAVA_EXTENSION = ".java";
  private static final String XML_EXTENSION = ".xml";
      
  /**
   * Location of the WSDL, taken from any argument that does not start with '-'. If several are
   * given, the last one wins.
   */
  private String url;
  /**
   * Root output directory for generated Java files. The empty default means the current directory,
   * and setDir always leaves a trailing separator.
   */
  private String dir = "";
  /**
   * When true, each file is written under a subdirectory derived from its Java package; when false
   * (-e), every file goes directly into dir.
   */
  private boolean createDirectoryStructure = true;
  /**
   * Default package for the mappings. Null is allowed (-P) and becomes the empty package in
   * execute.
   */
  private String pkg;
  /**
   * Directory the existing mappings are read from. execute also deletes a stale <service>.map file
   * here before reading.
   */
  private String mapPath = ".";
  /**
   * Output location for the generated .map file. An empty value means the current directory, and a
   * value ending in .jar makes writeMapFile store the map inside that jar.
   */
  private String mapDir = "";
  private String namespacePrefix;
  private boolean checkedExceptions;
  private boolean generateAccessors;
  private boolean generateConstructors;
  private boolean verbose;
  private boolean generateSkeleton;
  private String interfacePrefix = DEFAULT_INTERFACE_PREFIX;
  private boolean generateFaults = true;
  private boolean forceExceptionInheritance = false;
  private String interfaceSuffix = DEFAULT_INTERFACE_SUFFIX;
  private IFileListener listener;
  /**
   * Created in prepare, layered over the current application's mappings. Every name and package
   * lookup in execute goes through it, so it must not be null when execute runs.
   */
  private Mappings serviceMappings;
  private Context context;
  /**
   * Optional WS-I style validator installed by -b. When it is null, no validation runs before
   * generation.
   */
  private WSDLValidator validator;
  /**
   * Passed to getTypesForBindings. When false (-t), only types referenced by the SOAP bindings get
   * Java classes.
   */
  private boolean includeNonReferencedTypes = true;
    
  
  /**
   * With no arguments it prints usage and exits without error. Product.startup runs only after all
   * arguments have parsed, so argument errors, -h and -x command files are handled before startup.
   * Any Throwable prints its stack trace and the usage text, then exits with -1; success calls
   * System.exit(0), which ends the JVM even if other threads are still running.
   */
  public static void main( String[] args )
  {
    if( args.length == 0)
      {
        printUsage();
        return;
      }
    
    try
      {
        WSDL2Java wsdl2java = processArgs( args );

        Product.startup();

        wsdl2java.wsdl2java();
      }
    catch( Throwable t )
      {
        t.printStackTrace();
        
        printUsage();
        
        System.exit( -1 );
      }

    System.exit( 0 );
  }
  
  /**
   * Options are recognised by their second character alone, so "-verbose" acts like -v. Options
   * that take values advance i and read the following argument through Strings.getString, passing
   * the option letter.
   */
  private static WSDL2Java processArgs( String[] args )
    throws Throwable
  {
    WSDL2Java wsdl2java = new WSDL2Java();
    
    for( int i=0; i<args.length; i++ )
      {
        String arg = args[ i ];
        
        // Any bare argument is treated as the WSDL location, and a later one replaces an earlier
        // one.
        if( !arg.startsWith( "-" ) )
          {
            wsdl2java.setUrl( arg );
            
            continue;
          }
        
        if( arg.length() == 1 )
          throw new IllegalArgumentException( "a plain - is not a valid argument" );
        
        switch( arg.charAt( 1 ) )
          {
            case 'D':
              // The whole argument, for example -Dname=value, is passed on so ToolUtil can set the
              // system property.
              ToolUtil.setProperty( arg );
              break;
              
            case 'a':
              i++;
              
              String appName = Strings.getString( "a", args, i );
              
              File appDir = new File( appName );
              
              if( !appDir.exists() )
                throw new IllegalArgumentException( "cannot find application directory at " + appDir.getAbsolutePath() );
              
              // Input maps are read from <appname>/WEB-INF/maps. The output map directory is set
              // to the same place only if nothing set it yet, so whichever of -a or -o comes first
              // decides mapDir.
              wsdl2java.setMapPath( new File( appDir, "WEB-INF" + File.separator + "maps" ).getAbsolutePath() );

              if( wsdl2java.getMapDir() == null || wsdl2java.getMapDir().equals( "" ) )
                wsdl2java.setMapDir( wsdl2java.getMapPath() );

              break;

            case 'b':
              // The fail/warn value is optional. The next argument is only peeked at, and i
              // advances only when it is warn or fail. For example, "-b x.wsdl" chooses warn and
              // leaves x.wsdl to be read as the URL on the next pass.
              String nextArg = Strings.getString( "b", args, i + 1 );
              
              if( !"warn".equalsIgnoreCase( nextArg ) && !"fail".equalsIgnoreCase( nextArg ) )
                {
                  nextArg = "warn";
                }
              else
                {
                   i++;
                }

              IViolationHandler violationHandler = null;
              // warn installs a handler that logs violations; fail installs the
              // ExceptionViolationHandler.
              if( "warn".equalsIgnoreCase( nextArg ) )
                {
                  violationHandler = new LoggingViolationHandler();
                }
              else
                {
                  violationHandler = new ExceptionViolationHandler();                  
                }

              WSDLValidator validator = new WSDLValidator();
              validator.setViolationHandler(violationHandler);
                          
              wsdl2java.setValidator( validator );
              break;
              
            case 'c':
              wsdl2java.setCheckedExceptions( true );
              break;
              
            case 'd':
              i++;
              
              String dir = Strings.getString( "d", args, i );
              
              wsdl2java.setDir( dir );
              break;

            case 'e':
              wsdl2java.setCreateDirectoryStructure( false );
              break;
            
            case 'f':
              wsdl2java.setGenerateFaults( false );
              break;

            case 'g':
              wsdl2java.setGenerateAccessors( true );
              break;
              
            case 'h':
              printUsage();
              // -h exits with -1 during parsing, so no generation happens even when a URL was also
              // given.
              System.exit( -1 );
              break;
              
            case 'i':
              i++;
              
              wsdl2java.setMapPath( Strings.getString( "i", args, i ) );
              break;
              
            case 'j':
                i++;
                wsdl2java.setNamespacePrefix( Strings.getString( "j", args, i ) );
                break;

                
            case 'l':
              i++;
              String realm = Strings.getString( "l", args, i );
              
              i++;
              String user = Strings.getString( "l", args, i );
              
              i++;
              String password = Strings.getString( "l", args, i );

              // All three values, realm, user and password, are consumed in that order and stored
              // globally through Login before any resource is loaded.
              Login.setCredentials( realm, user, password );
              
              break;
              
            case 'o':
              i++;
              
              String outputMapDir = Strings.getString( "o", args, i );
              
              // Like -a, -o only sets mapDir while it is still empty, so a later -o does not
              // override an earlier -a or -o.
              if( wsdl2java.getMapDir() == null || wsdl2java.getMapDir().equals( "" ) )
                wsdl2java.setMapDir( outputMapDir );
              
              break;
              
            case 'p':
              i++;
              
              wsdl2java.setPkg( Strings.getString( "p", args, i ) );
              break;
              
            case 'F':
              wsdl2java.setForceExceptionInheritance( true );
              break;
            case 'G':
              wsdl2java.setGenerateConstructors( true );
              break;
            case 'P':
              // Explicitly clears the default package. execute later turns null into "", the
              // unnamed package.
              wsdl2java.setPkg( null );
              break;
            case 'r':
              // Switches holder generation globally to JAX-RPC holder types. This affects the
              // names returned later by Holders in writeHolder.
              Holders.setHolderType( new JAXHolderType() );
              break;
            
              
            case 's':
              wsdl2java.setGenerateSkeleton( true );
              break;
            
            case 't':
              wsdl2java.setIncludeNonReferencedTypes( false );
              break;
              
            case 'v':
              wsdl2java.setVerbose( true );
              break;
            
            case 'x':
              i++;
            
              String commandFile = Strings.getString( "x", args, i );
            
              // The command file is executed during parsing, before Product.startup and before any
              // generation.
              Commands.execute( commandFile );
              break;

              
            case 'y':
              i++;
              
              wsdl2java.setInterfacePrefix( Strings.getString( "y", args, i ) );
              break;
            case 'n':
               // Both -n and -w work only through JVM-wide system properties, so they also affect
               // any other code in the same process that reads them.
               wsdl2java.setSchemaTNSForJavaPackage("true");
               break;
             case 'w':
                 System.setProperty("watt.wm.glue.enableWrapper", "true");
                 break;
            default:
              // Unknown letters abort parsing. main then prints the stack trace and usage and
              // exits with -1.
              throw new IllegalArgumentException( "illegal argument " + arg.charAt( 1 ) );
          }
      }
    
    return wsdl2java;
  }
  
  /**
   * Convenience entry that runs the required two phases in order. Callers embedding the class can
   * instead call prepare, then mapPackage, then execute to add package mappings in between.
   */
  public void wsdl2java()
    throws SchemaException, IOException, SAXException, ParserConfigurationException, 
           WSDLException, ClassNotFoundException
  {
    prepare();
    
    execute();
  }
  
  public void prepare()
    throws SchemaException, IOException, SAXException, ParserConfigurationException
  {
    // A fresh Context per run; it is used when the WSDL resource is loaded and when it is parsed.
    context = new Context();
    
    Mappings applMappings = Applications.getCurrentApplication().getMappings();
    
    serviceMappings = new Mappings( context, applMappings );
  }
  
  public void mapPackage( String packageName, String namespace )
  {
    // Fails with a NullPointerException if called before prepare, because serviceMappings is
    // created there.
    serviceMappings.mapPackage( packageName, namespace );
  }
  
  public void execute()
    throws IOException, ClassNotFoundException, SAXException, ParserConfigurationException, WSDLException
  {
    // The URL is the only required option, and it is checked before anything is loaded or deleted.
    if( url == null )
      throw new IllegalArgumentException( "missing URL" );
    
    byte[] bytes = ResourceLoaders.loadResource( url, context );
    
    Document doc = DomUtils.parse( bytes );
    
    if( verbose )
      System.out.println( doc );
    
    // The service name is read from the raw DOM rather than the parsed WSDL. It decides the .map
    // file name and the helper and skeleton class names.
    String serviceName = getServiceName( doc );
    
    String serviceJavaName = Strings.getLocalJavaName( Strings.asJavaName( serviceName ) );
    
    File file = new File( mapPath == null ? "" : mapPath, serviceName + ".map" );
    
    // Any old map for this service is deleted and the default mappings are cleared, so mappings
    // from a previous run cannot change the names generated now.
    if( file.exists() )
      {
        file.delete();
        
        if( verbose )
          System.out.println( "deleted file " + file );
        
        Mappings.getDefault().clear();
      }
    
    if( mapPath != null )
      serviceMappings.readMappings( mapPath );
    
    // Null prefix and suffix become "" so the startsWith and endsWith checks below are well
    // defined.
    interfacePrefix = interfacePrefix == null ? "" : interfacePrefix;

    interfaceSuffix = interfaceSuffix == null ? "" : interfaceSuffix;
    
    if( pkg == null )
      pkg = "";
    
    serviceMappings.setDefaultPackage( pkg );

    if( namespacePrefix != null )
      serviceMappings.addUnderstoodNamespacePrefix( namespacePrefix, true );
    
    // The parsed WSDL is cached under its URL, so later loads of the same location through
    // WSDLLoader reuse this instance.
    WSDL wsdl = WSDLParser.newWSDL( url, doc, context );

    WSDLLoader.addToCache( url, wsdl );
    
    if (validator != null)
      validator.validate(wsdl);

    // Only SOAP bindings are generated; a WSDL with none is rejected with an IOException before
    // any file is written.
    Binding[] soapBindings = wsdl.getBindings( SOAPBinding.class );
    
    if( soapBindings.length == 0 )
      throw new IOException( "no SOAP bindings found in the WSDL file" );
        
    // A helper is generated only when there is exactly one SOAP binding and at least one service
    // element, because the helper's bind methods return a single interface type.
    boolean generateHelper = ( soapBindings.length == 1 && wsdl.getServices().hasMoreElements() );
    

    String[] interfaceNames = new String[ 0 ];
    
    // The first pass computes interface names in binding order, so interfaceNames[i] matches
    // soapBindings[i] in the second pass. For example, port type StockQuote with the default
    // prefix "I" becomes IStockQuote, while a port type already named IStockQuote stays unchanged.
    for( int i=0; i<soapBindings.length; i++ )
      {         
        SOAPBinding binding = (SOAPBinding) soapBindings[ i ];
        
        String portTypeName = Strings.getLocalJavaName( Strings.asJavaName( binding.getPortType().getName() ) );
        
        // The port type name is looked up in the mappings under the WSDL target namespace, and the
        // mapped Java name (possibly package-qualified) is preferred. Only its local part becomes
        // the interface name.
        String javaName = serviceMappings.getJavaName( wsdl.getTargetNamespace(), portTypeName );
        
        if( javaName == null )
          javaName = portTypeName;
        
        String interfaceName = Strings.getLocalJavaName( javaName );
        
        if( !interfaceName.startsWith( interfacePrefix ) )
          interfaceName = interfacePrefix + interfaceName;

        if( !interfaceName.endsWith( interfaceSuffix ) )
         interfaceName +=  interfaceSuffix;
                
        interfaceNames = (String[]) ArrayUtil.addElement( interfaceNames, interfaceName );
      }
    
    // The skeleton is written before the interfaces, using the package mapped to the target
    // namespace and the service's Java name plus "Impl". Its descriptor goes to mapDir.
    if( generateSkeleton )
      {
        String packageName = serviceMappings.getPackage( wsdl.getTargetNamespace() );
        String skeletonName = Strings.getLocalJavaName( Strings.asJavaName( serviceJavaName ) ) + "Impl";
        
        writeSkeleton( dir, wsdl, interfaceNames, checkedExceptions, listener, generateFaults, createDirectoryStructure, skeletonName, packageName );
        writeDescriptor( mapDir, interfaceNames, packageName, skeletonName, wsdl );
      }
    
    
    for( int i=0; i<soapBindings.length; i++ )
      {
        SOAPBinding binding = (SOAPBinding) soapBindings[ i ];
        
        String portTypeName = Strings.getLocalJavaName( Strings.asJavaName( binding.getPortType().getName() ) );
        
        String javaName = serviceMappings.getJavaName( wsdl.getTargetNamespace(), portTypeName );
        
        if( javaName == null )
          javaName = portTypeName;     
        
        // The interface package comes from the mapped Java name of the port type. It can therefore
        // differ per binding and from the skeleton's package.
        String packageName = Strings.getJavaPackage( javaName );
        
        writeInterface( dir, binding, packageName, interfaceNames[ i ], checkedExceptions, listener, generateFaults, createDirectoryStructure );
        
        if( generateHelper )
          writeHelper( dir, packageName, serviceJavaName, interfaceNames[ i ], url, listener, createDirectoryStructure );
      }
    
    // Holders and type classes are written last, after all interfaces. The map file is written
    // only if at least one type contributed a schema.
    writeHolders( dir, soapBindings );      
        
    writeDataAndMapFile( dir, mapDir, serviceName, wsdl, listener, createDirectoryStructure );            
  }
  
  public void cleanup()
  {
  }
  
  /**
   * Renders the interface into memory first, so the target directory is computed only when the
   * source text is complete. The listener is told the file name and the final directory.
   */
  private void writeInterface( String dir, SOAPBinding binding, String packageName, String interfaceName, 
                               boolean checkedExceptions, IFileListener listener, boolean generateFaults, boolean createDirectoryStructure )
    throws IOException
  {    
    StringWriter stringWriter = new StringWriter();    
    PrintWriter printWriter = new PrintWriter( stringWriter );
        
    writeInterface( binding, packageName, interfaceName, printWriter, checkedExceptions, generateFaults );
    
    if( createDirectoryStructure )
      dir = ToolUtil.getDirectory( dir, packageName );
    
    FileUtil.saveFile( dir, interfaceName, stringWriter.toString(), JAVA_EXTENSION, "interface" );
    
    if( listener != null )
      listener.written( interfaceName + JAVA_EXTENSION, dir );
  }
  
  /**
   * A RemoteException import is added only for checked exceptions, and the Async import is added
   * once if any operation is asynchronous (the loop stops at the first one). Every operation then
   * becomes an interface method through getSignature.
   */
  public void writeInterface( SOAPBinding binding, String packageName, String name, PrintWriter writer, boolean checkedExceptions, boolean generateFaults )    
    throws SchemaException
  {
    JavaSource source = new JavaSource();

    source.setCopywriteDescription( getDescription() );
    
    source.setPackageName( packageName );
    
    if( checkedExceptions )
      source.addClassImport( "java.rmi.RemoteException" );

    SOAPOperation[] operations = binding.getSOAPOperations();

    for( int i=0; i<operations.length; i++ )
    {
      if( operations[ i ].isAsync() )
      {
        source.addClassImport( "electric.util.async.Async" );

        break;
      }
    }

    source.setAccess( "public" );
    
    source.setInterface( true );
    
    source.setClass( name );
    
    for( int i=0; i<operations.length; i++ )
      {
        JavaMethod method = getSignature( operations[ i ], packageName, generateFaults );
        
        method.setInterfaceMethod( true );
        
        source.addMethod( method );
      }
    
    source.write( writer );
  }
    
  
    /**
     * The skeleton class implements every generated interface and receives the methods of all SOAP
     * bindings. It is saved under the package directory when createDirectoryStructure is set.
     */
    private void writeSkeleton( String dir, WSDL wsdl, String[] interfaceNames, boolean checkedExceptions, IFileListener listener, boolean generateFaults, boolean createDirectoryStructure, String skeletonName, String packageName )
      throws IOException
    {
      JavaSource source = new JavaSource();
      source.setPackageName( packageName );
      source.setAccess( "public" );
      source.setClass( skeletonName );      
      
      for( int i=0; i<interfaceNames.length; i++ )
        {
          String interfaceName = interfaceNames[ i ];
            
          source.addInterface( interfaceName );
        }

      Binding[] soapBindings = wsdl.getBindings( SOAPBinding.class );
      
      writeSkeleton( soapBindings, source, checkedExceptions, generateFaults );
      
      if( createDirectoryStructure )
        dir = ToolUtil.getDirectory( dir, packageName );

      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter( stringWriter );
      source.write( printWriter );
            
      FileUtil.saveFile( dir, skeletonName, stringWriter.toString(), JAVA_EXTENSION, "skeleton" );
      
      if( listener != null )
        listener.written( skeletonName + JAVA_EXTENSION, dir );
    }
      
    /**
     * Adds the methods of every binding to an existing JavaSource. Each binding is cast to
     * SOAPBinding, so callers must pass only SOAP bindings.
     */
    public void writeSkeleton( Binding[] bindings, JavaSource source, boolean checkedExceptions, boolean generateFaults )
      throws SchemaException
    {
      source.setCopywriteDescription( getDescription() );
      
      if( checkedExceptions )
        source.addClassImport( "java.rmi.RemoteException" );
  
      for( int i=0; i<bindings.length; i++ )
        {         
          SOAPBinding binding = (SOAPBinding) bindings[ i ];
          
          addSkeletonMethods( binding, source, generateFaults );
          
        }
    }
  
    
    /**
     * Scans for an asynchronous operation first, so the Async import is present before any method
     * that uses it is added.
     */
    private void addSkeletonMethods( SOAPBinding binding, JavaSource source, boolean generateFaults )
      throws SchemaException
    {
      SOAPOperation[] operations = binding.getSOAPOperations();
  
      for( int i=0; i<operations.length; i++ )
      {
        if( operations[ i ].isAsync() )
        {
          source.addClassImport( "electric.util.async.Async" );
  
          break;
        }
      }

      for( int i=0; i<operations.length; i++ )
      addSkeletonMethod( operations[ i ], source, generateFaults );
    }
  
    /**
     * Builds the same signature as the interface would declare and gives it a placeholder body.
     * For example, return type int produces "return 0;", char produces "return '0';", String
     * produces "return null;", and void gets only the comment line.
     */
    private void addSkeletonMethod( SOAPOperation operation, JavaSource source, boolean generateFaults )
      throws SchemaException
    {
      StringBuffer defaultImplementation = new StringBuffer();
      JavaMethod method = getSignature( operation, source.getPackageName(), generateFaults );
  
      // The same signature arriving from a second binding aborts the whole skeleton with a
      // SchemaException, since a Java class cannot hold two identical methods.
      if( source.contains( method ) )
        throw new SchemaException( "WSDL First currently does not handle duplicate methods in different bindings.  " + method.getSignature() );    
        
      defaultImplementation.append( "    // default implementation\n" );
      String javaName = method.getReturnType();
  
      if( javaName != null && !javaName.equals( "void" ) )
      {
        if( javaName.equals( "boolean" ) )
          defaultImplementation.append( "    return false;" );
        else if( javaName.equals( "byte" ) || javaName.equals( "short" ) || javaName.equals( "int" ) || javaName.equals( "long" ) || javaName.equals( "float" ) || javaName.equals( "double" ) )
          defaultImplementation.append( "    return 0;" );
        else if( javaName.equals( "char" ) )
          defaultImplementation.append( "    return '0';" );
        else
          defaultImplementation.append( "    return null;" );
      }
  
      method.setImplementation( defaultImplementation.toString() );
      source.addMethod( method );
    }
  
    /**
     * Builds the service descriptor XML for the skeleton: constructor class, publish flag, style
     * and use, activation, priority, target namespace, optional namespace, WSDL name and
     * description, followed by one element per method. The file is saved with the .xml extension
     * into the map output directory.
     */
    private void writeDescriptor( String dir, String[] interfaceNames, String packageName, String skeletonName, WSDL wsdl )
      throws IOException
    {
      Document document = DomUtils.newDocument();
      DomUtils.setWriteXMLDecl( document, true );
      Element service = DomUtils.setRoot( document, "service" );
  
      Element constructor = DomUtils.addElement( service, "constructor" );
  
      Element classElement = DomUtils.addElement( constructor, "class" );
      // For example, package "a.b" and skeleton "QuoteImpl" give "a.b.QuoteImpl"; an empty package
      // gives just "QuoteImpl".
      String className = getFullyQualifiedClassName( packageName, skeletonName );
      DomUtils.setText( classElement, className );
  
      service.appendChild( document.createTextNode( "" ) );
  
      Element publish = DomUtils.addElement( service, "publish" );
      DomUtils.setText( publish, "yes" );
  
      service.appendChild( document.createTextNode( "" ) );


      Element styleElement      = DomUtils.addElement( service, "style" );
      Element useElement        = DomUtils.addElement( service, "use"   );

      // Style and use follow the WSDL's encoding style. The SOAP 1.1 encoding namespace gives
      // rpc/encoded. The SOAP 1.2 encoding namespace gives rpc/encoded plus an explicit
      // soapEncodingStyle element. Anything else is literal, with the style taken from isRpc.
      String encodingStyle = wsdl.getEncodingStyle();
      
      if( encodingStyle.equals( "http://schemas.xmlsoap.org/soap/encoding/" ) )
    	{
    	  DomUtils.setText( styleElement, "rpc" );
    	  DomUtils.setText( useElement, "encoded" );    	
    	}
      else if( encodingStyle.equals( "http://www.w3.org/2003/05/soap-encoding" ) )
        {
          DomUtils.setText( styleElement, "rpc" );
          DomUtils.setText( useElement, "encoded" );        

          Element encodingStyleElement   = DomUtils.addElement( service, "soapEncodingStyle" );
          DomUtils.setText( encodingStyleElement, encodingStyle );
        }
      else
        {
          if( isRpc( wsdl ) )
            {
              DomUtils.setText( styleElement, "rpc" );
            }
          else
            {
              DomUtils.setText( styleElement, "document" );
            }
    	
          DomUtils.setText( useElement, "literal" );
        }
      
      service.appendChild( document.createTextNode( "" ) );
  
      Element activation = DomUtils.addElement( service, "activation" );
      DomUtils.setText( activation, "application" );
  
      service.appendChild( document.createTextNode( "" ) );
  
      Element priority = DomUtils.addElement( service, "priority" );
      DomUtils.setText( priority, "5" );
  
      service.appendChild( document.createTextNode( "" ) );
      service.appendChild( document.createTextNode( "" ) );  

      Element targetNamespace = DomUtils.addElement( service, "targetNamespace" );
      DomUtils.setText( targetNamespace, wsdl.getTargetNamespace() );
      
      service.appendChild( document.createTextNode( "" ) );  

      // The namespace element appears only if some SOAP operation exists, because getNamespace
      // returns null otherwise.
      String namespace = getNamespace( wsdl );
      
      if( namespace != null )
        {
          Element namespaceElement = DomUtils.addElement( service, "namespace" );
          DomUtils.setText( namespaceElement, namespace );

          service.appendChild( document.createTextNode( "" ) );
        }
          
      
      String name = wsdl.getName();
      
      if( name != null )
        {
          Element nameElement = DomUtils.addElement( service, "wsdlName" );
          DomUtils.setText( nameElement, name );
          
          service.appendChild( document.createTextNode( "" ) );
        }
      
      // Only the first service's documentation is used; the WSDL may declare more services.
      Enumeration services = wsdl.getServices();
      
      String description = null;
      
      if( services.hasMoreElements() )
        description = ((Service)services.nextElement()).getDocumentation();
            
      if( description != null )
      {
        Element descriptionElement = DomUtils.addElement( service, "description" );
        DomUtils.setText( descriptionElement, description );
        
        service.appendChild( document.createTextNode( "" ) );
      }
      
      // soapAction is not written to the descriptor
      
      service.appendChild( document.createComment( "This does not address soapAction, as Glue ignores SOAPAction other than for presense." ) );
  
      // Method elements are appended after all service-level elements, so they follow the comment
      // node in the output.
      writeMethodDescriptors( wsdl, service );
      
      StringWriter stringWriter = new StringWriter();    
      DomNodeWriter nodeWriter = new DomNodeWriter( stringWriter );
  
      nodeWriter.write( document );
  
      // The descriptor's file name is derived from the WSDL path by Strings.getURN, then cut at
      // '.' by Strings.head.
      String endpoint = Strings.getURN( wsdl.getPath() );
      endpoint = Strings.head( endpoint, '.' );
  
      FileUtil.saveFile( dir, endpoint, stringWriter.toString(), XML_EXTENSION, "service descriptor" );    
    }
      
    /**
     * Every operation of every SOAP binding becomes a MethodDescriptor. The cast to SOAPOperation
     * assumes SOAP bindings contain only SOAP operations.
     */
    private void writeMethodDescriptors( WSDL wsdl, Element service )    
      throws SchemaException
    {  
      Binding[] bindings = wsdl.getBindings( SOAPBinding.class );
      
      for( int i=0; i<bindings.length; i++ )
      {   
        Binding binding = bindings[ i ];

        IOperation[] operations = binding.getOperations();
      
        for( int j=0; j<operations.length; j++ )
        {
          SOAPOperation operation = (SOAPOperation) operations[ j ];
        
          MethodDescriptor descriptor = new MethodDescriptor();

          descriptor.setMethodName( operation.getMethodName() );

          BindingInfo bind = new BindingInfo();
          bind.setBindingQName( new QName( binding.getNamespace(), binding.getName() ) );
          bind.setOperationName( operation.getMethodName() );
          bind.setSoapAction( operation.getSoapAction() );
          // RPC operations are recorded as wrapped, and the input and output namespaces are stored
          // separately.
          bind.setWrapped( operation.isRPC() );
          bind.setInputNamespace( operation.getInput().getNamespace() );
          bind.setOutputNamespace( operation.getOutput().getNamespace() );

          descriptor.setBindingInfo( bind );

          Parameter[] parameters = operation.getParameters();

          for( int k=0; k<parameters.length; k++ )
          {
            Parameter parameter = parameters[ k ];

            ArgDetails detail = getArgDetails( parameter );

            // direction 3 is a return value
            if( detail.getDirection() == 3 )
              descriptor.setReturnDetail( detail );   
            else
              descriptor.addArgDetail( detail );  
          }

          // The operation's own return value is set after the parameter loop, so it replaces any
          // direction-3 parameter set inside the loop.
          if( operation.getReturnValue() != null )
            descriptor.setReturnDetail( getArgDetails( operation.getReturnValue() ) );  

          descriptor.writeMethod( service );
        }
      }
    }
      
      /**
       * Converts one parameter into descriptor details. Direction codes: 0 in, 1 out, 2 in-out, 3
       * return. Input-ness is checked first, so a Return is only recognised when it is not an
       * input.
       */
      private ArgDetails getArgDetails( Parameter parameter )
        throws SchemaException
      {
        ArgDetails detail = new ArgDetails();
        
        int direction;
        
        if( parameter.isInput() )
          {
            if( parameter.isOutput() )
              {
                // in out
                direction = 2;
              }
            else
              {
                // in
                direction = 0;
              }
          }
        else if( parameter instanceof Return )
          direction = 3;
        else
          direction = 1;
         
        // maxOccurs is copied from the schema element, so array-valued parameters keep their
        // multiplicity in the descriptor.
        detail.setMaxOccurs( parameter.getSchemaElement().getMaxOccurs() );
        
        detail.setDirection( direction );

        // A namespace is recorded only for parameters declared by element reference.
        if( parameter.getSchemaElement() instanceof ReffedSchemaElement )
          detail.setNamespace( parameter.getNamespace() );
        
        detail.setName( parameter.getName() );
        
        Type type = parameter.getType();
        
        detail.setType( type );

        // Anonymous types have no name to form a QName, so only named types get a type QName.
        if( !type.isAnonymous() )
          detail.setTypeQName( new QName( type.getNamespace(), type.getName() ) );
        
        detail.setArgumentClassName( parameter.getJavaName() );
        
        return detail;
      }
      
      private String getFullyQualifiedClassName( String packageName, String className )
      {
        if( packageName == null || packageName.equals( "" ) )
          return className;
        
        return packageName + "." + className;
      }
	  
	  /**
	   * The answer is decided by the first SOAP operation found, in binding order. The true
	   * default applies only when no SOAP operation exists at all.
	   */
	  private boolean isRpc( WSDL wsdl )
        {
          Binding[] bindings = wsdl.getBindings( SOAPBinding.class );
      
          boolean isRpc = true;

          for( int i=0; i<bindings.length; i++ )
            {   
              Binding binding = bindings[ i ];

              IOperation[] operations = binding.getOperations();
      
              for( int j=0; j<operations.length; j++ )
                {
                  IOperation operation = operations[ j ];

                  if( operation instanceof SOAPOperation )
                    return ((SOAPOperation) operation).isRPC();   
                }
                      

            }
          
          return isRpc;
        }


      /**
       * Returns the input namespace of the first SOAP operation in binding order, or null when no
       * SOAP operation exists.
       */
      private String getNamespace( WSDL wsdl )
        {
          Binding[] bindings = wsdl.getBindings( SOAPBinding.class );
          
          for( int i=0; i<bindings.length; i++ )
            {   
              Binding binding = bindings[ i ];
              
              IOperation[] operations = binding.getOperations();
              
              for( int j=0; j<operations.length; j++ )
                {
                  IOperation operation = operations[ j ];
                  
                  if( operation instanceof SOAPOperation )
                    return ((SOAPOperation) operation).getInput().getNamespace();   
                }
              
              
            }
          
          return null;
        }

    
  /**
   * The method is named after the WSDL operation, its return type and argument types come from the
   * parameters' Java names, and argument names are converted with Strings.asJavaName. Asynchronous
   * operations get an extra trailing Async argument named result.
   */
  private JavaMethod getSignature( SOAPOperation operation, String packageName, boolean generateFaults )
    throws SchemaException
  {
    Parameter[] parameters = operation.parameters;
    JavaMethod method = new JavaMethod( operation.getOperation().getName(), "public" );
    
    if( operation.getReturnValue() != null )  
      method.setReturnType( getJavaName( operation.getReturnValue(), packageName ) );
    else
      method.setReturnType( "void" );  
    
    for( int i=0; i<parameters.length; i++ )
      {
        method.addArgument( new JavaArgument( getJavaName( parameters[ i ], packageName ), Strings.asJavaName( parameters[ i ].getName() ) ) );
      }
    
    if( operation.isAsync() )
    {
      method.addArgument( new JavaArgument( "Async", "result" ) );
    }

    // Fault processing runs when faults are generated or exceptions are checked. With checked
    // exceptions and faults turned off, RemoteException is declared here whether or not the
    // operation declares faults.
    if( generateFaults || checkedExceptions )
      generateExceptionDeclarations( operation, method, packageName );
    
    if( checkedExceptions && !generateFaults )
      method.addException( "RemoteException" );
    
    return method;
  }
  
  /**
   * With no fault list nothing is declared, not even RemoteException. Otherwise RemoteException is
   * added for checked exceptions, then one exception per usable fault, provided faults are
   * enabled.
   */
  private void generateExceptionDeclarations( SOAPOperation operation, JavaMethod method, String packageName )
  {
    SOAPMessageDecl[] faults = operation.getFaults();
    
    if( faults == null )
      return;
    
    if( checkedExceptions )
      method.addException( "RemoteException" );
    
    if( !generateFaults )
      return;
    
    for( int i=0; i<faults.length; i++ )
      {
        SOAPMessageDecl fault = faults[ i ];
        
        // Faults that cannot be mapped return null and are silently left off the signature.
        String exceptionType = prepareJavaException( fault, operation );
        
        // The type name is shortened when it lies in the interface's own package or in java.lang.
        if( exceptionType != null )
          method.addException( getJavaName( exceptionType, packageName ) );
      }
  }
  
  /**
   * Returns the Java type name for a fault, or null. The fault, its message declaration and its
   * message must all exist, and the message must have exactly one part. Any Throwable during
   * remapping is printed and logged, then treated like an unmappable fault.
   */
  private String prepareJavaException( SOAPMessageDecl fault, SOAPOperation operation  )
  {
    try
      {
        if( fault == null )
          {
            if( Log.isLogging( WARNING_EVENT ) )
              Log.log( WARNING_EVENT, "fault is null" ); 

            return null;
          }

        if( fault.getMessageDecl() == null )
          {
            if( Log.isLogging( WARNING_EVENT ) )
              Log.log( WARNING_EVENT, "fault.messageDecl is null" );

            return null;
          }

        if( fault.getMessageDecl().getMessage() == null )
          {
            if( Log.isLogging( WARNING_EVENT ) )
              Log.log( WARNING_EVENT, "fault.messageDecl.getMessage() is null" );

            return null;
          }

        if( fault.getMessageDecl().getMessage().getPartCount() != 1 )
          {
            if( Log.isLogging( WARNING_EVENT ) )
              Log.log( WARNING_EVENT, "faults messages must have one part" );

            return null;
          }  

        Type type = remapException( fault, operation );
        
        if( type != null )        
          return type.getJavaName();
      }
    catch( Throwable t )
      {
        t.printStackTrace();
        
        if( Log.isLogging( EXCEPTION_EVENT ) )  
          Log.log( EXCEPTION_EVENT, "ignored exception while processing fault declaration", t );    
      }

    // This warning is reached both when remapping yields no type and after an exception has been
    // ignored.
    if( Log.isLogging( WARNING_EVENT ) )
      Log.log( WARNING_EVENT, "could not process fault with complexType" );

    return null;
  }

  private Type remapException( SOAPMessageDecl fault, SOAPOperation operation )
    throws SchemaException
  {
    // -F passes forceExceptionInheritance so the writer can force the fault type to inherit from
    // an exception class.
    return operation.getWriter().remapException( fault, forceExceptionInheritance );
  }
  
  /**
   * The type name comes entirely from the parameter; packageName does not affect the result.
   */
  private String getJavaName( Parameter parameter, String packageName )
    throws SchemaException
  {
    return parameter.getJavaName();
  }
  
  /**
   * For example, with default package "a.b", "a.b.MyFault" becomes "MyFault",
   * "java.lang.Exception" becomes "Exception", and "c.d.Other" stays fully qualified.
   */
  private String getJavaName( String javaName, String defaultPackageName )
  {   
    if( ArrayUtil.equals( Strings.getJavaPackage( javaName ), defaultPackageName ) || javaName.startsWith( "java.lang" ) )
      javaName = Strings.getLocalJavaName( javaName );
    
    return javaName;
  }
  
  /**
   * Collects the distinct types of out parameters across all operations of all bindings.
   * Duplicates are filtered with Vector.contains, so a type shared by several operations gets one
   * holder pair.
   */
  private Vector getHolders( Binding[] bindings )
    throws SchemaException
  {
    Vector holders = new Vector();
    
    for( int i=0; i<bindings.length; i++ )
      {   
    	SOAPBinding binding = (SOAPBinding) bindings[ i ];
        
        SOAPOperation[] operations = binding.getSOAPOperations();
        
        for( int j=0; j<operations.length; j++ )
          {
            SOAPOperation operation = operations[ j ];
            
            for( int k=0; k<operation.parameters.length; k++ )
            {
           	  Parameter parameter = operation.parameters[ k ];
           	  
           	  if( parameter instanceof Out )
           	    {
           		  if( !holders.contains( parameter.getType() ) )
           			{
           			  holders.addElement( parameter.getType() );
           			  // An out parameter with maxOccurs above 1 is carried as an array, so an
           			  // ArrayType named ArrayOf<component> with unbounded length is added as well,
           			  // giving the array form its own holder.
           			  if( parameter.getSchemaElement().getMaxOccurs() > 1)
           			  {
           			     //Holders for Out array parameter
           			     Type componentType = parameter.getType();
           			     ArrayType at= new ArrayType(componentType.getNamespaces(),"dummy-uri",
   			            		  			"ArrayOf"+componentType.getName(),componentType,Integer.MAX_VALUE);
           			     holders.addElement(at);
           			  }
           			  
           			}
           	    }
            }             
          }
      }
    
    return holders;
  }
  
  private void writeHolders( String dir, Binding[] bindings )
    throws SchemaException, IOException
  {
    // Each collected type gets an out holder, where the holder type has one, and an in-out
    // holder, named after the type's Java name.
    Vector holders = getHolders( bindings );

    Enumeration holderEnum = holders.elements();
    
    while( holderEnum.hasMoreElements() )
      {
        Type type = (Type) holderEnum.nextElement();

        writeHolder( dir, type.getJavaName(), createDirectoryStructure );
      }
  }
    
  /**
   * Holders that can already be loaded are only logged and never regenerated. Source is written
   * only when loading fails with ClassNotFoundException. Each holder goes into the directory of
   * its own package, not the package of the type it holds.
   */
  private void writeHolder( String dir, String className, boolean createDirectoryStructure )
    throws IOException
  {
    String outHolderClassName = Holders.getOutHolderClassName( className );
  
    if( outHolderClassName != null ) try
      {
        ClassLoaders.loadClass( outHolderClassName );

        Log.log( outHolderClassName + " already exists" );
      }
    catch( ClassNotFoundException cnfe )
      {
        String fileName = Strings.getLocalJavaName( outHolderClassName );
        String javaCode = Holders.getOutHolderJava( className );

        String typeDir = dir;

        if( createDirectoryStructure )
          typeDir = ToolUtil.getDirectory( dir, Strings.getJavaPackage( outHolderClassName ) );

        FileUtil.saveFile( typeDir, fileName, javaCode, JAVA_EXTENSION, "out holder" );
      }


    String inOutHolderClassName = Holders.getInOutHolderClassName( className );

    try
      {
        ClassLoaders.loadClass( inOutHolderClassName );

        Log.log( inOutHolderClassName + " already exists" );
      }
    catch( ClassNotFoundException cnfe )
      {
        String fileName = Strings.getLocalJavaName( inOutHolderClassName );
        String javaCode = Holders.getInOutHolderJava( className );

        String typeDir = dir;

        if( createDirectoryStructure )
          typeDir = ToolUtil.getDirectory( dir, Strings.getJavaPackage( inOutHolderClassName ) );

        FileUtil.saveFile( typeDir, fileName, javaCode, JAVA_EXTENSION, "inout holder" );
      }
  }
  
  /**
   * The helper file is named after the service's Java name plus "Helper" and is placed in the
   * interface's package directory.
   */
  private void writeHelper( String dir, String packageName, String name, String interfaceName, String url, IFileListener listener, boolean createDirectoryStructure )
    throws IOException
  {
    StringWriter stringWriter = new StringWriter();
    PrintWriter  printWriter  = new PrintWriter( stringWriter );
    
    writeHelper( packageName, name, interfaceName, url, printWriter );

    if( createDirectoryStructure )
      dir = ToolUtil.getDirectory( dir, packageName );

    FileUtil.saveFile( dir, name + "Helper", stringWriter.toString(), JAVA_EXTENSION, "helper" );
    
    if( listener != null )
      listener.written( name + "Helper" + JAVA_EXTENSION, dir );
  }
  
  public void writeHelper( String packageName, String name, String interfaceName, String url, PrintWriter writer )
  {
    // A location without a protocol is treated as a local file and turned into an absolute file
    // URL with forward slashes; for example C:\w\q.wsdl becomes file:/C:/w/q.wsdl. If XURL cannot
    // parse the location, it is embedded as given.
    String urlPath = url;
    
    try
      {
        XURL xurl = new XURL( url );
        
        if( xurl.getProtocol() == null )
          urlPath = new File( url ).toURI().toString();
      }
    catch( Exception e )
      {
      }
    
    JavaSource source = new JavaSource();
    
    source.setCopywriteDescription( getDescription() );
    
    source.setPackageName( packageName );

    source.addClassImport( "electric.registry.Registry" );
    source.addClassImport( "electric.registry.RegistryException" );
    source.addClassImport( "electric.util.Context" );
    
    source.setAccess( "public" );
    source.setClass( name + "Helper" );

    // Three bind overloads chain: the no-argument one calls bind(url) with the generation-time
    // location, which calls bind(url, new Context()), which casts the Registry.bind result to the
    // interface.
    JavaMethod method = new JavaMethod( "bind", "public static" );
    method.setReturnType( interfaceName );
    method.addException( "RegistryException" );
    method.setImplementation( "    return bind( \"" + urlPath + "\" );" );

    source.addMethod( method );
    
    method = new JavaMethod( "bind", "public static" );
    method.setReturnType( interfaceName );
    method.addException( "RegistryException" );

    method.addArgument( new JavaArgument( "String", "url" ) );

    method.setImplementation( "    return bind( url, new Context() );" );

    source.addMethod( method );

    method = new JavaMethod( "bind", "public static" );
    method.setReturnType( interfaceName );
    method.addException( "RegistryException" );

    method.addArgument( new JavaArgument( "String",  "url"     ) );
    method.addArgument( new JavaArgument( "Context", "context" ) );

    method.setImplementation( "    return (" + interfaceName + ") Registry.bind( url, " + interfaceName + ".class, context );" );

    source.addMethod( method );
    
    source.write( writer );
  }
  
  /**
  *  write types used by the WSDLs binding(s).  This will not necessarily write all types (see includeNonReferencedTypes)
  */

  private void writeDataAndMapFile( String dir, String mapDir, String name, WSDL wsdl, IFileListener listener, boolean createDirectoryStructure )
    throws SchemaException, IOException
  {
    // With no types, the method returns before creating a document, so neither data classes nor a
    // map file are written.
    Enumeration types = wsdl.getTypesForBindings( SOAPBinding.class, includeNonReferencedTypes );
    
    if( !types.hasMoreElements() )
      return;
    
    Document mappings = DomUtils.newDocument();
    
    mappings.appendChild( mappings.createComment( getDescription() ) );
    Element root = DomUtils.setRoot( mappings, "map", "mappings", SchemaProperties.getTmeMap() );
    
    while( types.hasMoreElements() )
      {
        Type type = (Type) types.nextElement();
        
        // Types that already have a mapping or are standard types are skipped entirely: no class
        // and no schema entry.
        if( serviceMappings.getMapping( type.getNamespace(), type.getName() ) != null || type.isStandard() )
          continue;
        
        // Anonymous inhibited complex types produce nothing. Array types add only their schema,
        // with no Java class. Other inhibited types add their schema but no class.
        if( type instanceof ComplexType && type.isAnonymous() && type.isInhibit() )
          continue;
        
        if( type instanceof ArrayType )
        {
          type.appendSchema( root, true );
        
          continue;
        }
        
        if( !type.isInhibit() )
          writeDataStructure( dir, type, listener, createDirectoryStructure );
        
        type.appendSchema( root, true );
      }
    
    // The map file is written only if at least one type appended its schema, so a WSDL using only
    // mapped or standard types leaves no map behind.
    if( root.hasChildNodes() )
      writeMapFile( mapDir, name, mappings );
  }
  
  /**
   * The type writes its own Java members into a JavaSource configured with the -g and -G flags.
   * The file is named by the type's local Java name and placed under the type's package directory.
   */
  private void writeDataStructure( String dir, Type type, IFileListener listener, boolean createDirectoryStructure )
    throws IOException
  {
    JavaSource source = new JavaSource();
    
    source.setGenerateConstructors( generateConstructors );
    source.setGenerateAccessors( generateAccessors );
    source.setCopywriteDescription( getDescription() );
    
    type.writeJava( source );
    
    StringWriter stringWriter = new StringWriter();
    PrintWriter  printWriter  = new PrintWriter( stringWriter );
    
    source.write( printWriter );
    
    String filename = Strings.getLocalJavaName( type.getJavaName() );
    
    if( createDirectoryStructure )
      dir = ToolUtil.getDirectory( dir, Strings.getJavaPackage( type.getJavaName() ) );
    
    FileUtil.saveFile( dir, filename, stringWriter.toString(), JAVA_EXTENSION, "structure" );
    
    if( listener != null )
      listener.written( filename + JAVA_EXTENSION, dir );
  }
  
  private void writeMapFile( String mapPath, String name, Document mappings )
    throws IOException
  {
    // A null location means the current directory. A location ending in .jar stores name.map as a
    // jar entry; otherwise a trailing separator is ensured, so "maps" becomes "maps/" followed by
    // the map file name on a '/' system.
    mapPath = mapPath == null ? "" : mapPath;
    
    String content = WriterUtils.toString( mappings, 0 );
    
    if( mapPath.endsWith( ".jar" ) )
      Jar.saveFile( mapPath, name + ".map", content );
    else
      {
        if( mapPath.length() > 0 && !mapPath.endsWith( FILE_SEPARATOR ) )
          mapPath += FILE_SEPARATOR;
        
        FileUtil.saveFile( mapPath, name, content, ".map", "map" );
      }
  }
  
  /**
   * Uses the first service element's name, or the first binding's name if there are no service
   * elements. When the root's target namespace is mapped to a package, the mapped Java name is
   * returned instead. serviceMappings must already exist.
   */
  public String getServiceName( Document wsdl )
  {
    String name = null;
    
    Elements elements = DomUtils.getElements( DomUtils.getRoot( wsdl ), "service" );
    
    if( elements.hasMoreElements() )
      name = DomUtils.getAttributeValue( elements.next(), "name" );
    else
    {
      Element root    = DomUtils.getRoot( wsdl );
      
      Element binding = DomUtils.getElement( root, "binding" );
      name = DomUtils.getAttributeValue( binding, "name" );
    }
      
    name = Strings.getLocalJavaName( name );
    
    String namespace = DomUtils.getAttributeValue( DomUtils.getRoot( wsdl ), "targetNamespace" );
    
    if( namespace != null && serviceMappings.getPackage( namespace ) != null )
      return serviceMappings.getJavaName( namespace, name );
        
    return name;
  }
  
  /**
   * Same rule as the DOM version, applied to a parsed WSDL. The fallback indexes the first SOAP
   * binding, so it needs either a service or at least one SOAP binding.
   */
  public String getServiceName( WSDL wsdl )
  {
    String name = null;
    
    Enumeration servicesEnum = wsdl.getServices();
    
    if( servicesEnum.hasMoreElements() )
      name = ((Service) servicesEnum.nextElement()).getName();
    else
      name = wsdl.getBindings( SOAPBinding.class )[ 0 ].getName();
    
    name = Strings.getLocalJavaName( name );
    
    
    if( serviceMappings.getPackage( wsdl.getTargetNamespace() ) != null )
      return serviceMappings.getJavaName( wsdl.getTargetNamespace(), name );
    
    return name;
  }
  
  /**
   * By default the header includes the product description and the current date, so repeated runs
   * produce different text. Setting includeFixAndDateInComment to anything but true gives a
   * constant header.
   */
  private static String getDescription()
  {
    if( System.getProperty( "includeFixAndDateInComment", "true" ).equalsIgnoreCase( "true" ) )
      return "generated by " + Product.getShortDescription() + " (wsdl2java) on " + new Date();
    
    return "generated by Glue(wsdl2java)";
  }

  private static void printUsage()
  {
    System.out.println( "usage: wsdl2java [-Dname=value]* [-h] url [-a appname] [-b [fail|warn]][-c] [-d dir] [-e] [-i path] [-j namespace] [-l realm usr passwd] [-o dir/jar] [-p package] [-r] [-s] [-v] [-x cmdfile] [-y prefix]" );
    System.out.println();
    System.out.println( "where:" );
    System.out.println( "  -Dname=value        = set java system property" );
    System.out.println( "  url                 = path of wsdl" );
    System.out.println( "  -a appname          = read/write map files from appname\\WEB-INF\\maps" );
    System.out.println( "  -b [fail|warn]      = validate this wsdl against the WS-I Basic Profile before generating java code.");
    System.out.println( "  -c                  = checked exceptions" );
    System.out.println( "  -d dir              = root output directory for java files, '.' by default" );
    System.out.println( "  -e                  = use old style output to the exact directory specified with -d" );
    System.out.println( "  -f                  = turn off processing of wsdl fault declarations" );
    System.out.println( "  -F                  = be aggressive about forcing faults to inherit from java.lang.Exception" );
    System.out.println( "  -g                  = generate get/set methods" );
    System.out.println( "  -G                  = generate constructor with all fields as well as no-arg constructor" );
    System.out.println( "  -h                  = print help and exit" );
    System.out.println( "  -i path             = input path for map files, '.' by default" );
    System.out.println( "  -j prefix           = namespace prefix" );    
    System.out.println( "  -l realm usr passwd = login credentials" );
    System.out.println( "  -o dir/jar          = output location for map files, '.' by default" );
    System.out.println( "  -p package          = set default package" );
    System.out.println( "  -r                  = generate JAX-RPC holders, false by default" );
    System.out.println( "  -s                  = generate server skeleton, false by default" );
    System.out.println( "  -t                  = do not generate java classes for types not referenced by bindings" );
    System.out.println( "  -v                  = verbose" );
    System.out.println( "  -x cmdfile          = command file to execute" );
    System.out.println( "  -y prefix           = interface prefix" );
    System.out.println( "  -n                  = use the schema targetNamespace value for generating java package name. Default value is false." );
    System.out.println( "  -w                 = This coverts the primitive types to Wrapper if the following contion is met. Condition :  (nillable==true || minOccurs) && maxOccurs <=1");
    System.out.println();
    System.out.println( "examples:" );
    System.out.println();
    System.out.println( "wsdl2java http://services.xmethods.net/soap/urn:xmethods-delayed-quotes.wsdl -p examples.wsdl" );
    System.out.println( "  create java bindings and map files for service at specified wsdl, place into package examples.wsdl" );
  }
  
  public String getUrl()
  {
    return url;
  }
  
  public void setUrl( String url )
  {
    this.url = url;
  }
  
  public String getDir()
  {
    return dir;
  }

  /**
   * Guarantees a trailing separator so file names can be appended directly; for example "out"
   * becomes "out" plus File.separator, and "out/" is kept unchanged.
   */
  public void setDir( String dir )
  {
	if( dir.endsWith("/") || dir.endsWith("\\") )
		this.dir = dir;
	else
		this.dir = dir + File.separator;
  }

  public boolean isCreateDirectoryStructure()
  {
    return createDirectoryStructure;
  }

  public void setCreateDirectoryStructure( boolean createDirectoryStructure )
  {
    this.createDirectoryStructure = createDirectoryStructure;
  }
  
  public String getPkg()
  {
    return pkg;
  }
  
  /**
   * Null is accepted; execute later replaces it with the empty package.
   */
  public void setPkg( String pkg )
  {
    this.pkg = pkg;
  }
  
  public String getMapPath()
  {
    return mapPath;
  }
  
  public void setMapPath( String mapPath )
  {
    this.mapPath = mapPath;
  }
  
  public String getMapDir()
  {
    return mapDir;
  }
  
  public void setMapDir( String mapDir )
  {
    this.mapDir = mapDir;
  }
  
  public String getNamespacePrefix()
  {
	return namespacePrefix;
  }

  public void setNamespacePrefix( String prefix )
  {
	this.namespacePrefix = prefix;
  }

public void setGenerateSkeleton( boolean generateSkeleton )
  {
    this.generateSkeleton = generateSkeleton;
  }
  
  public boolean isCheckedExceptions()
  {
    return checkedExceptions;
  }
  
  public void setCheckedExceptions( boolean checkedExceptions )
  {
    this.checkedExceptions = checkedExceptions;
  }
  
  public boolean isGenerateAccessors()
  {
    return generateAccessors;
  }
  
  public void setGenerateAccessors( boolean generateAccessors )
  {
    this.generateAccessors = generateAccessors;
  }
  
  public boolean isGenerateConstructors()
  {
    return generateConstructors;
  }
  
  public void setGenerateConstructors( boolean generateConstructors )
  {
    this.generateConstructors = generateConstructors;
  }
  
  public boolean isVerbose()
  {
    return verbose;
  }
  
  public void setVerbose( boolean verbose )
  {
    this.verbose = verbose;
  }
  
  public String getInterfacePrefix()
  {
    return interfacePrefix;
  }
  
  public void setInterfacePrefix( String interfacePrefix )
  {
    this.interfacePrefix = interfacePrefix;
  }
  
  public boolean isGenerateFaults()
  {
	  return generateFaults;
  }
  
  public void setGenerateFaults( boolean generateFaults )
  {
	  this.generateFaults = generateFaults;
  }
  
  public boolean isForceExceptionInheritance()
  {
    return forceExceptionInheritance;
  }
  
  public void setForceExceptionInheritance( boolean forceExceptionInheritance )
  {
    this.forceExceptionInheritance = forceExceptionInheritance;
  }
  
  public String getInterfaceSuffix()
  {
    return interfaceSuffix;
  }
  
  public void setInterfaceSuffix( String interfaceSuffix )
  {
    this.interfaceSuffix = interfaceSuffix;
  }
  
  public IFileListener getListener()
  {
    return listener;
  }
  
  public void setListener( IFileListener listener )
  {
    this.listener = listener;
  }
  
  public WSDLValidator getValidator()
  {
    return validator;
  }

  public void setValidator( WSDLValidator validator )
  {
    this.validator = validator;
  }
  
  public boolean isIncludeNonReferencedTypes()
  {
    return includeNonReferencedTypes;
  }

  public void setIncludeNonReferencedTypes( boolean includeNonReferencedTypes )
  {
    this.includeNonReferencedTypes = includeNonReferencedTypes;
  }
  
  /**
   * Sets a JVM-wide system property, so the setting lasts for the rest of the process.
   */
  private void setSchemaTNSForJavaPackage( String value )
    {
      System.setProperty( "useSchemaTNSForJavaPackage", value );
    }
}
