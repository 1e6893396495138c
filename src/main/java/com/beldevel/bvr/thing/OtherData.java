/*
 * Wraps a kxsd DataValue for every non-integral literal type, including unknown datatypes marked
 * OTHER. Numeric conversions read the boxed Java value. The date-time and duration views test the
 * class of the DataValue itself. compareTo picks a strategy from the pair of types. equivalent and
 * equivalentCode are what ThingFactory's literal table uses to intern instances.
 */
package com.beldevel.bvr.thing;

import com.beldevel.kxsd.DataValue;
import com.beldevel.kxsd.DateTimeValue;
import com.beldevel.kxsd.DurationValue;

import java.math.BigDecimal;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.XMLGregorianCalendar;

/** A typed literal backed by an XML Schema data value. */
public class OtherData extends TypedData
{
    private final ThingType type;
    private final DataValue value;

    //============================ Constructor ======================================

    OtherData( ThingType type, DataValue value, int identifier )
    {
        this.type = type;
        this.value = value;
        this.identifier = identifier;
    }

    //============================== Properties =====================================

    @Override
    public ThingType getType() { return type; }

    /** Returns the data value. */
    public DataValue getDataValue() { return value; }

    /** Returns the canonical lexical form of the value. */
    @Override
    public String toString() { return value.toString(); }

    /** Returns the datatype URI, also of a datatype that is not an XML Schema one. */
    @Override
    public String getDatatypeURI() { return value.getDatatypeURI(); }

    /** Returns a number's value, else zero. */
    @Override
    public long toLong()
    {
        // Strings, dates and other non-numbers give 0, so a zero here does not show that the
        // literal is numeric; check the type first.
        return ( value.getValue() instanceof Number ) ? ((Number) value.getValue()).longValue() : 0;
    }

    /** Returns a number's value, else zero. */
    @Override
    public int toInt()
    {
        return ( value.getValue() instanceof Number ) ? ((Number) value.getValue()).intValue() : 0;
    }

    /** Returns a number's value, else zero. */
    @Override
    public double toDouble()
    {
        return ( value.getValue() instanceof Number ) ? ((Number) value.getValue()).doubleValue() : 0;
    }

    /** Returns the value if it is a date-time, else null. */
    @Override
    public DateTimeValue toDateTime()
    {
        // Tests the DataValue object itself, not the value it holds.
        return ( value instanceof DateTimeValue ) ? (DateTimeValue) value : null;
    }

    /** Returns the value if it is a duration, else null. */
    @Override
    public DurationValue toDuration()
    {
        return ( value instanceof DurationValue ) ? (DurationValue) value : null;
    }

    //============================= Ordering Methods ================================

    /** Compares numbers by value, strings lexically and date-times chronologically. */
    @Override
    public int compareTo( Thing other ) throws Exception
    {
        // The tests run in a fixed order: numeric pairs, then strings, date-times, durations, and
        // finally the same-type fallback. The first pair that matches decides the result. A null
        // argument becomes INVALID.
        ThingType otherType = ( other == null ) ? ThingType.INVALID : other.getType();
        if ( type.isNumeric() && otherType.isNumeric() )
        {
            // A decimal compared with a decimal or an integral literal is exact, e.g. decimal
            // "0.10" against integer "0" via BigDecimal. Every other numeric mix, such as a double
            // against a decimal, compares through doubles.
            if ( type == ThingType.DECIMAL && ( otherType == ThingType.DECIMAL || otherType.isIntegral() ) )
                return new BigDecimal( toString() ).compareTo( new BigDecimal( other.toString() ) );
            return Double.compare( toDouble(), other.toDouble() );
        }
        // A plain literal is compared by its lexical form, so its language tag does not affect
        // order. String.compareTo orders by UTF-16 code units.
        if ( type.isXsdString() && ( otherType.isXsdString() || otherType == ThingType.PLAIN ) )
            return toString().compareTo( other instanceof PlainData ? ((PlainData) other).getLexicalForm() : other.toString() );
        if ( type.isXsdDateTime() && otherType.isXsdDateTime() )
            return toDateTime().compareTo( other.toDateTime() );
        // The test uses the class of the DataValue, not the type, so any duration-valued literal
        // is compared with another Thing that exposes a duration.
        if ( value instanceof DurationValue && other.toDuration() != null )
            return toDuration().compareTo( other.toDuration() );
        // Fallback for two literals of the same type. Calendar values use their partial order and
        // reach the exception when the result is INDETERMINATE. Booleans order false before true.
        // Anything else compares by canonical text.
        if ( type == otherType && other instanceof OtherData )
        {
            Object v = value.getValue(), w = ((OtherData) other).value.getValue();
            if ( v instanceof XMLGregorianCalendar )
            {
                int c = ((XMLGregorianCalendar) v).compare( (XMLGregorianCalendar) w );
                if ( c != DatatypeConstants.INDETERMINATE ) return c;
            }
            else if ( v instanceof Boolean )
                return ((Boolean) v).compareTo( (Boolean) w );
            else
                return toString().compareTo( other.toString() );
        }
        throw new Exception( "A " + type.getName() + " literal cannot be compared with " + other );
    }

    /** Tests whether two literals have the same type and an equal value of the same class. */
    @Override
    public boolean equivalent( Thing other )
    {
        if ( this == other ) return true;
        if ( !(other instanceof OtherData) ) return false;
        OtherData o = (OtherData) other;
        // Besides the type, the Java classes of the values must match, so values of different
        // classes never count as the same literal.
        return type == o.type && value.getClass() == o.value.getClass() && value.equals( o.value );
    }

    @Override
    public int equivalentCode()
    {
        // Consistent with equivalent: equal type and equal value give equal codes.
        return type.ordinal() * 31 + value.hashCode();
    }
}
