/*
 * Indexes Fact tokens in a HashMultiset grouped by subject through a Feature. It checks the add
 * and remove return codes, the total size, the number of subject groups, lookups by subject and
 * iteration over every fact.
 */
package com.beldevel.bvr.util;

import static org.junit.Assert.*;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.AbbrMap;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The fact index: facts grouped by subject, as the query fact base keeps them. */
public class HashMultisetTest
{
    /**
     * Subjects are compared by identity, which works because the factory interns resources.
     * featureCode hashes a fact's subject and keyCode hashes the key itself, so the two agree when
     * the key is that subject.
     */
    private static final Feature<Token, Token> BY_SUBJECT = new Feature<Token, Token>()
    {
        @Override public boolean sameFeature( Token a, Token b ) { return a.getSubject() == b.getSubject(); }
        @Override public boolean sameKey( Token fact, Token key ) { return key == fact.getSubject(); }
        @Override public int featureCode( Token fact ) { return fact.getSubject().hashCode(); }
        @Override public int keyCode( Token key ) { return key == null ? 0 : key.hashCode(); }
    };

    @Test
    public void factsAreGroupedAddedOnceAndRemovedToNothing()
    {
        ThingFactory tf = new ThingFactory( new AbbrMap(), null, null );
        Thing a = tf.constructAsset( "http://ex.org/a" ), b = tf.constructAsset( "http://ex.org/b" ), p = tf.constructAsset( "http://ex.org/p" );
        HashMultiset<Token, Token> index = new HashMultiset<>( BY_SUBJECT );
        Fact[] facts = new Fact[10];
        for ( int i = 0; i < facts.length; i++ )
            assertEquals( 5, index.add( facts[i] = new Fact( a, p, tf.constructInt( i ) ) ) );
        Fact other = new Fact( b, p, a );
        index.add( other );
        // Re-adding an equal fact for a returns 7 instead of the 5 seen for new facts, and the
        // size stays 11.
        assertEquals( 7, index.add( new Fact( a, p, tf.constructInt( 3 ) ) ) );
        assertEquals( 11, index.size() );
        assertEquals( 2, index.numberOfSets() );
        assertEquals( 10, index.getMatches( a ).size() );
        // A subject with no facts gives null, not an empty set.
        assertNull( index.getMatches( p ) );

        Set<Token> seen = new HashSet<>();
        index.iterator().forEachRemaining( seen::add );
        assertEquals( 11, seen.size() );

        for ( Fact f : facts )
            assertEquals( 9, index.remove( f ) );
        // A second removal of facts[0] returns 6 rather than 9. Once a's last fact is gone, its
        // group disappears.
        assertEquals( 6, index.remove( facts[0] ) );
        assertNull( index.getMatches( a ) );
        assertEquals( 9, index.remove( other ) );
        assertEquals( 0, index.size() );
        assertEquals( 0, index.numberOfSets() );
    }
}
