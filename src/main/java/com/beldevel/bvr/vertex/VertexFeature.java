package com.beldevel.bvr.vertex;

import com.beldevel.bvr.util.Feature;

/**
 *
 * This is merely a wrapper to force Vertex to be able to host same feature encapsulation.
 */
public class VertexFeature implements Feature<Vertex, Vertex> {

    public boolean sameFeature( Vertex forKey, Vertex cached ) {
        return forKey.sameAs( cached );
    }

    /**
     * The parameter order differs from sameFeature, but both always call forKey.sameAs(cached).
     */
    public boolean sameKey( Vertex cached, Vertex forKey ) {
        return forKey.sameAs( cached );
    }

    public int featureCode( Vertex vertex ) {
        return vertex.keyCode();
    }

    public int keyCode( Vertex forKey ) {
        return forKey.keyCode();
    }


    public String toString() {
        return "VertexFeature";
    }

}
