package com.beldevel.bvr.util;

import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * ArrayQueue implements the Queue interface using an underlying array.
 * <p>
 * Inserts and removals are efficient because queue elements can be
 * rapidly assigned and retrieved from the back and end of the array as
 * if it were circular.
 * <p>
 * <strong>Iterators, clearly, may not modify the underlying queue.</strong>
 */
public class ArrayQueue <E> extends AbstractCollection <E> implements Queue <E>
    {
    /**
     * Circular buffer. The queue occupies the slots from nextRemoveFromHead up to, but not
     * including, nextAddAtTail, wrapping past the end of the array.
     */
    protected E [] elements;
    /**
     * Equal indices always mean empty. Inserts expand as soon as the indices meet, so between
     * calls at least one slot stays free.
     */
    protected int nextRemoveFromHead = 0, nextAddAtTail = 0;

    /**
     * Construct an ArrayQueue of the specified capacity.  If the capacity
     * is less than 1, it defaults to 4.
     * @param capacity The initial capacity of the queue.
     */
    @SuppressWarnings("unchecked")

    public ArrayQueue(int capacity)
        {
        // A capacity of zero or less falls back to 4 slots.
        if (capacity <= 0) capacity = 4;
        // Java cannot create a generic array, so an Object array is cast. Only E values are ever
        // stored into it.
        elements = (E []) new Object[capacity];
        }

    /**
     * Construct an ArrayQueue of entities.  The initial capacity will be 4.
     */
    public ArrayQueue()
        {
        // Any non-positive capacity selects the default of 4.
        this(-1);
        }

    /**
     * Double the capacity of a full ArrayQueue.  The contents are
     * shifted for easy add and remove operations.
     */
    private void expand()
        {
        // This is only called right after an insert made head equal tail, so all length slots hold
        // elements.
        final int length = elements.length;
        Object [] buffer = new Object[length << 1];
        for (int i = 0; i < length; i++)
            {
            // The copy starts at the head and wraps, so the new buffer holds the queue in
            // head-to-tail order from slot 0. For example, with length 4 and head 2, old slots 2,
            // 3, 0, 1 go to slots 0 to 3.
            buffer[i] = elements[nextRemoveFromHead];
            if (++nextRemoveFromHead >= length) nextRemoveFromHead = 0;
            }
        elements = (E []) buffer;
        nextRemoveFromHead = 0;
        // Tail sits just past the copied elements. In the example, head becomes 0 and tail becomes
        // 4, leaving slots 4 to 7 free.
        nextAddAtTail = length;
        }

    /**
     * Add an element at the tail of the queue.  If the queue is full,
     * it is expanded.
     * @param element The element to add to the queue.
     */
    public boolean offer( E element)
        {
        // The tail slot is always free, so the write comes before the index moves.
        elements[nextAddAtTail] = element;
        if (++nextAddAtTail >= elements.length) nextAddAtTail = 0;
        // Here equality after an insert means full, not empty. Expanding at once keeps head ==
        // tail meaning empty everywhere else.
        if (nextAddAtTail == nextRemoveFromHead) expand();
        return true;
        }

    /**
     * Remove the element at the head of the queue.
     * @return null if the queue is empty; otherwise the first element at the head.
     */
    public E poll()
        {
        // An empty queue gives null rather than throwing, as the Queue contract requires.
        if (nextAddAtTail == nextRemoveFromHead) return null;
        E element = elements[nextRemoveFromHead];
        elements[nextRemoveFromHead] = null;  //  Assist with garbage collection.
        if (++nextRemoveFromHead >= elements.length) nextRemoveFromHead = 0;
        return element;
        }

    /**
     * Remove the element at the head of the queue.
     * @return The first element at the head of the queue.
     * @throws NoSuchElementException if the queue is empty.
     */
    public E remove()
        {
        if (nextAddAtTail == nextRemoveFromHead)
            throw new NoSuchElementException
                ( "Attempt to remove an element from an empty queue.");
        E element = elements[nextRemoveFromHead];
        elements[nextRemoveFromHead] = null;  //  Assist with garbage collection.
        if (++nextRemoveFromHead >= elements.length) nextRemoveFromHead = 0;
        return element;
        }

    /**
     * Obtain the element at the head of the queue.
     * @return null if the queue is empty; otherwise the first element at the head.
     */
    public E peek()
        {
        if (nextAddAtTail == nextRemoveFromHead) return null;
        return elements[nextRemoveFromHead];
        }

    /**
     * Obtain the element at the head of the queue.
     * @return The first element at the head of the queue.
     * @throws NoSuchElementException if the queue is empty.
     */
    public E element()
        {
        if (nextAddAtTail == nextRemoveFromHead)
            throw new NoSuchElementException
                ( "Attempt to obtain an element from an empty queue.");
        return elements[nextRemoveFromHead];
        }

    /**
     * Insert an element at the head of the queue.  If the queue is full,
     * it is expanded.
     * @param element The element to add to the queue.
     */
    public boolean offerHead( E element)
        {
        // Step the head back one slot, wrapping from 0 to the last slot, then store there.
        if (--nextRemoveFromHead < 0) nextRemoveFromHead = elements.length - 1;
        elements[nextRemoveFromHead] = element;
        // Same full check as offer: the head has just run into the tail.
        if (nextAddAtTail == nextRemoveFromHead) expand();
        return true;
        }

    /**
     * Remove the element at the tail of the queue.
     * @return null if the queue is empty; otherwise the last element at the tail.
     */
    public E pollTail()
        {
        if (nextAddAtTail == nextRemoveFromHead) return null;
        // The tail points one past the last element, so it is stepped back before reading.
        if (--nextAddAtTail < 0) nextAddAtTail = elements.length - 1;
        E element = elements[nextAddAtTail];
        elements[nextAddAtTail] = null;  //  Assist with garbage collection.
        return element;
        }

    /**
     * Remove the element at the tail of the queue.
     * @return The last element at the tail of the queue.
     * @throws NoSuchElementException if the queue is empty.
     */
    public E removeTail()
        {
        if (nextAddAtTail == nextRemoveFromHead)
            throw new NoSuchElementException
                ( "Attempt to remove an element from an empty queue.");
        if (--nextAddAtTail < 0) nextAddAtTail = elements.length - 1;
        E element = elements[nextAddAtTail];
        elements[nextAddAtTail] = null;  //  Assist with garbage collection.
        return element;
        }

    /**
     * Obtain the element at the tail of the queue.
     * @return null if the queue is empty; otherwise the last element at the tail.
     */
    public E peekTail()
        {
        if (nextAddAtTail == nextRemoveFromHead) return null;
        // The last element sits one slot before the tail, wrapping to the end of the array when
        // the tail is 0.
        int i = nextAddAtTail - 1;
        if (i < 0) i = elements.length - 1;
        return elements[i];
        }

    /**
     * Obtain the element at the tail of the queue.
     * @return The last element at the tail of the queue.
     * @throws NoSuchElementException if the queue is empty.
     */
    public E elementTail()
        {
        if (nextAddAtTail == nextRemoveFromHead)
            throw new NoSuchElementException
                ( "Attempt to obtain an element from an empty queue.");
        int i = nextAddAtTail - 1;
        if (i < 0) i = elements.length - 1;
        return elements[i];
        }

    /**
     * Obtain an iterator for the entire queue.  It walks from the tail
     * to the head.
     * @return An iterator for the entire queue.
     */
    public Iterator <E> iterator()
        {
        return new Iterator <E>()
            {
            // Start at the last element, or at -1 when empty. -1 is reserved as the "finished"
            // marker.
            int i = (nextAddAtTail == nextRemoveFromHead ? -1 :
                nextAddAtTail > 0 ? nextAddAtTail - 1 : elements.length - 1);
            @Override public boolean hasNext() { return i >= 0; }
            @Override public E next()
                {
                // An exhausted iterator returns null instead of throwing NoSuchElementException.
                if (i < 0) return null;
                // The head is the last slot visited. Setting -1 stops the walk instead of letting
                // it wrap past the head.
                if (i == nextRemoveFromHead)
                    {
                    i = -1;
                    return elements[nextRemoveFromHead];
                    }
                E obj = elements[i];
                // Stepping below 0 wraps to the end of the array, since -1 only signals the end.
                if (--i < 0) i = elements.length - 1;
                return obj;
                }
            @Override public void remove() {throw new UnsupportedOperationException();}
            };
        }

    /**
     * Returns the number of elements in the queue.
     * @return The number of elements in the queue.
     */
    public int size()
        {
        // The difference is negative when the queue wraps. For example, with length 8, head 6 and
        // tail 2, delta is -4 and the size is 4.
        int delta = nextAddAtTail - nextRemoveFromHead;
        return delta >= 0 ? delta : delta + elements.length;
        }

    /**
     * Returns true if the queue is empty.  Otherwise returns false.
     * @return true if the queue is empty.
     */
    public boolean isEmpty()
        { return nextAddAtTail == nextRemoveFromHead; }

    /**
     * Returns true if the queue contains the specified object.  Otherwise false.
     * @param o The object to locate.
     * @return true if the object is found, otherwise false.
     */
    public boolean contains( Object o)
        {
        // Matches by calling equals on each stored member, walking from tail to head.
        for (Object member: this) if (member.equals( o)) return true;
        return false;
        }

    /**
     * Returns an array containing all the entities in this queue, in
     * iterator order (tail to head).  The array will be of the size
     * returned by size().
     * @return The entities of this queue in order.
     */
    public Object [] toArray()
        {
        // Filled in iterator order, so index 0 holds the tail element.
        Object [] array_of_entities = new Object[size()];
        int i = 0;
        for (Iterator it = iterator(); it.hasNext(); i++)
            array_of_entities[i] = it.next();
        return array_of_entities;
        }

    /**
     * Returns an array containing all the entities in this queue, in
     * iterator order (tail to head).  If the array is longer than size(),
     * the element following the last entity is set to null.  The returned
     * array will be of the same type as that passed in.  If it is
     * insufficient for size(), another array is allocated using reflection.
     * @return The entities of this queue in order.
     */
    public <T> T [] toArray( T [] array_of_entities)
        {
        int i = 0, size = size();
        // Reflection keeps the runtime component type of the caller's array, so the cast result
        // really is a T array.
        if (array_of_entities.length < size) array_of_entities = (T []) Array.newInstance
            ( array_of_entities.getClass().getComponentType(), size);
        for (Iterator it = iterator(); it.hasNext(); i++)
            array_of_entities[i] = (T) it.next();
        if (array_of_entities.length > size)
            array_of_entities[size] = null;  //  Marks the end of the entities.
        return array_of_entities;
        }

    /**
     * Add the specified object at the end of the queue.
     * @param o The object to add to the queue.
     */
    public boolean add( E o)
        {
        return offer( o);
        }

    /**
     * Remove the specified object from somewhere in the queue and shift
     * the elements between it and the head one place toward the tail.
     * @param o The object to remove from the queue.
     */
    public boolean remove( Object o)
        {
        // Scan from the tail toward the head. The match nearest the tail is the one removed.
        int i = nextAddAtTail;
        for (;;)
            {
            if (i == nextRemoveFromHead) return false;
            if (--i < 0) i = elements.length - 1;
            if (elements[i].equals( o)) break;
            }
        // Every element between the hole and the head moves one slot toward the tail, and then the
        // head advances one slot. For example, with a, b, c, d in slots 0 to 3 and c removed, b
        // moves to 2, a moves to 1, and the head becomes 1.
        elements[i] = null;
        while (i != nextRemoveFromHead)
            if (--i < 0)
                {
                i = elements.length - 1;
                // Wrap case: the element in the last slot moves across the boundary into slot 0.
                elements[0] = elements[i];
                }
            else
                elements[i + 1] = elements[i];
        if (++nextRemoveFromHead >= elements.length) nextRemoveFromHead = 0;
        return true;
        }

    /**
     * Returns true if this queue contains all the elements of another
     * collection.  Otherwise returns false.
     * @param c The collection whose membership in this queue to verify.
     * @return true if this queue contains all the elements of another collection.
     */
    public boolean containsAll( Collection <?> c)
        {
        for (Object obj: c) if (!contains( obj)) return false;
        return true;
        }

    /**
     * Adds all the elements in the specified collection to this queue.
     * @param c The collection whose contents are added to this queue.
     */
    public boolean addAll( Collection <? extends E> c)
        {
        // Adding a queue to itself is refused and reports no change.
        if (c == this) return false;
        boolean result = false;
        for (E obj: c) if (offer( obj)) result = true;
        return result;
        }

    /**
     * Removes all the elements in the specified collection from this queue.
     * @param c The collection whose contents are removed from this queue.
     */
    public boolean removeAll( Collection <?> c)
        {
        boolean result = false;
        for (Object obj: c) if (remove( obj)) result = true;
        return result;
        }

    /**
     * Retains only the elements in this collection that are contained in the
     * specified collection.  In other words, removes from this collection all
     * the elements that are not contained in the specified collection.
     * @param c The collection whose contents are kept in this queue.
     */
    public boolean retainAll( Collection <?> c)
        {
        // Victims are gathered first because remove(Object) shifts elements, which would disturb
        // the running iterator.
        ArrayList <Object> toDiscard = new ArrayList();
        for (Iterator it = iterator(); it.hasNext();)
            {
            Object obj = it.next();
            if (!c.contains( obj)) toDiscard.add( obj);
            }
        boolean result = false;
        for (Object obj: toDiscard) if (remove( obj)) result = true;
        return result;
        }

    /**
     * Removes all the queue contents.
     */
    public void clear()
        {
        // Only the indices are reset. Equal indices mean empty.
        nextAddAtTail = nextRemoveFromHead = 0;
        }

    /**
     * Provide a string representation of this queue.
     * @return A string description of this queue.
     */
    @Override public String toString()
        {
        StringBuilder line = new StringBuilder( "Queue(");
        String separator = "";
        for( Object value: this)
            {
            line.append( separator).append( value.toString());
            separator = ", ";
            }
        line.append( ")");
        return line.toString();
        }
    }
