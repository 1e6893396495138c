package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.TypedData;

/**
 * This is the internal implementation of a function that tests to see if a
 * given <code>Thing</code> is a typed literal.
 * 
 *  
 */
public class IsTypedLiteralFunction implements Function {
    /**
     * The BuiltinFunctionGroup instance which instantiated this instance.
     */
    private BuiltinFunctionGroup group;

    /**
     * The constructor keeps a reference to the function group instance being
     * passed to it.
     * 
     * @param fg
     *            The BuiltinFunctionGroup instance which instantiated this
     *            instance.
     */
    public IsTypedLiteralFunction(BuiltinFunctionGroup fg) {
        group = fg;
    }

    /**
     * Return the name of this function.
     * 
     * @return The String value <code>isTypedLiteral</code>.
     * @see com.beldevel.bvr.function.Function#getName()
     */
    @Override
    public String getName() {
        return "isTypedLiteral";
    }

    /**
     * Checks to see if only 1 argument was passed in.
     * 
     * @param errors
     *            The logger/checker.
     * @param rhsObject
     *            The <code>FunctionCall</code> instance being passed to it.
     * @return true if rhsObject contains 1 argument, or false if not.
     * @see com.beldevel.bvr.function.Function#check(LoggerInterface,
     *      FunctionCall)
     */
    @Override
    public boolean check(LoggerInterface errors, FunctionCall rhsObject) {
        // A null call or a count other than one is logged and rejected. call() reads parameters[0]
        // without a length check.
        if (rhsObject == null || rhsObject.getArgumentCount() != 1) {
            errors.error("The isTypedLiteral function must have exactly 1 argument.");
            return false;
        }
        return true;
    }

    /**
     * Tests to see if 1st parameter is a typed literal.
     * 
     * @param parameters
     *            The array of <code>Thing</code> instances to check here.
     * @param call
     *            The <code>FunctionCall</code> instance being passed to it.
     * @return true if 1st parameter is a typed literal.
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
            // This is a class test, so subclasses of TypedData also count. Plain literals are
            // tested by isPlainLiteral.
            if (parameters[0] instanceof TypedData) {
                result = group.trueValue;
            }
        }
        return result;
    }
}
