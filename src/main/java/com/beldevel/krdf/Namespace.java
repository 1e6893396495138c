/*
 * Groups the statements parsed from one document under a name. World creates these, at most one
 * for each non-null name, and appends every parsed statement in parse order.
 */
package com.beldevel.krdf;

import java.util.ArrayList;
import java.util.List;

/**
 * One loaded document or namespace and its statements. Namespaces are compared by identity.
 */
public class Namespace {
    private final String name;
    /**
     * getStatementsWithoutImports returns this mutable list itself, so callers see statements
     * added later and can change the list.
     */
    private final List<Statement> statements = new ArrayList<>();

    /**
     * Creates an empty namespace.
     * @param name the namespace name, or null for an anonymous document
     */
    public Namespace(String name) {
        this.name = name;
    }

    /**
     * Adds a statement to this namespace.
     * @param statement the statement
     */
    public void add(Statement statement) {
        statements.add(statement);
    }

    /**
     * Returns the statements of this namespace itself, without those of imported ones.
     * @return the statements in the order they were added
     */
    public List<Statement> getStatementsWithoutImports() {
        return statements;
    }

    /**
     * Returns the namespace name.
     * @return the name, or null for an anonymous document
     */
    @Override
    public String toString() {
        // Gives null for an anonymous namespace, so code that prints or compares the name must
        // allow for null.
        return name;
    }
}
