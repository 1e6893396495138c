package com.beldevel.bvr.query;

import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

import java.util.Map;

/**
 * A read-only reference from a subquery to a variable of the enclosing query. The variable is
 * identified by the sequence number of the step that binds it in the enclosing strategy.
 */
public class Wrapper implements Expression {
    private final QueryStrategy strategy;
    private final int seq;

    public Wrapper(QueryStrategy strategy, int seq) {
        this.strategy = strategy;
        this.seq = seq;
    }

    /**
     * Returns the value currently held by the enclosing strategy at the sequence number.
     */
    @Override
    public Thing getValue() {
        Expression e = strategy.getBinding( seq );
        return e == null ? null : e.getValue();
    }

    @Override
    public Thing getValue(Token token) {
        return getValue();
    }

    @Override
    public Thing getValue(Binding binding) {
        return getValue();
    }

    @Override
    public ClausePriority getPriority(Binding binding) {
        return ClausePriority.BOUND;
    }

    @Override
    public boolean hasFreeVariables(Binding binding) {
        return false;
    }

    @Override
    public void mapVariableNames(Map<EntityName, Expression> map) {
    }

    /**
     * Visits nothing, so sibling subqueries may share a variable of the enclosing query.
     */
    @Override
    public void queryEvalTraversal(Visitor<EntityName> visitor) {
    }

    @Override
    public Expression replaceVars(Substitution substitution) {
        return this;
    }

    @Override
    public void display(StringBuilder sb, String indent) {
        sb.append( indent ).append( this ).append( '\n' );
    }

    @Override
    public String toString() {
        return "Wrapper(" + seq + ")";
    }
}
