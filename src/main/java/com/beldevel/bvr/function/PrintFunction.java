package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

import java.util.Map;

/**
 * Print function will print the output to the print writer.
 */
public class PrintFunction implements Function,TextContentEnabled {
	private BuiltinFunctionGroup group;    // The function group.
	/**
	 * This flag is set during check from the call's attribute stored under the empty key.
	 */
	private boolean println = false;
	private boolean checked = false;

    /**
     * Constructs this function for the given function group.
     * @param fg The function group; must be a BuiltinFunctionGroup.
     */
	public PrintFunction(FunctionGroup fg) {
	    group = (BuiltinFunctionGroup)fg;
	}

	/**
	 * @see com.beldevel.bvr.function.Function#getName()
	 */
	@Override
	public String getName() {
		return "print";
	}

	/**
	 * @see com.beldevel.bvr.function.Function#check(LoggerInterface, FunctionCall)
	 */
	@Override
	public boolean check(LoggerInterface errors, FunctionCall rhsObject) {
        if (rhsObject != null) {
            Map<String,String> attrs = rhsObject.getAttrs();
            if (attrs != null) {
                // The value "println" in any letter case selects line mode. Any other value, or
                // none, leaves print mode.
                String value = attrs.get("");
                if (value != null && value.equalsIgnoreCase("println")) {
                    println = true;
                }
            }
        }
        // checked is set even when rhsObject is null, so check runs at most once through call().
        checked = true;
	    return true;
	}

	/**
	 * @see com.beldevel.bvr.function.Function#call(Thing[], FunctionCall)
	 */
	@Override
	public Thing call(Thing[] parameters, FunctionCall call) {
		// If check was skipped, this reads the mode now. A null logger is fine here, because check
		// never logs.
		if (!checked) check(null, call);
		String oMsg = BuiltinFunctionGroup.message(parameters, call);
		if (println) {
			group.printWriter.println(oMsg);
			group.printWriter.flush();
		}
		else {
			// Print mode does not flush, so the output may stay buffered until a later flush.
			group.printWriter.print(oMsg);
		}
		return group.trueValue;
	}
}
