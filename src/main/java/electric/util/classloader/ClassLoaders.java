package electric.util.classloader;

import electric.util.io.Streams;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads classes and resources through the thread's context class loader first.
 */
public final class ClassLoaders
{
  private ClassLoaders()
  {}

  public static ClassLoader getContextClassLoader()
  {
    return Thread.currentThread().getContextClassLoader();
  }

  public static void setContextClassLoader( ClassLoader loader )
  {
    Thread.currentThread().setContextClassLoader( loader );
  }

  /**
   * loads the class through the context class loader, else the loader of this class
   */
  public static Class loadClass( String name )
    throws ClassNotFoundException
  {
    return loadClass( name, getContextClassLoader() );
  }

  public static Class loadClass( String name, ClassLoader loader )
    throws ClassNotFoundException
  {
    if ( loader != null )
    {
      try
      {
        return Class.forName( name, true, loader );
      }
      catch ( ClassNotFoundException exception )
      {
        // fall back to the loader of this class
      }
    }
    return Class.forName( name );
  }

  /**
   * Loads a resource. A "file:/" name is looked for on the class path first (without the
   * prefix), then as a url; any other name is looked for on the class path only.
   */
  public static byte[] loadResource( String name )
    throws IOException
  {
    String path = name.startsWith( "file:" ) ? name.substring( 5 ) : name;
    while ( path.startsWith( "/" ) )
    {
      path = path.substring( 1 );
    }
    ClassLoader loader = getContextClassLoader();
    InputStream input = loader == null ? null : loader.getResourceAsStream( path );
    if ( input == null )
    {
      input = ClassLoaders.class.getClassLoader().getResourceAsStream( path );
    }
    if ( input == null && !path.equals( name ) )
    {
      try
      {
        input = new URL( name ).openStream();
      }
      catch ( IOException exception )
      {
        // not found
      }
    }
    if ( input == null )
    {
      throw new FileNotFoundException( name );
    }
    try
    {
      return Streams.readFully( input );
    }
    finally
    {
      input.close();
    }
  }
}
