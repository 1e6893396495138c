/*
 * Runs a whole query over a fact base and collects every answer through the default consequent.
 * Planning errors come back as BaseException.
 */
package com.beldevel.bvr.query;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Clause;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.QueryFactBase;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.EntityName;

import java.util.List;

/**
 * A complete query, ready to be run over a fact base. Each result row holds one value per output
 * variable, in output-variable order.
 */
public class TopQuery extends QueryStrategy {

    public TopQuery(String name, Clause[] clauses, EntityName[] outputVars) {
        // There is no net and no consequent: the net is set on each evaluation, and rows hold the
        // output variables.
        super( name, clauses, null, false, null, outputVars );
    }

    /**
     * Finds all answers of the query in a fact base.
     *
     * @param fb fact base to query
     * @param rete net passed along as context
     * @return one row per answer
     */
    public List<Thing[]> evaluate(QueryFactBase fb, ReteNet rete) throws BaseException {
        // Set before evaluating so that call steps can hand it to calls that have no net.
        this.rete = rete;
        try {
            return evaluate( fb, true );
        }
        catch (QueryEvalException e) {
            throw new BaseException( "Query", e.getMessage(), e );
        }
    }
}
