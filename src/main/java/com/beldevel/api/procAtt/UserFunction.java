package com.beldevel.api.procAtt;

/**
 * One user-written function. Its arguments arrive converted; a null or invalid argument makes
 * the call return false without calling the function.
 */
public interface UserFunction
{
    /**
     * Returns the name of the function.
     */
    String getName();

    /**
     * Returns the minimum number of arguments, or -1 for no minimum. When set, it takes
     * precedence over exactNumParams.
     */
    int leastNumParams();

    /**
     * Returns the exact number of arguments, or -1 for none.
     */
    int exactNumParams();

    /**
     * An extra check made when a call is compiled, after the argument count is checked.
     *
     * @return false if calls of the function are not valid
     */
    boolean check();

    /**
     * Evaluates the function.
     *
     * @param params The arguments
     * @return The result, or null for false
     * @exception Exception Any failure, which fails the call
     */
    UserFunctionParam call( UserFunctionParam[] params ) throws Exception;
}
