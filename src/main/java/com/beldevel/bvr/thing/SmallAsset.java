/*
 * Represents both named and blank resources with one class. The identifier range decides the
 * reported type, the full URI drives XML output, and the display name drives printing.
 * ThingFactory builds instances from a URI, a display name and an identifier it assigns.
 */
package com.beldevel.bvr.thing;

import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A resource held by its full URI and its display name; blank resources have an
    identifier in IdentifierRange.BLANK. */
public class SmallAsset extends Asset
{
    /** The full URI; for a blank resource, "#(blank_N)". */
    final String uri;

    /** The display name: a qname where a prefix is known, else the URI. */
    final String name;

    //============================ Constructor ======================================

    /** Constructs a new empty asset. */
    public SmallAsset()
    {
        // The no-argument form has an empty URI and name and identifier 0, which lies outside
        // BLANK, so it reports SMALL_ASSET.
        this( "", "", 0 );
    }

    SmallAsset( String uri, String name, int identifier )
    {
        this.uri = uri;
        this.name = name;
        this.identifier = identifier;
    }

    //============================== Properties =====================================

    /** Returns BLANK_ASSET for a blank resource, else SMALL_ASSET. */
    @Override
    public ThingType getType()
    {
        // For example, identifier 1073741824 (BLANK.low) gives BLANK_ASSET and identifier 7 gives
        // SMALL_ASSET. Literal blanks also fall in BLANK.
        return IdentifierRange.BLANK.contains( identifier ) ? ThingType.BLANK_ASSET : ThingType.SMALL_ASSET;
    }

    /** Returns the full URI. */
    @Override
    public String getURI( ThingFactory factory )
    {
        // The URI is stored, so the factory argument is not needed.
        return uri;
    }

    /** Returns the display name. */
    @Override
    public String toString()
    {
        return name;
    }

    /** Converts this asset to an XML DOM element with a resource attribute. */
    @Override
    public Element toElement( Document doc, String element )
    {
        Element e = doc.createElement( element );
        // Uses the full URI, not the qname, so the element needs no prefix declarations.
        e.setAttribute( "resource", uri );
        return e;
    }

    //=============================== Display =======================================

    @Override
    public void print( StringBuilder fb )
    {
        fb.append( toString() );
    }

    /** Appends the resource attribute; the tag is self-closing. */
    @Override
    public boolean documentDisplay( StringBuilder fb )
    {
        // Escaping quotes and ampersands keeps the attribute value well-formed.
        fb.append( " resource=\"" ).append( StringEscapeUtils.escapeXml10( uri ) ).append( '"' );
        return false;
    }
}
