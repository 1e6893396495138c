package com.beldevel.bvr;

/**
 * A sink for diagnostics of the rule engine.
 */
public interface LoggerInterface
{
    /**
     * Reports a condition that does not stop processing.
     * @param msg Message
     */
    public void warn(String msg);

    /**
     * Reports an error.
     * @param msg Message
     */
    public void error(String msg);

    /**
     * Reports an error with its cause.
     * @param msg Message
     * @param cause Cause
     */
    public void error(String msg, Exception cause);

    /**
     * Reports an internal bug.
     * @param msg Message
     */
    public void bug(String msg);

    /**
     * Reports an internal bug with its cause.
     * @param msg Message
     * @param cause Cause
     */
    public void bug(String msg, Exception cause);

    /**
     * Reports a debug message.
     * @param msg Message
     */
    public void debug(String msg);

    /**
     * Reports a debug message with its cause.
     * @param msg Message
     * @param cause Cause
     */
    public void debug(String msg, Throwable cause);

    /**
     * Provides information to the user.
     * @param msg Message
     */
    public void info(String msg);
}
