package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

/**
 * This is the internal implementation of a function that tests to see if a
 * given <code>Thing</code> is an error or if it is null.
 * 
 */
public class IsEmptyFunction implements Function {
    /**
     * The BuiltinFunctionGroup which instantiated this instance.
     */
    private BuiltinFunctionGroup group;

    /**
     * Constructor keeps a reference to the FunctionGroup passed in.
     * 
     * @param g
     *            The BuiltinFunctionGroup instance which instantiated this
     *            instance.
     */
    public IsEmptyFunction(BuiltinFunctionGroup g) {
        group = g;
    }

    /**
     * Returns the name of this function.
     * 
     * @return The String value <code>isEmpty</code>
     * @see com.beldevel.bvr.function.Function#getName()
     */
    @Override
    public String getName() {
        return "isEmpty";
    }

    /**
     * Checks to see if the number of arguments is exactly one.
     * 
     * @param errors
     *            The logger/checker.
     * @param rhsObject
     *            The <code>FunctionCall</code> instance holding the
     *            arguments parsed from the rhs constraint parse tree.
     * @return true if exactly 1 argument or false if not.
     * @see com.beldevel.bvr.function.Function#check(LoggerInterface,
     *      FunctionCall)
     */
    @Override
    public boolean check(LoggerInterface errors, FunctionCall rhsObject) {
        // A null call or a count other than one is logged and rejected. call() reads parameters[0]
        // without a length check.
        if (rhsObject == null || rhsObject.getArgumentCount() != 1) {
            errors.error("The isEmpty function must have exactly 1 argument.");
            return false;
        }
        return true;
    }

    /**
     * Checks to see if 1st parameter passed in is an error or null value.
     * 
     * @param parameters
     *            The array of <code>Thing</code> instances to test against
     *            this call.
     * @param call
     *            The <code>FunctionCall</code> instance passed in.
     * @return true if parameters[0] is an error or null, false if not.
     * @see com.beldevel.bvr.function.Function#call(Thing[],
     *      FunctionCall)
     */
    @Override
    public Thing call(Thing[] parameters, FunctionCall call) {
        // null stands for false, and group.trueValue stands for true.
        Thing result = null;
        // A missing value and a Thing of an invalid type both count as empty. The null test comes
        // first to avoid calling getType() on null.
        if (parameters[0] == null || !parameters[0].getType().isValid()) {
            result = group.trueValue;
        }
        return result;
    }
}
