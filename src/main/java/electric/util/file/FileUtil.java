package electric.util.file;

import java.io.File;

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
}
