/*
 * Holds an integer-typed literal as its datatype plus a BigInteger, so values beyond the long
 * range keep their exact value. Conversions narrow as BigInteger does. Arithmetic builds fresh
 * xsd:integer results that carry identifier 0. Ordering works across numeric types, while
 * equivalence and its hash code let ThingFactory intern one instance per type and value.
 */
package com.beldevel.bvr.thing;

import java.math.BigDecimal;
import java.math.BigInteger;

/** An integer literal of any integer datatype, held with arbitrary precision. */
public class IntegerData extends TypedData
{
    private final ThingType type;
    private final BigInteger value;

    //============================ Constructor ======================================

    IntegerData( ThingType type, BigInteger value, int identifier )
    {
        this.type = type;
        this.value = value;
        this.identifier = identifier;
    }

    //============================== Properties =====================================

    @Override
    public ThingType getType() { return type; }

    /** Returns the canonical integer text. */
    @Override
    public String toString() { return value.toString(); }

    /**
     * longValue keeps only the low 64 bits, so a value outside the long range wraps instead of
     * failing. toInt likewise keeps only the low 32 bits.
     */
    @Override
    public long toLong() { return value.longValue(); }

    @Override
    public int toInt() { return value.intValue(); }

    @Override
    public double toDouble() { return value.doubleValue(); }

    //============================== Arithmetic =====================================

    /** Returns a new, not interned, xsd:integer holding the sum. */
    public IntegerData add( Thing t )
    {
        // The operand is parsed from its text, so t must print as an integer; a decimal or plain
        // literal throws NumberFormatException. Identifier 0 is never assigned by ThingFactory,
        // whose counters start at 1. The result is always xsd:integer, even when both operands are
        // xsd:int.
        return new IntegerData( ThingType.INTEGER, value.add( new BigInteger( t.toString() ) ), 0 );
    }

    /** Returns a new, not interned, xsd:integer holding the difference. */
    public IntegerData subtract( Thing t )
    {
        return new IntegerData( ThingType.INTEGER, value.subtract( new BigInteger( t.toString() ) ), 0 );
    }

    /** Returns a new, not interned, xsd:integer holding the product. */
    public IntegerData multiply( Thing t )
    {
        return new IntegerData( ThingType.INTEGER, value.multiply( new BigInteger( t.toString() ) ), 0 );
    }

    /** Returns a new, not interned, xsd:integer holding the absolute value. */
    public IntegerData abs()
    {
        return new IntegerData( ThingType.INTEGER, value.abs(), 0 );
    }

    //============================= Ordering Methods ================================

    /** Compares numerically with another numeric literal. */
    @Override
    public int compareTo( Thing other )
    {
        // A null argument becomes INVALID, which fails every test and reaches the exception.
        // Integral types compare exactly as BigIntegers, and DECIMAL compares exactly via
        // BigDecimal, whose compareTo ignores scale, so 5 equals "5.0". Any other numeric type
        // compares through doubles.
        ThingType otherType = ( other == null ) ? ThingType.INVALID : other.getType();
        if ( otherType.isIntegral() )
            return value.compareTo( new BigInteger( other.toString() ) );
        if ( otherType == ThingType.DECIMAL )
            return new BigDecimal( value ).compareTo( new BigDecimal( other.toString() ) );
        if ( otherType.isNumeric() )
            return Double.compare( value.doubleValue(), other.toDouble() );
        throw new IllegalArgumentException( "An integer cannot be compared with " + other );
    }

    /** Tests whether two integer literals have the same type and value. */
    @Override
    public boolean equivalent( Thing other )
    {
        if ( this == other ) return true;
        if ( !(other instanceof IntegerData) ) return false;
        IntegerData o = (IntegerData) other;
        // The type is part of equivalence, so xsd:int 5 and xsd:long 5 are distinct interned
        // literals even though compareTo returns 0 for them.
        return type == o.type && value.equals( o.value );
    }

    @Override
    public int equivalentCode()
    {
        // Equal type and value give equal codes, which the factory's literal table needs to match
        // equivalent literals.
        return type.ordinal() * 31 + value.hashCode();
    }
}
