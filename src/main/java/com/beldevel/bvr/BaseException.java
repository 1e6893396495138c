package com.beldevel.bvr;

/**
 * The checked exception of the rule engine. It carries the name of the
 * component that failed (for example "Parser" or "Rete Network") together
 * with a message.
 */
public class BaseException extends Exception
{
    private static final long serialVersionUID = 1L;

    /** Name of the component reporting the failure. */
    private final String component;

    /** Message without the component prefix. */
    private final String detail;

    /**
     * Constructs an exception for the given component.
     * @param component Name of the failing component
     * @param message Description of the failure
     */
    public BaseException(String component, String message)
    {
        super(component + ": " + message);
        this.component = component;
        this.detail = message;
    }

    /**
     * Constructs an exception for the given component with a cause.
     * @param component Name of the failing component
     * @param message Description of the failure
     * @param cause Underlying exception
     */
    public BaseException(String component, String message, Throwable cause)
    {
        super(component + ": " + message, cause);
        this.component = component;
        this.detail = message;
    }

    /**
     * @return Name of the component that reported the failure.
     */
    public String getComponent() { return component; }

    /**
     * @return The message without the component prefix.
     */
    public String getDetail() { return detail; }

    /**
     * Shows the component and the message, "component: message".
     */
    @Override
    public String toString() { return getMessage(); }
}
