/*
 * holds one field of generated java source; writeJava prints it as one indented declaration line,
 * for example "  private int count = 0;".
 */
package electric.util.java;

import java.io.PrintWriter;

public class JavaField
{
    public String visibility;
    public String type;
    public String name;
    public String initialValue;

    public JavaField( String visibility, String type, String name, String initialValue )
    {
        this.visibility = visibility;
        this.type = type;
        this.name = name;
        this.initialValue = initialValue;
    }

    public void writeJava( PrintWriter out )
    {
        out.print( "  " );
        // visibility must not be null; an empty one prints no modifier and no extra space.
        if ( !visibility.equals( "" ) )
            out.print( visibility+" " );
        out.print( type+" "+name );
        if ( initialValue != null )
            out.print( " = "+initialValue );
        out.println( ";" );
    }
  }
