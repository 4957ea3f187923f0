/*
 * Models one method and prints it as Java source, either with a body or, for interface methods, as
 * a declaration ending in a semicolon. Arguments and exception names are appended through the add
 * methods via ArrayUtil.addElement and keep the order of the calls. writeJava prints visibility,
 * return type, name, arguments, throws clause and body in that order. getSignature gives the
 * name-plus-argument-types key that JavaSource.contains compares.
 */
package electric.util.java;

import electric.util.array.ArrayUtil;

import java.io.PrintWriter;

public class JavaMethod
{
    public String returnType;
    public String name;
    public String visibility;
    public JavaArgument[] arguments   = new JavaArgument[0];
    public String[] exceptions        = new String[0];
    public boolean isInterfaceMethod  = false;
    public String implementation      = null;
    public boolean isAbstract         = false;

    /**
     * Short form for an ordinary, non-interface method; the return type stays null until set, and
     * writeJava turns null into void.
     */
    public JavaMethod( String name, String visibility )
    {
        this.name = name;
        this.visibility = visibility;
        this.isInterfaceMethod = false;
        this.isAbstract = false;
    }

    public JavaMethod( String name, String visibility, boolean isInterfaceMethod, boolean isAbstract )
    {
        this.name = name;
        this.visibility = visibility;
        this.isInterfaceMethod  =  isInterfaceMethod;
        this.isAbstract  = isAbstract;
    }

    public void writeJava( PrintWriter out )
    {
        out.print( "  ");
        // visibility must not be null; an empty string omits the modifier, as interface members
        // usually do.
        if ( !visibility.equals("") )
            out.print( visibility+" " );

        // A missing return type defaults to void and is stored back in the field, so getReturnType
        // returns "void" after the first write rather than null.
        if ( returnType == null )
            returnType = "void";
        out.print( returnType );
        out.print( " " );

        out.print( name );

        out.print( "(" );

        if ( arguments.length == 0 )
        {
            out.print( ")" );
        }
        else
        {
            // Every argument is wrapped in spaces and separated by commas, so (String a) and (int
            // b) print as "run( String a , int b )".
            for ( int i=0; i < arguments.length; i++ )
            {
                if ( i != 0 )
                    out.print(",");
                out.print( " " );
                JavaArgument arg = arguments[ i ];
                arg.writeJava( out );
                out.print(" ");
            }

            out.print( ")" );
        }

        if ( exceptions.length > 0 )
        { 
            out.println();
            out.print( "    throws ");

            for ( int i=0; i < exceptions.length; i++ )
            {
                String type = exceptions[ i ];
                if ( i != 0 )
                    out.print(",");
                out.print( type );
            }
        }

        // Interface methods end with a semicolon and ignore any implementation; every other method
        // gets a pair of braces.
        if ( isInterfaceMethod )
        {
            out.println( ";" );
        }
        else
        {
            out.println();
            out.println( "    {" );
            // A null implementation leaves the body empty.
            if ( implementation != null )
                out.println( implementation );
            out.println( "    }" );
        }
    }

    public boolean isInterfaceMethod()
    {
        return isInterfaceMethod;
    }

    public void setInterfaceMethod( boolean isit )
    {
        isInterfaceMethod = isit;
    }

    public boolean isAbstract()
    {
        return isAbstract;
    }

    public void setAbstract( boolean isit )
    {
        isAbstract = isit;
    }

    public void setReturnType( String type )
    {
        this.returnType = type;
    }

    public String getReturnType()
    {
        return returnType;
    }

    public void addException( String type )
    {
        exceptions = (String[]) ArrayUtil.addElement( exceptions, type );
    }

    public void addArgument( JavaArgument arg )
    {
        arguments = (JavaArgument[]) ArrayUtil.addElement( arguments, arg );
    }

    public void setImplementation( String implementation )
    {
        this.implementation = implementation;
    }

    /**
     * The return type and argument names are left out, so two methods that differ only in these
     * give the same key, e.g. "run( String, int )".
     */
    public String getSignature()
    {
        StringBuffer signature = new StringBuffer();

        signature.append( name );

        if ( arguments.length == 0 )
        {
            signature.append("()");
            return signature.toString();
        }

        signature.append( "( " );

        for ( int i=0; i < arguments.length; i++ )
        {
            JavaArgument arg = arguments[ i ];
            if ( i != 0 )
                signature.append(", ");
            signature.append( arg.type );
        }

        signature.append( " )" );

        return signature.toString();
    }


  }
