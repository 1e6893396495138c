package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

/**
 * This is not an actual function but a flag that identifies the function call as
 * a data assignment function.
 */
public class ModifyFunction implements Function {
	/**
	 * @see com.beldevel.bvr.function.Function#getName()
	 */
	@Override
	public String getName() {
		return "modify";
	}

	/**
	 * @see com.beldevel.bvr.function.Function#check(LoggerInterface, FunctionCall)
	 */
	@Override
	public boolean check(LoggerInterface errors, FunctionCall rhsObject) {
		boolean rc = true;
		// A modify call must have exactly three arguments.
		if (rhsObject == null || rhsObject.getArgumentCount() != 3)
		{
			errors.error("The modify function must have exactly 3 arguments.");
			rc = false;
		}
	    return rc;
	}

	/**
	 * @see com.beldevel.bvr.function.Function#call(Thing[], FunctionCall)
	 */
	@Override
	public Thing call(Thing[] parameters, FunctionCall call) throws BaseException {
	    // modify serves only as a marker, so reaching call() always throws.
	    throw new BaseException("Function Call",
	            "Explicit call of a modify function is not allowed.");
	}
}
