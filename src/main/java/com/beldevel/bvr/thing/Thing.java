package com.beldevel.bvr.thing;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.util.SingleElement;
import com.beldevel.bvr.util.VolatileType;
import com.beldevel.kxsd.DateTimeValue;
import com.beldevel.kxsd.DurationValue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Base class for all RDF terms which can appear in any part of a triple. */
public abstract class Thing extends SingleElement<Token, Token>
implements Expression, Token, VolatileType<Thing>
{
    //============================ Identifier =======================================

    protected int identifier = 0;

    /** Returns the unique numeric id for this Thing. */
    public int getIdentifier() { return identifier; }

    /** Sets the unique identifier for this Thing.  */
    public void setIdentifier( int id ) { identifier = id; }

    /** Returns True if this Thing has an identifier within a given range.  */
    public boolean memberOf( IdentifierRange range )
    {
        // A null range contains nothing.
        if ( range != null )
            return range.contains( identifier );
        else
            return false;
    }

    //============================== Properties =====================================

    public final static Data invalid = new InvalidThing( 0 );

    /** Returns the invalid object. */
    public Thing getInvalidObject() { return invalid; }

    /** Returns a raw Thing for a Token. */
    public Thing getThing() { return this; }

    /** Returns True as all things are asserted. */
    public boolean isAsserted()
    {
        return true;
    }

    // Returns null as a Thing is not a Fact.
    public Fact getFact() { return null; }

    /**
     * A plain Thing has no slots, so slot comparisons are always false.
     */
    public boolean slotEquals( SlotPosition slot, Thing thing ) { return false; }

    public boolean slotEquals( SlotPosition index, SlotPosition other ) { return false; }

    /** Returns null. */
    public Thing getSubject() { return null; }

    /** Returns null. */
    public Thing getPredicate() { return null; }

    /** Returns null. */
    public Thing getObject() { return null; }

    /** Returns null. */
    public Thing getSlot( SlotPosition slot ) { return null; }

    /** Returns null. */
    public Token getLeft() { return null; };

    /** Returns null. */
    public Token getRight() { return null; };

    /** Returns zero. */
    public int getDepth() { return 0; }

    /** Returns false. */
    public boolean contains( Fact item )
    {
        return false;
    }

    /** Returns the Data Literal value of this RDF term. */
    public Data getData() { return null; }

    /** Returns the RDF type. */
    public ThingType getType() { return ThingType.INVALID; }

    /** Returns a long value of this Data Literal. */
    public long toLong()
    {
        return 0;
    }

    /** Returns an integer value of this Data Literal. */
    public int toInt()
    {
        return 0;
    }

    /** Returns a double value of this Data Literal. */
    public double toDouble()
    {
        return 0;
    }

    /** Returns a DateTimeValue instance, if appropriate. */
    public DateTimeValue toDateTime()
    {
        return null;
    }

    /** Returns a DurationValue instance, if appropriate. */
    public DurationValue toDuration()
    {
        return null;
    }

    /** Returns an Asset interpretation of this RDF term. */
    public abstract Asset toAsset();

    /** Returns a Data interpretation of this RDF term. */
    public abstract Data toData();

    /** Converts this Thing to an XML DOM element. */
    public abstract Element toElement( Document doc, String element );

    //============================= Ordering Methods ================================

    /** Compares this Thing with another. */
    public abstract int compareTo(Thing other) throws Exception;

    /** Things are equal only if they are the same instance. */
    public final boolean equals( Object object )
    {
        // Identity only: two instances with the same identifier are unequal, though they share a
        // hash code.
        return this == object;
    }

    public final int hashCode()
    {
        int x = this.identifier;
        // For example, identifier 1 gives 128 ^ -2 ^ 0 = -130, and identifier 0 gives -1. Changing
        // the identifier changes the hash, so it must not change while the Thing sits in a hash
        // structure.
        return x << 7 ^ ~x ^ x >>> 3;
    }

    /** Tests whether two Things are the same based on their identifiers. */
    public abstract boolean equivalent( Thing other );

    /** Hash code for equivalency. */
    public abstract int equivalentCode();

    /** Displays this expression on a single line. */
    public abstract void print( StringBuilder fb );

    /** Used to help display contents of the fact base to be compiled as a valid XML. */
    public final void documentDisplay(StringBuilder fb, String tag)
    {
        // '>' is not written here; documentDisplay(fb) must append it itself when it returns true.
        // With tag "x" the result is "<x" + body + "</x>" or "<x" + body + "/>".
        fb.append('<').append(tag);
        if (documentDisplay(fb))
            fb.append("</").append(tag).append('>');
        else
            fb.append("/>");
    }

    /** Appends what follows the opening tag name; returns False if the
        tag is to be closed as a self-closing tag. */
    public abstract boolean documentDisplay(StringBuilder fb);
}

//================================== EOF ============================================
