/*
 * Represents a term that could not be built. It orders against nothing, is equivalent only to
 * itself, and renders as the text "invalid" or an empty element. ThingFactory returns the shared
 * Thing.invalid for bad input, so callers test for it by identity.
 */
package com.beldevel.bvr.thing;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The sentinel for an invalid or missing RDF term. */
public class InvalidThing extends Data
{
    //============================ Constructor ======================================

    public InvalidThing( int identifier )
    {
        this.identifier = identifier;
    }

    //============================== Properties =====================================

    /** Returns INVALID. */
    @Override
    public ThingType getType() { return ThingType.INVALID; }

    @Override
    public String toString() { return "invalid"; }

    /** Converts this Thing to an empty XML DOM element. */
    @Override
    public Element toElement( Document doc, String element )
    {
        // No attribute or text is set, unlike the literal and asset forms.
        return doc.createElement( element );
    }

    //============================= Ordering Methods ================================

    /** The invalid Thing cannot be ordered. */
    @Override
    public int compareTo( Thing other ) throws Exception
    {
        // Every comparison throws a checked Exception, so sorting code must handle or avoid
        // invalid Things.
        throw new Exception( "The compareTo method is not defined for invalid things." );
    }

    /** The invalid Thing is equivalent only to itself. */
    @Override
    public boolean equivalent( Thing other )
    {
        return this == other;
    }

    @Override
    public int equivalentCode()
    {
        // The identity hash matches identity equivalence, so two InvalidThing instances never
        // collapse into one.
        return hashCode();
    }

    //=============================== Display =======================================

    @Override
    public void print( StringBuilder fb )
    {
        fb.append( toString() );
    }

    /** Nothing follows the tag name, so the tag is self-closing. */
    @Override
    public boolean documentDisplay( StringBuilder fb )
    {
        // No attribute is appended before returning.
        return false;
    }
}
