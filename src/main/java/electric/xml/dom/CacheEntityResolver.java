package electric.xml.dom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * resolves external entities such as DTDs through a cache directory: an entity is read once from
 * its system id, saved in the directory and read from there afterwards. Without a directory the
 * parser resolves entities itself.
 */
public class CacheEntityResolver implements EntityResolver
{
	private String cacheDir;

	public CacheEntityResolver( String cacheDir )
	{
		this.cacheDir = cacheDir;
	}

	public InputSource resolveEntity( String publicId, String systemId ) throws IOException
	{
		if( cacheDir == null || systemId == null )
			return null;

		File file = new File( cacheDir, systemId.replaceAll( "[^A-Za-z0-9._-]", "_" ) );
		if( !file.exists() )
		{
			file.getParentFile().mkdirs();
			try( InputStream in = new URL( systemId ).openStream(); OutputStream out = new FileOutputStream( file ) )
			{
				in.transferTo( out );
			}
			catch( IOException exception )
			{
				file.delete();
				throw exception;
			}
		}

		InputSource source = new InputSource( file.toURI().toString() );
		source.setPublicId( publicId );
		return source;
	}
}
