/*
 * Forwards each call to one slf4j Logger, which is chosen by class or by name when the object is
 * built. Each method maps to the slf4j level of the same name, except bug, which logs at error
 * level with a prefix.
 */
package com.beldevel.bvr.util;

import com.beldevel.bvr.LoggerInterface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A named logger that forwards every message to slf4j. A bug is an internal error and is
 * logged at error level with a "BUG: " prefix.
 */
public class BaseLogger implements LoggerInterface {
    /**
     * Set once in a constructor and never replaced, so all messages from this object go to the
     * same slf4j logger.
     */
    private final Logger logger;

    /**
     * Creates a logger named after a class.
     * @param c the class whose name names the logger
     */
    public BaseLogger(Class<?> c) {
        logger = LoggerFactory.getLogger(c);
    }

    /**
     * Creates a logger with the given name.
     * @param name the logger name
     */
    public BaseLogger(String name) {
        logger = LoggerFactory.getLogger(name);
    }

    @Override
    public void warn(String msg) {
        logger.warn(msg);
    }

    @Override
    public void error(String msg) {
        logger.error(msg);
    }

    @Override
    public void error(String msg, Exception cause) {
        logger.error(msg, cause);
    }

    @Override
    public void bug(String msg) {
        // The prefix is added before the call, so the string is built even when error logging is
        // turned off.
        logger.error("BUG: " + msg);
    }

    @Override
    public void bug(String msg, Exception cause) {
        logger.error("BUG: " + msg, cause);
    }

    @Override
    public void debug(String msg) {
        logger.debug(msg);
    }

    @Override
    public void debug(String msg, Throwable cause) {
        // Unlike the error and bug variants, this overload takes any Throwable, not only an
        // Exception.
        logger.debug(msg, cause);
    }

    @Override
    public void info(String msg) {
        logger.info(msg);
    }
}
