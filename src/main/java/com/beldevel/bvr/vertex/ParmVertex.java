/*
 * Declares the abstract vertex kind that reports an EntityName, and adds nothing else.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.util.EntityName;

/**
 * A parameter vertex: a variable position or a constant used in the parameter lists of other
 * vertices. It is not linked as a child in the graph.
 */
public abstract class ParmVertex extends Vertex {

    public abstract EntityName getName();
}
