package com.beldevel.bvr.query;

/**
 * The action half of a query: what a strategy emits for each solution.
 */
public interface Consequent {
    /**
     * Appends the final steps to the strategy, after its clauses have been compiled.
     *
     * @return number of values emitted per result row
     */
    int defineActions();
}
