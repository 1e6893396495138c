/*
 * Holds the name-to-function table a compiler consults while parsing: an element is treated as a
 * function when isFunction finds its tag, and the function itself comes from getFunction. Groups
 * add their members inside register(FunctionGroup), which exposes the group in currentGroup so
 * that members registered by class name receive it. Registration order matters only for duplicate
 * names, where the last registration wins.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.function.AssertFunction;
import com.beldevel.bvr.function.Function;
import com.beldevel.bvr.function.FunctionGroup;
import com.beldevel.bvr.function.LazyFunction;
import com.beldevel.bvr.function.ModifyFunction;
import com.beldevel.bvr.function.RetractFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The name to function table of one compiler. Registering a name again replaces the old entry.
 */
public class FunctionRegistry {

    private final Map<String, Function> functions = new HashMap<>();

    // The group being registered, handed to functions registered by class name.
    private FunctionGroup currentGroup = null;

    /**
     * Registers the head actions, which no group registers, and then the given builtins.
     */
    public FunctionRegistry(FunctionGroup builtins) {
        // These go in before the builtins, so a builtin group that registers one of these names
        // replaces it.
        functions.put("assert", new AssertFunction());
        functions.put("retract", new RetractFunction());
        functions.put("modify", new ModifyFunction());
        register(builtins);
    }

    /**
     * Let a group register its functions.
     */
    public void register(FunctionGroup group) {
        // Saving and restoring the previous group lets a group register another group from inside
        // registerGroup. The finally block restores the previous group even when registration
        // fails.
        FunctionGroup previous = currentGroup;
        currentGroup = group;
        try {
            group.registerGroup(this);
        } finally {
            currentGroup = previous;
        }
    }

    /**
     * Register a function under its own name.
     */
    public void register(Function function) throws BaseException {
        if (function == null) {
            throw new BaseException("Function Registry", "Attempt to register a null function");
        }
        register(function.getName(), function);
    }

    /**
     * Register a function under the given name.
     */
    public void register(String name, Function function) throws BaseException {
        if (name == null || name.isEmpty()) {
            throw new BaseException("Function Registry",
                    "Attempt to register a function without a name");
        }
        if (function == null) {
            throw new BaseException("Function Registry",
                    "Attempt to register a null function named " + name);
        }
        functions.put(name, function);
    }

    /**
     * Register a function by class name. The class is loaded on first use and may take the
     * current group as its constructor argument.
     */
    public void register(String name, String className) throws BaseException {
        if (className == null || className.isEmpty()) {
            throw new BaseException("Function Registry",
                    "Attempt to register a function named " + name + " without a class");
        }
        // The current group is captured now, so a registration made outside
        // register(FunctionGroup) gets a null group.
        register(name, new LazyFunction(className, currentGroup));
    }

    /**
     * The function registered under the name, or null. A function registered by class name is
     * constructed here.
     */
    public Function getFunction(String name) throws BaseException {
        Function function = functions.get(name);
        // The table keeps the lazy wrapper, so every lookup of such a name goes through
        // getActualFunction.
        if (function instanceof LazyFunction) {
            function = ((LazyFunction) function).getActualFunction();
        }
        return function;
    }

    /**
     * Whether a function is registered under the name.
     */
    public boolean isFunction(String name) {
        // True also for functions registered by class name, without loading their class.
        return functions.containsKey(name);
    }
}
