package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

/**
 * A function that rules may call by name, as a test in a condition or as an action in a
 * consequent. A function has a name, a check run when the rule document is compiled, and an
 * evaluation over already-evaluated arguments.
 */
public interface Function
{
    /**
     * Returns the canonical name of the function.
     */
    String getName();

    /**
     * Checks one call of this function at compile time, e.g. its argument count and attributes.
     * Problems are reported through the logger.
     *
     * @param logger Receives the errors found
     * @param call The call site being checked
     * @return false if the call is in error
     */
    boolean check( LoggerInterface logger, FunctionCall call );

    /**
     * Evaluates the function.
     *
     * @param args The evaluated arguments
     * @param call The call site
     * @return null for false, the shared true value for true, or a value
     * @exception BaseException Runtime error
     */
    Thing call( Thing[] args, FunctionCall call ) throws BaseException;
}
