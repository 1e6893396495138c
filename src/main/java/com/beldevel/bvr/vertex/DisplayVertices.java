/*
 * Collects a text dump of a vertex graph by visiting vertices from the root. Each vertex is
 * printed once, with its identifier, description, parent identifiers and child identifiers.
 * toString resets the buffer and the seen set, so it can be called again.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.util.Visitor;

import java.util.HashSet;
import java.util.Set;

/**
 * The display of a vertex graph: one line per vertex with its identifier, description, parents
 * and children.
 */
public class DisplayVertices implements Visitor<Vertex> {

    private final RootVertex root;
    private final StringBuilder builder = new StringBuilder();
    private final Set<Vertex> shown = new HashSet<Vertex>();

    public DisplayVertices(RootVertex root) {
        this.root = root;
    }

    /**
     * Writes a vertex the first time it is reached, and walks on to its children only then.
     */
    @Override
    public boolean visit(Vertex vertex) {
        // A repeated vertex returns false, so shared vertices and everything below them are
        // printed only once.
        if (!shown.add(vertex)) return false;
        builder.append(vertex.identifier).append(':');
        vertex.display(builder, " ");
        if (vertex.getLeftParent() != null) {
            builder.append(" <- ").append(vertex.getLeftParent().identifier);
            // A right parent is printed only when a left parent exists, after a comma.
            if (vertex.getRightParent() != null) builder.append(", ").append(vertex.getRightParent().identifier);
        }
        if (!vertex.childVertices.isEmpty()) {
            builder.append(" ->");
            for (Vertex child : vertex.childVertices) builder.append(' ').append(child.identifier);
        }
        builder.append('\n');
        return true;
    }

    @Override
    public String toString() {
        // Clears the earlier output and seen set first, so repeated calls do not add to or skip
        // earlier results.
        builder.setLength(0);
        shown.clear();
        // Runs before the walk, because each printed line shows vertex identifiers.
        root.identifyVertices();
        root.traverse(this);
        return builder.toString();
    }
}
