package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

import java.lang.reflect.Constructor;

/**
 * LazyFunction is a Function implementation that delays the creation of its
 * function implementation until it is first needed.
 * 
 *  
 */
public class LazyFunction implements Function {
    /**
     * A string representation of the class name of the Function
     * implementation.
     */
    private String className;

    /**
     * The Function implementation.
     */
    private Function function = null;

    /**
     * The FunctionGroup instance.
     */
    private FunctionGroup group;

    /**
     * Construct a LazyFunction object from the given class name and, if needed
     * later, use the given FunctionGroup object to construct the Function
     * implementation.
     * 
     * @param classname
     *            A String representation of the class of the Function.
     *            implementation.
     * @param fg
     *            The FunctionGroup instance.
     */
    public LazyFunction(String classname, FunctionGroup fg) {
        className = classname;
        // The group is held only until the function is built, and it is cleared after that.
        group = fg;
    }

    /**
     * Constructs the function call for later use, if not already constructed.
     * Uses the first public constructor that takes either no parameters or a
     * single FunctionGroup.
     * 
     * @throws BaseException
     *             if no suitable constructor exists.
     * @throws Exception
     *             if loading or instantiating the class fails.
     */
    public void constructFunction() throws BaseException, Exception {
        if (function == null) {
            // ClassNotFoundException and reflective failures propagate as Exception to the
            // callers, which wrap or log them.
            Class functionClass = Class.forName(className);
            // getConstructors returns only public constructors, in no fixed order. If a class has
            // both a no-arg and a group constructor, which one is used is not determined.
            Constructor[] constructors = functionClass.getConstructors();
            boolean found = false;
            for (int i = 0; i < constructors.length && !found; i++) {
                Constructor c = constructors[i];
                Class[] params = c.getParameterTypes();
                if (params.length == 0) {
                    function = (Function) c.newInstance();
                    // The group is dropped once built. It is never read again, because function is
                    // now non-null.
                    group = null;
                    found = true;
                } else if (params.length == 1
                        && FunctionGroup.class.isAssignableFrom(params[0])) {
                    function = (Function) c.newInstance(group);
                    group = null;
                    found = true;
                }
            }
            if (!found) {
                throw new BaseException("Function Call",
                        "There is no constructor for " + className
                                + " that has the appropriate parameters.");
            }
        }
    }

    /**
     * This function has no name of its own.
     * 
     * @return null
     */
    @Override
    public String getName() {
        // The wrapped function's name is available through getActualFunction().
        return null;
    }

    /**
     * Check the given rhs Object parse tree by delegating to the Function
     * implementation, constructing it first if needed.
     * 
     * @param errors
     *            A place to store informational, warning, and error messages
     *            associated with the use of the method/function being
     *            examined.
     * @param rhsObject
     *            A temporary object created by a rules parser, which keeps
     *            various details about a custom function.
     * @return true if no errors, false if errors.
     */
    @Override
    public boolean check(LoggerInterface errors, FunctionCall rhsObject) {
        if (function == null) {
            try {
                constructFunction();
            } catch (Exception e) {
                // A construction failure is logged as a check error rather than thrown. Because
                // function stays null, the next use tries again.
                errors.error("Attempt to instantiate a function of type "
                        + className + " failed.", e);
                return false;
            }
        }
        return function.check(errors, rhsObject);
    }

    /**
     * Invokes the function call for the Function implementation, and delays
     * creating that implementation until it is actually needed.
     * 
     * @param parameters
     *            An array of Things for processing by the function.
     * @param call
     *            A temporary object created by a rules parser, which keeps
     *            various details about a custom function.
     * @return An instance of <code>Thing</code> containing the result of
     *         this custom function, or <code>null</code>.
     */
    @Override
    public Thing call(Thing[] parameters, FunctionCall call)
            throws BaseException {
        if (function == null) {
            try {
                constructFunction();
            } catch (BaseException e) {
                // A BaseException is rethrown unchanged. Other exceptions are wrapped with their
                // text.
                throw e;
            } catch (Exception e) {
                throw new BaseException("Function Call",
                        "Attempt to construct a function of type " + className
                                + " failed due to: " + e);
            }
        }
        return function.call(parameters, call);
    }

    /**
     * Return the actual function, creating it if needed.
     * 
     * @return An instance of Function.
     * @throws BaseException
     *             If the construction fails.
     */
    public Function getActualFunction() throws BaseException {
        if (function != null) {
            return function;
        }
        try {
            constructFunction();
        } catch (BaseException e) {
            // A BaseException is rethrown unchanged. Other exceptions are wrapped with their text.
            throw e;
        } catch (Exception e) {
            throw new BaseException("Function Call",
                    "Attempt to construct a function of type " + className
                            + " failed due to: " + e);
        }
        return function;
    }
}
