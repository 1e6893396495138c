package com.beldevel.bvr.thing;

import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.query.ClausePriority;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

import java.util.Map;

/** An RDF resource, referred to by its URI. */
public abstract class Asset extends Thing
{
    //============================ Constructor ======================================

    Asset()
    {
    }

    //============================== Properties =====================================

    /** Returns the RDF type. */
    @Override
	public abstract ThingType getType();

    /*** @see com.beldevel.bvr.thing.Thing#toAsset() */
    @Override
	public Asset toAsset()  { return this; }

    /*** @see com.beldevel.bvr.thing.Thing#toData() */
    @Override
	public Data toData()  { return null; }

    /** Returns the URI (Universal Resource Identifier) by which the BaseVISor
        reasoning engine will refer to this asset. */
    public abstract String getURI( ThingFactory factory );

    /** Returns the original Asset from which this Expression is derived. */
    @Override
	public Thing getValue()
    {
        return this;
    }

    /** Returns this asset, as it contains no variables. */
    @Override
	public Thing getValue( Token fact )
    {
        return this;
    }

    /** Returns this asset, as it contains no variables. */
    @Override
	public Thing getValue( Binding values )
    {
        return this;
    }

    /** Returns the priority to be used in selecting this as a Slot Expression.
        An Asset's value is always bound. */
    @Override
	public ClausePriority getPriority( Binding bindings )
    {
        // An asset holds no variables, so it can be used as a bound slot under any bindings.
        return ClausePriority.BOUND;
    }

    /** Returns this asset, as it contains no variables to replace. */
    @Override
	public Expression replaceVars( Substitution values )
    {
        return this;
    }

    /** Returns False because these asset expressions do not include variables. */
    @Override
	public boolean hasFreeVariables(Binding bindings)
    {
        return false;
    }

    /** Does nothing, as an asset has no variables. */
    @Override
	public void mapVariableNames( Map<EntityName, Expression> mapping )
    {
    }

    /** Does nothing, as an asset has no variables. */
    @Override
	public void queryEvalTraversal( Visitor<EntityName> visitor )
    {
    }

    //============================= Ordering Methods ================================

    /** Assets cannot be ordered. */
    @Override
    public int compareTo(Thing other) throws Exception
    {
        // Always throws, so assets must not be passed to anything that orders Things.
        throw new Exception("The compareTo method is not defined for resources.");
    }

    /** Tests whether two Assets are the same based on their identifiers. */
    @Override
    public boolean equivalent( Thing other )
    {
        if ( this == other) return true;
        if ( other == null || ! (other instanceof Asset) ) return false;
        // Two distinct Asset instances with the same identifier count as equivalent.
        return identifier == other.identifier;
    }

    /** Hash code for equivalency. */
    @Override
    public int equivalentCode()
    {
        // hashCode depends only on the identifier, so equivalent assets always share this code.
        return this.hashCode();
    }

    /** Used to help display contents of the fact base to be compiled. */
    @Override
	abstract public String toString();

    /** Displays this expression from within a Fact. */
    @Override
	public void display(StringBuilder fb, String indentation )
    {
        // Writes the indentation first, then the same text toString gives.
        fb.append( indentation ).append( toString() );
    }
}
