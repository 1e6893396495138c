/*
 * Holds an RDF plain literal as separate text and optional language tag, exposing it as a
 * "text@lang" string, as a DOM element and as document markup. Ordering uses the text alone, while
 * equivalence and its hash use both parts. So "chat"@en and "chat"@fr are distinct interned
 * literals that still compare as equal.
 */
package com.beldevel.bvr.thing;

import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** An RDF plain literal: a text with an optional language tag. */
public class PlainData extends Data
{
    private final String text;

    /** The language tag, or null. */
    private final String lang;

    //============================ Constructor ======================================

    PlainData( String text, String lang, int identifier )
    {
        this.text = text;
        this.lang = lang;
        this.identifier = identifier;
    }

    //============================== Properties =====================================

    /** Returns PLAIN. */
    @Override
    public ThingType getType() { return ThingType.PLAIN; }

    /** Returns the text without the language tag. */
    public String getLexicalForm() { return text; }

    /** Returns the language tag, or null. */
    public String getLanguage() { return lang; }

    /** Returns the text, followed by "@" and the language tag if there is one. */
    @Override
    public String toString()
    {
        return ( lang == null ) ? text : text + "@" + lang;
    }

    /** Converts this literal to an XML DOM element holding the text. */
    @Override
    public Element toElement( Document doc, String element )
    {
        Element e = doc.createElement( element );
        // The tag goes in an unqualified attribute named "lang".
        if ( lang != null ) e.setAttribute( "lang", lang );
        e.setTextContent( text );
        return e;
    }

    //============================= Ordering Methods ================================

    /** Compares the texts of two plain or string literals. */
    @Override
    public int compareTo( Thing other ) throws Exception
    {
        // Only the texts are compared; language tags are ignored. Against an xsd string literal,
        // the other's canonical text is used.
        if ( other instanceof PlainData )
            return text.compareTo( ((PlainData) other).text );
        if ( other != null && other.getType().isXsdString() )
            return text.compareTo( other.toString() );
        throw new Exception( "A plain literal cannot be compared with " + other );
    }

    /** Tests whether two plain literals have the same text and language tag. */
    @Override
    public boolean equivalent( Thing other )
    {
        if ( this == other ) return true;
        if ( !(other instanceof PlainData) ) return false;
        PlainData o = (PlainData) other;
        // A null tag matches only a null tag, so "x" and "x"@en are distinct.
        return text.equals( o.text ) && ( lang == null ? o.lang == null : lang.equals( o.lang ) );
    }

    @Override
    public int equivalentCode()
    {
        // Combines both parts, matching equivalent.
        return text.hashCode() * 31 + ( lang == null ? 0 : lang.hashCode() );
    }

    //=============================== Display =======================================

    @Override
    public void print( StringBuilder fb )
    {
        fb.append( toString() );
    }

    /** Appends the language attribute, if any, and the text. */
    @Override
    public boolean documentDisplay( StringBuilder fb )
    {
        // Both the tag and the text are escaped for XML 1.0. The '>' closes the opening tag the
        // caller began. Returning true, unlike the self-closing asset and invalid forms, tells the
        // caller that content follows.
        if ( lang != null )
            fb.append( " lang=\"" ).append( StringEscapeUtils.escapeXml10( lang ) ).append( '"' );
        fb.append( '>' ).append( StringEscapeUtils.escapeXml10( text ) );
        return true;
    }
}
