/*
 * Lets a subquery read a value bound by its enclosing strategy. It looks the value up by sequence
 * number each time it is evaluated instead of holding a copy.
 */
package com.beldevel.bvr.query;

import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;

/**
 * A read-only reference from a subquery to a variable of the enclosing query. The variable is
 * identified by the sequence number of the step that binds it in the enclosing strategy. For
 * planning it counts as bound and as holding no variable of its own, as Expression does by
 * default; since it visits nothing, sibling subqueries may share a variable of the enclosing query.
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
        // Reads the enclosing registers when asked, so the value follows the enclosing loop.
        // Before the register is filled, it is Thing.invalid.
        Expression e = strategy.getBinding( seq );
        return e == null ? null : e.getValue();
    }

    /**
     * The token and the binding are ignored; the value comes only from the enclosing strategy.
     */
    @Override
    public Thing getValue(Token token) {
        return getValue();
    }

    @Override
    public Thing getValue(Binding binding) {
        return getValue();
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
