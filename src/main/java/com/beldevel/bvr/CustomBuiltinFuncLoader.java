/*
 * Extends the JDK URL class loader so that function-group jars can be added one at a time after
 * construction. The constructor records which library URLs are local directories, and addFile
 * resolves a bare jar name against them. close only stops further additions. path2URL builds the
 * URL list the constructor expects from plain paths.
 */
package com.beldevel.bvr;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A class loader for the jars of user procedural attachments and their
 * dependent libraries.
 */
public class CustomBuiltinFuncLoader extends java.net.URLClassLoader
{
    /** Directories searched for a jar given by file name alone. */
    private final List<File> libDirs = new ArrayList<File>();

    /** Set by {@link #close()}; no file may be added afterwards. */
    private boolean closed = false;

    /**
     * Constructs a loader over the given library URLs.
     * @param urls Library URLs
     * @param parent Parent class loader
     */
    public CustomBuiltinFuncLoader(URL[] urls, ClassLoader parent)
    {
        super(urls, parent);
        for (URL url : urls)
        {
            // Only file URLs can name a local directory; jar files among the URLs fail isDirectory
            // and are skipped too.
            if (!"file".equals(url.getProtocol()))
                continue;
            try
            {
                // toURI rejects unencoded characters and File rejects a URI with an authority or
                // query; in either case the URL is not used as a search directory.
                File f = new File(url.toURI());
                if (f.isDirectory())
                    libDirs.add(f);
            }
            catch (URISyntaxException | IllegalArgumentException e)
            {
                // Not a local directory.
            }
        }
    }

    /**
     * Turns library paths into URLs. A directory gives its own URL (a class
     * root) followed by the URLs of the jar files directly inside it.
     * @param paths Library paths
     * @return URLs
     * @throws MalformedURLException if a path cannot be made a URL
     */
    public static URL[] path2URL(String[] paths) throws MalformedURLException
    {
        List<URL> urls = new ArrayList<URL>();
        for (String path : paths)
        {
            File f = new File(path);
            // The path itself is always added, even if it does not exist; for a jar file this is
            // the jar, for a directory its class root.
            urls.add(f.toURI().toURL());
            if (f.isDirectory())
            {
                File[] jars = f.listFiles((dir, name) -> name.toLowerCase().endsWith(".jar"));
                if (jars != null)
                {
                    // Sorting makes the jar order, and so which jar wins for a duplicate class,
                    // independent of the order listFiles returns.
                    Arrays.sort(jars);
                    for (File jar : jars)
                        urls.add(jar.toURI().toURL());
                }
            }
        }
        return urls.toArray(new URL[0]);
    }

    /**
     * Adds the main jar of a function group. The path is either a full
     * path or a file name looked up in the library directories.
     * @param jarPath Path or file name of the jar
     * @throws IOException if the jar cannot be found or the loader is closed
     */
    public void addFile(String jarPath) throws IOException
    {
        if (closed)
            throw new IOException("No more files may be added to this class loader");
        // Tried first as given, relative to the working directory; only if that is not a file are
        // the library directories searched in constructor order, and the first match wins.
        File f = new File(jarPath.trim());
        if (!f.isFile())
        {
            File found = null;
            for (File dir : libDirs)
            {
                File candidate = new File(dir, jarPath.trim());
                if (candidate.isFile())
                {
                    found = candidate;
                    break;
                }
            }
            if (found == null)
                throw new IOException("Unable to find the jar file " + jarPath);
            f = found;
        }
        addURL(f.toURI().toURL());
    }

    /**
     * Forbids further {@link #addFile(String)} calls. The jars stay open so
     * that classes of the loaded groups can still be loaded lazily.
     */
    @Override
    public void close()
    {
        closed = true;
    }
}
