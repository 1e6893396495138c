package com.beldevel.bvr.util;

import java.util.Iterator;

/**
 * Abstract class representing an empty set.
 */
public class EmptyClump <E extends Clump <E, K>, K> implements Clump <E, K>
    {
    /**
     * Private constructor enforces singleton.
     */
    private EmptyClump()
        {
        }

    /**
     * Obtains the number of items it contains.
     * @return The number ie 0.
     */
    @Override public int size()
        {
        // Always empty; every instance behaves the same.
        return 0;
        }

    /**
     * Obtains whether the item contains the key.
     * @param fc An interface to the object's feature code, match method,
     * and the equal semantics test for lowerElements.
     * @param key The key to compare for equality to existing data.
     * @return false
     */
    @Override public boolean sameKey( Feature <E, K> fc, K key)
        {
        return false;
        }

    /**
     * Special method used by code generator to verify if a fully
     * specified matches what is stored.
     * @param fc An interface to the object's feature code, match method,
     * and the equal semantics test for lowerElements.
     * @param e The fully specified element.
     * @return false
     */
    @Override public boolean sameFeature( Feature <E, K> fc, E e)
        {
        return false;
        }

    /**
     * Obtains the features for this abstract classe.
     * @param fc An interface to the object's feature code, match method,
     * and the equal semantics test for lowerElements.
     * @return 0.
     */
    @Override public int featureCode( Feature <E, K> fc)
        {
        return 0;
        }

    /**
     * Adds an item to this set.
     * @param e The item to add.
     * @return The item itself, since the element becomes the next set.
     */
    @Override public Clump <E, K> attach( E e)
        {
        // A single element acts as its own one-item clump, so it is returned to replace this empty
        // set.
        return e;
        }

    /**
     * Removes an element when given, but returns null since the tuple
     * cannot be found in the empty set.
     * @param e The item to remove.
     * @return null
     */
    @Override public Clump <E, K> detach( E e)
        {
        // Null means "not found", matching the detach contract of the other clumps.
        return null;
        }

    /**
     * Replaces an element when given.
     * @param e The item to update its value.
     * @return The item itself, since the element becomes the next set.
     */
    @Override public Clump <E, K> update( E e)
        {
        // As with attach, nothing can be updated here, so the element itself becomes the new
        // clump.
        return e;
        }

    /**
     * Returns an empty iterator.
     * @return An empty iterator.
     */
    @Override public Iterator <E> iterator()
        {
        return iterator;
        }

    /**
     * Display the data structure's internals using a buffer provided by
     * the caller (if any).  The data structure nodes display their
     * internal representation.  Inside path elements, it shows the
     * id and refers to the stored lowerElement element for more details.
     */
    @Override public void display( StringBuilder s, String indent)
        {
        s.append( indent).append( "Empty element set\n");
        }

    /**
     * One iterator object is shared by every call.
     */
    public static final Iterator iterator = new EmptyIterator();

    /**
     * Singleton instance.
     */
    public static final EmptyClump set = new EmptyClump();
    }
