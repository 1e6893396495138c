/*
 * Wraps a primitive double as a DataValue whose type is always xsd:double and whose text is Java's
 * own rendering; the value field holds the same number boxed.
 */
package com.beldevel.kxsd;

/**
 * An xsd:double value.
 */
public class DoubleValue extends DataValue {
    private final double number;

    /**
     * Creates a double value.
     * @param number the value
     */
    public DoubleValue(double number) {
        this.number = number;
        // Set so that getValue returns the boxed Double, because the protected no-argument
        // constructor leaves value null.
        this.value = number;
    }

    public double doubleValue() {
        return number;
    }

    @Override
    public String getDatatypeURI() {
        return XSD + "double";
    }

    /**
     * Returns the value as Double.toString writes it, e.g. "1.0", "1.0E10", "NaN".
     * @return the lexical form
     */
    @Override
    public String toString() {
        return Double.toString(number);
    }
}
