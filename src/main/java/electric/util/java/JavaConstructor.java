/*
 * Models one constructor and prints it as Java source. Arguments and exception names build up
 * through the add methods, each storing the array returned by ArrayUtil.addElement, so they keep
 * the order of the calls. writeJava prints the header, an optional throws clause and a body.
 * getSignature gives the name-plus-types key that JavaSource compares so that the same constructor
 * is not added twice.
 */
package electric.util.java;

import electric.util.array.ArrayUtil;

import java.io.PrintWriter;

public class JavaConstructor
{
    public String name;
    public String visibility;
    public JavaArgument[] arguments   = new JavaArgument[0];
    public String[] exceptions        = new String[0];
    public String implementation      = null;

    public JavaConstructor( String name, String visibility )
    {
        this.name = name;
        this.visibility = visibility;
    }

   
    public void writeJava( PrintWriter out )
    {
        out.print( "  ");
        // visibility must not be null; an empty string prints no modifier, giving a
        // package-private constructor.
        if ( !visibility.equals("") )
            out.print( visibility+" " );

        out.print( name );

        out.print( "(" );

        if ( arguments.length == 0 )
        {
            out.print( ")" );
        }
        else
        {
            // Each argument is preceded by a space and all but the first by a comma, so arguments
            // (String a) and (int b) print as "( String a, int b )".
            for ( int i=0; i < arguments.length; i++ )
            {
                if ( i != 0 )
                    out.print(",");
                out.print( " " );
                JavaArgument arg = arguments[ i ];
                arg.writeJava( out );
            }

            out.print( " )" );
        }

        if ( exceptions.length > 0 )
        { 
            out.println();
            // Exception names are joined by a bare comma, e.g. "throws A,B".
            out.print( "    throws ");

            for ( int i=0; i < exceptions.length; i++ )
            {
                String type = exceptions[ i ];
                if ( i != 0 )
                    out.print(",");
                out.print( type );
            }
        }

        out.println();
        out.println( "    {" );

        // When an implementation is set it is written as the body; otherwise the generated body
        // assigns each argument to a same-named field, so every argument name must match a field.
        if ( implementation != null )
        {
            out.println( implementation );
        }
        else
        {
            for (int i=0; i < arguments.length; i++ ) {
                JavaArgument argument = arguments[i];

                out.println( "    this."+argument.name + " = " + argument.name + ";" );
            }
        }

        out.println( "    }" );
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
     * Only the argument types go into the signature, so Foo(String a) and Foo(String b) both give
     * "Foo( String )" and count as the same constructor; no arguments give "Foo()".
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
