package com.beldevel.bvr.thing;

import com.beldevel.kxsd.DataValue;
import com.beldevel.kxsd.DateTimeValue;
import com.beldevel.kxsd.DurationValue;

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

    @Override
    public long toLong()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public int toInt()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public double toDouble()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /** Returns the value if it is a date-time, else null. */
    @Override
    public DateTimeValue toDateTime()
    {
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
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /** Tests whether two literals have the same type and an equal value of the same class. */
    @Override
    public boolean equivalent( Thing other )
    {
        if ( this == other ) return true;
        if ( !(other instanceof OtherData) ) return false;
        OtherData o = (OtherData) other;
        return type == o.type && value.getClass() == o.value.getClass() && value.equals( o.value );
    }

    @Override
    public int equivalentCode()
    {
        return type.ordinal() * 31 + value.hashCode();
    }
}
