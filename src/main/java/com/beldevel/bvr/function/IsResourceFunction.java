package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

/**
 * This is the internal implementation of a function that tests to see if a
 * <code>Thing</code> instance passed in to it is a resource.
 * 
 *  
 */
public class IsResourceFunction implements Function {
    /**
     * The BuiltinFunctionGroup instance which instantiated this instance.
     */
    private BuiltinFunctionGroup group;

    /**
     * IsResourceFunction constructor makes available access to the function
     * group that instantiated this instance.
     * 
     * @param fg
     *            The BuiltinFunctionGroup instance which instantiated this
     *            instance.
     */
    public IsResourceFunction(BuiltinFunctionGroup fg) {
        group = fg;
    }

    /**
     * Return the name of this function.
     * 
     * @return The String value <code>isResource</code>.
     * @see com.beldevel.bvr.function.Function#getName()
     */
    @Override
    public String getName() {
        return "isResource";
    }

    /**
     * Checks to see if this instance received exactly 1 argument.
     * 
     * @param errors
     *            The logger/checker.
     * @param rhsObject
     *            The <code>FunctionCall</code> instance being passed in.
     * @return true if exactly 1 argument or false if not.
     * @see com.beldevel.bvr.function.Function#check(LoggerInterface,
     *      FunctionCall)
     */
    @Override
    public boolean check(LoggerInterface errors, FunctionCall rhsObject) {
        // A null call or a count other than one is logged and rejected. call() reads parameters[0]
        // without a length check.
        if (rhsObject == null || rhsObject.getArgumentCount() != 1) {
            errors.error("The isResource function must have exactly 1 argument.");
            return false;
        }
        return true;
    }

    /**
     * Checks to see if 1st parameter is a resource.
     * 
     * @param parameters
     *            The array of <code>Thing</code> instances to check.
     * @param call
     *            The <code>FunctionCall</code> instance being passed in.
     * @return true if 1st parameter is a resource or false if not.
     * @see com.beldevel.bvr.function.Function#call(Thing[],
     *      FunctionCall)
     */
    @Override
    public Thing call(Thing[] parameters, FunctionCall call) {
        // null stands for false, and group.trueValue stands for true.
        Thing result = null;
        // A null argument is answered false rather than raising an error.
        if (parameters[0] == null) {
            result = null;
        } else {
            // Any Thing that yields an Asset through toAsset() counts as a resource.
            if (parameters[0].toAsset() != null) {
                result = group.trueValue;
            }
        }
        return result;
    }
}
