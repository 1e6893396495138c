package com.beldevel.bvr;

import com.beldevel.bvr.query.ClausePriority;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

import java.util.Map;

/**
 * One element of a query body: a triple pattern, a function call or bind,
 * a nested subquery or an embedded query.
 */
public interface Clause
{
    /**
     * Returns the priority of this clause for query planning under the
     * given variable bindings.
     * @param binding Current variable bindings
     * @return Priority of the clause
     */
    public ClausePriority getPriority(Binding binding);

    /**
     * Returns <code>true</code> if this clause has a variable that is not
     * bound by the given binding.
     * @param binding Current variable bindings
     * @return <code>true</code> if some variable is free
     */
    public boolean hasFreeVariables(Binding binding);

    /**
     * Adds the variables of this clause to the given map, keyed by name.
     * @param map Map of variable name to expression
     */
    public void mapVariableNames(Map<EntityName, Expression> map);

    /**
     * Passes the variable names of this clause to the visitor.
     * @param visitor Visitor of variable names
     */
    public void queryEvalTraversal(Visitor<EntityName> visitor);

    /**
     * Returns a copy of this clause with the variables replaced as the
     * substitution says.
     * @param substitution Variable substitution
     * @return Clause with variables replaced
     */
    public Clause replaceVars(Substitution substitution);

    /**
     * Displays the clause with indention.
     * @param sb Output
     * @param indent Indent
     */
    public void display(StringBuilder sb, String indent);
}
