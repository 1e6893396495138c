package com.beldevel.bvr;

import com.beldevel.bvr.util.Level;

import java.io.PrintWriter;
import java.util.EnumMap;
import java.util.Map;

/**
 * The configuration of the rule engine, read from an XML document. It
 * gives typed access to a fixed set of named parameters, each with a
 * default value.
 */
public class Configuration
{
    /**
     * The configuration parameters and their default values. Boolean
     * values are held as "true" or "false".
     */
    public enum Parameter
    {
        /** Clean the temporary directory of the OWL parser after a parse. */
        CleanupParserTemp("true"),
        /** Permit the literal-blank builtins and literal blank nodes. */
        ConstructLiteralBlanks("false"),
        /** Check the ranges of data properties. */
        DataPropertyRangeCheck("false"),
        /** Apply datatype semantics. */
        DatatypeSemantics("false"),
        /** Enable debugging output. */
        Debug("false"),
        /** Default for dynamic negation in the parser. */
        DefaultDynamicNegation("false"),
        /** Build indexes eagerly. */
        EagerIndexing("false"),
        /** Level of rete metrics: NONE, LOW, MEDIUM or HIGH. */
        MetricsLevel("LOW"),
        /** Level of rule base optimization: NONE, LOW, MEDIUM or HIGH. */
        OptimizationLevel("NONE"),
        /** Level of rete validation: NONE, LOW, MEDIUM or HIGH. */
        ReteValidationLevel("LOW"),
        /** Stack pending facts in the rete network. */
        StackPendingFacts("false"),
        /** Strict handling of OWL triples. */
        Strict("false");

        /** Default value. */
        private final String defaultValue;

        Parameter(String defaultValue) { this.defaultValue = defaultValue; }

        /**
         * @return The default value of this parameter.
         */
        public String getDefaultValue() { return defaultValue; }
    }

    /** Current values, never <code>null</code>. */
    private final Map<Parameter, String> values = new EnumMap<Parameter, String>(Parameter.class);

    /** Writer for reports and the output builtins. */
    private PrintWriter reporter = new PrintWriter(System.out, true);

    /**
     * Constructs a configuration with all default values.
     */
    public Configuration()
    {
        for (Parameter p : Parameter.values())
            values.put(p, p.getDefaultValue());
    }

    /**
     * Reads a configuration document and validates it against a schema.
     * Parameters the document does not give keep their default values.
     * @param source Configuration document
     * @param schemaPath Path of the XML schema
     * @throws BaseException if the document cannot be read or is invalid
     */
    public Configuration(BaseSource source, String schemaPath) throws BaseException
    {
        this();
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Returns the value of a boolean parameter.
     * @param p Parameter
     * @return <code>true</code> if the value is "true"
     */
    public boolean getBooleanValue(Parameter p)
    {
        return "true".equals(values.get(p));
    }

    /**
     * Returns the value of a parameter as a string.
     * @param p Parameter
     * @return Value, never <code>null</code>
     */
    public String getValue(Parameter p)
    {
        return values.get(p);
    }

    /**
     * Returns the value of a parameter as a constant of the given enum.
     * Names match case-insensitively.
     * @param type Enum class
     * @param p Parameter
     * @return Constant, or <code>null</code> if the value names none
     */
    public <E extends Enum<E>> E getEnumValue(Class<E> type, Parameter p)
    {
        String v = values.get(p);
        if (v == null)
            return null;
        if (type == Level.class)
            return type.cast(Level.levelOf(v));
        v = v.trim();
        for (E e : type.getEnumConstants())
        {
            if (e.name().equalsIgnoreCase(v))
                return e;
        }
        return null;
    }

    /**
     * @return The writer for reports, never <code>null</code>.
     */
    public PrintWriter getReporter()
    {
        return reporter;
    }
}
