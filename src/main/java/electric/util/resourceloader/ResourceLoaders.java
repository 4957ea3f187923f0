package electric.util.resourceloader;

import electric.util.Context;
import electric.util.XURL;
import electric.util.io.Streams;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

/**
 * Loads resources by url. A loader added for a protocol is used for its urls; other urls with a
 * protocol are read through java.net.URL, and a location without one is read as a file.
 */
public final class ResourceLoaders
{
  private static final Hashtable loaders = new Hashtable();

  private ResourceLoaders()
  {}

  public static void addResourceLoader( String protocol, IResourceLoader loader )
  {
    loaders.put( protocol, loader );
  }

  public static byte[] loadResource( String url, Context context )
    throws IOException
  {
    String protocol = new XURL( url ).getProtocol();
    IResourceLoader loader = protocol == null ? null : (IResourceLoader) loaders.get( protocol );

    if ( loader != null )
    {
      return loader.loadResource( url, context );
    }

    InputStream input = protocol == null ? new FileInputStream( url ) : new URL( url ).openStream();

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
