package com.beldevel.bvr.query;

/**
 * Order in which facts are listed or asserted.
 */
public enum SortOrder {
    /** Hash order. */
    RANDOM,
    /** Ascending order of the facts. */
    ASCENDING,
    /** Descending order of the facts. */
    DESCENDING
}
