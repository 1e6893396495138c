package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.rete.NullNode;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.rete.ReteVar;
import com.beldevel.bvr.util.Entity;
import com.beldevel.bvr.util.EntityName;

/**
 * The Class VarVertex.
 *
 * This is localized terminal or origin vertex suitable for use in a bindings or parms list.
 */
public class VarVertex extends ParmVertex implements Entity  {


    /**
     * This is the semantic step orthagonal to the basePath.
     */
    public enum Step {
        /**
         * Each code is one character appended to the base path: a base path "S" followed by OBJECT
         * with count 2 gives "SOO".
         */
        BOUND( "B" ),
        SUBJECT( "S" ), PREDICATE( "P" ), OBJECT( "O" ),
        LEFT( "L" ), RIGHT( "R" );

        // The string code used in paths.
        public String code;

        private Step( String code ) {
            this.code = code;
        }
    }


    // The display name of the vertex.
    private EntityName name;

    // The base variable if this is not a starting path.
    private VarVertex baseVar;

    // The semantic step from the basePath to this reference, if not a starting path.
    private Step step;

    // The number of times the step is repeated.
    private int count = 1;

    // True if the referenced variable is existential.
    private boolean isExistential;

    // When fully constructed, this is the path designation for
    // the matching rete variable reference.
    private String path = null;


    /**
     * This builds an encapsulated reference off of a basePath (variable or binding).
     *
     * @param baseVar the basePath being referenced.
     * @param step the semantic step being performed.
     */
    public VarVertex( VarVertex baseVar, Step step ) {
        this.name  = baseVar.getName();
        this.baseVar = baseVar;
        this.step = step;

        // A derived reference always inherits existential status from its base and never sets its
        // own.
        this.isExistential = baseVar.isExistential();
    }

    /**
     * This builds an encapsulated reference off of a basePath (variable or binding).
     * Normally this is a value of one for count, but repeats are possible.
     *
     * @param baseVar the basePath being referenced.
     * @param step the semantic step being performed.
     * @param count the number of times the step is repeated.
     */
    public VarVertex( VarVertex baseVar, Step step, int count ) {
        this.name  = baseVar.getName();
        this.baseVar = baseVar;
        this.step = step;
        this.count = count;

        this.isExistential = baseVar.isExistential();
    }


    /**
     * This builds a referenced variable vertex starting from an initial entity (variable or binding).
     *
     * @param name the name of the initial reference (either var or binding).
     * @param step is the Term this refers to in the triple.
     * @param existential if true, the variable being referenced is existential
     */
    public VarVertex( EntityName name, Step step, boolean existential ) {
        this.name = name;
        this.baseVar = null;
        this.step = step;
        this.isExistential = existential;
    }


    @Override
    public EntityName getName() {
        return this.name;
    }


    public EntityName getEntityName() {
        return this.name;
    }


    public boolean isExistential() {
        return isExistential;
    }


    /**
     * This creates the rete path string to get to the
     * item referenced by this vertex.
     *
     * @return the path that got to this vertex
     */
    public String getPath() {
        // The path is computed once and cached; later calls return the stored string.
        if ( this.path != null ) return path;

        // There's no basePath, so this is just the working step character.
        if ( baseVar == null ) {
            this.path = step.code;

        // Otherwise, we're appending the information to the path up to here.
        } else {
            StringBuilder path = new StringBuilder( baseVar.getPath() );
            // A count of zero or less appends nothing, so the path equals the base path.
            for ( int index = 0; index < count; index++ ) path.append( step.code );

            this.path = path.toString();
        }

        return this.path;
    }


    /**
     * This is an expression reference to the value of this vertex in the reteNet.
     */
    public Expression getExpression( ReteNet net ) {
        return ReteVar.constructVar( this.getPath() );
    }


    /**
     * This node is the origin node that simple provides a consistent environment
     * for constructing the nodes for the rest of this vertex.
     *
     * @param net the network to create it in.
     * @return the node associated with this vertex given the current state
     *    of the network.
     */
    public ReteNode generateNode( ReteNet net ) {
        // If this variable already has a built node, then just return it.
        if ( node != null ) return node;

        // This is just a placeholder to ensure a unique path.
        this.node = new NullNode(net, null);

        return this.node;
    }


    /**
     * @return true if the node matches or is semantically identical
     */
    public boolean sameAs( Vertex vertex ) {
        if ( this == vertex ) { return true; }
        if ( ( vertex == null ) || !( vertex instanceof VarVertex ) ) return false;
        VarVertex in = (VarVertex) vertex;

        // Make sure both paths are computed.
        if ( this.path == null ) this.getPath();
        if ( in.path == null ) in.getPath();

        // The path has to match and the existential status.
        if ( !this.path.equals( in.path ) ) return false;
        // A matching path alone is not enough: an existential and a non-existential reference to
        // the same path stay distinct.
        if ( this.isExistential != in.isExistential ) return false;

        return true;
    }


    /**
     * @return the comparison code for the hash set 'cache' version of this rule
     */
    public int keyCode() {
        // Make sure the path is calculated.
        if ( this.path == null ) this.getPath();

        // The path is the heart of the variable.
        int code = this.path.hashCode();

        // If it's existential, flip bits around so that this hashes differently
        if ( isExistential ) code ^= code << 11 ^ code >>> 5;

        return code;
    }


    /**
     * Display logic for the human readable presentation of
     * a node and its detail.
     * You typically don't need to call this; DisplayVertices controls
     * the details.
     */
    public void display( StringBuilder buffer, String indent ) {
        buffer.append( indent ).append( "Variable " ).append( this.name );
    }


}
