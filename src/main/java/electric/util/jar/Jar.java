package electric.util.jar;

import electric.util.file.FileUtil;
import electric.util.io.Streams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The Jar class provides static methods for working with Jar files.
 */
public final class Jar {
	private static final String PREFIX = "MAP";
	private static final String SUFFIX = "TMP";
	/**
	 * The name used for the temporary Jar file.
	 */
	private static final String TMP_FILENAME = PREFIX + "." + SUFFIX;

	/**
	 * Creates a Jar file out of the specified directory, with entry names
	 * relative to pathParent.
	 */
	public static void jarDirectory( String directoryPath, String pathParent, File jarFile ) throws IOException {
		ZipOutputStream jar = new ZipOutputStream( new BufferedOutputStream( new FileOutputStream( jarFile ) ) );
		try {
			jarDirectory( directoryPath, pathParent, jar );
		} finally {
			jar.close();
		}
	}
	
	/**
	 * Creates a jar file of the specified directory. This method is used
	 * for recursive purposes so that all folders and their contents can be jared
	 */
	private static void jarDirectory( String directoryPath, String pathParent, ZipOutputStream jar ) throws IOException{
		File temp = new File( directoryPath );
		if( !temp.exists() ){
			throw new FileNotFoundException();
		}

		if( !temp.isDirectory() ){
			throw new IllegalArgumentException( directoryPath + " must be a directory" );
		}
		
		// The parent must end in a separator so the substring below yields a name without a
		// leading separator.
		if( !pathParent.endsWith( File.separator ) ){
			pathParent += File.separator;
		}
		
		File[] files = FileUtil.listFiles( temp );
		// Entry times go through a GMT calendar.
		Calendar calendar = Calendar.getInstance( new SimpleTimeZone( 0, "GMT" ) );
		
		if( files.length == 0 ){
			//allow empty directories
			ZipEntry entry = new ZipEntry( directoryPath.substring( pathParent.length() ) + "/" );
			jar.putNextEntry( entry );
			jar.closeEntry();
		}
		
		for( int i=0; i < files.length; i++ ){
			File file = files[ i ];
			String fileAbsolutePathTemp = file.getAbsolutePath();
			String fileAbsolutePath = null;
			
			int fileSeperatorIndex = fileAbsolutePathTemp.indexOf( File.separator );
			// Leaves fileAbsolutePath null when the path holds no separator, which would fail
			// below.
			while( fileSeperatorIndex >= 0 && fileSeperatorIndex < fileAbsolutePathTemp.length() ){
				fileAbsolutePath = fileAbsolutePathTemp.replace( File.separatorChar, '/' );
				fileSeperatorIndex = fileAbsolutePathTemp.indexOf( File.separator, fileSeperatorIndex + 1 );
			}

			if( file.isDirectory() ){
				jarDirectory( fileAbsolutePath, pathParent, jar );
			} else {
				// Make the relative filename relative to the pathParent
				String relativeFilename = fileAbsolutePath.substring( pathParent.length() );
				ZipEntry jarEntry = new ZipEntry( relativeFilename );
				calendar.setTime( new Date( file.lastModified() ) );
				jarEntry.setTime( calendar.getTime().getTime() );
				
				// Put the file in the jar
				jar.putNextEntry( jarEntry );
				InputStream inputStream = new FileInputStream( file );
				try {
					// The cast limits a copied file to Integer.MAX_VALUE bytes.
					Streams.copy( inputStream, jar, ( int ) file.length(), 1024 );
				} finally {
					inputStream.close();
				}
				jar.closeEntry();
			}
		}
	}

	
	/**
	 * Extracts the specified JAR stream to the specified directory.
	 * @param extractDirectory the directory to which the Jar file will be
	 * 	extracted
	 * @param zipInputStream the JAR stream to extract
	 */
	public static void unjarFile( File extractDirectory, ZipInputStream zipInputStream ) throws IOException {
		extractDirectory.mkdir();
		
		try {
			ZipEntry zipEntry = null;
			while ( ( zipEntry = zipInputStream.getNextEntry() ) != null ){
				String filename = zipEntry.getName();
				
				// Check to see if the current entry has a path embedded within it
				if( !hasFileSeparator( filename ) ){
					// Create a new file with the current entry name. The name does not include a path
					File newFile = new File( extractDirectory, filename );
					// Rejects entries whose name resolves outside the extract directory, such as
					// "..".
					checkInside( extractDirectory, newFile );

					// Create an output stream to the new file to copy all of the bytes
					OutputStream outputStream = new FileOutputStream( newFile );
					try {
						// The whole entry is copied until the stream reports its end.
						Streams.copy( zipInputStream, outputStream, -1, 10240 );
					} finally {
						outputStream.close();
					}

					// Close the current entry
					zipInputStream.closeEntry();
					
				} else {
					if( zipEntry.isDirectory() ){
						int filenameLength;
						// The trailing separator is dropped so mkdirs gets the plain directory
						// path.
						if( filename.endsWith( File.separator ) ){ 
							filenameLength = filename.lastIndexOf( File.separator );
						} else if( filename.endsWith( "/" ) ){
							filenameLength = filename.lastIndexOf( "/" );
						} else {
							filenameLength = filename.length();
						}
						// Call the mkdirs method on the a file with the full path of the file name and close the entry
						File newDir = new File( extractDirectory, filename.substring( 0, filenameLength ) );
						checkInside( extractDirectory, newDir );
						newDir.mkdirs();
						zipInputStream.closeEntry();
					} else {
						// Since the filename has a path embedded within it we must
						// parse the path and the filename from the filename for the sole file.
						// We include the extractDirectory name in the directory path so that
						// when mkdirs() is called below it will create the directorys
						// starting in the extractDirectory rather than starting with the
						// file separator of the system (e.g. C:\, /, etc.).
						String directoryPath = "";
						int filenameLength;
						if( hasFileSeparator( filename ) ){
							filenameLength = lastIndexOfFileSeparator( filename );
							// The canonical extract path is prefixed so mkdirs creates the tree
							// under the extract directory, not from the file system root.
							directoryPath = extractDirectory.getCanonicalPath() + File.separator + filename.substring( 0, filenameLength );
							filename = filename.substring( filenameLength + 1 );
						}
						
						// Checked before any directory is created, so an entry such as "../x/y"
						// creates nothing outside.
						checkInside( extractDirectory, new File( directoryPath, filename ) );
						File directory = new File( directoryPath );
						if( !directory.exists() ){
							directory.mkdirs();
						}
						
						// Create a new file with the current entry name. The name does not include a path
						File newFile = new File( directoryPath, filename );
						
						// Create an output stream to the new file to copy all of the bytes
						OutputStream outputStream = new FileOutputStream( newFile );
						try {
							Streams.copy( zipInputStream, outputStream, -1, 10240 );
						} finally {
							outputStream.close();
						}
						
						// Close the current entry
						zipInputStream.closeEntry();
					}
				}
			}
		} catch ( IOException exception ){
			exception.printStackTrace();
			
			// if an exception is thrown while extracting files, delete the directory and all files.
			FileUtil.delete( extractDirectory );
			
			throw new IOException( "unable to extract file from JAR. exception - " + exception.toString() );
		} finally {
			zipInputStream.close();
		}
	}

	private static void writeEntry( ZipOutputStream jar, String filename, byte[] bytes ) 
	throws IOException {
		ZipEntry zipEntry = new ZipEntry( filename );
		jar.putNextEntry( zipEntry );
		jar.write( bytes, 0, bytes.length );
		jar.closeEntry();
	}

	private static byte[] readEntry( ZipInputStream jarin ) throws IOException {
		byte[] bytes = null;

		try {
			bytes = Streams.readFully( jarin );
		} finally{
			jarin.closeEntry();
		}

		return bytes;
	}

	/**
	 * Rewrites the jar with the entry key replaced by attributesXml, working through a temporary
	 * file in the current directory.
	 */
	public static void saveFile( String jarTempFilePathname, String key, String attributesXml ) throws IOException{
		File jarFilePath = null;
		File tempFile = null;
		ZipInputStream originalJarInputStream = null;
		ZipOutputStream newJarOutputStream = null;
		
		try {
			jarFilePath = new File( jarTempFilePathname );
			tempFile = new File( TMP_FILENAME );

			// Make sure we can create the file		
			FileOutputStream fileOutputStream = new FileOutputStream( tempFile );
			newJarOutputStream = new ZipOutputStream( fileOutputStream );

			// Only read the current Jar file if it already exists.
			if( jarFilePath.exists() ){
				// Open the existing jar file
				FileInputStream fileInputStream = new FileInputStream( jarFilePath );
				originalJarInputStream = new ZipInputStream( fileInputStream );

				// Copy all the files from the input file to the output temp file
				ZipEntry originalJarEntry = null;
				while ( ( originalJarEntry = originalJarInputStream.getNextEntry() ) != null){
					// Don't copy the key to be written to the new jar
					if( !originalJarEntry.getName().equals(key) ){
						byte[] bytes = readEntry( originalJarInputStream );
						writeEntry( newJarOutputStream, originalJarEntry.getName(), bytes );
					}
				}
				
				originalJarInputStream.close();
				originalJarInputStream = null;
				// The original is deleted before the new jar is written, so a later failure leaves
				// no jar at that path.
				jarFilePath.delete();
			}
	
			// Add the XML data to this jar.
			writeEntry( newJarOutputStream, key, attributesXml.getBytes() );
			newJarOutputStream.close();
			newJarOutputStream = null;

			// Strips the file name, e.g. "conf/a.jar" gives "conf/".
			String directoryPath = jarTempFilePathname.substring( 0, jarTempFilePathname.length() - jarFilePath.getName().length());

			File directoryFile = new File( directoryPath );
			if( !directoryFile.exists() ){
				directoryFile.mkdirs();
			}

			// Rename the temp file to the original file name
			if( !tempFile.renameTo( jarFilePath ) ){
				// The rename cannot cross file systems, so the bytes are copied instead.
				try( InputStream tempInputStream = new FileInputStream( tempFile ); OutputStream jarOutputStream = new FileOutputStream( jarFilePath ) ){
					Streams.copy( tempInputStream, jarOutputStream, -1, 10240 );
				}
				tempFile.delete();
			}
		} catch ( FileNotFoundException exception ) {
			throw new IOException( exception.getMessage() );
		} finally {
			if ( originalJarInputStream != null){
				originalJarInputStream.close();
			}
			if ( newJarOutputStream != null ){
				newJarOutputStream.close();
			}
		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test.
	 */
	private static void checkInside( File base, File file ) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Appending the separator stops "/out" from matching a sibling such as "/outside".
		String prefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
		if( !filePath.equals( basePath ) && !filePath.startsWith( prefix ) ){
			throw new IOException( "entry is outside of the extract directory: " + file.getPath() );
		}
	}
	
	/**
	 * Checks both separators, since entry names may use either one on any platform.
	 */
	private static boolean hasFileSeparator( String filename ){
		if( filename.indexOf( "/" ) > -1 ||
			filename.indexOf( "\\" ) > -1 ){
			return true;
		} else {
			return false;
		}
	}
	
	private static int lastIndexOfFileSeparator( String filename ){
		// When a name holds both separators, the last '/' is used and a later '\\' is ignored.
		int index = filename.lastIndexOf( "/" );
		if( index == -1 ){
			index = filename.lastIndexOf( "\\" );
		}
		
		return index;
	} 
}
