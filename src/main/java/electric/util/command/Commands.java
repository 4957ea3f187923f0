package electric.util.command;

import electric.util.classloader.ClassLoaders;
import electric.util.io.Streams;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.StringTokenizer;

/**
 * Runs command files. Each line of a command file names a class and its arguments, and runs the
 * static main method of that class; empty lines and lines starting with '#' are skipped.
 */
public final class Commands
{
  private Commands()
  {}

  /**
   * runs the commands of a file in order; the first that fails stops the rest
   */
  public static void execute( String path )
    throws Throwable
  {
    InputStream input = new FileInputStream( path );
    String text;

    try
    {
      text = new String( Streams.readFully( input ) );
    }
    finally
    {
      input.close();
    }

    StringTokenizer lines = new StringTokenizer( text, "\r\n" );

    while ( lines.hasMoreTokens() )
    {
      String line = lines.nextToken().trim();

      if ( line.length() > 0 && !line.startsWith( "#" ) )
      {
        executeLine( line );
      }
    }
  }

  private static void executeLine( String line )
    throws Throwable
  {
    String[] words = line.split( "\\s+" );
    String[] args = new String[ words.length - 1 ];
    System.arraycopy( words, 1, args, 0, args.length );

    try
    {
      ClassLoaders.loadClass( words[ 0 ] ).getMethod( "main", new Class[]{ String[].class } ).invoke( null, new Object[]{ args } );
    }
    catch ( InvocationTargetException exception )
    {
      throw exception.getTargetException();
    }
  }
}
