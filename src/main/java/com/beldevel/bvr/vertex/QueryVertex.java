/*
 * Turns an embedded query of a rule body into a query node that is asked with each partial match.
 * The constructor records, for each input of the query, where that variable sits in the incoming
 * token. generateNode turns those places into expressions when the net is built. The node also
 * gets the output variables in token order, the query form, the fact base and the positive flag.
 * No sameAs override exists, so such a vertex is never shared by another rule.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.query.Embedded;
import com.beldevel.bvr.rete.QueryNode;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.util.EntityName;

import java.util.HashMap;
import java.util.Map;

/**
 * An embedded query in a rule body: it is asked with the input variables of the partial match,
 * and a positive query extends the match with its output variables.
 */
public class QueryVertex extends Vertex {

    private final Embedded query;
    private final EntityName[] outputVars;
    private final Map<EntityName, VarVertex> inputs = new HashMap<EntityName, VarVertex>();

    /**
     * The output variables are given in the order of the bound values in the output token.
     */
    public QueryVertex(Vertex parent, Embedded query, EntityName[] outputVars, Map<EntityName, VarVertex> vars) {
        this.query = query;
        this.outputVars = outputVars;
        for (EntityName name : query.getInputs()) {
            // An input with no place in the partial match gets no binding and stays unbound for
            // the query.
            if (vars.containsKey(name)) inputs.put(name, vars.get(name));
        }
        setParent(parent);
        getRoot().identify(this);
    }

    @Override
    public ReteNode generateNode(ReteNet net) {
        if (node != null) return node;
        Map<EntityName, Expression> bindings = new HashMap<EntityName, Expression>();
        for (Map.Entry<EntityName, VarVertex> input : inputs.entrySet())
            bindings.put(input.getKey(), input.getValue().getExpression(net));
        node = new QueryNode(net, generateSuccessors(net), query.getQueryForm(), bindings, outputVars,
                             query.getFactBaseName(), query.isPositive());
        return node;
    }

    @Override
    public void display(StringBuilder buffer, String indent) {
        buffer.append(indent).append(query.isPositive() ? "Query" : "Negated query");
        if (query.getFactBaseName() != null) buffer.append(" on ").append(query.getFactBaseName());
    }
}
