package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;

/**
 * Built-in "halt" function: it prints an optional message, then halts the ReteNet of the call.
 */
public class HaltFunction implements Function,TextContentEnabled {
    private BuiltinFunctionGroup group;    // The function group.

    /**
     * Constructs this function for the given function group.
     * @param functionGroup The function group; must be a BuiltinFunctionGroup.
     */
    public HaltFunction(FunctionGroup functionGroup) {
        // Any other group kind fails here with ClassCastException.
        this.group = (BuiltinFunctionGroup)functionGroup;
    }

    /**
     * @see com.beldevel.bvr.function.Function#getName()
     */
    @Override
    public String getName() {
        return "halt";
    }

    /**
     * @see com.beldevel.bvr.function.Function#check(LoggerInterface, FunctionCall)
     */
    @Override
    public boolean check(LoggerInterface errors, FunctionCall rhsObject) {
        // No argument count is enforced, because arguments only feed the message.
        return true;
    }

    /**
     * Halts the ReteNet.
     * @see com.beldevel.bvr.function.Function#call(Thing[], FunctionCall)
     */
    @Override
    public Thing call(Thing[] parameters, FunctionCall call) {
        // Print message, if any
        String oMsg = BuiltinFunctionGroup.message(parameters, call);
        // A null or empty message prints nothing. Otherwise the output is flushed before the halt.
        if (oMsg != null && oMsg.length() > 0) {
            group.printWriter.println(oMsg);
            group.printWriter.flush();
        }
        // Call ReteNet's halt method.
        ReteNet rn = null;
        // With no call or no ReteNet, only the message is printed, and true is still returned.
        if (call != null) rn = call.getReteNet();
        if (rn != null) rn.halt();

        return group.trueValue;
    }
}
