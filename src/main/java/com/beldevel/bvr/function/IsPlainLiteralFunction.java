package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.PlainData;
import com.beldevel.bvr.thing.Thing;

/**
 * This is the internal implementation of a function that tests to see if a
 * given <code>Thing</code> represents a plain literal.
 * 
 *  
 */
public class IsPlainLiteralFunction implements Function {
    /**
     * The BuiltinFunctionGroup which instantiated this instance.
     */
    private BuiltinFunctionGroup group;

    /**
     * IsPlainLiteralFunction constructor keeps a reference to the function
     * group passed in.
     * 
     * @param fg
     *            The BuiltinFunctionGroup instance which instantiated this
     *            instance.
     */
    public IsPlainLiteralFunction(BuiltinFunctionGroup fg) {
        group = fg;
    }

    /**
     * Retrieves the name of this function.
     * 
     * @return The String constant <code>isPlainLiteral</code>.
     * @see com.beldevel.bvr.function.Function#getName()
     */
    @Override
    public String getName() {
        return "isPlainLiteral";
    }

    /**
     * Checks to see if exactly one argument was passed in.
     * 
     * @param errors
     *            The logger/checker.
     * @param rhsObject
     *            The <code>FunctionCall</code> instance that was passed in,
     *            holding the arguments parsed from the rhs constraints parse
     *            tree.
     * @return true if exactly 1 argument or false if not.
     * @see com.beldevel.bvr.function.Function#check(LoggerInterface,
     *      FunctionCall)
     */
    @Override
    public boolean check(LoggerInterface errors, FunctionCall rhsObject) {
        // A null call or a count other than one is logged and rejected. call() reads parameters[0]
        // without a length check.
        if (rhsObject == null || rhsObject.getArgumentCount() != 1) {
            errors.error("The isPlainLiteral function must have exactly 1 argument.");
            return false;
        }
        return true;
    }

    /**
     * Checks to see if 1st parameter passed is a PlainData instance.
     * 
     * @param parameters
     *            The array of <code>Thing</code> instances that was passed
     *            in. isPlainLiteral as a function only works with
     *            <code>PlainData</code> instances.
     * @param call
     *            The <code>FunctionCall</code> instance that was passed in.
     * @return true if 1st parameter is PlainData instance.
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
            // This is a class test, so subclasses of PlainData also count. Typed literals are
            // tested by isTypedLiteral.
            if (parameters[0] instanceof PlainData) {
                result = group.trueValue;
            }
        }
        return result;
    }
}
