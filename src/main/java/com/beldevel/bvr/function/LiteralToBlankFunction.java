package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.Thing;

/**
 * This is the implementation for an internal function that retrieves the
 * associated blank/wildcard identifier from a literal identifier. If the input
 * parameter is not the right type, the function returns null. The
 * constructLiteralBlanks parameter must be set to true or an exception is
 * thrown.
 * 
 *  
 */
public class LiteralToBlankFunction implements Function {
    /**
     * BuiltinFunctionGroup instance which instantiated this instance.
     */
    private BuiltinFunctionGroup group;

    /**
     * LiteralToBlankFunction constructor keeps a reference to the function
     * group instance passed in.
     * 
     * @param fg
     *            The BuiltinFunctionGroup instance which instantiated this
     *            instance.
     */
    public LiteralToBlankFunction(BuiltinFunctionGroup fg) {
        group = fg;
    }

    /**
     * Return the name of this function.
     * 
     * @return The String value <code>getLiteralBlank</code>.
     * @see com.beldevel.bvr.function.Function#getName()
     */
    @Override
    public String getName() {
        return "getLiteralBlank";
    }

    /**
     * Checks to see if exactly 1 argument was passed in and that
     * ConstructLiteralBlanks is enabled.
     * 
     * @param errors
     *            The logger/checker.
     * @param rhsObject
     *            The <code>FunctionCall</code> object being passed in.
     * @return true if exactly 1 argument and ConstructLiteralBlanks is set.
     * @see com.beldevel.bvr.function.Function#check(LoggerInterface,
     *      FunctionCall)
     */
    @Override
    public boolean check(LoggerInterface errors, FunctionCall rhsObject) {
        // A null call or a count other than one is logged and rejected. call() reads values[0]
        // without a length check.
        if (rhsObject == null || rhsObject.getArgumentCount() != 1) {
            errors.error("The getLiteralBlank function must have exactly 1 argument.");
            return false;
        }
        // Without ConstructLiteralBlanks, there is no literal blank to return, so the call is
        // rejected at check time.
        if (!group.configuration
                .getBooleanValue(Configuration.Parameter.ConstructLiteralBlanks)) {
            errors
                    .error("The getLiteralBlank function is valid only when ConstructLiteralBlanks is set to true.");
            return false;
        }
        return true;
    }

    /**
     * Retrieves the literal blank from the <code>Data</code> instance passed
     * in. The constructLiteralBlanks parameter must be set to true.
     * 
     * @param values
     *            The array of <code>Thing</code> instances to be checked
     *            here.
     * @param call
     *            The <code>FunctionCall</code> instance being used here.
     * @return The associated blank <code>Data</code> instance from the
     *         parameter passed.
     */
    @Override
    public Thing call(Thing[] values, FunctionCall call) throws BaseException {
        // This is checked again on every call. A call that never passed check() therefore fails
        // with an exception instead of returning a result.
        if (!group.configuration
                .getBooleanValue(Configuration.Parameter.ConstructLiteralBlanks)) {
            throw new BaseException("Function Call",
                    "constructLiteralBlanks parameter must be set to true");
        }
        // A null argument yields null rather than an error.
        if (values[0] == null) {
            return null;
        }
        // A Thing that yields no Data is not a literal, so the result is null rather than an
        // error.
        Data data = values[0].toData();
        if (data == null) {
            return null;
        }
        // The blank is obtained through the group's factory.
        return data.getBlank(group.factory);
    }
}
