package com.beldevel.bvr.thing;

import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.query.ClausePriority;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

import java.util.Map;

/** Base class for literal data values. */
public abstract class Data extends Thing
{
    //============================== Constructor ====================================

    Data()
    {
    }

    //============================== Properties =====================================

    /** Returns the blank asset the factory pairs with this literal, or null. */
    public LiteralBlankAsset getBlank( ThingFactory factory )
    {
        // Whatever the factory pairs with this literal must be a LiteralBlankAsset, or the cast
        // throws.
        Thing t = factory.getOther( this );
        if ( t == null ) return null;

        return (LiteralBlankAsset) t;
    }

    /*** @see com.beldevel.bvr.thing.Thing#toAsset() */
    @Override
	public Asset toAsset()  { return null; }

    /*** @see com.beldevel.bvr.thing.Thing#toData() */
    @Override
	public Data toData()  { return this; }

    /** Returns the original Data from which this Expression is derived. */
    @Override
	public Thing getValue()
    {
        return this;
    }

    /** Returns this data value, as it contains no variables. */
    @Override
	public Thing getValue(Token fact)
    {
        return this;
    }

    /** Returns this data value, as it contains no variables. */
    @Override
	public Thing getValue(Binding values)
    {
        return this;
    }

    /** Returns the priority to be used in selecting this as a Slot Expression.
        A data value is always bound. */
    @Override
	public ClausePriority getPriority(Binding bindings)
    {
        return ClausePriority.BOUND;
    }

    /** Returns this data value, as it contains no variables to replace. */
    @Override
	public Expression replaceVars( Substitution values )
    {
        return this;
    }

    /** Returns false since this Data cannot contain a variable. */
    @Override
	public boolean hasFreeVariables(Binding bindings)
    {
        return false;
    }

    /** Does nothing, as a data value has no variables. */
    @Override
	public void mapVariableNames( Map<EntityName, Expression> mapping )
    {
    }

    /** Does nothing, as a data value has no variables. */
    @Override
	public void queryEvalTraversal( Visitor<EntityName> visitor )
    {
    }

    /** Used to help display contents of the fact base to be compiled. */
    @Override
	abstract public String toString();

    /** Displays an Expression within a Fact. */
    @Override
	public void display( StringBuilder fb, String indentation )
    {
        fb.append( indentation ).append( toString() );
    }

    /** Returns True if two literals of different but compatible data types have the same value. */
    public static boolean isLitValSameAs( Data left, Data right )
    {
        if ( left == right ) return true;

        ThingType leftType  = left.getType();
        ThingType rightType = right.getType();

        // The same type in two instances gives false even when the values match. Only differing
        // types are compared below.
        if ( leftType == rightType ) return false;

        // An XSD type and a non-XSD type are never the same.
        if ( leftType.isXSD() != rightType.isXSD() ) return false;

        // Two numeric types are compared by their toString text, so values written differently are
        // not the same.
        if ( leftType.isNumeric() && leftType.isNumeric() == rightType.isNumeric() )
            return left.toString().equals( right.toString() );

        if ( leftType.isXsdString() && leftType.isXsdString() == rightType.isXsdString() )
        {
            // NCNAME or NAME never matches NMTOKEN, in either order.
            if ( (leftType == ThingType.NCNAME || leftType == ThingType.NAME) && rightType == ThingType.NMTOKEN ) return false;
            if ( (rightType == ThingType.NCNAME || rightType == ThingType.NAME) && leftType == ThingType.NMTOKEN ) return false;
            return left.toString().equals( right.toString() );
        }

        if ( leftType.isXsdDateTime() && leftType.isXsdDateTime() == rightType.isXsdDateTime() )
        {
            try
            {
                // The left value must be an OtherData. A compareTo of zero means the same instant.
                return ((OtherData)left).compareTo( right ) == 0;
            }
            catch (Exception e)
            {
                // A failed comparison is printed and treated as not the same.
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }
}
