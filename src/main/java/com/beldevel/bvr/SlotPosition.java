/*
 * Names the three slots of a triple in subject, predicate, object order.
 */
package com.beldevel.bvr;

/**
 * The three positions of a triple. The declaration order (subject,
 * predicate, object) is relied on by code that indexes arrays with
 * {@link #ordinal()}.
 */
public enum SlotPosition
{
    SUBJECT,
    PREDICATE,
    OBJECT
}
