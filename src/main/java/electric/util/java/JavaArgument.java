/*
 * Holds one parameter's type and name and prints them as "type name" inside generated constructor
 * and method headers.
 */
package electric.util.java;

import java.io.PrintWriter;

public class JavaArgument
{
    public String type;
    public String name; 

    public JavaArgument( String type, 
                    String name )
    {
        this.type = type;
        this.name = name;
    }

    public void writeJava( PrintWriter out )
    {
        out.print( type+" "+name );
    }

  }
