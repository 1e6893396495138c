package com.beldevel.istore.util;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IOUtils {
	
	private static final Logger logger = LoggerFactory.getLogger( IOUtils.class );

	/**
	 * The new directory is returned even when files is null or empty. In that case it stays empty.
	 */
	public static File copyFilesToTempDirectory( Collection<File> files ) throws IOException {
		
		// Create some temporary filesystem space
		File dir = Files.createTempDirectory( null ).toFile();

		// Copy the files to the temp directory
		copyFiles( files, dir );
		
		return dir;
	}

	public static void copyFiles( Collection<File> files, File destination ) throws IOException {

		// Having nothing to copy is not an error, and the destination is not checked in that case.
		if ( files == null || files.isEmpty() ) {
			return;
		}
		if ( destination == null || !destination.isDirectory() ) {
			throw new IOException( "Destination is not a directory." );
		}

		for ( File file : files ) {
			logger.trace( "Copying {} to {}", file.getAbsoluteFile(), destination.getAbsolutePath() );
			// Files keep their names, so when two inputs share a name, the later copy overwrites
			// the earlier one.
			FileUtils.copyFileToDirectory( file, destination );
		}
	}

	/**
	 * Gets a list of all files in a directory, with an optional filter on file type.
	 * 
	 * @param dir
	 * @param recursive
	 * @param extensions
	 * @return all matching files in the given directory.
	 */
	public static Set<File> listFiles( File dir, boolean recursive, String... extensions ) {

		// An empty array becomes null because commons-io treats null as "all files", while an
		// empty array would match nothing.
		if ( ArrayUtils.isEmpty( extensions ) ) {
			extensions = null;
		}

		// Extensions are given without the dot, e.g. "ttl". Results come back as a set, so no
		// order is kept.
		return new HashSet<File>( FileUtils.listFiles( dir, extensions, recursive ) );
	}

	/**
	 * Converts a path name to a file.
	 * 
	 * @param path
	 * @return a File, guaranteed to not be null
	 * @throws URISyntaxException 
	 * @throws IOException 
	 */
	public static File pathToFile( String path ) throws IOException, URISyntaxException {
		return pathToFile( path, IOUtils.class );
	}

	/**
	 * Converts a path name to a file.  The given class is not used.
	 * 
	 * @param path
	 * @return a File, guaranteed to not be null
	 * @throws URISyntaxException 
	 * @throws IOException 
	 */
	public static File pathToFile( String path, Class<?> cls ) throws IOException, URISyntaxException  {
		// The path is used as given, relative to the working directory. No classpath lookup takes
		// place.
		return new File( path );
	}

	/**
	 * Converts a resource path name to a file.  The classloader of the given class is used
	 * to retrieve the resource.
	 * 
	 * @param path
	 * @return a File, guaranteed to not be null
	 * @throws URISyntaxException 
	 * @throws IOException 
	 * @throws SecurityException 
	 */
	public static File pathToResourceFile( String path, Class<?> cls ) throws IOException, URISyntaxException, SecurityException {

		ClassLoader classLoader = cls.getClassLoader();
		// The path is resolved by the class's classloader, so names are classloader-relative with
		// no leading slash.
		URL url = classLoader.getResource( path );

		if ( url == null ) {
			throw new IOException( "Resources are not available at " + path + ".  Please correct the classpath or copy the resources where expected." );
		}
		// new File(URI) accepts only file: URIs, so a resource packed inside a jar throws
		// IllegalArgumentException here.
		return new File( url.toURI() );
	}

	/**
	 * Converts a system resource path name to a file.  The system classloader is used
	 * to retrieve the resource.
	 * 
	 * @param path
	 * @return a File, guaranteed to not be null
	 * @throws URISyntaxException 
	 * @throws IOException 
	 * @throws SecurityException 
	 * @throws Error 
	 * @throws IllegalStateException 
	 */
	public static File pathToSystemResourceFile( String path ) throws IOException, URISyntaxException, Error, SecurityException, IllegalStateException  {

		ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
		URL url = systemClassLoader.getResource( path );

		if ( url == null ) {
			throw new IOException( "Resources are not available at " + path + ".  Please correct the classpath or copy the resources where expected." );
		}
		return new File( url.toURI() );
	}

	/**
	 * Converts a set of files to an array of their absolute paths.
	 * @param files
	 * @return an array of absolute paths (null if no files are given).
	 */
	public static String[] filesToPaths( Set<File> files ) {
		// With no input the caller gets null, not an empty array.
		if ( files == null || files.isEmpty() ) {
			return null;
		}
		String[] result = new String[ files.size() ];
		int i = 0;
		for ( File file : files ) {
			if ( file != null && file.exists() ) {
				result[ i ++ ] = file.getAbsolutePath();
			}
		}
		// Missing files and null entries leave no empty slots.
		return Arrays.copyOf( result, i );
	}

	/**
	 * Gets a string representation of the absolute path for a file on the system classpath.
	 * @param rscPath
	 * @return the string form of the file's path (never empty)
	 * @throws IllegalStateException 
	 * @throws Error 
	 * @throws SecurityException 
	 * @throws URISyntaxException 
	 * @throws IOException 
	 */
	public static String locateResource( String rscPath ) throws IOException, URISyntaxException, Error, SecurityException, IllegalStateException {
		File rscFile = pathToSystemResourceFile( rscPath );
		// The trailing separator lets callers append a child name directly, e.g. "/opt/res/" +
		// "a.ttl".
		return rscFile.getCanonicalPath() + File.separator;
	}

	/**
	 * Ensures path ends with separator.
	 * @param path
	 * @return path ending with a separator.
	 */
	public static String appendFilePathSeparator( String path ) {
		// Either slash counts as already terminated, so Unix and Windows paths are both left as
		// they are. The path must be non-empty.
		return "/\\".contains( Character.toString( path.charAt( path.length() - 1 ) ) ) ? path : path + File.separator;
	}

	public static File writeStringToTemporaryFile( String data, String prefix, String suffix ) throws IOException {
		final File file = Files.createTempFile( prefix, suffix ).toFile();
		// Data is always written as UTF-8, whatever the platform default charset is.
		FileUtils.writeStringToFile( file, data, "UTF-8" );
		return file;
	}

	public static File writeRdfToTemporaryFile( String rdf, String prefix ) throws IOException {
		return writeStringToTemporaryFile( rdf, prefix, ".rdf" );
	}

	public static File writeRdfToTemporaryFile( String rdf ) throws IOException {
		return writeRdfToTemporaryFile( rdf, "rdf-" );
	}

}
