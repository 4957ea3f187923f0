package electric.util.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File helpers.
 */
public final class FileUtil
{
  private FileUtil()
  {}

  /**
   * returns the files in a directory, an empty array if it can't be listed
   */
  public static File[] listFiles( File directory )
  {
    File[] files = directory.listFiles();
    return files == null ? new File[ 0 ] : files;
  }

  /**
   * deletes a file, or a directory with all it holds; returns true if it is gone
   */
  public static boolean delete( File file )
  {
    if ( file.isDirectory() )
    {
      File[] files = listFiles( file );
      for ( int i = 0; i < files.length; i++ )
      {
        delete( files[ i ] );
      }
    }
    return file.delete() || !file.exists();
  }

  /**
   * writes content to the file name + extension in dir ("" for the current directory), creating
   * the directory, and says so on standard output
   */
  public static void saveFile( String dir, String name, String content, String extension, String description )
    throws IOException
  {
    File file = dir.length() == 0 ? new File( name + extension ) : new File( dir, name + extension );
    File parent = file.getAbsoluteFile().getParentFile();

    if ( parent != null )
    {
      parent.mkdirs();
    }

    OutputStream output = new FileOutputStream( file );

    try
    {
      output.write( content.getBytes( "UTF-8" ) );
    }
    finally
    {
      output.close();
    }

    System.out.println( "write " + description + " " + file.getPath() );
  }
}
