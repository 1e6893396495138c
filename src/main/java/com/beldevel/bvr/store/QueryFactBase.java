package com.beldevel.bvr.store;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.Clump;
import com.beldevel.bvr.util.EmptyClump;
import com.beldevel.bvr.util.FactSet;
import com.beldevel.bvr.util.Feature;
import com.beldevel.bvr.util.HashMultiset;
import com.beldevel.bvr.util.Multiset;

import java.util.Iterator;

/** A fact base which keeps its facts indexed by subject, predicate and object. */
public class QueryFactBase extends PlainFactBase
{
    /**
     * Index by subject. Facts match a key Thing only when the subject is the very same instance,
     * so keyCode(key) must equal featureCode(fact) for that instance. A null key hashes to 0.
     */
    private Multiset<Token, Token> subjectIndex =
        new HashMultiset<Token, Token>
            (new Feature<Token, Token>()
              {
               @Override
		public boolean sameFeature(Token fact, Token key)
               {
                 return fact.getSubject() == key.getSubject();
               }
               @Override
		public boolean sameKey(Token fact, Token key)
               {
                 return key == fact.getSubject();
               }
               @Override
		public int featureCode(Token fact)
               {
                 return fact.getSubject().hashCode();
               }
               @Override
		public int keyCode(Token key)
               {
                 return key == null ? 0 : key.hashCode();
               }
              });

    private Multiset<Token, Token> predicateIndex;

    private Multiset<Token, Token> objectIndex;

    //======================== Constructors ======================================

    /** Takes over the facts of another fact base. */
    public QueryFactBase(PlainFactBase other)
    {
        // Shares the other base's fact set and sort order.
        this(other.facts, other.factOrder);
        // The other base no longer holds the set, so only this base and its indexes refer to these
        // facts.
        other.facts = null;
    }

    public QueryFactBase(FactSet facts, SortOrder factOrder)
    {
        super(facts, factOrder);

        // Indexes the facts handed in.
        for (Iterator<Fact> it = this.facts.iterator(); it.hasNext(); )
            subjectIndex.add(it.next());

        // The predicate and object indexes work like the subject index, comparing the slot
        // instance and hashing it.
        predicateIndex =
            new HashMultiset<Token, Token>
              (new Feature<Token, Token>()
                {
                 @Override
		public boolean sameFeature(Token fact, Token key)
                 {
                   return fact.getPredicate() == key.getPredicate();
                 }
                 @Override
		public boolean sameKey(Token fact, Token key)
                 {
                   return key == fact.getPredicate();
                 }
                 @Override
		public int featureCode(Token fact)
                 {
                   return fact.getPredicate().hashCode();
                 }
                 @Override
		public int keyCode(Token key)
                 {
                   return key == null ? 0 : key.hashCode();
                 }
                });

        for (Iterator<Fact> it = this.facts.iterator(); it.hasNext(); )
            predicateIndex.add(it.next());

        objectIndex =
            new HashMultiset<Token, Token>
              (new Feature<Token, Token>()
                {
                 @Override
		public boolean sameFeature(Token fact, Token key)
                 {
                   return fact.getObject() == key.getObject();
                 }
                 @Override
		public boolean sameKey(Token fact, Token key)
                 {
                   return key == fact.getObject();
                 }
                 @Override
		public int featureCode(Token fact)
                 {
                   return fact.getObject().hashCode();
                 }
                 @Override
		public int keyCode(Token key)
                 {
                   return key == null ? 0 : key.hashCode();
                 }
                });

        for (Iterator<Fact> it = this.facts.iterator(); it.hasNext(); )
            objectIndex.add(it.next());
    }

    //============================= Methods =====================================

    /** Releases the indexes along with the facts. */
    @Override
    public void close()
    {
        // After close all three indexes are null, so insert, remove and getMatches must not be
        // called again.
        super.close();
        subjectIndex = null;
        objectIndex = null;
        predicateIndex = null;
    }

    /** Allows fast indexed access for this working fact set. */
    @Override
	public boolean insert(Fact fact)
    {
        // All three indexes are updated together with the fact set, and only when it takes the
        // fact, so that lookups by any slot stay in step with it.
        if (!super.insert(fact))
            return false;
        subjectIndex.add(fact);
        predicateIndex.add(fact);
        objectIndex.add(fact);
        return true;
    }

    /** Allows fast indexed access for this working fact set. */
    @Override
	public boolean insert(Token fact)
    {
        if (!super.insert(fact))
            return false;
        subjectIndex.add(fact);
        predicateIndex.add(fact);
        objectIndex.add(fact);
        return true;
    }

    /** Allows fast indexed access for this working fact set. */
    @Override
	public boolean remove(Fact fact)
    {
        // Removes from every index as well, so getMatches never returns a fact that has left the
        // set.
        subjectIndex.remove(fact);
        predicateIndex.remove(fact);
        objectIndex.remove(fact);
        return super.remove(fact);
    }

    /** Allows fast indexed access for this working fact set. */
    @Override
	public boolean remove(Token fact)
    {
        subjectIndex.remove(fact);
        predicateIndex.remove(fact);
        objectIndex.remove(fact);
        return super.remove(fact);
    }

    /** Returns all facts in this whose chosen slot holds the value of
        a given expression. */
    public Clump<Token, Token> getMatches(SlotPosition slot, Expression expr)
    {
        // Looks up by the value's own instance. Any slot other than subject, predicate or object
        // yields the shared empty clump.
        Thing name = expr.getValue();

        switch (slot)
        {
        case SUBJECT:
            // Every fact whose subject is exactly this Thing.
            return subjectIndex.getMatches(name);

        case PREDICATE:
            return predicateIndex.getMatches(name);

        case OBJECT:
            return objectIndex.getMatches(name);

        default:
            return EmptyClump.set;
        }
    }

    /** Shows more details about the structure of this fact base. */
    @Override
	public String showInternalStructure()
    {
        return "Query Fact Base\n" +
               facts.showInternalStructure() +
               "End of Query Fact Base\n";
    }
}

//=================================== EOF ===========================================
