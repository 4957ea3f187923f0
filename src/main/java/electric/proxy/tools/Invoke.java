/*
 * Command-line tool that binds to a web service by its WSDL URL and invokes one method with string
 * arguments, printing the result. main first parses the arguments into an Invoke instance, then
 * starts the product, then runs the invocation. Parsing failures print the message and usage and
 * exit with -1; failures during the invocation itself are printed but leave the process exiting
 * normally.
 */
package electric.proxy.tools;

import electric.proxy.IProxy;
import electric.registry.Registry;
import electric.util.Context;
import electric.util.array.ArrayUtil;
import electric.util.product.Product;
import electric.util.string.Strings;
import electric.util.tool.ToolUtil;
import electric.xml.config.IEXMLConfigConstants;
import electric.xml.io.Mappings;

public class Invoke implements IEXMLConfigConstants {

    /**
     * map path
     */
    private String mapPath = null;


    /**
     * web service path
     */
    private String path = null;


    /**
     * method to invoke
     */
    private String method = null;


    /**
     * parameters to pass into the method
     */
    private String parameters[] = new String[ 0 ];



    /**
     * Invoke constructor
     */
    private Invoke() {
    }


    /**
     *@param args command line args
     */
    public static void main( String args[] ) {
        // With no arguments at all, usage is printed and the tool returns without an error status.
        if ( args.length == 0 ) {
            printUsage();
            return;
        }

        try {
            // Arguments are parsed before Product.startup, so bad arguments are reported before
            // any startup work is done.
            Invoke invoker = processArgs( args );
            Product.startup();
            invoker.invoke();
        }
        catch ( Throwable exception ) {
            System.out.println( "error: " + exception.getMessage() );
            printUsage();
            System.exit( -1 );
        }
    }


    /**
     * prints out a usage message
     */
    private static void printUsage() {
        System.out.println( "usage: invoke [-Dname=value]* url method arg1 arg2 ... [-h] [-i path]" );
        System.out.println();
        System.out.println( "where:" );
        System.out.println( "  -Dname=value = set java system property" );
        System.out.println( "  url          = url of wsdl for web service" );
        System.out.println( "  method       = name of the method to invoke" );
        System.out.println( "  argX         = the Xth argument, expressed as a string" );
        System.out.println( "  -h           = print help and exit" );
        System.out.println( "  -i path      = input path for map files, '.' by default" );
        System.out.println();
        System.out.println( "examples:" );
        System.out.println();
        System.out.println( "invoke http://localhost:8004/glue/exchange.wsdl getRate usa japan" );
        System.out.println( "  invoke getRate( \"usa\", \"japan\" ) on web service with specified WSDL address" );
    }


    /**
     *@param args command line args
     *@return Invoke configured from the command line args
     */
    private static Invoke processArgs( String args[] ) throws Throwable {
        Invoke invoker = new Invoke();

        for ( int i=0; i<args.length; i++ ) {
            String arg = args[ i ];

            // Arguments without a leading dash are positional: the first is the path, the second
            // the method, and the rest are appended as parameters in order. For example, "url
            // getRate usa japan" gives path url, method getRate and parameters [usa, japan].
            if ( !arg.startsWith( "-" ) ) {
                if ( invoker.path == null )
                    invoker.path = arg;
                else
                    if ( invoker.method == null )
                        invoker.method = arg;
                    else
                        invoker.parameters = (String[])ArrayUtil.addElement( invoker.parameters, arg );

                continue;
            }

            if ( arg.length() == 1 )
                throw new IllegalArgumentException( "a plain - is not a valid argument" );

            // Only the second character decides the option, so "-help" is treated like "-h" and
            // "-Dname=value" like "-D".
            switch ( arg.charAt( 1 ) ) {
                case 'D' :
                    ToolUtil.setProperty( arg );
                    break;
                case 'h' :
                    printUsage();
                    // System.exit ends the process here, so control never falls through into the
                    // 'i' case.
                    System.exit( -1 );
                case 'i' :
                    // The pre-increment consumes the following argument as the map path, so the
                    // loop does not also treat it as positional.
                    invoker.mapPath = Strings.getString( "i", args, ++i );
                    break;
                default :
                    throw new IllegalArgumentException( "illegal argument " + arg.charAt( 1 ) );
            }
        }

        return invoker;
    }


    /**
     * invokes the specified method using Glue and prints out the result
     */
    private void invoke() {
        try {
            Context context = new Context();

            // The map path reaches the mappings only through this context property.
            if ( mapPath != null )
                context.setProperty( "electric.mappings", mapPath );

            Mappings mappings = Mappings.getDefault();
            new Mappings( context, mappings );

            // Parameters are passed as strings, and the bound proxy converts them to the method's
            // argument types.
            IProxy proxy = Registry.bind( path, context );
            Object result = proxy.invoke( method, parameters );

            System.out.println( "result = " + result );
        }
        catch ( Throwable exception ) {
            // Invocation failures are printed here and not rethrown, so main does not reach its
            // exit with -1 for them.
            System.out.println( "exception: " + exception.toString() );
        }
    }
}
