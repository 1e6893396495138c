/*
 * Builds one DataType for each listed XSD local name, once per Schema instance, and indexes them
 * by full datatype URI so callers can find a type from a literal's datatype URI.
 */
package com.beldevel.kxsd;

import java.util.HashMap;

/**
 * The registry of XSD datatypes, found by URI.
 */
public class Schema {
    /** The XSD datatypes this registry knows. */
    private static final String[] NAMES = {
        "string", "normalizedString", "token", "language", "Name", "NCName", "NMTOKEN",
        "boolean", "decimal", "integer", "nonPositiveInteger", "negativeInteger", "long", "int",
        "short", "byte", "nonNegativeInteger", "unsignedLong", "unsignedInt", "unsignedShort",
        "unsignedByte", "positiveInteger", "float", "double", "dateTime", "dateTimeStamp",
        "date", "time", "duration", "dayTimeDuration", "yearMonthDuration", "anyURI",
        "hexBinary", "base64Binary"
    };

    /**
     * Keyed by full URI, so a lookup by a bare local name such as "int" returns null.
     */
    private final HashMap<String, DataType> types = new HashMap<>();

    /**
     * Creates a registry of the XSD datatypes.
     */
    public Schema() {
        for (String name : NAMES) {
            // The URI is `DataValue.XSD` followed by the local name. The key is read back through
            // `getURI` rather than rebuilt here.
            DataType type = new DataType(DataValue.XSD + name, name);
            types.put(type.getURI(), type);
        }
    }

    /**
     * Finds a datatype.
     * @param datatype the datatype URI
     * @return the datatype, or null if unknown
     */
    public DataType getType(String datatype) {
        return types.get(datatype);
    }
}
