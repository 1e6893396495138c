/*
 * Wraps a whole-file read so that callers get either a list of lines or null, never an exception.
 */
package com.beldevel.bvr;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Small file helpers for the rule engine.
 */
public final class MiscBvrUtils
{
    private MiscBvrUtils() { }

    /**
     * Reads all lines of a file.
     * @param filePath Path of the file
     * @param charsetName Name of the character set
     * @return The lines without terminators, or <code>null</code> if the
     * file cannot be read or the character set is unknown
     */
    public static List<String> readLinesInFile(String filePath, String charsetName)
    {
        try
        {
            return Files.readAllLines(Paths.get(filePath), Charset.forName(charsetName));
        }
        catch (Exception e)
        {
            // An unknown or illegal charset name, a missing file and malformed input all end here,
            // so a null result does not say which of them happened.
            return null;
        }
    }
}
