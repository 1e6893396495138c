package com.beldevel.bvr.vertex;

/**
 * The display of a vertex graph: one line per vertex with its identifier, description, parents
 * and children.
 */
public class DisplayVertices {

    private final RootVertex root;

    public DisplayVertices(RootVertex root) {
        this.root = root;
    }

    @Override
    public String toString() {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
