/*
 * Base for typed literals. A subclass supplies the type and the canonical text through toString(),
 * and this class takes the datatype URI from the type's getURI. The same URI and text are written
 * in three ways: as a DOM element, as plain text, and as an escaped XML fragment.
 */
package com.beldevel.bvr.thing;

import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A typed literal; toString() gives its canonical lexical form. */
public abstract class TypedData extends Data
{
    //============================ Constructor ======================================

    TypedData()
    {
    }

    //============================== Properties =====================================

    /** Returns the datatype URI. */
    public String getDatatypeURI()
    {
        return getType().getURI();
    }

    /** Converts this literal to an XML DOM element with a datatype attribute. */
    @Override
    public Element toElement( Document doc, String element )
    {
        Element e = doc.createElement( element );
        String uri = getDatatypeURI();
        // The datatype attribute is left out when the type has no URI, such as OTHER or PLAIN.
        if ( uri != null ) e.setAttribute( "datatype", uri );
        e.setTextContent( toString() );
        return e;
    }

    //=============================== Display =======================================

    @Override
    public void print( StringBuilder fb )
    {
        fb.append( toString() );
    }

    /** Appends the datatype attribute and the lexical form. */
    @Override
    public boolean documentDisplay( StringBuilder fb )
    {
        String uri = getDatatypeURI();
        if ( uri != null )
            fb.append( " datatype=\"" ).append( StringEscapeUtils.escapeXml10( uri ) ).append( '"' );
        // Writes the optional attribute, closes the start tag with '>' and adds the escaped text.
        // The caller must already have written the tag name, and it writes the end tag itself.
        // escapeXml10 turns characters such as & and < into entities.
        fb.append( '>' ).append( StringEscapeUtils.escapeXml10( toString() ) );
        return true;
    }
}
