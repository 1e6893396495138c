package com.beldevel.kxsd;

/**
 * An XSD datatype: it validates lexical forms and makes the matching values.
 */
public class DataType {
    private final String uri;
    private final String name;

    /**
     * Creates a datatype.
     * @param uri the datatype URI
     * @param name the short name, e.g. the XSD local name
     */
    public DataType(String uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    public String getURI() {
        return uri;
    }

    public String getName() {
        return name;
    }

    /**
     * Makes the value of a lexical form.
     * @param context the context of the lexical form, or null
     * @param lexical the lexical form
     * @param line the line of the lexical form, or 0
     * @param column the column of the lexical form, or 0
     * @param flag a processing option
     * @return the value, or null if the lexical form is not valid for this datatype
     */
    public DataValue create(Object context, String lexical, int line, int column, boolean flag) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public String toString() {
        return uri;
    }
}
