package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.IdentifierRange;
import com.beldevel.bvr.thing.Thing;

/**
 * This is the internal implementation of a function that tests to see if a
 * given <code>Thing</code> represents a blank identifer or one of its subtypes.
 * 
 *  
 */
public class IsBlankFunction implements Function {
    /**
     * The BuiltinFunctionGroup which uses this.
     */
    private BuiltinFunctionGroup group;

    /**
     * Constructs this instance and hold a reference to the function group
     * passed in.
     * 
     * @param fg
     *            The function group.
     */
    public IsBlankFunction(BuiltinFunctionGroup fg) {
        group = fg;
    }

    /**
     * Returns the name of this function.
     * 
     * @return The String value <code>isBlank</code>
     * @see com.beldevel.bvr.function.Function#getName()
     */
    @Override
    public String getName() {
        return "isBlank";
    }

    /**
     * Checks to see if number of arguments is exactly one.
     * 
     * @param errors
     *            The logger/checker.
     * @param rhsObject
     *            The <code>FunctionCall</code> instance which holds the
     *            passed arguments that were parsed from the rhs constraint
     *            parse tree.
     * @return true if 1 argument, false if not.
     * @see com.beldevel.bvr.function.Function#check(LoggerInterface,
     *      FunctionCall)
     */
    @Override
    public boolean check(LoggerInterface errors, FunctionCall rhsObject) {
        // A null call or a count other than one is logged and rejected. call() relies on this,
        // since it reads parameters[0] without a length check.
        if (rhsObject == null || rhsObject.getArgumentCount() != 1) {
            errors.error("The isBlank function must have exactly 1 argument.");
            return false;
        }
        return true;
    }

    /**
     * Checks to see if parameter is the blank value.
     * 
     * @param parameters
     *            The array of <code>Thing</code> instances which are
     *            meaningful to this function.
     * @param call
     *            The <code>FunctionCall</code> instance of the function
     *            being called.
     * @return true if 1st parameter is blank and false if not.
     * @see com.beldevel.bvr.function.Function#call(Thing[],
     *      FunctionCall)
     */
    @Override
    public Thing call(Thing[] parameters, FunctionCall call) {
        // Result convention: group.trueValue means true and null means false. There is no false
        // Thing.
        Thing result = null;
        // This tests the BLANK range, whereas isLiteralBlank tests BLANK_FOR_DATA.
        if (IdentifierRange.BLANK.contains(parameters[0])) {
            result = group.trueValue;
        }
        return result;
    }
}
