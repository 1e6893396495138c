package com.beldevel.bvr;

/**
 * A read-only map from variable to the expression bound to it.
 */
public interface Binding
{
    /**
     * Returns the expression bound to the given variable.
     * @param var Variable
     * @return Bound expression, or <code>null</code> if the variable is unbound
     */
    public Expression getBinding(Var var);
}
