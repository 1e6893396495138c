/*
 * Validates a lexical form against one XSD datatype, chosen by its short name, and wraps the
 * canonical form and a Java value in a DataValue or a subclass of it. decimal, float and double
 * are checked by local regular expressions. Every other name is checked first by Jena's datatype
 * for the URI and then converted case by case, with the shared DatatypeFactory handling dates,
 * times and durations. A null result means the form was rejected.
 */
package com.beldevel.kxsd;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Base64;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.TypeMapper;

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
        // A null lexical form gives null, the same result as an invalid one.
        if (lexical == null) return null;
        // The trimmed copy is used for parsing, but Jena's validation and the string case see the
        // untouched text.
        String lex = lexical.trim();
        switch (name) {
            case "decimal":
                // Also the exponent form that BigDecimal.toString writes, e.g. "1E-7".
                if (!DECIMAL.matcher(lex).matches()) return null;
                // BigDecimal accepts every string that DECIMAL matches, including a leading '+'
                // and exponents, e.g. "+1.50" gives the canonical form "1.5".
                BigDecimal d = new BigDecimal(lex);
                return value(canonicalDecimal(d), d);
            case "float":
                // Also the forms that Float.toString writes: "Infinity", "1.0E10".
                if (!FLOATING.matcher(lex).matches()) return null;
                // XSD's INF is mapped to Java's Infinity spelling, so "-INF" parses to negative
                // infinity and is written back as "-Infinity".
                float f = Float.parseFloat(lex.replace("INF", "Infinity"));
                // The canonical form is whatever Float.toString writes, e.g. "1e10" becomes
                // "1.0E10".
                return value(Float.toString(f), f);
            case "double":
                if (!FLOATING.matcher(lex).matches()) return null;
                double v = Double.parseDouble(lex.replace("INF", "Infinity"));
                return value(Double.toString(v), v);
            default:
                break;
        }
        // This is reached only for names other than decimal, float and double; getSafeTypeByName
        // returns a datatype object even for a URI that Jena does not know.
        RDFDatatype jena = TypeMapper.getInstance().getSafeTypeByName(uri);
        if (!jena.isValid(lexical)) return null;
        switch (name) {
            case "string":
                return value(lexical, lexical);
            case "boolean":
                // Jena's validation has already limited the form to true, false, 1 or 0, so
                // anything other than true or 1 is false.
                boolean b = lex.equals("true") || lex.equals("1");
                return value(Boolean.toString(b), b);
            case "integer": case "nonPositiveInteger": case "negativeInteger": case "long":
            case "int": case "short": case "byte": case "nonNegativeInteger": case "unsignedLong":
            case "unsignedInt": case "unsignedShort": case "unsignedByte": case "positiveInteger":
                // All integer subtypes share an unbounded BigInteger, and range limits such as
                // those of byte come from the Jena check above, e.g. "+007" becomes 7.
                BigInteger i = new BigInteger(lex);
                return value(i.toString(), i);
            case "dateTime": case "dateTimeStamp":
                DateTimeValue dt = DateTimeValue.of(FACTORY.newXMLGregorianCalendar(lex));
                // The datatype is set after construction so that dateTimeStamp values keep their
                // own URI.
                dt.dataType = this;
                return dt;
            case "duration": case "dayTimeDuration": case "yearMonthDuration":
                DurationValue du = DurationValue.of(FACTORY.newDuration(lex));
                du.dataType = this;
                return du;
            case "date": case "time":
                // A zoned time is normalized to UTC; a zoned date keeps its day and zone.
                XMLGregorianCalendar c = FACTORY.newXMLGregorianCalendar(lex);
                // Example: the time "13:20:00+01:00" normalizes to "12:20:00Z", while a time
                // without a zone stays as written.
                if (name.equals("time") && c.getTimezone() != DatatypeConstants.FIELD_UNDEFINED) c = c.normalize();
                String canonical = c.toXMLFormat();
                // A date's value starts at that day's midnight in its zone, so dates compare in time order.
                if (name.equals("date")) c.setTime(0, 0, 0);
                return value(canonical, c);
            case "hexBinary":
                // Upper case is used for both the canonical form and the value, so "0a" and "0A"
                // give equal values.
                return value(lex.toUpperCase(Locale.ROOT), lex.toUpperCase(Locale.ROOT));
            case "base64Binary":
                // The MIME decoder skips line breaks and other characters outside the alphabet, so
                // decoding and then re-encoding gives one unbroken canonical form.
                String b64 = Base64.getEncoder().encodeToString(Base64.getMimeDecoder().decode(lex));
                return value(b64, b64);
            default:
                // The string types other than xsd:string, and anyURI, collapse their white space.
                Object parsed = jena.parse(lexical);
                // Both the canonical form and the value are the parsed object's text, so the value
                // is always a String here.
                return value(parsed.toString(), parsed.toString());
        }
    }

    private DataValue value(String canonical, Object javaValue) {
        return new DataValue(this, canonical, javaValue);
    }

    /** Writes a decimal with at least one digit either side of the point, e.g. "1.0", "0.25". */
    private static String canonicalDecimal(BigDecimal d) {
        // Zero always gives "0" and then "0.0", whatever its scale; e.g. 12.500 becomes "12.5" and
        // 1.2E+3 becomes "1200.0".
        String s = d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
        return s.indexOf('.') < 0 ? s + ".0" : s;
    }

    /**
     * Digits with an optional point and an optional exponent; "5." and ".5" match, while "." alone
     * or a bare sign does not.
     */
    private static final Pattern DECIMAL = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");
    /**
     * NaN is accepted only without a sign, while INF and Infinity may carry one.
     */
    private static final Pattern FLOATING = Pattern.compile("[+-]?((\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?|INF|Infinity)|NaN");

    static final DatatypeFactory FACTORY;
    static {
        try {
            // DateTimeValue shares this one factory; if it cannot be created, class loading fails.
            FACTORY = DatatypeFactory.newInstance();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
