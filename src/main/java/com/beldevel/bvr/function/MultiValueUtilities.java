/*
 * Turns arrays of strings into one comma-joined text and reads single values back by position,
 * parsing each piece as a string, int, float or RDF term. The serialize method and every
 * deserialize method share the SEPARATOR constant and the private element helper, which splits the
 * text and checks the index. A result element is read as a string first, then handed to
 * resultElement2Thing to build a Thing.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Serializes several values into one text and picks single values out again by a 0-based index.
 * Strings are URL-encoded (UTF-8) and joined with ','; since ',' is always encoded, splitting on
 * it is safe. Ints and floats are joined with ','. A result element is the text of one RDF term,
 * {@code <uri>}, {@code "lex"^^<datatype>}, {@code "lex"@lang} or {@code "lex"}, URL-encoded like a string.
 * An index out of range throws.
 */
public class MultiValueUtilities
{
    private static final String SEPARATOR = ",";

    /**
     * Only static members, so no instances are made.
     */
    private MultiValueUtilities()
    {
    }

    /**
     * Serializes strings in the URLENCODE_STR format.
     *
     * @param values The strings; a null element is serialized as the empty string
     * @return The serialized text
     */
    public static String serialize( String[] values )
    {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
                buf.append(SEPARATOR);
            // A null still gets its separator, so positions stay intact: {"a b", null} gives
            // "a+b," and index 1 reads back as "".
            if (values[i] != null)
                buf.append(URLEncoder.encode(values[i], StandardCharsets.UTF_8));
        }
        return buf.toString();
    }

    /**
     * Returns the string at the index of a URLENCODE_STR text. It is the inverse of serialize.
     */
    public static String deserializeStrings( String serialized, int index )
    {
        // Decoding comes after the split, so an encoded comma inside a value never splits it.
        return URLDecoder.decode(element(serialized, index), StandardCharsets.UTF_8);
    }

    /**
     * Returns the int at the index of an ENCODED_INT text.
     */
    public static int deserializeInts( String serialized, int index )
    {
        // The trim lets spaces sit around the separator: "1, 2" at index 1 gives 2. Text that is
        // not a number throws NumberFormatException.
        return Integer.parseInt(element(serialized, index).trim());
    }

    /**
     * Returns the float at the index of an ENCODED_FLOAT text.
     */
    public static float deserializeFloats( String serialized, int index )
    {
        return Float.parseFloat(element(serialized, index).trim());
    }

    /**
     * Returns the result element (the text of one RDF term) at the index of a
     * URLENCODE_RESULTELEM text.
     */
    public static String deserializeResultElements( String serialized, int index )
    {
        return deserializeStrings(serialized, index);
    }

    /**
     * Builds the Thing a result element stands for: an asset for {@code <uri>}, a typed literal
     * for {@code "lex"^^<datatype>} and a plain literal for {@code "lex"@lang} or {@code "lex"}.
     *
     * @param element The text of the term
     * @param tf Builds the Thing
     * @exception IllegalArgumentException The text is not a term
     */
    public static Thing resultElement2Thing( String element, ThingFactory tf )
    {
        if (element.startsWith("<") && element.endsWith(">"))
        {
            return tf.constructAsset(element.substring(1, element.length()-1));
        }
        if (element.startsWith("\""))
        {
            // The last quote is taken, so quotes inside the lexical form survive: "a"b"@en gives
            // lex a"b and language en. The end > 0 test rejects a lone opening quote.
            int end = element.lastIndexOf('"');
            if (end > 0)
            {
                String lex = element.substring(1, end);
                String rest = element.substring(end+1);
                if (rest.isEmpty())
                    return tf.constructPlain(lex);
                // A bare "@" with no language falls through to the exception.
                if (rest.startsWith("@") && rest.length() > 1)
                    return tf.constructPlain(lex, rest.substring(1));
                if (rest.startsWith("^^<") && rest.endsWith(">"))
                    return tf.constructData(rest.substring(3, rest.length()-1), lex);
            }
        }
        throw new IllegalArgumentException("Not a result element: " + element);
    }

    /**
     * Returns the still encoded element at the index.
     */
    private static String element( String serialized, int index )
    {
        // The limit -1 keeps trailing empty pieces, so "a," has two elements, and "" has one empty
        // element.
        String[] elements = serialized.split(SEPARATOR, -1);
        if (index < 0 || index >= elements.length)
            throw new IndexOutOfBoundsException("Index " + index + " out of range for " + elements.length + " values");
        return elements[index];
    }
}
