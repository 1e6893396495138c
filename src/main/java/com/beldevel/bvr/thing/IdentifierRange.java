/*
 * Classifies Things by where their integer identifier falls, so blank resources, and the blanks
 * that stand for literals, can be told apart without a separate type field.
 */
package com.beldevel.bvr.thing;

/** A closed range of Thing identifiers, used to classify Things by their identifier. */
public class IdentifierRange
{
    /** Identifiers of blank resources, including the blanks that stand for literals. */
    public static final IdentifierRange BLANK = new IdentifierRange( 1 << 30, Integer.MAX_VALUE );

    /** Identifiers of the blank resources that stand for literals; a part of BLANK. */
    public static final IdentifierRange BLANK_FOR_DATA = new IdentifierRange( 3 << 29, Integer.MAX_VALUE );

    /** Lowest identifier in the range. */
    final int low;

    /** Highest identifier in the range. */
    final int high;

    //============================ Constructor ======================================

    public IdentifierRange( int low, int high )
    {
        this.low = low;
        this.high = high;
    }

    //============================== Properties =====================================

    /** Returns True if the identifier lies within this range. */
    public boolean contains( int identifier )
    {
        // Both ends are inclusive. BLANK spans 1<<30 (1073741824) up to Integer.MAX_VALUE.
        // BLANK_FOR_DATA starts at 3<<29 (1610612736), the midpoint of BLANK, so every identifier
        // in it is also in BLANK.
        return identifier >= low && identifier <= high;
    }

    /** Returns True if the Thing has an identifier within this range; null gives False. */
    public boolean contains( Thing thing )
    {
        return thing != null && contains( thing.getIdentifier() );
    }
}
