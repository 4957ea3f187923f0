package electric.util.resourceloader;

import electric.util.Context;

import java.io.IOException;

/**
 * Loads the resources of one protocol.
 */
public interface IResourceLoader
{
  byte[] loadResource( String url, Context context )
    throws IOException;
}
