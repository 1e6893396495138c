/*
 * Defines how rule terms are evaluated and how their variables are handled, with defaults for a
 * term that holds no variable, such as a constant or a wrapper around one. By default a term keeps
 * itself under substitution, counts as bound, reports no free variable, and adds nothing to
 * variable maps or traversals. A term that holds variables needs to override these defaults
 * together, since they all describe the same variables and have to agree.
 */
package com.beldevel.bvr;

import com.beldevel.bvr.query.ClausePriority;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

import java.util.Map;

/**
 * A term of a rule or query: a constant {@link Thing}, a variable, a
 * function call or a wrapper. It can be evaluated against a token, a
 * binding or nothing, and rewritten by a substitution.
 */
public interface Expression extends Clause
{
    /** An empty array of expressions. */
    public static final Expression[] empty = new Expression[0];

    /**
     * Returns the constant value of this expression.
     * @return Value, or <code>null</code> if the expression has no constant value
     */
    public Thing getValue();

    /**
     * Returns the value of this expression for the given token.
     * @param token Token
     * @return Value, or <code>null</code> if there is none
     */
    public Thing getValue(Token token);

    /**
     * Returns the value of this expression under the given binding.
     * @param binding Variable binding
     * @return Value, or <code>null</code> if there is none
     */
    public Thing getValue(Binding binding);

    /**
     * Returns a copy of this expression with the variables replaced as the
     * substitution says. By default the expression holds no variable and
     * is returned as it is.
     * @param substitution Variable substitution
     * @return Expression with variables replaced
     */
    @Override
    public default Expression replaceVars(Substitution substitution)
    {
        // Returning the same object instead of a copy is sound only because, by default, there is
        // nothing to replace.
        return this;
    }

    /**
     * By default the expression reads a value bound elsewhere, so it is bound.
     */
    @Override
    public default ClausePriority getPriority(Binding binding)
    {
        // The binding passed in is ignored, since a term without variables does not depend on it.
        return ClausePriority.BOUND;
    }

    /**
     * By default the expression holds no variable, so none is free.
     */
    @Override
    public default boolean hasFreeVariables(Binding binding)
    {
        return false;
    }

    /**
     * By default the expression holds no variable and adds nothing.
     */
    @Override
    public default void mapVariableNames(Map<EntityName, Expression> map)
    {
    }

    /**
     * By default the expression holds no variable and visits nothing.
     */
    @Override
    public default void queryEvalTraversal(Visitor<EntityName> visitor)
    {
    }
}
