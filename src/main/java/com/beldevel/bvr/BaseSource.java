/*
 * Resolves a location string or URL into exactly one of three inputs, a local file, a remote URL
 * or XML text in memory, and feeds that input to a SAX parser. The constructors decide the kind
 * once, always turning file: URLs into files. parse branches on which field is set, opening and
 * closing any stream it creates. toString checks the fields in the same order to name the source
 * in error messages.
 */
package com.beldevel.bvr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A handle on an XML input: a local file, a URL, or text held in memory.
 * At most one of {@link #getFile()} and {@link #getURL()} is
 * non-<code>null</code>; both are <code>null</code> for text content.
 */
public class BaseSource
{
    /** Local file, or <code>null</code>. */
    private File file = null;

    /** URL of a non-local source, or <code>null</code>. */
    private URL url = null;

    /** Text content, or <code>null</code>. */
    private String content = null;

    /**
     * Constructs a source from a location. A location with a URL scheme
     * (for example <code>http:</code> or <code>jar:</code>) is taken as a
     * URL, except that a <code>file:</code> URL is taken as a local file.
     * Anything else is a local path, absolute or relative to the working
     * directory.
     * @param location Path or URL
     */
    public BaseSource(String location)
    {
        // Example: "C:\rules.xml" has its colon at index 1, so hasScheme is false and it becomes a
        // file, while a location starting "jar:" is tried as a URL.
        if (hasScheme(location))
        {
            try
            {
                URL u = new URL(location);
                if ("file".equalsIgnoreCase(u.getProtocol()))
                    file = fileOf(u);
                else
                    url = u;
                // Returns early so the fallback below does not overwrite the field just set.
                return;
            }
            catch (MalformedURLException e)
            {
                // Not a usable URL; taken as a path below.
            }
        }
        // Reached for a location with no scheme or one whose URL could not be built; the path is
        // not checked here, so a missing file shows up only when parse opens it.
        file = new File(location);
    }

    /**
     * Constructs a source from a URL. A <code>file:</code> URL gives a
     * local file source.
     * @param url URL
     */
    public BaseSource(URL url)
    {
        if ("file".equalsIgnoreCase(url.getProtocol()))
            file = fileOf(url);
        else
            this.url = url;
    }

    /**
     * Private constructor for text content.
     */
    private BaseSource() { }

    /**
     * Creates a source over XML text held in memory.
     * @param xml XML text
     * @return Source
     */
    public static BaseSource fromString(String xml)
    {
        BaseSource bs = new BaseSource();
        // Both file and url stay null, which is how parse and toString recognize text content.
        bs.content = xml;
        return bs;
    }

    /**
     * Creates a source over a class path resource.
     * @param name Resource name, as for {@link ClassLoader#getResource(String)}
     * @return Source, or <code>null</code> if there is no such resource
     */
    public static BaseSource fromResource(String name)
    {
        ClassLoader cl = BaseSource.class.getClassLoader();
        // A null class loader means the bootstrap loader, so the system loader is searched
        // instead.
        URL u = (cl == null) ? ClassLoader.getSystemResource(name) : cl.getResource(name);
        return (u == null) ? null : new BaseSource(u);
    }

    /**
     * @return The local file, or <code>null</code> if this is not a local file source.
     */
    public File getFile() { return file; }

    /**
     * @return The URL, or <code>null</code> if this is not a URL source.
     */
    public URL getURL() { return url; }

    /**
     * Parses the source with the given SAX parser and handler.
     * @param parser SAX parser
     * @param handler SAX handler
     * @throws BaseException if the source cannot be read or parsed
     */
    public void parse(SAXParser parser, DefaultHandler handler) throws BaseException
    {
        InputStream in = null;
        try
        {
            InputSource is;
            if (file != null)
            {
                in = new FileInputStream(file);
                is = new InputSource(in);
                // The system id lets the parser resolve relative references in the document
                // against the file's location.
                is.setSystemId(file.getAbsoluteFile().toURI().toString());
            }
            else if (url != null)
            {
                in = url.openStream();
                is = new InputSource(in);
                is.setSystemId(url.toString());
            }
            else
                is = new InputSource(new StringReader(content));
            parser.parse(is, handler);
        }
        catch (IOException | SAXException e)
        {
            // Only the failure's toString is kept in the message; the exception itself is not
            // attached as a cause.
            throw new BaseException("Source", "Unable to read " + this + ": " + e);
        }
        finally
        {
            // Closes only a stream this method opened, since the text case leaves in null; a
            // failure to close is ignored so it cannot hide the parse outcome.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    // Nothing more to do.
                }
            }
        }
    }

    /**
     * Shows the location of the source.
     */
    @Override
    public String toString()
    {
        if (file != null)
            return file.getPath();
        if (url != null)
            return url.toString();
        return "<string content>";
    }

    /**
     * Returns the local file of a <code>file:</code> URL. A URL that is not
     * a valid URI (for example with unencoded spaces) gives its path as is.
     */
    private static File fileOf(URL u)
    {
        try
        {
            // Decodes percent escapes, so a URL path containing %20 gives a file name with a
            // space.
            return new File(u.toURI());
        }
        catch (Exception e)
        {
            return new File(u.getPath());
        }
    }

    /**
     * Returns <code>true</code> if the location starts with a URL scheme of
     * at least two characters (one letter is taken as a drive letter).
     */
    private static boolean hasScheme(String location)
    {
        int colon = location.indexOf(':');
        // A colon at index 0 means no scheme letters and at index 1 a single drive letter such as
        // "C:", so both are paths; -1, no colon at all, also fails here.
        if (colon < 2)
            return false;
        if (!Character.isLetter(location.charAt(0)))
            return false;
        for (int i = 1; i < colon; ++i)
        {
            char c = location.charAt(i);
            // After the first letter, scheme characters follow URL syntax: letters, digits, plus,
            // hyphen and dot.
            if (!Character.isLetterOrDigit(c) && c != '+' && c != '-' && c != '.')
                return false;
        }
        return true;
    }
}
