package com.beldevel.bvr.function;

import com.beldevel.bvr.rete.ReteNet;

import java.util.Map;

/**
 * A read-only view of one call site of a function, passed to Function.check and Function.call.
 */
public interface FunctionCall
{
    /**
     * Returns the number of argument expressions of the call.
     */
    int getArgumentCount();

    /**
     * Returns the attributes of the call element.
     */
    Map<String,String> getAttrs();

    /**
     * Returns the rete the call belongs to, or null when there is none (e.g. in queries).
     */
    ReteNet getReteNet();

    /**
     * Returns the source context of the call (rule or document), or null if unknown.
     */
    String getContext();

    /**
     * Returns the source line of the call, or -1 if unknown.
     */
    int getLineNumber();
}
