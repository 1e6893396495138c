package com.beldevel.bvr;

import com.beldevel.bvr.thing.Thing;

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
     * substitution says.
     * @param substitution Variable substitution
     * @return Expression with variables replaced
     */
    @Override
    public Expression replaceVars(Substitution substitution);
}
