/*
 * Holds the engine's settings as a map from every Parameter to a string, filled with defaults at
 * construction so lookups never miss. The reading constructor optionally attaches an XML schema,
 * then streams the document through the inner SAX handler. That handler overwrites a parameter's
 * value whenever an element with a matching local name closes. Boolean parameters are normalized
 * on the way in, so getBooleanValue can compare with "true" directly; level parameters become
 * Level values only when read.
 */
package com.beldevel.bvr;

import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.Level;

import java.io.File;
import java.io.PrintWriter;
import java.util.EnumMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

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

        /**
         * A default of "true" or "false" is the only thing that marks a parameter as boolean for
         * normalize.
         */
        Parameter(String defaultValue) { this.defaultValue = defaultValue; }

        /**
         * @return The default value of this parameter.
         */
        public String getDefaultValue() { return defaultValue; }
    }

    private static final BaseLogger log = new BaseLogger(Configuration.class);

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
        // Defaults come first, so a document that gives only some elements still leaves a complete
        // map and the reader only overrides.
        this();
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness makes localName available in the handler, which matches elements by
        // local name whatever their prefix.
        spf.setNamespaceAware(true);
        // A missing or non-file schema path, including null, is not an error; the document is then
        // read with no validation and only a warning is logged.
        if (schemaPath != null && new File(schemaPath).isFile())
        {
            try
            {
                SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
                spf.setSchema(sf.newSchema(new File(schemaPath)));
            }
            catch (SAXException e)
            {
                throw new BaseException("Configuration", "Unable to read the schema " + schemaPath + ": " + e.getMessage());
            }
        }
        else
            log.warn("No configuration schema at " + schemaPath + "; " + source + " is read without validation");
        SAXParser parser;
        try
        {
            parser = spf.newSAXParser();
        }
        catch (Exception e)
        {
            throw new BaseException("Configuration", "Unable to construct a parser: " + e);
        }
        // Parse failures, including schema violations rethrown by Reader, reach the caller as a
        // BaseException from BaseSource.parse.
        source.parse(parser, new Reader());
    }

    /**
     * Reads one element per parameter. A schema violation fails with a
     * message that names the element being read.
     */
    private class Reader extends DefaultHandler
    {
        /** Text of the element being read. */
        private final StringBuilder text = new StringBuilder();

        /** Name of the innermost element open, or <code>null</code>. */
        private String element = null;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
        {
            // Only the innermost element is tracked, and the text collected so far is dropped, so
            // a parent's text before a child element never reaches endElement.
            element = localName;
            text.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length)
        {
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            // Names are matched ignoring case, so <debug> and <Debug> both set Debug; elements
            // matching no parameter, such as the root element, change nothing.
            for (Parameter p : Parameter.values())
            {
                if (p.name().equalsIgnoreCase(localName))
                {
                    values.put(p, normalize(p, text.toString().trim()));
                    break;
                }
            }
            // Cleared so that an error reported after an element closes is not attributed to that
            // element.
            element = null;
            text.setLength(0);
        }

        @Override
        public void error(SAXParseException e) throws SAXException
        {
            // Validation errors are made fatal; the DefaultHandler version of error does nothing,
            // so without this override an invalid document would be accepted.
            throw refused(e);
        }

        @Override
        public void fatalError(SAXParseException e) throws SAXException
        {
            throw refused(e);
        }

        private SAXException refused(SAXParseException e)
        {
            String where = (element == null) ? "" : " in " + element + " (value \"" + text.toString().trim() + "\")";
            return new SAXException("line " + e.getLineNumber() + where + ": " + e.getMessage());
        }
    }

    /**
     * Holds boolean parameters as "true" or "false"; other values as given.
     * An unreadable boolean keeps the default.
     */
    private static String normalize(Parameter p, String value)
    {
        // A non-boolean parameter stores its trimmed value unchanged, even when it is empty.
        if (!"true".equals(p.getDefaultValue()) && !"false".equals(p.getDefaultValue()))
            return value;
        // XML Schema booleans also allow "1" and "0", so they are mapped here before
        // Level.booleanOf reads the remaining text.
        if (value.equals("1"))
            return "true";
        if (value.equals("0"))
            return "false";
        return Level.booleanOf(value, Boolean.parseBoolean(p.getDefaultValue())).toString();
    }

    /**
     * Returns the value of a boolean parameter.
     * @param p Parameter
     * @return <code>true</code> if the value is "true"
     */
    public boolean getBooleanValue(Parameter p)
    {
        // Any value other than exactly "true" gives false, including for a non-boolean parameter.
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
     * Returns the value of a parameter as a level, read by {@link Level#levelOf(String)}.
     * @param type Level class
     * @param p Parameter
     * @return Level, or <code>null</code> if the value names none
     */
    public Level getEnumValue(Class<Level> type, Parameter p)
    {
        return Level.levelOf(values.get(p));
    }

    /**
     * @return The writer for reports, never <code>null</code>.
     */
    public PrintWriter getReporter()
    {
        // Defaults to standard output, flushed automatically on each println.
        return reporter;
    }
}
