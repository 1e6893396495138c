package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Asset;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.TypedData;

/**
 * This is the implementation for an internal function that retrieves the
 * <code>Asset</code> representing the datatype of a typed literal. If the
 * Thing that is passed in is not a literal and its type has no Asset, then
 * the function will throw an exception.
 * 
 *  
 */
public class LiteralTypeFunction implements Function {
    /**
     * This is the BuiltinFunctionGroup which instantiated this function.
     */
    private BuiltinFunctionGroup group;

    /**
     * Hold a reference to the <code>BuiltinFunctionGroup</code> instance
     * which instantiated this instance.
     * 
     * @param fg
     *            The BuiltinFunctionGroup
     */
    public LiteralTypeFunction(BuiltinFunctionGroup fg) {
        group = fg;
    }

    /**
     * Retrieves the name of this function.
     * 
     * @return The String value <code>getTypedLiteralType</code>.
     * @see com.beldevel.bvr.function.Function#getName()
     */
    @Override
    public String getName() {
        return "getTypedLiteralType";
    }

    /**
     * Checks to see if exactly one argument is passed in.
     * 
     * @param errors
     *            The logger/checker.
     * @param rhsObject
     *            The <code>FunctionCall</code> instance being passed in.
     * @return true if exactly 1 argument was passed, or false if not.
     * @see com.beldevel.bvr.function.Function#check(LoggerInterface,
     *      FunctionCall)
     */
    @Override
    public boolean check(LoggerInterface errors, FunctionCall rhsObject) {
        // A null call or a count other than one is logged and rejected. call() reads values[0]
        // without a length check.
        if (rhsObject == null || rhsObject.getArgumentCount() != 1) {
            errors.error("The getTypedLiteralType function must have exactly 1 argument.");
            return false;
        }
        return true;
    }

    /**
     * Retrieves the Asset representing the data type of the
     * <code>Data</code> instance passed in. If the <code>Thing</code>
     * that is passed in has no data, the Asset of its own type is returned;
     * if there is none, an exception is thrown.
     * 
     * @param values
     *            The array of <code>Thing</code> instances that were passed
     *            to the function.
     * @param call
     *            The <code>FunctionCall</code> instance being passed in.
     * @return The Asset representing the datatype of the typed literal that
     *         is the parameter passed to this function, or null if the
     *         parameter is null.
     */
    @Override
    public Thing call(Thing[] values, FunctionCall call) throws BaseException {
        // A null argument yields null rather than an exception.
        if (values[0] == null) {
            return null;
        }
        // If the Thing carries Data, the answer comes from the datatype of that data.
        Data data = values[0].getData();
        if (data != null) {
            return data.getType().getAsset(group.factory);
        }
        // A typed literal answers its own datatype URI, also one that ThingType does not list.
        if (values[0] instanceof TypedData) {
            return group.factory.constructAsset(((TypedData) values[0]).getDatatypeURI());
        }
        // Otherwise the answer falls back to the Thing's own type. The call throws only when that
        // type also has no Asset.
        Asset t = values[0].getType().getAsset(group.factory);
        if (t == null) {
            throw new BaseException("Function Call", "Invalid input parameter");
        }
        return t;
    }
}
