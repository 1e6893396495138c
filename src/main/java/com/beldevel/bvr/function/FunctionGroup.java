package com.beldevel.bvr.function;

import com.beldevel.bvr.compile.FunctionRegistry;

/**
 * A bundle of functions that registers itself.
 */
public interface FunctionGroup
{
    /**
     * Registers each function of the group in the registry. Registration failures are handled
     * by the group itself.
     *
     * @param registry The registry to register in
     */
    void registerGroup( FunctionRegistry registry );
}
