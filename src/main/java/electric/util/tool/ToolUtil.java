package electric.util.tool;

import java.io.File;

/**
 * Helpers shared by the command-line tools.
 */
public final class ToolUtil
{
  private ToolUtil()
  {}

  /**
   * sets the system property of a "-Dname=value" argument; "-Dname" sets it to ""
   */
  public static void setProperty( String arg )
  {
    String setting = arg.substring( 2 );
    int equals = setting.indexOf( '=' );

    if ( equals == -1 )
    {
      System.setProperty( setting, "" );
    }
    else
    {
      System.setProperty( setting.substring( 0, equals ), setting.substring( equals + 1 ) );
    }
  }

  /**
   * returns the directory of a java package under dir, ending with a separator, and creates it;
   * dir itself for no package
   */
  public static String getDirectory( String dir, String packageName )
  {
    if ( packageName == null || packageName.length() == 0 )
    {
      return dir;
    }

    String path = dir + packageName.replace( '.', File.separatorChar ) + File.separator;
    new File( path ).mkdirs();
    return path;
  }
}
