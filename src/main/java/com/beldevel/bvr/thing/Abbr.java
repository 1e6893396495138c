/*
 * An immutable prefix and namespace pair, with constants for the XSD, RDF, RDFS and OWL
 * namespaces. A static helper writes xmlns declarations from a map of such pairs.
 */
package com.beldevel.bvr.thing;

import java.util.Map;

/** An immutable pair of a namespace prefix and the namespace text it stands for. */
public class Abbr
{
    /**
     * Shared constants for the four common vocabularies; Abbr has no setters, so they cannot be
     * changed.
     */
    public static final Abbr xsd  = new Abbr( "xsd",  "http://www.w3.org/2001/XMLSchema#" );
    public static final Abbr rdf  = new Abbr( "rdf",  "http://www.w3.org/1999/02/22-rdf-syntax-ns#" );
    public static final Abbr rdfs = new Abbr( "rdfs", "http://www.w3.org/2000/01/rdf-schema#" );
    public static final Abbr owl  = new Abbr( "owl",  "http://www.w3.org/2002/07/owl#" );

    private final String prefix;
    private final String text;

    //============================ Constructor ======================================

    public Abbr( String prefix, String text )
    {
        this.prefix = prefix;
        this.text = text;
    }

    //============================== Properties =====================================

    /** Returns the prefix. */
    public String getPrefix() { return prefix; }

    /** Returns the namespace text. */
    public String getText() { return text; }

    /** Appends one xmlns declaration per entry, each on its own line after the indentation. */
    public static void displayPrefixDeclarations( Map<String, Abbr> prefixToAbbr, StringBuilder fb, String indent )
    {
        // Only the map's values are used: the order follows the map's iteration, and the keys are
        // not written.
        for ( Abbr abbr : prefixToAbbr.values() )
        {
            fb.append( '\n' ).append( indent ).append( "xmlns" );
            // A null or empty prefix gives a plain xmlns default declaration.
            if ( abbr.prefix != null && abbr.prefix.length() > 0 )
                fb.append( ':' ).append( abbr.prefix );
            fb.append( "=\"" ).append( abbr.text ).append( '"' );
        }
    }
}
