/*
 * Each queue is a circular ring that starts and ends at a sentinel link. New links are placed just
 * before the sentinel, move unlinks a link and puts it back there to mark it used, and removeNext
 * on the sentinel takes the oldest link from just after it. remove always leaves a link pointing
 * to itself, which makes a second remove harmless.
 */
package com.beldevel.bvr.util;

/**
 * A link of a circular doubly-linked usage queue. The queue is reached through a sentinel link
 * made with a null list. Links are inserted at the most recently used end, just before the
 * sentinel, so the link after the sentinel is the least recently used one.
 * @param T the value type
 */
public class DLink<T> {
    /**
     * A new link points to itself, so calling remove on a link that was never inserted rewrites
     * only its own pointers.
     */
    private DLink<T> prev = this;
    private DLink<T> next = this;
    private final T value;
    private final boolean sentinel;

    /**
     * Creates a link. With a null list it is the self-linked sentinel of a new queue; otherwise
     * it is inserted at the most recently used end of the list.
     * @param list the sentinel of the queue to join, or null
     * @param value the value held by the link
     */
    public DLink(DLink<T> list, T value) {
        this.value = value;
        this.sentinel = list == null;
        if (list != null) insert(list);
    }

    /**
     * Returns the value held by the link.
     * @return the value
     */
    public T get() {
        return value;
    }

    /**
     * Unlinks this link from its queue. Removing an unlinked link does nothing.
     */
    public void remove() {
        prev.next = next;
        next.prev = prev;
        // Resetting to self makes a repeated remove a no-op and lets move call remove on a link
        // that was never inserted.
        prev = this;
        next = this;
    }

    /**
     * Moves this link to the most recently used end of the given queue.
     * @param list the sentinel of the queue
     */
    public void move(DLink<T> list) {
        remove();
        insert(list);
    }

    /**
     * Unlinks and returns the least recently used link. It is called on the sentinel.
     * @return the least recently used link, or null if the queue is empty
     */
    public DLink<T> removeNext() {
        DLink<T> n = next;
        // A sentinel that points to itself means the queue is empty.
        if (n == this) return null;
        n.remove();
        return n;
    }

    /**
     * Inserts this link just before the sentinel.
     * @param list the sentinel of the queue
     */
    private void insert(DLink<T> list) {
        // list.prev must be read before it is overwritten. With ring S,A, inserting B gives
        // B.prev=A and B.next=S, then A.next=B and S.prev=B, so the order is S,A,B.
        prev = list.prev;
        next = list;
        list.prev.next = this;
        list.prev = this;
    }

    /**
     * Returns the value, or for a sentinel the queue from least to most recently used.
     * @return a string representing the link
     */
    @Override
    public String toString() {
        if (!sentinel) return String.valueOf(value);
        StringBuilder sb = new StringBuilder("queue [");
        for (DLink<T> l = next; l != this; l = l.next) {
            // Adds a separator before every value except the first one after the sentinel.
            if (l != next) sb.append(", ");
            sb.append(l.value);
        }
        return sb.append(']').toString();
    }
}
