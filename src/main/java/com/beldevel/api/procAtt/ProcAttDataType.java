package com.beldevel.api.procAtt;

/**
 * The type of a value passed to or returned from a user function.
 */
public enum ProcAttDataType
{
    /** A resource */
    URI,
    /** xsd:byte */
    BYTE,
    /** xsd:short */
    SHORT,
    /** xsd:int (Java int) */
    INTEGER,
    /** xsd:long */
    LONG,
    /** xsd:integer (BigInteger) */
    BIGINTEGER,
    /** xsd:decimal (BigDecimal) */
    DECIMAL,
    /** xsd:float */
    FLOAT,
    /** xsd:double */
    DOUBLE,
    /** xsd:boolean */
    BOOLEAN,
    /** xsd:string */
    STRING,
    /** A plain literal (return values only) */
    PLAIN,
    /** xsd:dateTime (GregorianCalendar) */
    DATETIME
}
