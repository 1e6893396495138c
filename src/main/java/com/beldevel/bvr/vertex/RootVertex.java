package com.beldevel.bvr.vertex;

import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.rete.RootNode;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

/**
 *<p>
 * This vertex is specifically there to fulfill the special role of accepting intermediate information
 * from all of the goal vertices.</p>
 */
public class RootVertex extends Vertex {


    private static final BaseLogger log = new BaseLogger( RootVertex.class );

    private EntityName name;
    private boolean hasSalience;
    /**
     * Starts at 1 because the root itself holds identifier 1, so identify() hands out 2, 3 and so
     * on to the other vertices.
     */
    protected int vertexCount = 1;

    /**
     * Constructs the root vertex, similar in digraph (i.e. directed graph) semantics to the root
     * node of any other tree.
     *
     * @param name the (fully qualified) name of the network.
     * @param hasSalience true if salience is enabled
     */
    public RootVertex( String name, boolean hasSalience ) {
        this.name = new EntityName( name );
        this.hasSalience = hasSalience;
        this.exFacts = new ExFacts( new ExFact() );
        // Set directly because the root never passes through identify(); this matches the starting
        // value of vertexCount.
        this.identifier = 1;
    }

    public EntityName getName() { return name; }

    public RootVertex getRoot() { return this; }

    public Vertex getLeftParent() { return null; }
    public Vertex getRightParent() { return null; }

    /**
     * Reports the misuse through the logger and returns normally instead of throwing; changeParent
     * and clear do the same.
     */
    public void setParent(Vertex parent ) {
        log.bug( "Attempt to set the parent of the root vertex." );
    }

    public void changeParent( Vertex current, Vertex newParent ) {
        log.bug( "Attempt to change the parent of the root vertex." );
    }


    public void constructPaths() {
        // Make sure all of the child vertices construct their paths.
        // No need to do anything for the root.
        for ( Vertex vertex : childVertices ) vertex.constructPaths();
        return;
    }

    public void clear() {
        // The root vertex should never be removed; just report it.
        log.bug( "Attempt to remove the root vertex." );
    }

    /*
     * Generates the root node of the network from the nodes of the child vertices.
     */
    public ReteNode generateNode( ReteNet net ) {
        // Get the count of the child nodes, remembering that
        // triple vertices contribute their own children instead.
        int count = 0;
        // Both loops must count and order children the same way: a TripleVertex with three
        // children adds 3 slots, so any mismatch overruns or leaves nulls in the array.
        for ( Vertex vertex : childVertices ) {
            if ( vertex instanceof TripleVertex ) {
                count += vertex.childVertices.size();
            } else {
                count += 1;
            }
        }

        // Generate the child nodes.
        ReteNode[] children = new ReteNode[count];
        int index = 0;
        for ( Vertex vertex : childVertices ) {
            if ( vertex instanceof TripleVertex ) {
                for ( Vertex metaVertex : vertex.childVertices ) {
                    children[index++] = metaVertex.generateNode( net );
                }
            } else {
                children[index++] = vertex.generateNode( net );
            }
        }

        RootNode root = new RootNode( net, children );

        net.setRoot( root, hasSalience );
        net.setName( name.getSpecifiedName() );

        // Clear away the nodes so that this vertex can be
        // used to create an independent net later.
        clearNode();

        return root;
    }


    /**
     * Only a negative identifier gets a new number, so calling this twice leaves the first number
     * in place; the first new vertex gets 2.
     */
    public int identify( Vertex vertex ) {
        if ( vertex.identifier < 0 ) {
            vertexCount++;
            vertex.identifier = vertexCount;
        }
        return vertex.identifier;
    }


    public void identifyVertices() {
        traverse(
                new Visitor<Vertex>() {
                    public boolean visit(Vertex vertex) {
                        identify( vertex );
                        return true;
                    }
                }
        );
    }


    /**
     * Identity only, so two roots never merge even when their contents are the same.
     */
    public boolean sameAs( Vertex other ) {
        // Only the very same root vertex is the same.
        return ( this == other );
    }

    public int keyCode() {
        // Mix a fixed value with the identifier.
        return( 0x45194e ^ identifier );
    }


    /**
     * Display logic for the human readable presentation of
     * a node and its detail.
     * You typically don't need to call this; DisplayVertices controls
     * the details.
     */
    public void display( StringBuilder buffer ) {
        this.display( buffer, "" );
    }

    @Override
    public void display(StringBuilder buffer, String indent ) {
        buffer.append( indent ).append( "Intermediate form" );
        buffer.append(" of ").append( this.name );
        if ( this.hasSalience )  buffer.append( " [Salience is enabled]" );
    }


    /**
     * Produce a nominal display of all of the patterns.
     * A RootVertex is typically the starting point for
     * traversing and displaying a set of vertices, so
     * there isn't much more to be displayed.
     *
     * @return a string containing a display of the vertices.
     */
    public String toDisplay() {
        return new DisplayVertices(this).toString();
    }


}
