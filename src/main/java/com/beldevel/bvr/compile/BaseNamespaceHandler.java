/*
 * Tracks xml:base as a stack with one entry per open element, holding null for an element without
 * xml:base, so that current() finds the innermost base still in scope. For <a xml:base="X"><b><c
 * xml:base="Y"/></b></a>, the stack inside c is X, null, Y and current() is Y. After c and b end,
 * the stack is X and current() is X.
 */
package com.beldevel.bvr.compile;

import java.util.ArrayList;
import java.util.List;

/**
 * Scopes xml:base to element nesting. Each start tag declares one entry, null when the element has
 * no xml:base, and its end tag undeclares it.
 */
public class BaseNamespaceHandler {

    private final List<String> stack = new ArrayList<>();

    public BaseNamespaceHandler() {
    }

    /**
     * Push the base namespace of an element, or null if it declares none.
     */
    public void declare(String namespace) {
        stack.add(namespace);
    }

    /**
     * Pop the entry of the element that ended. A non-null result means an xml:base scope ended.
     */
    public String undeclare() {
        return stack.isEmpty() ? null : stack.remove(stack.size() - 1);
    }

    /**
     * The innermost base namespace still in scope, or null if there is none.
     */
    public String current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            String namespace = stack.get(i);
            if (namespace != null) {
                return namespace;
            }
        }
        return null;
    }
}
