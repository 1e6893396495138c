package com.beldevel.bvr.compile;

import com.beldevel.bvr.thing.AbbrMap;

import org.xml.sax.Attributes;

/**
 * The grammar of the rule document language, as the states of the parser's pushdown automaton,
 * together with the context of the parse in progress: the document being filled, the excluded
 * rules, the roots for relative paths and the rule or query being parsed.
 */
public class ParsingStates {

    // The parser's thing factory and function registry do not exist yet when this is constructed.
    private final BaseParser parser;
    // One map for the whole life of the parser; the thing factory is built on it.
    private final AbbrMap abbreviations = new AbbrMap();

    /**
     * The state whose behavior gives the state of the root element.
     */
    ParsingState initialState = new InitialState();

    // The URI/IRI string or file name of the document being parsed; clear() keeps it.
    private String context = null;
    private ParsedDocument parsedDocument = null;
    private ParsedExclude excludeRules = null;
    private String rootForRelativePath = null;
    private String urlRootForRelativePath = null;
    // Names for messages, null when not inside a rule base, rule or query.
    private String ruleBaseName = null;
    private String ruleName = null;
    private String queryName = null;

    public ParsingStates(BaseParser parser) {
        this.parser = parser;
    }

    /**
     * The state for unrecognized tags.
     */
    public ParsingState getDefaultState() {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * The prefixes and namespaces used to expand resource names.
     */
    public AbbrMap getAbbreviations() {
        return abbreviations;
    }

    /**
     * The URI/IRI string or file name of the document being parsed, or null.
     */
    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    /**
     * The document being filled, or null outside a parse.
     */
    public ParsedDocument getParsedDocument() {
        return parsedDocument;
    }

    public void setParsedDocument(ParsedDocument doc) {
        parsedDocument = doc;
    }

    /**
     * The rules to leave out, or null.
     */
    public void setExcludeRules(ParsedExclude excludes) {
        excludeRules = excludes;
    }

    /**
     * The directory against which relative paths are resolved.
     */
    public void setRootForRelativePath(String dir) {
        rootForRelativePath = dir;
    }

    /**
     * The URL, up to its last "/", against which relative paths are resolved.
     */
    public void setUrlRootForRelativePath(String urlRoot) {
        urlRootForRelativePath = urlRoot;
    }

    /**
     * Reset what belongs to one parse. The abbreviations and the context are kept.
     */
    public void clear() {
        parsedDocument = null;
        excludeRules = null;
        rootForRelativePath = null;
        urlRootForRelativePath = null;
        ruleBaseName = null;
        ruleName = null;
        queryName = null;
        if (parser.baseNamespaceHandler != null) {
            parser.baseNamespaceHandler = null;
            abbreviations.setBaseNamespace(null);
        }
    }

    /**
     * Whether the tag is a structural tag of the language.
     */
    public boolean isReservedTag(String tag) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Declare a scoped prefix; the prefix is "" for a default namespace.
     */
    public void addPrefix(String prefix, String uri) {
        abbreviations.addPrefix(prefix, uri);
    }

    /**
     * End the innermost declaration of a prefix.
     */
    public void removePrefix(String prefix) {
        abbreviations.removePrefix(prefix);
    }

    /**
     * The rule base and rule being parsed, for messages, or "".
     */
    public String rulebaseMsg() {
        StringBuilder msg = new StringBuilder();
        if (ruleBaseName != null) {
            msg.append(" in rule base ").append(ruleBaseName);
        }
        if (ruleName != null) {
            msg.append(" in rule ").append(ruleName);
        }
        return msg.toString();
    }

    /**
     * The query being parsed, for messages, or "".
     */
    public String queryMsg() {
        return (queryName == null) ? "" : " in query " + queryName;
    }

    /**
     * The state above the root element.
     */
    private class InitialState extends ParsingState {

        @Override
        public ParsingState getBehavior(String tag) {
            throw new UnsupportedOperationException("NOT WRITTEN YET");
        }

        @Override
        public void checkAndStartElement(String tag, Attributes attributes,
                ParsingState previous, BaseParser parser) {
            throw new UnsupportedOperationException("NOT WRITTEN YET");
        }

        @Override
        public void endElement(String tag) {
            throw new UnsupportedOperationException("NOT WRITTEN YET");
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            throw new UnsupportedOperationException("NOT WRITTEN YET");
        }
    }
}
