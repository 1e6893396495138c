/*
 * Gives every Thing a type tag, and each tag carries three fixed values: a readable label, an XML
 * Schema datatype URI and a private Kind. The URI is built once in the constructor by adding the
 * XSD namespace to the schema name, and it is null for tags that are not XML Schema datatypes. All
 * the is* predicates read only Kind or URI. forURI maps a URI back to its tag, and
 * getCommonNumericType promotes two numeric tags through numericRank and the PROMOTED table.
 * getDataType and getAsset hand the URI to a Schema or a ThingFactory.
 */
package com.beldevel.bvr.thing;

import com.beldevel.kxsd.DataType;
import com.beldevel.kxsd.Schema;

/** The type tag of every Thing: the kind of resource, or the datatype of a literal. */
public enum ThingType
{
    INVALID       ( "invalid",       null,            Kind.INVALID ),
    /**
     * SMALL_ASSET and LARGE_ASSET share the label "uri", so getName cannot tell them apart;
     * compare the constants instead.
     */
    SMALL_ASSET   ( "uri",           null,            Kind.ASSET ),
    LARGE_ASSET   ( "uri",           null,            Kind.ASSET ),
    BLANK_ASSET   ( "blank",         null,            Kind.ASSET ),
    PLAIN         ( "plain",         null,            Kind.PLAIN ),
    /**
     * From here on the second argument is the local name under XSD, so STRING's URI is XSD
     * followed by "string".
     */
    STRING        ( "string",        "string",        Kind.STRING ),
    NAME          ( "Name",          "Name",          Kind.STRING ),
    NCNAME        ( "NCName",        "NCName",        Kind.STRING ),
    NMTOKEN       ( "NMTOKEN",       "NMTOKEN",       Kind.STRING ),
    BOOLEAN       ( "boolean",       "boolean",       Kind.OTHER ),
    BYTE          ( "byte",          "byte",          Kind.INTEGRAL ),
    SHORT         ( "short",         "short",         Kind.INTEGRAL ),
    INT           ( "int",           "int",           Kind.INTEGRAL ),
    LONG          ( "long",          "long",          Kind.INTEGRAL ),
    INTEGER       ( "integer",       "integer",       Kind.INTEGRAL ),
    DECIMAL       ( "decimal",       "decimal",       Kind.NUMERIC ),
    FLOAT         ( "float",         "float",         Kind.NUMERIC ),
    DOUBLE        ( "double",        "double",        Kind.NUMERIC ),
    DATETIME      ( "dateTime",      "dateTime",      Kind.DATETIME ),
    DATETIMESTAMP ( "dateTimeStamp", "dateTimeStamp", Kind.DATETIME ),
    DURATION      ( "duration",      "duration",      Kind.OTHER ),
    NORMALIZED_STRING    ( "normalizedString",   "normalizedString",   Kind.STRING ),
    TOKEN                ( "token",              "token",              Kind.STRING ),
    LANGUAGE             ( "language",           "language",           Kind.STRING ),
    NON_POSITIVE_INTEGER ( "nonPositiveInteger", "nonPositiveInteger", Kind.INTEGRAL ),
    NEGATIVE_INTEGER     ( "negativeInteger",    "negativeInteger",    Kind.INTEGRAL ),
    NON_NEGATIVE_INTEGER ( "nonNegativeInteger", "nonNegativeInteger", Kind.INTEGRAL ),
    POSITIVE_INTEGER     ( "positiveInteger",    "positiveInteger",    Kind.INTEGRAL ),
    UNSIGNED_LONG        ( "unsignedLong",       "unsignedLong",       Kind.INTEGRAL ),
    UNSIGNED_INT         ( "unsignedInt",        "unsignedInt",        Kind.INTEGRAL ),
    UNSIGNED_SHORT       ( "unsignedShort",      "unsignedShort",      Kind.INTEGRAL ),
    UNSIGNED_BYTE        ( "unsignedByte",       "unsignedByte",       Kind.INTEGRAL ),
    DATE                 ( "date",               "date",               Kind.OTHER ),
    TIME                 ( "time",               "time",               Kind.OTHER ),
    DAYTIME_DURATION     ( "dayTimeDuration",    "dayTimeDuration",    Kind.OTHER ),
    YEARMONTH_DURATION   ( "yearMonthDuration",  "yearMonthDuration",  Kind.OTHER ),
    ANY_URI              ( "anyURI",             "anyURI",             Kind.OTHER ),
    HEX_BINARY           ( "hexBinary",          "hexBinary",          Kind.OTHER ),
    BASE64_BINARY        ( "base64Binary",       "base64Binary",       Kind.OTHER ),
    /** A datatype that is not an XML Schema datatype; the literal holds its URI. */
    OTHER                ( "other",              null,                 Kind.OTHER );

    /** The XML Schema namespace of the datatype URIs. */
    public static final String XSD = "http://www.w3.org/2001/XMLSchema#";

    /** Broad classes of types. */
    private enum Kind { INVALID, ASSET, PLAIN, STRING, OTHER, INTEGRAL, NUMERIC, DATETIME }

    private final String label;
    private final String uri;
    private final Kind kind;

    //============================ Constructor ======================================

    ThingType( String name, String xsdName, Kind kind )
    {
        this.label = name;
        // A null xsdName leaves uri null, and every check of isXSD, getURI, getDataType and
        // getAsset depends on that null.
        this.uri = ( xsdName == null ) ? null : XSD + xsdName;
        this.kind = kind;
    }

    //============================== Properties =====================================

    /** Returns a short readable name of this type. */
    public String getName() { return label; }

    /** Returns the datatype URI of this type, or null if it is not a datatype. */
    public String getURI() { return uri; }

    /** Returns False only for INVALID. */
    public boolean isValid() { return this != INVALID; }

    /** Returns True for the XML Schema datatypes. */
    public boolean isXSD() { return uri != null; }

    /** Returns True for the numeric datatypes. */
    public boolean isNumeric() { return kind == Kind.INTEGRAL || kind == Kind.NUMERIC; }

    /** Returns True for the integer datatypes. */
    public boolean isIntegral() { return kind == Kind.INTEGRAL; }

    /** Returns True for xsd:string and its derived datatypes. */
    public boolean isXsdString() { return kind == Kind.STRING; }

    /** Returns True for xsd:dateTime and xsd:dateTimeStamp. */
    public boolean isXsdDateTime() { return kind == Kind.DATETIME; }

    /** Returns the type with the given datatype URI, or null if there is none. */
    public static ThingType forURI( String uri )
    {
        if ( uri == null ) return null;
        // A linear scan over values(). Tags with a null uri never match, because equals(null) is
        // false. The XSD names are all distinct, so at most one tag fits; for example XSD + "int"
        // gives INT.
        for ( ThingType type : values() )
            if ( uri.equals( type.uri ) ) return type;
        return null;
    }

    //============================== Numeric Types ==================================

    /** Rank of a numeric type in the promotion order INT, LONG, INTEGER, DECIMAL, FLOAT, DOUBLE;
        the other integer types rank as INTEGER; -1 if the type is not numeric. */
    private int numericRank()
    {
        // The rank is an index into PROMOTED, so the two must stay in step if a type is added or
        // reordered.
        switch ( this )
        {
        case BYTE:
        case SHORT:
        // BYTE and SHORT share INT's rank, so any pair of them promotes to INT.
        case INT:     return 0;
        case LONG:    return 1;
        case DECIMAL: return 3;
        case FLOAT:   return 4;
        case DOUBLE:  return 5;
        // Every other integral type ranks as INTEGER. UNSIGNED_LONG gives 2, and paired with LONG
        // (1) the result is PROMOTED[2], INTEGER.
        default:      return isIntegral() ? 2 : -1;
        }
    }

    /**
     * Listed in rank order 0 to 5. The wider type wins, so SHORT (0) with FLOAT (4) gives FLOAT.
     */
    private static final ThingType[] PROMOTED = { INT, LONG, INTEGER, DECIMAL, FLOAT, DOUBLE };

    /** Returns the type to which both this and the other numeric type are promoted, or INVALID
        if either is not numeric. */
    public ThingType getCommonNumericType( ThingType other )
    {
        int left = numericRank();
        // A null other counts as non-numeric, so the result is INVALID rather than an exception.
        int right = ( other == null ) ? -1 : other.numericRank();
        if ( left < 0 || right < 0 ) return INVALID;
        return PROMOTED[ Math.max( left, right ) ];
    }

    //============================== Conversions ====================================

    /** Returns the schema's datatype for this type, or null if this is not a datatype. */
    public DataType getDataType( Schema schema )
    {
        // Returns null for INVALID, the asset tags, PLAIN and OTHER, because none of them has a
        // URI.
        if ( uri == null ) return null;
        return schema.getType( uri );
    }

    /** Returns the asset of this type's datatype URI, or null if this is not a datatype. */
    public Asset getAsset( ThingFactory factory )
    {
        if ( uri == null ) return null;
        return factory.constructAsset( uri );
    }
}
