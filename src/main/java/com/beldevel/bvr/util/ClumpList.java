package com.beldevel.bvr.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Abstract class representing a list.
 * @param E The abstract classe to store in this set.
 * @param K The class of key used for locating items that match.
 */
public class ClumpList <E extends Clump <E, K>, K> implements Clump <E, K>
    {
    /**
     * Items occupy slots 0 to size-1 with no gaps. Slots past size are null.
     */
    protected int size = 0;
    protected E [] elements;

    /**
     * Special constructor used to combine two internal elements
     * into a different format.
     * @param someItem The first item.
     * @param anotherItem The second item.
     */
    public ClumpList( E someItem, E anotherItem)
        {
        // Java cannot create a generic array, so a Clump array is cast. It starts with 4 slots.
        elements = (E[]) (new Clump[INITIAL_LIST_SIZE]);
        elements[0] = someItem;
        elements[1] = anotherItem;
        size = 2;
        }

    /**
     * Obtains the number of items in the list.
     * @return The number of items.
     */
    @Override public int size() { return size; }

    /**
     * Obtains whether the items contain a key.
     * @param fc An interface to the object's feature code, match method,
     * and the equal semantics test for lowerElements.
     * @param key The key to compare for equality to existing data.
     * @return true if the key is found.
     */
    @Override public boolean sameKey( Feature <E, K> fc, K key)
        {
        // Only the first item is consulted. The list answers for all its items by that one.
        return fc.sameKey( elements[0], key);
        }

    /**
     * Special method used by code generator to verify if a fully
     * specified matches what is stored.
     * @param fc An interface to the object's feature code, match method,
     * and the equal semantics test for lowerElements.
     * @param e The fully specified element.
     * @return true if the element matches this.
     */
    @Override public boolean sameFeature( Feature <E, K> fc, E e)
        {
        return fc.sameFeature( e, elements[0]);
        }

    /**
     * Obtains the features for this object.
     * @param fc An interface to the object's feature code, match method,
     * and the equal semantics test for lowerElements.
     * @return The features for its items.
     */
    @Override public int featureCode( Feature <E, K> fc)
        {
        return fc.featureCode( elements[0]);
        }

    /**
     * Adds a lower item --- if it does not already exist.  The item is
     * appended after the existing ones.
     * @param e The item to add.
     * @return this, or a set holding the items once the list is full,
     * or null if already stored.
     */
    public Clump <E, K> attach( E e)
        {
        // Duplicates are found with equals. A repeat returns null and leaves the list unchanged.
        for (int i = size - 1; i >= 0; i--)
            if (elements[i].equals( e)) return null;
        // Once the list holds FINAL_LIST_SIZE (7) items, the next attach converts it to a
        // ClumpSet.
        if (size >= FINAL_LIST_SIZE)
            {
            // With 7 items in an 8-slot array, the new item fills slot 7. The whole array,
            // including any trailing nulls, is handed to the set, which skips null slots.
            if (size < elements.length)
                {
                elements[size] = e;
                return new ClumpSet <E, K> ( elements);
                }
            // Otherwise the set is built from the current items and the new item is attached to
            // it.
            ClumpSet <E, K> more = new ClumpSet <E, K> ( elements);
            more.attach( e);
            return more;
            }
        // Grow by doubling, from 4 to 8 slots, copying the items in order.
        if (size >= elements.length)
            {
            E [] temp = (E[]) (new Clump[elements.length << 1]);
            System.arraycopy( elements, 0, temp, 0, elements.length);
            elements = temp;
            }
        elements[size] = e;
        size++;
        return this;
        }

    /**
     * Removes a specified element when an exact match exists.
     * @param e The element to remove.
     * @return null if not found, or this, or the remaining element, or
     * EmptyClump.set.
     */
    @Override public Clump <E, K> detach( E e)
        {
        for (int i = size - 1; i >= 0; i--)
            if (elements[i].equals( e))
                {
                size--;
                // Later items shift down one slot to keep the items gap-free.
                System.arraycopy( elements, i + 1, elements, i, size - i);
                elements[size] = null;
                if (size == 0) return EmptyClump.set;
                else if (size == 1) return elements[0];
                return this;
                }
        return null;
        }

    /**
     * Updates a matching item, or adds the item if none matches.
     * @param e The item to update or add.
     * @return null if an existing item was updated; otherwise the
     * result of attach.
     */
    @Override public Clump <E, K> update( E e)
        {
        for (int i = size - 1; i >= 0; i--)
            if (elements[i].equals( e))
                {
                // The stored item merges the data of e. The list itself is unchanged.
                elements[i].update( e);
                return null;
                }
        return attach( e);
        }

    /**
     * Returns a top-level iterator for the tuple space at the current level.
     * In this case, it enumerates over the set of elements.
     */
    @Override public Iterator <E> iterator()
        {
        return new Iterator <E>()
            {
            private int i = 0;
            public boolean hasNext() { return i < size; }
            public E next() throws NoSuchElementException
                {
                if (i >= size) throw new NoSuchElementException();
                return elements[i++];
                }
            public void remove() throws UnsupportedOperationException
                {
                throw new UnsupportedOperationException();
                }
            };
        }

    /**
     * Display the data structure's internals using a buffer provided by
     * the caller (if any).  The data structure nodes display their
     * internal representation.  Inside path elements, it shows the
     * id and refers to the stored lowerElement element for more details.
     */
    @Override public void display( StringBuilder s, String indent)
        {
        s.append( indent).append( "Element list:");
        indent += "  ";
        for (int i = 0; i < size; i++)
            {
            s.append( '\n');
            elements[i].display( s, indent);
            }
        }

    /**
     * Generate a string representation of this object.
     * @return A multi-line string description of this object.
     */
    @Override public String toString()
        {
        StringBuilder sb = new StringBuilder();
        display( sb, "");
        return sb.toString();
        }

    private static final int INITIAL_LIST_SIZE = 4;  /* has 2^2 elements */
    private static final int FINAL_LIST_SIZE = 7;    /* at this size the list turns into a set */
    }
