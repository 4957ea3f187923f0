package electric.xml.io.mapping;

import electric.util.classloader.ClassLoaders;
import electric.xml.dom.DomUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * loads map files from a path: a directory gives all its .map files, a file itself, and any
 * other name a resource on the class path.
 */
public class MapFileLoader
{
	public MapFileLoader()
	{
	}

	/**
	 * returns the map files of the path, or null if there are none.
	 */
	public MapFile[] loadMapFiles( String path ) throws IOException, SAXException, ParserConfigurationException
	{
		File file = new File( path );
		if( file.isDirectory() )
		{
			File[] files = file.listFiles( ( dir, name ) -> name.endsWith( ".map" ) );
			if( files == null || files.length == 0 )
				return null;

			Arrays.sort( files );
			MapFile[] mapFiles = new MapFile[ files.length ];
			for( int i = 0; i < files.length; i++ )
				mapFiles[ i ] = load( files[ i ].getPath(), new FileInputStream( files[ i ] ) );
			return mapFiles;
		}

		if( file.isFile() )
			return new MapFile[]{ load( path, new FileInputStream( file ) ) };

		byte[] bytes;
		try
		{
			bytes = ClassLoaders.loadResource( path );
		}
		catch( IOException exception )
		{
			return null;
		}
		return bytes == null ? null : new MapFile[]{ load( path, new ByteArrayInputStream( bytes ) ) };
	}

	private static MapFile load( String path, InputStream input ) throws IOException, SAXException, ParserConfigurationException
	{
		try
		{
			return new MapFile( path, DomUtils.parse( input ) );
		}
		finally
		{
			input.close();
		}
	}
}
