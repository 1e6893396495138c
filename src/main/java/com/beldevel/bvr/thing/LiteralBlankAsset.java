/*
 * Pairs a blank node with the literal it stands for. ThingFactory.getOther creates one per
 * literal, with an identifier from BLANK_FOR_DATA, and getData leads back to that literal.
 */
package com.beldevel.bvr.thing;

/** A blank resource that stands for a literal, so that the literal can appear as a subject. */
public class LiteralBlankAsset extends SmallAsset
{
    /** The literal paired with this blank. */
    private final Data data;

    //============================ Constructor ======================================

    LiteralBlankAsset( String uri, String name, int identifier, Data data )
    {
        // The factory passes the blank name as both uri and name, so printing and element output
        // show the blank, not the literal.
        super( uri, name, identifier );
        this.data = data;
    }

    //============================== Properties =====================================

    /** Returns the literal paired with this blank. */
    @Override
    public Data getData()
    {
        return data;
    }
}
