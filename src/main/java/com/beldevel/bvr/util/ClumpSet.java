package com.beldevel.bvr.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Abstract class representing a set.
 * @param E The abstract classe to store in this set.
 * @param K The class of key used for locating items that match.
 */
public class ClumpSet <E extends Clump <E, K>, K> implements Clump <E, K>
    {
    /**
     * Count of occupied slots in the table.
     */
    private int size = 0;
    /**
     * Maximum count before the table doubles. The default constructor leaves it at 0, so the first
     * attach doubles the 16-slot table to 32 and sets the limit to 16.
     */
    private int sizeLimit = 0;
    /**
     * Open-addressed hash table whose length is a power of two. Probing steps downward one slot at
     * a time, wrapping from 0 to the last slot.
     */
    protected E [] table;

    /**
     * Default constructor.
     */
    public ClumpSet()
        {
        table = (E[]) (new Clump[DEFAULT_LENGTH]);
        }

    /**
     * Special constructor used to allocate a minimal
     * table length given the number of items to store.
     * @param capacity The number of required or desired keys.
     */
    public ClumpSet( int capacity)
        {
        // For example, a capacity of 7 gives 8 / 0.5 = 16, a table of 16 and a limit of 8. A
        // capacity of 6 gives 14, a table of 16 and a limit of 7.
        int capacityLimit = (int) ((capacity + 1) / SIZE_FACTOR);
        int tableLength = 1;
        while (tableLength < capacityLimit) tableLength <<= 1;
        table = (E[]) (new Clump[tableLength]);
        sizeLimit = (int) (capacityLimit * SIZE_FACTOR);
        }


    /**
     * Special constructor used to combine two or more internal elements
     * into a set format.
     * @param items The list of items.
     */
    public ClumpSet( E [] items)
        {
        // For an 8-slot array, (8 + 1) / 0.5 = 18, giving a table of 32 and a limit of 16.
        int capacityLimit = (int) ((items.length + 1) / SIZE_FACTOR);
        int tableLength = 1;
        while (tableLength < capacityLimit) tableLength <<= 1;
        table = (E[]) (new Clump[tableLength]);
        sizeLimit = (int) (tableLength * SIZE_FACTOR);
        for (int i = 0; i < items.length; i++)
            {
            // Null slots, such as the unused tail of a list's array, are skipped and not counted.
            if (items[i] == null) continue;
            size++;

            /* add to empty or removed bucket */
            int j = items[i].hashCode() & (tableLength - 1);
            // Items are placed without an equality check. The caller must pass distinct items.
            while (table[j] != null)
                if (j == 0) j = tableLength - 1; else j--;
            table[j] = items[i];
            }
        }

    /**
     * Finds a key based on the hash value of a representative element.
     * @param e The representative element to test.
     * @return A reference to this representative element stored in the set.
     */
    public E getElement( E e)
        {
        // Masking only works because the length is a power of two. The load limit keeps the table
        // from filling, so the probe always reaches a null.
        int hashValue = e.hashCode() & (table.length - 1);
        for (;;)
            {
            E test = table[hashValue];
            if (test == null) break;
            if (test.equals( e)) return test;
            if (hashValue == 0) hashValue = table.length - 1;
            else hashValue--;
            }
        return null;
        }

    /**
     * Obtains the number of elements found in this set.
     * @return The number of elements found in this set.
     */
    @Override public int size()
        {
        return size;
        }

    /**
     * Provide the table capacity.
     * @return The table capacity.
     */
    public int capacity()
        {
        return table.length;
        }

    /**
     * Returns true if the set is empty.  Otherwise false.
     * @return true if the set is empty, otherwise false.
     */
    public boolean isEmpty()
        {
        return size == 0;
        }

    /**
     * Obtains whether the set contains a key.
     * @param fc An interface to the object's feature code, match method,
     * and the equal semantics test for lowerElements.
     * @param key The key to compare for equality to existing data.
     * @return true if the key is found.
     */
    @Override public boolean sameKey( Feature <E, K> fc, K key)
        {
        // Only the first occupied slot found from the top is consulted.
        for (int i = table.length - 1; i >= 0; i--)
            if (table[i] != null)
                return fc.sameKey( table[i], key);
        return false;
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
        for (int i = table.length - 1; i >= 0; i--)
            if (table[i] != null)
                return fc.sameFeature( e, table[i]);
        return false;
        }

    /**
     * Obtains the features for those items it contains, taken from
     * the first stored item found.
     * @param fc An interface to the object's feature code, match method,
     * and the equal semantics test for lowerElements.
     * @return The features.
     */
    @Override public int featureCode( Feature <E, K> fc)
        {
        for (int i = table.length - 1; i >= 0; i--)
            if (table[i] != null)
                return fc.featureCode( table[i]);
        return 0;
        }

    /**
     * Adds an element to this set.
     * @param e The element to add to the set.
     * @return null if already present; otherwise a reference to this set,
     * whose table is doubled when the load factor is exceeded.
     */
    @Override public Clump <E, K> attach( E e)
        {
        int hashValue = e.hashCode() & (table.length - 1);
        for (;;)
            {
            Clump <E, K> test = table[hashValue];
            if (test == null) break;
            if (test.equals( e)) return null;
            if (hashValue == 0) hashValue = table.length - 1;
            else hashValue--;
            }
        // The element goes into the first null slot on its probe path, which is where later
        // lookups will stop.
        size++;
        table[hashValue] = e;

        /* check next capacity meets requirements */
        if (size > sizeLimit)
            {
            // When the limit is exceeded, the table doubles and the limit becomes half the new
            // length.
            int tableLength = table.length << 1;
            sizeLimit = (int) (tableLength * SIZE_FACTOR);

            /* rehash into the doubled table */
            E [] temp = (E[]) (new Clump[tableLength]);
            for (int i = table.length - 1; i >= 0; i--)
                if (table[i] != null)
                    {
                    // Every entry is rehashed, because the mask changes with the length.
                    int j = table[i].hashCode() & (tableLength - 1);
                    while (temp[j] != null)
                        if (j == 0) j = tableLength - 1; else j--;
                    temp[j] = table[i];
                    }
            table = temp;
            }

        return this;
        }

    /**
     * Removes an element from this set.
     * @param e The element to match and remove.
     * @return null if not found; otherwise this, the single remaining
     * element, or EmptyClump.set when empty.
     */
    @Override public Clump <E, K> detach( E e)
        {
        // Deletion shifts entries back instead of leaving markers, so probe chains through the
        // freed slot stay unbroken.
        int j, k, i = e.hashCode() & (table.length - 1);
        for (;;)
            {
            Clump <E, K> test = table[i];
            if (test == null) return null; /* not found */
            if (test.equals( e)) break;
            if (i == 0) i = table.length - 1;
            else i--;
            }

        /* remove it */
        do
            {
            table[i] = null;
            j = i;
            for (;;)
                {
                /* decrement down to and including 0 - wrap to length - 1 */
                if (i == 0) i = table.length - 1;
                else i--;

                /* stop at first null - no wrap */
                if (table[i] == null) break;

                /* keep scanning while i's home bucket lies cyclically
                 * between i and the hole j; otherwise it can fill the hole
                 */
                k = table[i].hashCode() & (table.length - 1);
                if (!(i <= k && k < j ||
                    k < j && j < i ||
                    j < i && i <= k)) break;
                }
            // The entry moves into the hole and its old slot becomes the new hole. When the scan
            // stopped at a null, a null is copied and the loop ends.
            table[j] = table[i];

            /* repeat if we block table[i] with the hole */
            } while (table[i] != null);
        // The size drops by one only after the chain has been repaired.
        size--;

        /* check the size of what remains */
        if (size == 0) return EmptyClump.set;
        else if (size == 1)
            for (i = table.length - 1; i >= 0; i--)
                if (table[i] != null) return table[i];
        // A set with two or more entries stays a set, however small its table.
        return this;
        }

    /**
     * Place the specified object, first verifying that it matches the
     * criteria, but replaces the data of an existing element.
     * @param e The element to store, or to update.
     * @return null if an existing element was updated; otherwise the
     * result of attach.
     */
    @Override public Clump <E, K> update( E e)
        {
        // Same probe as attach. A match is updated in place and nothing new is stored.
        int hashValue = e.hashCode() & (table.length - 1);
        for (;;)
            {
            Clump <E, K> test = table[hashValue];
            if (test == null) break;
            if (test.equals( e))
                {
                test.update( e);
                return null;
                }
            if (hashValue == 0) hashValue = table.length - 1;
            else hashValue--;
            }
        return attach( e);
        }

    /**
     * Returns a top-level iterator for the tuple space at the current level.
     * In this case, it enumerates over the set of elements stored in this
     * shallow layer.  The caller can then check the next level for each element
     * via the Clump interface.
     */
    @Override public Iterator <E> iterator()
        {
        return new Iterator <E>()
            {
            // The instance initializer moves to the first occupied slot, so hasNext is false at
            // once for an empty table.
            private int i = 0;
                {
                while (i < table.length && table[i] == null) i++;
                }
            public boolean hasNext() { return i < table.length; }
            public E next() throws NoSuchElementException
                {
                if (i >= table.length) throw new NoSuchElementException();
                // After reading an entry, skip ahead past null slots so hasNext reflects whether
                // any entry remains.
                E result = table[i++];
                while (i < table.length && table[i] == null) i++;
                return result;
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
        s.append( indent).append( "Hash element set of size ");
        s.append( size).append( " and limit ").append( sizeLimit);
        // Tables longer than 100 slots show only the header line.
        if (table.length > 100) return;
        indent += "  ";
        for (int i = 0; i < table.length; i++)
            {
            Clump fe = table[i];
            if (fe == null) continue;
            s.append( '\n');
            fe.display( s, indent);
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

    private static final int DEFAULT_LENGTH = 16;
    /**
     * Load factor: the table is kept at most about half full.
     */
    private static final double SIZE_FACTOR = 0.5;
    }
