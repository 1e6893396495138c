package com.beldevel.bvr.thing;

/** Maps namespace prefixes to namespace texts and back. */
public interface PrefixMapper
{
    /** Adds an abbreviation. */
    void put( Abbr abbr );

    /** Removes any abbreviations that are from anonymous namespaces. */
    void clearAnonymousMappings();

    /** Returns the abbreviation for a namespace text, or null. */
    Abbr getAbbreviation( String text );

    /** Returns the abbreviation for a prefix, or null. */
    Abbr getPreferredAbbreviation( String namespace );

    /** Displays all the namespace declarations. */
    void displayDeclarations( StringBuilder fb, String s );

    /** Returns the number of prefixes. */
    int size();
}
