/*
 * Wraps one serialized text as an xsd:string data value and tags it with the method that produced
 * it. A later indexed bind reads that method back through getSerializeMethod to pick one value out
 * of the text.
 */
package com.beldevel.bvr.function;

import com.beldevel.kxsd.DataValue;

/**
 * An xsd:string value holding several values serialized into one text. It records how the
 * values were serialized, so that a bind with an index can pick one of them out again.
 */
public class SerializedStringValue extends DataValue
{
    /**
     * How the values were serialized (see MultiValueUtilities).
     */
    public enum SerializeValuesType
    {
        ENCODED_INT,
        ENCODED_FLOAT,
        URLENCODE_STR,
        URLENCODE_RESULTELEM,
        SERIALIZE_OBJ
    }

    private final SerializeValuesType method;

    /**
     * Creates an xsd:string value whose lexical form and Java value are the serialized text.
     *
     * @param serialized The serialized text
     * @param method How the values were serialized
     */
    public SerializedStringValue( String serialized, SerializeValuesType method )
    {
        // The lexical form and the Java value are the same String, so the text is stored and
        // compared unchanged.
        this.lexical = serialized;
        this.value = serialized;
        this.method = method;
    }

    public SerializeValuesType getSerializeMethod()
    {
        return method;
    }
}
