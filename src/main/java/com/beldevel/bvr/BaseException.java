/*
 * Defines the engine's checked exception, which joins a component name and a description into one
 * message; toString then returns only that message, without the class name.
 */
package com.beldevel.bvr;

/**
 * The checked exception of the rule engine. Its message names the
 * component that failed (for example "Parser" or "Rete Network") before
 * the description of the failure.
 */
public class BaseException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an exception for the given component.
     * @param component Name of the failing component
     * @param message Description of the failure
     */
    public BaseException(String component, String message)
    {
        // Example: component "Parser" and message "bad token" give the message "Parser: bad
        // token".
        super(component + ": " + message);
    }

    /**
     * Constructs an exception for the given component with a cause.
     * @param component Name of the failing component
     * @param message Description of the failure
     * @param cause Underlying exception
     */
    public BaseException(String component, String message, Throwable cause)
    {
        // Keeps the cause chained, so getCause returns it while the message keeps the same form.
        super(component + ": " + message, cause);
    }

    /**
     * Shows the component and the message, "component: message".
     */
    @Override
    public String toString() { return getMessage(); }
}
