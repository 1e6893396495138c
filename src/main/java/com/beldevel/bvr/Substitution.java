package com.beldevel.bvr;

/**
 * A mapping from variable to expression used when variables are replaced.
 */
public interface Substitution
{
    /**
     * Returns the replacement of the given variable.
     * @param var Variable
     * @return Replacement; the variable itself if it is not replaced
     */
    public Expression replacement(Var var);
}
