/*
 * Takes a snapshot of a World's document name, line and column when it is built, so later parsing
 * cannot change the recorded position; toString renders it for diagnostics.
 */
package com.beldevel.krdf;

/**
 * The parse position of a World at the moment it was created.
 */
public class Location {
    private final String document;
    private final int line;
    private final int column;

    /**
     * Captures the current parse position of a world.
     * @param world the world being parsed
     */
    public Location(World world) {
        // The values are copied now and not read later, because the World overwrites its position
        // each time the parser reports a diagnostic.
        this.document = world.getDocument();
        this.line = world.getLine();
        this.column = world.getColumn();
    }

    /**
     * Returns the position as text.
     * @return the document, line and column
     */
    @Override
    public String toString() {
        return (document == null ? "anonymous document" : document) + " line " + line + " column " + column;
    }
}
