/*
 * Base of the typed values that DataType makes. Plain instances carry a datatype, canonical text
 * and a Java value, while subclasses such as DateTimeValue and DoubleValue supply their own
 * datatype URI and toString. Equality and hashing use the datatype URI plus the toString text, so
 * they work unchanged for subclasses that leave lexical null.
 */
package com.beldevel.kxsd;

/**
 * A typed data value. toString gives its canonical lexical form. Subclasses hold the values of
 * particular datatypes; this class holds any other value as its datatype, lexical form and
 * Java value.
 */
public class DataValue {
    public static final String XSD = "http://www.w3.org/2001/XMLSchema#";

    /** The datatype, or null when a subclass names it through getDatatypeURI. */
    protected DataType dataType;

    /** The canonical lexical form, or null when a subclass computes toString itself. */
    protected String lexical;

    /** The Java value, or null. */
    protected Object value;

    /**
     * Creates a value whose subclass supplies its datatype and lexical form.
     */
    protected DataValue() {
    }

    /**
     * Creates a value.
     * @param dataType the datatype
     * @param lexical the canonical lexical form
     * @param value the Java value
     */
    public DataValue(DataType dataType, String lexical, Object value) {
        this.dataType = dataType;
        this.lexical = lexical;
        this.value = value;
    }

    /**
     * Returns the URI of the datatype. A value with no datatype is an xsd:string.
     * @return the datatype URI
     */
    public String getDatatypeURI() {
        // A value whose dataType was never set still gets a URI; DateTimeValue and DoubleValue
        // override this with their own defaults.
        return dataType != null ? dataType.getURI() : XSD + "string";
    }

    /**
     * Returns the Java value.
     * @return the value, or null
     */
    public Object getValue() {
        return value;
    }

    /**
     * Values are equal when they are of the same class and datatype and have the same canonical
     * lexical form.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // The exact class match keeps a plain DataValue from equalling a subclass instance with
        // the same text, e.g. a double DataValue "1.0" from DataType and a DoubleValue(1.0).
        if (other == null || other.getClass() != getClass()) return false;
        DataValue o = (DataValue) other;
        // Comparing text makes 1.5 and 1.50 equal only because DataType has already canonicalized
        // both.
        return getDatatypeURI().equals(o.getDatatypeURI()) && String.valueOf(this).equals(String.valueOf(o));
    }

    @Override
    public int hashCode() {
        // Built from the same two parts as equals, so equal values give equal hashes.
        return getDatatypeURI().hashCode() * 31 + String.valueOf(this).hashCode();
    }

    /**
     * Returns the canonical lexical form.
     * @return the lexical form
     */
    @Override
    public String toString() {
        return lexical;
    }
}
