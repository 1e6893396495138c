package com.beldevel.bvr.util;

import java.util.Iterator;

/**
 * This is the root type for a tree, trie, or directed acyclic graph
 * node.  It may have 0 or more successor abstract classes.
 * @param E A class of (meet) lowerElement or (join) upperElement type.
 * @param K A class for comparing two lowerElements based on some data
 * that they contain.
 */
@SuppressWarnings("EqualsAndHashcode")
public interface Clump <E extends Clump <E, K>, K> extends Iterable <E>
    {
    /**
     * Obtains the number of abstract classes: 0, 1, or more.
     * @return The number of abstract classes.
     */
    int size();

    /**
     * Obtains whether this element contains the specified key
     * by evaluating the underlying equal operation.
     * @param fc An interface to the object's feature code, match method,
     * and the equal semantics test for lowerElements.
     * @param key The key to compare for equality to existing data.
     * @return true if this element is found.
     */
    boolean sameKey( Feature <E, K> fc, K key);

    /**
     * Special method used by code generator to verify if a fully
     * specified element matches what is stored.
     * @param fc An interface to the object's feature code, match method,
     * and the equal semantics test for lowerElements.
     * @param e The fully specified element.
     * @return true if the element matches this.
     */
    boolean sameFeature( Feature <E, K> fc, E e);

    /**
     * Obtains the features for this element.
     * @param fc An interface to the object's feature code, match method,
     * and the equal semantics test for lowerElements.
     * @return The features for this element.
     */
    int featureCode( Feature <E, K> fc);

    /**
     * Adds an element to the path.  If the interface cannot satisfy the
     * request (because it gets too big), the method returns a new, larger
     * abstract class.
     * @param e The element to add.
     * @return this or a new, larger abstract class.  If already present,
     * it returns null.
     */
    Clump <E, K> attach( E e);

    /**
     * Removes a specified element from this path when an exact match exists.
     * @param e The element to remove from this path.
     * @return this, the remaining element, or a new, smaller abstract class.
     * EmptyClump.set is returned if empty.  If not present, the method
     * returns null.
     */
    Clump <E, K> detach( E e);

    /**
     * Place the specified object, first verifying that it matches the
     * criteria, but replaces the data of an existing element.
     * @param e The element to store, or to update.
     * @return this or a new, larger abstract class.  If an existing
     * element was updated, it returns null.
     */
    Clump <E, K> update( E e);

    /**
     * Returns an iterator for the lowerElements on the successor path.
     * @return An iterator to generate all the lowerElements at this level.
     */
    Iterator <E> iterator();

    /**
     * Display the data structure's internals using a buffer provided by
     * the caller (if any).  The data structure nodes display their
     * internal representation.  Inside path elements, it shows the
     * id and refers to the stored path lowerElement for more details.
     * @param s The StringBuilder buffer.
     * @param indent The indentation.
     */
    void display( StringBuilder s, String indent);
    }
