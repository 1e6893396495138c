/*
 * Splits a trailing language tag off literal text using one precompiled pattern. The class holds
 * no state and cannot be instantiated.
 */
package com.beldevel.bvr.thing;

import java.util.regex.Pattern;

/** Helpers for the language tags of plain literals. */
public class Language
{
    /** A language tag: a primary subtag followed by any number of subtags. */
    private static final Pattern TAG = Pattern.compile( "[A-Za-z]{1,8}(-[A-Za-z0-9]{1,8})*" );

    private Language()
    {
    }

    /** Returns the language tag after the last '@' of a plain literal's text, or null if
        there is no valid tag. */
    public static String extractLangFromPlain( String plainText )
    {
        if ( plainText == null ) return null;

        // Only the final '@' splits, so "a@b@en" yields "en". A text whose tail does not match the
        // pattern, such as "x@" or "x@en_US", yields null.
        int at = plainText.lastIndexOf( '@' );
        if ( at < 0 ) return null;

        String lang = plainText.substring( at + 1 );
        return TAG.matcher( lang ).matches() ? lang : null;
    }
}
