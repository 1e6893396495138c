package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

/**
 * This is the internal implementation of a function that tests to see if a
 * given <code>Thing</code> represents a literal.
 * 
 *  
 */
public class IsLiteralFunction implements Function {
    /**
     * The <code>BuiltinFunctionGroup</code> which instantiated this
     * instance.
     */
    private BuiltinFunctionGroup group;

    /**
     * This function maintains a reference to the <code>FunctionGroup</code>
     * which instantiated this instance.
     * 
     * @param fg
     *            The BuiltinFunctionGroup instance which instantiated this.
     */
    public IsLiteralFunction(BuiltinFunctionGroup fg) {
        group = fg;
    }

    /**
     * The name of this function.
     * 
     * @return The String value <code>isLiteral</code>.
     * @see com.beldevel.bvr.function.Function#getName()
     */
    @Override
    public String getName() {
        return "isLiteral";
    }

    /**
     * Checks to see if the number of arguments is exactly one.
     * 
     * @param errors
     *            The <code>LoggerInterface</code> instance passed in.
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
            errors.error("The isLiteral function must have exactly 1 argument.");
            return false;
        }
        return true;
    }

    /**
     * Checks to see if the 1st parameter passed in is a literal thing.
     * 
     * @param parameters
     *            The array of <code>Thing</code> instances passed in.
     * @param call
     *            The <code>FunctionCall</code> instance being passed in.
     * @return true if 1st parameter is a Data instance.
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
            // Any Thing that yields Data through toData() counts as a literal, whether plain or
            // typed.
            if (parameters[0].toData() != null) {
                result = group.trueValue;
            }
        }
        return result;
    }
}
