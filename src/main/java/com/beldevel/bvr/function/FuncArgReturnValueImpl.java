package com.beldevel.bvr.function;

import com.beldevel.api.procAtt.ProcAttDataType;
import com.beldevel.api.procAtt.UserFunctionException;
import com.beldevel.api.procAtt.UserFunctionParam;
import com.beldevel.bvr.thing.OtherData;
import com.beldevel.bvr.thing.SmallAsset;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.thing.ThingType;
import com.beldevel.kxsd.DateTimeValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.GregorianCalendar;

/**
 * Wraps one Thing as a user-function argument or return value. The data type is fixed at
 * construction, and each toXxxValue accessor accepts only its own type or narrower ones.
 */
public class FuncArgReturnValueImpl implements UserFunctionParam {
    private static final String NULL_OR_INVALID = "Parameter is null or invalid";
    
    private Thing t;
    private ProcAttDataType dt;
    private ThingFactory tf;
    
    /**
     * Maps Thing types to data types. Both asset kinds report URI, and STRING and PLAIN both
     * report STRING. INT maps to INTEGER, while INTEGER maps to BIGINTEGER.
     */
    FuncArgReturnValueImpl(Thing t, ThingFactory tf)throws UserFunctionException {
        this.t = t;
        this.tf = tf;
        switch (t.getType()) {
        case SMALL_ASSET:
        case LARGE_ASSET:
            dt = ProcAttDataType.URI;
            break;
        case BYTE:
            dt = ProcAttDataType.BYTE;
            break;
        case SHORT:
            dt = ProcAttDataType.SHORT;
            break;
        case INT:
            dt = ProcAttDataType.INTEGER;
            break;
        case LONG:
            dt = ProcAttDataType.LONG;
            break;
        case INTEGER:
            dt = ProcAttDataType.BIGINTEGER;
            break;
        case DECIMAL:
            dt = ProcAttDataType.DECIMAL;
            break;
        case FLOAT:
            dt = ProcAttDataType.FLOAT;
            break;
        case DOUBLE:
            dt = ProcAttDataType.DOUBLE;
            break;
        case BOOLEAN:
            dt = ProcAttDataType.BOOLEAN;
            break;
        case STRING:
        case PLAIN:
            dt = ProcAttDataType.STRING;
            break;
        case DATETIME:
            dt = ProcAttDataType.DATETIME;
            break;
        default:
            // Any unmapped type is rejected here, so a constructed instance never has a null data
            // type.
            throw new UserFunctionException("Thing of type " + t.getType().getName() + " is not a supported type");
        }
    }
    
    /* (non-Javadoc)
     * @see com.beldevel.api.procAtt.UserFunctionParam#getDataType()
     */
    @Override
    public ProcAttDataType getDataType() {
        return dt;
    }

    /* (non-Javadoc)
     * @see com.beldevel.api.procAtt.UserFunctionParam#isNull()
     */
    @Override
    public boolean isNull() {
        return t == null;
    }

    /* (non-Javadoc)
     * @see com.beldevel.api.procAtt.UserFunctionParam#isInvalid()
     */
    @Override
    public boolean isInvalid() {
        // This is an identity test against the shared Thing.invalid instance.
        return t == Thing.invalid;
    }

    /**
     * Returns this parameter as a byte.
     * @throws UserFunctionException if this parameter is null 
     * or invalid or is the wrong type. 
     */
    @Override
    public byte toByteValue() throws UserFunctionException {
        // This null/invalid test runs first so that the getType() calls below never see a null
        // Thing.
        if (t == null || t == Thing.invalid) throw new UserFunctionException(NULL_OR_INVALID);
        if (t.getType() == ThingType.BYTE) return (byte)t.toInt();
        throw new UserFunctionException(typeMismatchString("byte", t.getType().getName()));
    }

    /**
     * Returns this parameter as a short.
     * @throws UserFunctionException if this parameter is null 
     * or invalid or is the wrong type. 
     */
    @Override
    public short toShortValue() throws UserFunctionException {
        if (t == null || t == Thing.invalid) throw new UserFunctionException(NULL_OR_INVALID);
        // Only widening is accepted. An INT is refused rather than cast, because the cast would
        // drop high bits: 70000 would become 4464.
        if (t.getType() == ThingType.SHORT|| t.getType() == ThingType.BYTE) return (short)t.toInt();
        throw new UserFunctionException(typeMismatchString("short", t.getType().getName()));
    }

    /**
     * Returns this parameter as an int.
     * @throws UserFunctionException if this parameter is null 
     * or invalid or is the wrong type. 
     */
    @Override
    public int toIntValue() throws UserFunctionException {
        if (t == null || t == Thing.invalid) throw new UserFunctionException(NULL_OR_INVALID);
        if (t.getType() == ThingType.INT|| t.getType() == ThingType.BYTE 
                || t.getType() == ThingType.SHORT) return t.toInt();
        throw new UserFunctionException(typeMismatchString("int", t.getType().getName()));
    }

    /**
     * Returns this parameter as a long.
     * @throws UserFunctionException if this parameter is null 
     * or invalid or is the wrong type. 
     */
    @Override
    public long toLongValue() throws UserFunctionException {
        if (t == null || t == Thing.invalid) throw new UserFunctionException(NULL_OR_INVALID);
        if (t.getType() == ThingType.LONG || t.getType() == ThingType.INT
                || t.getType() == ThingType.SHORT|| t.getType() == ThingType.BYTE) return t.toLong();
        throw new UserFunctionException(typeMismatchString("long", t.getType().getName()));
    }

    /**
     * Returns this parameter as a BigDecimal.
     * @throws UserFunctionException if this parameter is null 
     * or invalid or is the wrong type. 
     */
    @Override
    public BigDecimal toBigDecimalValue() throws UserFunctionException {
        if (t == null || t == Thing.invalid) throw new UserFunctionException(NULL_OR_INVALID);
        switch (t.getType()) {
        case BYTE: case SHORT: case INT: case LONG:
            return new BigDecimal(t.toLong());
        case INTEGER:
            // INTEGER and DECIMAL are rebuilt from their text, so no digits pass through a double
            // or long.
            return new BigDecimal(t.toString());
        case DECIMAL:
            return new BigDecimal(t.toString());
        default:
            throw new UserFunctionException(typeMismatchString("decimal", t.getType().getName()));
        }
    }
        
    /**
     * Returns this parameter as a BigInteger.
     * @throws UserFunctionException if this parameter is null 
     * or invalid or is the wrong type. 
     */
    @Override
    public BigInteger toBigIntegerValue() throws UserFunctionException {
        if (t == null || t == Thing.invalid) throw new UserFunctionException(NULL_OR_INVALID);
        switch (t.getType()) {
        case BYTE: case SHORT: case INT: case LONG:
        case INTEGER:
            // Every integer kind goes through its text. Decimal and floating types are refused
            // even when whole.
            return new BigInteger(t.toString());
        default:
            throw new UserFunctionException(typeMismatchString("integer", t.getType().getName()));
        }
    }
    
    /**
     * Returns this parameter as a float.
     * @throws UserFunctionException if this parameter is null 
     * or invalid or is the wrong type. 
     */
    @Override
    public float toFloatValue() throws UserFunctionException {
        if (t == null || t == Thing.invalid) throw new UserFunctionException(NULL_OR_INVALID);
        switch (t.getType()) {
        case BYTE: case SHORT: case INT: case LONG: 
        case FLOAT:
            // Integer kinds and FLOAT are parsed from their text rather than converted
            // numerically.
            return Float.parseFloat(t.toString());
        case DOUBLE:
            // A DOUBLE is narrowed through its text, and a parse failure is reported as a type
            // mismatch.
            try {
                return Float.parseFloat(t.toString());
            }
            catch (Exception e) {
                throw new UserFunctionException(typeMismatchString("float", t.getType().getName()));
            }
        default:
            throw new UserFunctionException(typeMismatchString("float", t.getType().getName()));
        }
    }
        
    /**
     * Returns this parameter as a double.
     * @throws UserFunctionException if this parameter is null 
     * or invalid or is the wrong type. 
     */
    @Override
    public double toDoubleValue() throws UserFunctionException {
        if (t == null || t == Thing.invalid) throw new UserFunctionException(NULL_OR_INVALID);
        switch (t.getType()) {
        case BYTE: case SHORT: case INT: case LONG: 
        case FLOAT:
            return Double.parseDouble(t.toString());
        case DOUBLE:
            // A DOUBLE is read directly, while the other accepted kinds go through their text.
            return t.toDouble();
        default:
            throw new UserFunctionException(typeMismatchString("double", t.getType().getName()));
        }
    }
        
    /**
     * Returns this parameter as a String.
     * @throws UserFunctionException if this parameter is null 
     * or invalid or is the wrong type. 
     */
    @Override
    public String toStringValue() throws UserFunctionException {
        if (t == null || t == Thing.invalid) throw new UserFunctionException(NULL_OR_INVALID);
        switch (t.getType()) {
        case STRING:
        case PLAIN:
            // Only STRING and PLAIN are returned. Numbers are never converted to text here.
            return t.toString();
        default:
            throw new UserFunctionException(typeMismatchString("string", t.getType().getName()));
        }
    }
    
    /**
     * Returns this parameter as a boolean.
     * @throws UserFunctionException if this parameter is null 
     * or invalid or is the wrong type. 
     */
    @Override
    public boolean toBooleanValue() throws UserFunctionException {
        if (t == null || t == Thing.invalid) throw new UserFunctionException(NULL_OR_INVALID);
        switch (t.getType()) {
        case BOOLEAN:
            // Anything other than exactly lowercase "true" reads as false.
            return "true".equals(((OtherData)t).getDataValue().toString());
        default:
            throw new UserFunctionException(typeMismatchString("boolean", t.getType().getName()));
        }
    }
    
    /**
     * Returns this parameter as a URI.
     * @throws UserFunctionException if this parameter is null 
     * or invalid or is the wrong type. 
     * @throws Exception if unable to construct a URI.
     */
    @Override
    public URI toURIValue() throws UserFunctionException, Exception {
        if (t == null || t == Thing.invalid) throw new UserFunctionException(NULL_OR_INVALID);
        switch (t.getType()) {
        case SMALL_ASSET:
            // new URI throws URISyntaxException on malformed text, and it propagates as the
            // declared Exception.
            return new URI(((SmallAsset)t).getURI(tf));
        case LARGE_ASSET:
            return new URI(((SmallAsset)t).getURI(tf));
        default:
            throw new UserFunctionException(typeMismatchString("uri", t.getType().getName()));
        }
    }

    /**
     * Returns this parameter as a GregorianCalendar.
     * @throws UserFunctionException if this parameter is null 
     * or invalid or is the wrong type. 
     * @throws Exception if unable to construct a GregorianCalendar.
     */
    @Override
    public GregorianCalendar toDatetime() throws UserFunctionException, Exception {
        if (t == null || t == Thing.invalid) throw new UserFunctionException(NULL_OR_INVALID);
        if (t.getType() == ThingType.DATETIME || t.getType() == ThingType.DATETIMESTAMP) {
            DateTimeValue dtv = t.toDateTime();
            // Only year through second are carried over. The calendar takes the default time zone
            // and locale.
            return new GregorianCalendar(dtv.getYear(), dtv.getMonth() - 1, dtv.getDay(), dtv.getHour(), dtv.getMinute(), dtv.getSecond());
        }
        throw new UserFunctionException(typeMismatchString("datetime", t.getType().getName()));
    }

    /**
     * For example, ("long", "string") gives "Expecting long but got string".
     */
    private String typeMismatchString(String expected, String actual) {
        return "Expecting " + expected + " but got " + actual;
    }
}
