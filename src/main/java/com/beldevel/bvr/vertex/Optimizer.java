package com.beldevel.bvr.vertex;

import com.beldevel.bvr.util.Clump;
import com.beldevel.bvr.util.HashMultiset;
import com.beldevel.bvr.util.Level;
import com.beldevel.bvr.util.Visitor;

import java.util.Iterator;

/**
 * This class mediates, packages and isolates optimization.
 */
public class Optimizer {

    /**
     * The level and the superfluous flag are fixed at construction, so one Optimizer applies a
     * single setting to a single root.
     */
    private RootVertex root;
    private Level level;
    private boolean keepSuperfluous;
    private boolean optimized = false;

    protected boolean redundancy = false;

    public Optimizer( RootVertex root, Level level, boolean keepSuperfluous ) {
        this.root = root;
        this.level = level;
        this.keepSuperfluous = keepSuperfluous;
    }

    /**
     * This method mediates the optimization process.
     */
    public void optimize() {
        // Before optimizing, construct the path of each vertex so that
        // vertices can be compared at the "path" level.
        root.constructPaths();

        // Activate the optimizations.
        // Get rid of all of the redundant vertices.
        eliminateRedundantVertices();
        // Get rid of all of the nonnecessary, superfluous vertices in the system.
        if ( !keepSuperfluous ) eliminateSuperfluousVertices();

        // Set only after both steps, and both steps return at once when it is set, so a later call
        // to optimize() only rebuilds paths.
        optimized = true;
        return;
    }


    private void eliminateRedundantVertices() {
        // Don't optimize twice.
        if ( optimized ) return;

        // If the optimization level is set to none, nothing is removed
        // and the vertices are reported as redundant.
        if ( level == Level.NONE ) {
            redundancy = true;
            return;
        }

        // Levels are compared by enum order: a level above LOW runs up to vertexCount passes,
        // while LOW or below runs one pass.
        final boolean lowLevel = level.compareTo(Level.LOW) <= 0;
        // At MEDIUM or below in enum order, a match whose first member is a RuleVertex is left
        // alone and its subtree is still visited.
        final boolean belowHighLevel = level.compareTo(Level.MEDIUM) <= 0;
        // Each repeated pass follows a pass that merged at least one vertex, so the vertex count
        // bounds the loop; it also stops early once a pass changes nothing.
        int passes = ( !lowLevel ? root.vertexCount : 1 );


        // Optimize repeatedly until nothing new becomes redundant.
        for ( int i = 0; i < passes; i++ ) {
            // Collects each vertex by VertexFeature (sameAs and keyCode); the first vertex seen
            // stays, and later matches hand their children to it.
            class RemoveRedundantVertices implements Visitor<Vertex> {
                public boolean done = true;
                public HashMultiset<Vertex, Vertex> vertices =
                    new HashMultiset<Vertex, Vertex>( new VertexFeature() );

                public boolean visit( Vertex vertex ) {
                    Clump<Vertex, Vertex> found = vertices.getMatches( vertex );
                    if ( found != null ) {
                        Iterator<Vertex> members = found.iterator();
                        if ( members.hasNext() ) {
                            // Only the first member of the matching clump is ever used as the
                            // survivor.
                            Vertex existing = members.next();
                            // A vertex reached again through another parent matches itself and
                            // duplicates nothing.
                            if ( existing != vertex ) redundancy = true;

                            // Rules are not combined at this level.
                            if ( belowHighLevel && existing instanceof RuleVertex ) return true;

                            // If this is the one, then go on.
                            if ( existing == vertex ) return false;

                            // Replace this vertex with the duplicate.
                            vertex.transferChildren( existing );

                            // We can't continue iterating when parent-child relationships change.
                            done = false;

                            // Clearing done forces another pass over the graph whose parent-child
                            // links just changed.
                            return false;
                        } else return false;
                    } else {
                        vertices.add(vertex);
                        return true;
                    }
                }
            }

            RemoveRedundantVertices remover = new RemoveRedundantVertices();

            // Reset for every pass, so the flag that remains describes the last pass run.
            redundancy = false;
            root.traverse( remover );
            if ( remover.done ) break;
        }


        return;
    }


    /**
     * Runs the optimizer first if it has not been run yet.
     *
     * @return true if the network will end up having duplicate, redundantly generated Rete nodes
     */
    public boolean hasRedundantVertices() {
        // Construct the optimal implementation, if the optimizer
        // has not yet been called.
        if ( !optimized ) optimize();
        // With Level.NONE this is true even though nothing was removed.
        return redundancy;
    }


    private void eliminateSuperfluousVertices() {
        // Don't optimize twice.
        if ( optimized ) return;

        // We can get rid of ANY nonterminal bridges.
        class RemoveSuperfluousVertices implements Visitor<Vertex> {

            public boolean visit( Vertex vertex ) {
                // If it's not "necessary" and has only one parent,
                // then it's superfluous.
                if ( !vertex.isNecessary ) {
                    Vertex left = vertex.getLeftParent();
                    Vertex right = vertex.getRightParent();
                    if ( ( left != null ) && ( right == null ) ) {
                        // Send this vertex's children to its parent.
                        vertex.transferChildren( left );
                        // The bridge has handed its children to its left parent, so its own
                        // subtree is not descended into.
                        return false;
                    }
                }
                return true;
            }

        }

        root.traverse( new RemoveSuperfluousVertices() );

        return;
    }


    /**
     * @return true if the network can be made more efficient by the eliminating nonterminal bridge nodes
     *
     * Here, a "nonterminal bridge node" is any non-necessary vertex with only a left parent.
     */
    public boolean hasSuperfluousVertices() {

        // Applies the same test as RemoveSuperfluousVertices but only records the result, and
        // unlike hasRedundantVertices it never runs the optimizer first.
        class HasSuperfluousVertices implements Visitor<Vertex> {

            public boolean superfluous =  false;

            public boolean visit( Vertex vertex ) {
                // If it's not "necessary" and has only one parent,
                // then it's superfluous.
                if ( !vertex.isNecessary ) {
                    Vertex left = vertex.getLeftParent();
                    Vertex right = vertex.getRightParent();
                    if ( ( left != null ) && ( right == null ) ) {
                        superfluous = true;
                        return false;
                    }
                }
                return true;
            }

        }

        HasSuperfluousVertices finder = new HasSuperfluousVertices();
        root.traverse( finder );

        return finder.superfluous;
    }


}
