package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.IdentifierRange;
import com.beldevel.bvr.thing.Thing;

/**
 * This is the internal implementation of a function that tests to see if a
 * given <code>Thing</code> represents a literal blank identifer or one of its
 * subtypes.
 * 
 *  
 */
public class IsLiteralBlankFunction implements Function {

    /**
     * The BuiltinFunctionGroup instance which instantiated this instance.
     */
    private BuiltinFunctionGroup group;

    /**
     * Keeps a reference to the FunctionGroup passed in.
     * 
     * @param fg
     *            The BuiltinFunctionGroup which instantiated this instance.
     */
    public IsLiteralBlankFunction(BuiltinFunctionGroup fg) {
        group = fg;
    }

    /**
     * The name of this function.
     * 
     * @return The String value <code>isLiteralBlank</code>.
     * @see com.beldevel.bvr.function.Function#getName()
     */
    @Override
    public String getName() {
        return "isLiteralBlank";
    }

    /**
     * Checks to see if the number of arguments is exactly one.
     * 
     * @param errors
     *            The logger/checker.
     * @param rhsObject
     *            The <code>FunctionCall</code> instance being passed in.
     * @return true if exactly 1 argument, or false if not.
     * @see com.beldevel.bvr.function.Function#check(LoggerInterface,
     *      FunctionCall)
     */
    @Override
    public boolean check(LoggerInterface errors, FunctionCall rhsObject) {
        // A null call or a count other than one is logged and rejected. call() reads parameters[0]
        // without a length check.
        if (rhsObject == null || rhsObject.getArgumentCount() != 1) {
            errors.error("The isLiteralBlank function must have exactly 1 argument.");
            return false;
        }
        return true;
    }

    /**
     * Checks to see if 1st parameter passed in is a literal blank.
     * 
     * @param parameters
     *            The <code>Thing</code> instances passed in.
     * @param call
     *            The <code>FunctionCall</code> instance being passed in.
     * @return true if 1st parameter is literal blank, false if not.
     * @see com.beldevel.bvr.function.Function#call(Thing[],
     *      FunctionCall)
     */
    @Override
    public Thing call(Thing[] parameters, FunctionCall call) {
        // null stands for false, and group.trueValue stands for true.
        Thing result = null;
        // This tests the BLANK_FOR_DATA range, while isBlank tests the broader BLANK range.
        if (IdentifierRange.BLANK_FOR_DATA.contains(parameters[0])) {
            result = group.trueValue;
        }
        return result;
    }
}
