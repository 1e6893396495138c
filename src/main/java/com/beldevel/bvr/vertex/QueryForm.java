/*
 * Holds a query's clauses and output variables and produces TopQuery evaluators from them. Each
 * evaluator gets a fresh copy of the clauses, made by replaceVars with the identity substitution,
 * so evaluators built from one form do not share clause state. replaceVars and mapVariableNames
 * both walk the clauses in order: the first builds a new form, and the second works on this form's
 * own clauses.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.query.TopQuery;
import com.beldevel.bvr.util.EntityName;

import java.util.Map;

/**
 * The compiled, substitutable form of a query: its clauses and its output variables. It serves
 * named document queries and the embedded queries of rule bodies.
 */
public class QueryForm {

    protected String name;
    protected Clause[] clauses;
    protected EntityName[] outputVars;

    public QueryForm(String name, Clause[] clauses, EntityName[] outputVars) {
        this.name = name;
        this.clauses = clauses;
        this.outputVars = outputVars;
    }

    /**
     * Builds the evaluator over the query's own output variables.
     */
    public TopQuery constructTopQuery() {
        return constructTopQuery(outputVars);
    }

    /**
     * Builds the evaluator whose answers have one column per given variable, in that order.
     */
    public TopQuery constructTopQuery(EntityName[] outputVars) {
        // The clauses are copied, keeping the variables, since a subquery keeps the state of its
        // last evaluation.
        return new TopQuery(name, replaceVars(var -> var).clauses, outputVars);
    }

    /**
     * Returns a new form whose clauses have the substitution applied.
     */
    public QueryForm replaceVars(Substitution substitution) {
        Clause[] replaced = new Clause[clauses.length];
        for (int i = 0; i < clauses.length; i++) replaced[i] = clauses[i].replaceVars(substitution);
        // The new form shares its name and its output variable array with this one; only the
        // clause array is new.
        return new QueryForm(name, replaced, outputVars);
    }

    public void mapVariableNames(Map<EntityName, Expression> map) {
        for (Clause clause : clauses) clause.mapVariableNames(map);
    }

    public void display(StringBuilder sb, String indent) {
        sb.append(indent).append("Query");
        // A query with no name prints just Query.
        if (name != null) sb.append(' ').append(name);
        sb.append('\n');
        for (Clause clause : clauses) clause.display(sb, indent + "  ");
    }
}
