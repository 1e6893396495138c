package com.beldevel.bvr.util;

/**
 * Visits the items of a graph or expression traversal.
 * @param T the item type
 */
public interface Visitor<T> {
    /**
     * Visits one item.
     * @param item the item
     * @return false to skip the item's children, true to descend into them
     */
    boolean visit(T item);
}
