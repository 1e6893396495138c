/*
 * A LIFO stack that pushes and pops at the end of an ArrayList, so neither needs to shift
 * elements.
 */
package com.beldevel.bvr.util;

import java.util.ArrayList;

/**
 * A plain last-in first-out stack. top and pop give null when the stack is empty.
 */
public class BaseStack<T> {
    private final ArrayList<T> items = new ArrayList<>();

    /**
     * Pushes an item on top of the stack.
     * @param item the item to push
     */
    public void push(T item) {
        items.add(item);
    }

    /**
     * Removes and returns the top item.
     * @return the top item, or null if the stack is empty
     */
    public T pop() {
        // A null return means the stack is empty, but a pushed null item also comes back as null,
        // so callers cannot tell the two apart.
        return items.isEmpty() ? null : items.remove(items.size() - 1);
    }

    /**
     * Returns the top item without removing it.
     * @return the top item, or null if the stack is empty
     */
    public T top() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }
}
