package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

/**
 * <code>NotEqualsFunction</code> is a Function implementation that accepts
 * 2 or more parameters and returns true if 1st parameter differs from at
 * least one of the remaining parameter values.
 */
public class NotEqualsFunction implements Function {

    /**
     * The BuiltinFunctionGroup instance which instantiated this instance.
     */
    private BuiltinFunctionGroup group;

    /**
     * NotEqualsFunction constructor keeps a reference to the function group
     * instance passed to it.
     * 
     * @param fg
     *            The BuiltinFunctionGroup instance which instantiated this
     *            instance.
     */
    public NotEqualsFunction(BuiltinFunctionGroup fg) {
        group = fg;
    }

    /**
     * Returns the name of this function.
     * 
     * @return String value <code>notEquals</code>
     * @see com.beldevel.bvr.function.Function#getName()
     */
    @Override
    public String getName() {
        return "notEquals";
    }

    /**
     * Checks to see if there are at least 2 parameters.
     * 
     * @param errors
     *            The logger/checker.
     * @param rhsObject
     *            The <code>FunctionCall</code> instance being passed in.
     * @return true if at least 2 parameters or false if not.
     */
    @Override
    public boolean check(LoggerInterface errors, FunctionCall rhsObject) {
        // Fewer than two arguments are logged and rejected. With fewer than two parameters, call()
        // would skip its loop and return null.
        if (rhsObject == null || rhsObject.getArgumentCount() < 2) {
            errors.error("The not equals function must have at least 2 parameters.");
            return false;
        }
        return true;
    }

    /**
     * Function returns true if 1st parameter differs from at least one of the
     * remaining parameter values.
     * 
     * @param parameters
     *            The array of <code>Thing</code> instances to be checked.
     * @param call
     *            The <code>FunctionCall</code> instance passed in.
     * @return true if 1st parameter differs from any of the remaining
     *         parameters, otherwise null.
     */
    @Override
    public Thing call(Thing[] parameters, FunctionCall call) {
        for (int i = 1; i < parameters.length; i++) {
            // A null first parameter differs only from a non-null one, so two nulls are treated as
            // equal.
            if (parameters[0] == null) {
                if (parameters[i] != null) {
                    // 1st parameter is null but this one isn't.
                    return group.trueValue;
                }
            } else {
                if (parameters[i] == null) { // 1st parameter wasn't null, but
                    // this one is.
                    return group.trueValue;
                } else {
                    // Equality is decided by equals() on the first Thing. For example, (a, a, b)
                    // gives true, while (a, a, a) gives null.
                    if (!parameters[0].equals(parameters[i])) {
                        return group.trueValue;
                    }
                }
            }
        }
        // No parameter differed from the first, so the result is null, which means false.
        return null;
    }
}
