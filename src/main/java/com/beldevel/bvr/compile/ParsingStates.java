/*
 * Defines the grammar of rule documents as parsing states, one per open element, where the
 * enclosing state's getBehavior picks each child's state and null selects the default state. Node
 * states copy their attributes and line at the start tag, gather text and children, and at the end
 * tag pass their result to the parent through addValue, addCall, addTriple or addClause. Values
 * feed triples and calls; triples become facts, patterns or assert calls depending on the parent;
 * bodies and heads complete a rule. The document, exclusions, path roots and message names are
 * shared by all states and reset by clear().
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.Atom;
import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.function.Function;
import com.beldevel.bvr.function.TextContentEnabled;
import com.beldevel.bvr.query.Embedded;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.query.Subquery;
import com.beldevel.bvr.thing.AbbrMap;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Level;
import com.beldevel.bvr.vertex.QueryForm;
import com.beldevel.bvr.vertex.RuleForm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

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
    /**
     * RuleBase creates a document only when none is set, so a document set beforehand is filled
     * further instead of replaced.
     */
    private ParsedDocument parsedDocument = null;
    /**
     * Rule and NamedQuery check their name against this when their element ends.
     */
    private ParsedExclude excludeRules = null;
    /**
     * In resolve(), the directory root takes precedence over the URL root when both are set.
     */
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
        return defaultState;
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
        // The base namespace is dropped with its handler, so an xml:base seen in one parse is not
        // used by the next.
        if (parser.baseNamespaceHandler != null) {
            parser.baseNamespaceHandler = null;
            abbreviations.setBaseNamespace(null);
        }
    }

    /**
     * Whether the tag is a structural tag of the language.
     */
    public boolean isReservedTag(String tag) {
        return RESERVED_TAGS.contains(tag);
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
        // For rule base "r" and rule "x" this gives " in rule base r in rule x"; the leading space
        // lets it be appended to a message.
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
     * The absolute URI of a path written in the document being parsed. A path with a scheme is
     * kept; a relative path is resolved against the document's directory or URL, or against the
     * working directory for a document given as text.
     */
    String resolve(String path) {
        if (path.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*")) {
            return path;
        }
        File file = new File(path);
        if (!file.isAbsolute()) {
            if (rootForRelativePath != null) {
                file = new File(rootForRelativePath, path);
            } else if (urlRootForRelativePath != null) {
                return urlRootForRelativePath + path;
            }
        }
        // With rootForRelativePath "/r", the path "sub/../a.bvr" becomes the file URI of
        // "/r/a.bvr". With neither root set, a relative path is taken against the working
        // directory.
        return file.getAbsoluteFile().toPath().normalize().toFile().toURI().toString();
    }

    /**
     * Whether an element with the given context attribute belongs to the contexts the compiler
     * selects. Without a mask or without the attribute every element does.
     */
    private boolean inContext(String contextAttr) {
        // Only a BaseCompiler supplies a mask; any other parser selects every element.
        short mask = (parser instanceof BaseCompiler) ? ((BaseCompiler) parser).getContexts() : 0;
        if (contextAttr == null || mask == 0) {
            return true;
        }
        try {
            // Integer.decode accepts decimal, "0x" or "#" hex, and leading-zero octal. With mask
            // 5, "0x4" gives 4 & 5 = 4 and is selected, while "2" gives 0 and is not.
            return (Integer.decode(contextAttr.trim()) & mask) != 0;
        } catch (NumberFormatException ex) {
            // An unreadable context is reported and the element is left out.
            parser.error("The context \"" + contextAttr + "\" is not a number");
            return false;
        }
    }

    /**
     * The fixed tags of the language, including the three head actions that every FunctionRegistry
     * registers.
     */
    private static final Set<String> RESERVED_TAGS = new HashSet<>(Arrays.asList(
            "BaseVISor", "include", "exclude", "rule", "body", "head", "triple", "subject",
            "predicate", "object", "arg", "not", "exists", "query", "customParameters", "download",
            "assert", "retract", "modify"));

    /**
     * attr() falls back to this namespace, so an attribute such as resource is also found when it
     * is written in the RDF namespace.
     */
    private static final String RDF_NS = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

    /**
     * The state above the root element. Only its behavior is used.
     */
    private class InitialState extends ParsingState {

        @Override
        public ParsingState getBehavior(String tag) {
            // Only a <BaseVISor> root gets a state of the language; any other root tag gets null
            // and so the default state, which reports it.
            return tag.equals("BaseVISor") ? new RuleBase() : null;
        }

        @Override
        public void checkAndStartElement(String tag, Attributes attributes,
                ParsingState previous, BaseParser parser) {
        }

        @Override
        public void endElement(String tag) {
        }

        @Override
        public void characters(char[] ch, int start, int length) {
        }
    }

    private final ParsingState defaultState = new DefaultState();

    /**
     * The state of an unrecognized element and everything inside it, reported once.
     */
    private class DefaultState extends ParsingState {

        @Override
        public ParsingState getBehavior(String tag) {
            return this;
        }

        @Override
        public void checkAndStartElement(String tag, Attributes attributes,
                ParsingState previous, BaseParser parser) {
            // Only the first unknown element of a subtree reports, because its descendants arrive
            // with the default state as their previous state. A null previous state means the
            // unknown element is the root.
            if (previous != this) {
                parser.error(previous == null
                        ? "The root element must be <BaseVISor>, not <" + tag + ">"
                        : "Unrecognized tag <" + tag + ">");
            }
        }

        @Override
        public void endElement(String tag) {
        }

        @Override
        public void characters(char[] ch, int start, int length) {
        }
    }

    /**
     * The common part of the states of the language: the enclosing state, the start line and
     * the text content. The methods that receive the results of child elements fail unless a
     * state accepts them; the grammar only creates children whose results their parent takes.
     */
    private abstract class Node extends ParsingState {

        Node parent;
        int line;
        String tag;
        Attributes attrs;
        final StringBuilder text = new StringBuilder();
        private boolean textReported = false;

        @Override
        public void checkAndStartElement(String tag, Attributes attributes,
                ParsingState previous, BaseParser ignored) {
            // The parent is null under the initial state, so scope() and rule() stop at the rule
            // base.
            this.parent = (previous instanceof Node) ? (Node) previous : null;
            this.tag = tag;
            // SAX reuses the attributes object, so the element keeps a copy.
            this.attrs = new AttributesImpl(attributes);
            // The line is taken at the start tag; messages and calls report it.
            this.line = parser.getLineNumber();
            start();
        }

        void start() {
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
            // Whitespace between child elements is allowed because it is blank. Unexpected
            // non-blank text is reported once per element.
            if (!acceptsText() && !textReported && !text.toString().isBlank()) {
                textReported = true;
                parser.error("Unexpected text in <" + tag + ">");
            }
        }

        boolean acceptsText() {
            return false;
        }

        String attr(String name) {
            String value = attrs.getValue(name);
            return (value == null) ? attrs.getValue(RDF_NS, name) : value;
        }

        /**
         * The attributes of the element, with "" for its tag.
         */
        Map<String, String> attrMap() {
            // For <print notrim="true"> the map is {"notrim": "true", "": "print"}; keys are
            // qualified names.
            Map<String, String> map = new HashMap<>();
            for (int i = 0; i < attrs.getLength(); i++) {
                map.put(attrs.getQName(i), attrs.getValue(i));
            }
            map.put("", tag);
            return map;
        }

        /**
         * The variables of the enclosing rule or query, or null outside them.
         */
        Map<String, Var> scope() {
            // The lookup climbs to the nearest Rule or NamedQuery, which override it with their
            // own variable map.
            return (parent == null) ? null : parent.scope();
        }

        /**
         * The enclosing rule, or null.
         */
        Rule rule() {
            return (parent == null) ? null : parent.rule();
        }

        ParsedDocument doc() {
            return parsedDocument;
        }

        void addValue(String childTag, Expression value) {
            // These throw unchecked exceptions, not document errors. The grammar only creates
            // children whose results their parent overrides to accept.
            throw new IllegalStateException("<" + childTag + "> in <" + tag + ">");
        }

        void addCall(Call call) {
            throw new IllegalStateException("call in <" + tag + ">");
        }

        void addTriple(Expression s, Expression p, Expression o, int tripleLine) {
            throw new IllegalStateException("triple in <" + tag + ">");
        }

        void addClause(Clause clause) {
            throw new IllegalStateException("clause in <" + tag + ">");
        }

        ParsingState functionOrNull(String childTag) {
            // Any registered function name starts a call wherever a state uses this; other tags
            // fall to the default state.
            return parser.isFunction(childTag) ? new CallState() : null;
        }
    }

    /**
     * <BaseVISor name?>: includes, facts, rules, queries, custom parameters, downloads and
     * top-level calls.
     */
    private class RuleBase extends Node {

        @Override
        void start() {
            // The name is used in messages and cleared again in endElement.
            ruleBaseName = attr("name");
            String order = attr("factOrder");
            if (order != null && parser instanceof BaseCompiler) {
                // The value is upper-cased to match the enum, so "ascending" selects ASCENDING.
                // Each root element that gives the attribute overwrites the compiler's order.
                try {
                    ((BaseCompiler) parser).setFactOrder(SortOrder.valueOf(order.trim().toUpperCase()));
                } catch (IllegalArgumentException ex) {
                    parser.error("Unknown fact order " + order + "; expected random, ascending or descending");
                }
            }
            if (parsedDocument == null) {
                parsedDocument = new ParsedDocument(
                        (parser instanceof BaseCompiler) ? (BaseCompiler) parser : null, ruleBaseName);
            }
        }

        @Override
        public ParsingState getBehavior(String childTag) {
            switch (childTag) {
            case "include":
                return new Include();
            case "rule":
                return new Rule();
            case "triple":
                return new Triple();
            case "query":
                return new NamedQuery();
            case "customParameters":
                return new CustomParameters();
            case "download":
                return new Download();
            default:
                // Top-level function elements become document calls through addCall below.
                return functionOrNull(childTag);
            }
        }

        @Override
        public void endElement(String endTag) {
            ruleBaseName = null;
        }

        @Override
        void addCall(Call call) {
            doc().add(call);
        }

        /**
         * A fact: three valid constants.
         */
        @Override
        void addTriple(Expression s, Expression p, Expression o, int tripleLine) {
            // The first slot that fails stops the loop, so a fact is reported at most once. For
            // example, a variable in the object slot is named in the message.
            for (Expression e : new Expression[] {s, p, o}) {
                if (!(e instanceof Thing)) {
                    parser.error("A fact on line " + tripleLine + " has a slot that is not a constant: " + e);
                    return;
                }
                // Thing.invalid is itself a Thing, so it passes the first test and is caught here.
                if (e == Thing.invalid) {
                    // Already reported where the constant was read.
                    return;
                }
            }
            doc().add(new Fact((Thing) s, (Thing) p, (Thing) o));
        }
    }

    /**
     * <include name=> or <include lang= path=>, with <exclude name=> children.
     */
    private class Include extends Node {

        /**
         * Exclude children fill this before endElement hands it to the document.
         */
        final ParsedExclude excludes = new ParsedExclude();
        /**
         * The location stays null unless start() accepted a language and a path.
         */
        String location;

        @Override
        void start() {
            String name = attr("name");
            String lang = attr("lang");
            String path = attr("path");
            // Exactly one form is accepted: a name alone, or a language of BaseVISor or owl2
            // together with a path.
            if (name != null) {
                if (lang != null || path != null) {
                    parser.error("An include by name takes no lang or path");
                } else if (BaseCompiler.builtinRuleBase(name) == null) {
                    parser.error("There is no builtin rule base named \"" + name + "\"");
                }
            } else if (lang == null || path == null) {
                parser.error("An include needs a name, or a lang and a path");
            } else if (!lang.equalsIgnoreCase("BaseVISor") && !lang.equalsIgnoreCase("owl2")) {
                parser.error("Unknown include language \"" + lang + "\"");
            } else {
                location = resolve(path);
            }
        }

        @Override
        public ParsingState getBehavior(String childTag) {
            return childTag.equals("exclude") ? new Exclude() : null;
        }

        @Override
        public void endElement(String endTag) {
            String name = attr("name");
            // An include by name is recorded whenever a name is given; one by path is recorded
            // only when start() resolved it.
            if (name != null || location != null) {
                doc().add(new ParsedDocument.Include(name, attr("lang"), location, excludes,
                        context, line));
            }
        }
    }

    private class Exclude extends Node {

        @Override
        void start() {
            // The cast below holds because only Include creates Exclude states.
            String name = attr("name");
            if (name == null) {
                parser.error("An exclude needs a name");
            } else {
                ((Include) parent).excludes.add(name);
            }
        }

        @Override
        public ParsingState getBehavior(String childTag) {
            return null;
        }

        @Override
        public void endElement(String endTag) {
        }
    }

    /**
     * <download path=>: an RDF document whose statements become facts.
     */
    private class Download extends Node {

        @Override
        public ParsingState getBehavior(String childTag) {
            return null;
        }

        @Override
        public void endElement(String endTag) {
            // The path is read and resolved at the end tag, against the roots of the document
            // being parsed.
            String path = attr("path");
            if (path == null) {
                parser.error("A download needs a path");
            } else {
                doc().add(new ParsedDownload(resolve(path)));
            }
        }
    }

    /**
     * <customParameters>: each child element is a map of its attributes, with "" for its tag.
     */
    private class CustomParameters extends Node {

        @Override
        public ParsingState getBehavior(String childTag) {
            // Every child, whatever its tag, is one parameter block; <param a="1"/> gives {"a":
            // "1", "": "param"}.
            return new CustomParameterBlock();
        }

        @Override
        public void endElement(String endTag) {
        }
    }

    private class CustomParameterBlock extends Node {

        @Override
        public ParsingState getBehavior(String childTag) {
            return null;
        }

        @Override
        public void endElement(String endTag) {
            doc().add(attrMap());
        }
    }

    /**
     * <rule name= salience=? context=?> with a <body> and a <head>.
     */
    private class Rule extends Node {

        /**
         * Every mention of a name in the body and the head shares one Var, which variable() finds
         * through scope().
         */
        final Map<String, Var> vars = new HashMap<>();
        /**
         * Group children add the negations that are treated as dynamic.
         */
        final Set<Subquery> dynamicNegations = new HashSet<>();
        /**
         * Both arrays start empty, so a rule without a body or a head still builds.
         */
        Clause[] body = new Clause[0];
        Call[] head = new Call[0];
        String name;
        int salience = 0;

        @Override
        void start() {
            name = attr("name");
            if (name == null) {
                name = "rule on line " + line;
            }
            // The rule name is shared so that rulebaseMsg() names this rule while its children are
            // parsed.
            ruleName = name;
            String s = attr("salience");
            if (s != null) {
                try {
                    // An unreadable salience is reported and the salience stays 0.
                    salience = Integer.parseInt(s.trim());
                } catch (NumberFormatException ex) {
                    parser.error("The salience \"" + s + "\" is not an integer");
                }
            }
        }

        @Override
        Map<String, Var> scope() {
            return vars;
        }

        @Override
        Rule rule() {
            return this;
        }

        @Override
        public ParsingState getBehavior(String childTag) {
            switch (childTag) {
            case "body":
                return new Body();
            case "head":
                return new Head();
            default:
                return null;
            }
        }

        @Override
        public void endElement(String endTag) {
            // Excluded rules are dropped with an info message before the context test. A rule
            // outside the selected contexts is dropped silently.
            if (excludeRules != null && excludeRules.contains(name)) {
                parser.info("Rule " + name + " is excluded");
            } else if (inContext(attr("context"))) {
                doc().add(new RuleForm(name, salience, body, head, dynamicNegations),
                        attr("salience") != null);
            }
            // Cleared even for dropped rules, so later messages do not name this rule.
            ruleName = null;
        }
    }

    /**
     * A list of clauses: triple patterns, tests, binds, negated and existential groups and
     * embedded queries.
     */
    private abstract class Clauses extends Node {

        /**
         * Kept in document order, which is the order of the clause array.
         */
        final List<Clause> clauses = new ArrayList<>();

        @Override
        public ParsingState getBehavior(String childTag) {
            switch (childTag) {
            case "triple":
                return new Triple();
            case "not":
                return new Group(false);
            case "exists":
                return new Group(true);
            case "query":
                return new EmbeddedQuery();
            default:
                return functionOrNull(childTag);
            }
        }

        @Override
        void addClause(Clause clause) {
            clauses.add(clause);
        }

        @Override
        void addCall(Call call) {
            clauses.add(call);
        }

        @Override
        void addTriple(Expression s, Expression p, Expression o, int tripleLine) {
            // In a body, a triple is a pattern, so variables and calls are allowed in any slot.
            clauses.add(new Atom(s, p, o));
        }

        Clause[] toArray() {
            return clauses.toArray(new Clause[0]);
        }
    }

    private class Body extends Clauses {

        /**
         * Only Rule creates Body states, so the cast holds; a second <body> replaces the first
         * body.
         */
        @Override
        public void endElement(String endTag) {
            ((Rule) parent).body = toArray();
        }
    }

    /**
     * <not dynamic=?> and <exists>: a subquery in a rule body or query.
     */
    private class Group extends Clauses {

        final boolean positive;

        Group(boolean positive) {
            this.positive = positive;
        }

        @Override
        public void endElement(String endTag) {
            // <exists> gives a positive group and <not> a negated one.
            Subquery group = new Subquery(toArray(), positive);
            Rule rule = rule();
            // Only negated groups inside a rule can be dynamic; in a named query rule() is null.
            if (!positive && rule != null) {
                String dynamic = attr("dynamic");
                // Without the attribute, the parser's default decides; with it, the parsed value
                // decides.
                if (dynamic == null ? parser.defaultDynamicNegation
                        : Level.booleanOf(dynamic, parser.defaultDynamicNegation)) {
                    rule.dynamicNegations.add(group);
                }
            }
            // The group becomes one clause of the enclosing clause list.
            parent.addClause(group);
        }
    }

    /**
     * <query name= select=? context=?> at the top level: a named query.
     */
    private class NamedQuery extends Clauses {

        /**
         * Insertion order is kept, so the default selection follows the variables' first
         * appearance.
         */
        final Map<String, Var> vars = new LinkedHashMap<>();

        @Override
        void start() {
            // The query name is shared for queryMsg(). A missing name is reported, and endElement
            // then adds no query.
            queryName = attr("name");
            if (queryName == null) {
                parser.error("A query needs a name");
            }
        }

        @Override
        Map<String, Var> scope() {
            return vars;
        }

        @Override
        public void endElement(String endTag) {
            String name = attr("name");
            // An unknown selected variable makes this null, and the query is then dropped.
            EntityName[] outputs = selected(attr("select"), vars);
            if (name != null && outputs != null) {
                if (excludeRules != null && excludeRules.contains(name)) {
                    parser.info("Query " + name + " is excluded");
                } else if (inContext(attr("context"))) {
                    // A query of the same name added earlier is replaced.
                    doc().add(name, new QueryForm(name, toArray(), outputs));
                }
            }
            queryName = null;
        }
    }

    /**
     * The variables named in a list separated by spaces or commas, each with an optional "?";
     * without a list, the named variables of the scope in order of appearance. Null after an
     * error.
     */
    private EntityName[] selected(String list, Map<String, Var> vars) {
        List<EntityName> names = new ArrayList<>();
        if (list == null) {
            for (Var v : vars.values()) {
                names.add(v.getEntityName());
            }
        } else {
            // "?x, y" gives x then y. A list such as ",x" splits with an empty first token, which
            // is skipped. An empty list gives no names at all, not every variable of the scope.
            for (String n : list.trim().split("[\\s,]+")) {
                if (n.isEmpty()) {
                    continue;
                }
                // One leading "?" is stripped before the lookup.
                Var v = vars.get(n.startsWith("?") ? n.substring(1) : n);
                if (v == null) {
                    parser.error("The variable " + n + " does not occur in the query");
                    return null;
                }
                names.add(v.getEntityName());
            }
        }
        return names.toArray(new EntityName[0]);
    }

    /**
     * <query factBase=? inputs=? outputs=? negated=?> in a rule body: an embedded ASK query.
     */
    private class EmbeddedQuery extends Clauses {

        @Override
        public void endElement(String endTag) {
            // Input and output names are created in the enclosing rule's scope if they are new,
            // through variable().
            Set<EntityName> inputs = names(attr("inputs"));
            Set<EntityName> outputs = names(attr("outputs"));
            // Only the outputs become the query's result variables; the name may be null.
            QueryForm form = new QueryForm(attr("name"), toArray(),
                    outputs.toArray(new EntityName[0]));
            // The flag passed on is the inverse: an absent or false negated attribute gives a
            // positive embedded query.
            boolean negated = Level.booleanOf(attr("negated"), false);
            parent.addClause(new Embedded(form, inputs, outputs, attr("factBase"), !negated));
        }

        private Set<EntityName> names(String list) {
            Set<EntityName> names = new LinkedHashSet<>();
            if (list != null) {
                for (String n : list.trim().split("[\\s,]+")) {
                    if (!n.isEmpty()) {
                        // The existentialVar and anonVar flags are read from this query element.
                        names.add(variable(n.startsWith("?") ? n.substring(1) : n, this)
                                .getEntityName());
                    }
                }
            }
            return names;
        }
    }

    /**
     * <head>: triples to assert and calls, among them assert, retract and modify.
     */
    private class Head extends Node {

        /**
         * Triples and calls end up in one list, in document order.
         */
        final List<Call> actions = new ArrayList<>();

        @Override
        public ParsingState getBehavior(String childTag) {
            return childTag.equals("triple") ? new Triple() : functionOrNull(childTag);
        }

        @Override
        void addCall(Call call) {
            actions.add(call);
        }

        @Override
        void addTriple(Expression s, Expression p, Expression o, int tripleLine) {
            try {
                // A head triple becomes an explicit assert call whose attribute map holds only the
                // tag. It is kept only if the assert function accepts it, and a BaseException is
                // reported instead of thrown.
                Function assertFunction = parser.getFunction("assert");
                Map<String, String> attrMap = new HashMap<>();
                attrMap.put("", "assert");
                Call call = new Call(assertFunction, new Expression[] {s, p, o}, false, null,
                        attrMap, getContext(), tripleLine);
                if (assertFunction.check(parser, call)) {
                    actions.add(call);
                }
            } catch (BaseException ex) {
                parser.error(ex.toString());
            }
        }

        /**
         * Only Rule creates Head states, so the cast holds.
         */
        @Override
        public void endElement(String endTag) {
            ((Rule) parent).head = actions.toArray(new Call[0]);
        }
    }

    /**
     * <triple> with <subject>, <predicate> and <object>: a fact, a pattern or an assertion,
     * as the enclosing state takes it.
     */
    private class Triple extends Node {

        /**
         * Slot i matches position i of order: 0 for subject, 1 for predicate, 2 for object.
         */
        final Expression[] slots = new Expression[3];
        final List<String> order = Arrays.asList("subject", "predicate", "object");

        @Override
        public ParsingState getBehavior(String childTag) {
            return order.contains(childTag) ? new Value() : null;
        }

        @Override
        void addValue(String childTag, Expression value) {
            // Triple creates Value children only for these three tags, so the index is never -1.
            int i = order.indexOf(childTag);
            // A repeated slot is reported, and the later value is the one kept.
            if (slots[i] != null) {
                parser.error("A triple has more than one <" + childTag + ">");
            }
            slots[i] = value;
        }

        @Override
        public void endElement(String endTag) {
            // A missing slot is reported, and the whole triple is dropped.
            for (int i = 0; i < 3; i++) {
                if (slots[i] == null) {
                    parser.error("The triple on line " + line + " has no " + order.get(i));
                    return;
                }
            }
            // The context attribute filters only top-level facts; triples inside rules and queries
            // ignore it.
            if (parent instanceof RuleBase && !inContext(attr("context"))) {
                return;
            }
            parent.addTriple(slots[0], slots[1], slots[2], line);
        }
    }

    /**
     * A value element (<subject>, <predicate>, <object>, <arg>): a variable, a resource, a
     * literal or a nested function call.
     */
    private class Value extends Node {

        /**
         * Set only by a nested function call.
         */
        Expression value = null;

        @Override
        boolean acceptsText() {
            return true;
        }

        @Override
        public ParsingState getBehavior(String childTag) {
            return functionOrNull(childTag);
        }

        @Override
        void addCall(Call call) {
            if (value != null) {
                parser.error("<" + tag + "> holds more than one value");
            }
            value = call;
        }

        @Override
        public void endElement(String endTag) {
            // One value is chosen, in this order: a nested call, variable, resource, datatype,
            // then a plain literal. For <object datatype="xsd:int">5</object>, the datatype branch
            // builds the typed constant 5.
            String variable = attr("variable");
            String resource = attr("resource");
            String datatype = attr("datatype");
            String lang = attr("lang");
            if (lang == null) {
                // A lang attribute takes precedence over xml:lang.
                lang = attrs.getValue("xml:lang");
            }
            String content = text.toString();
            Expression result = null;
            if (value != null) {
                result = value;
                // Blank text beside a call is allowed, so a call may be indented inside its
                // element.
                if (variable != null || resource != null || !content.isBlank()) {
                    parser.error("<" + tag + "> holds both a function call and another value");
                }
            } else if (variable != null) {
                result = variable(variable, this);
            } else if (resource != null) {
                result = parser.constructConstant(resource).getValue();
            } else if (datatype != null) {
                String type = expand(datatype);
                // literalBlank="true" asks for a literal blank, which may not exist for the
                // content; that case is reported below.
                ParsedConst c = Level.booleanOf(attr("literalBlank"), false)
                        ? parser.constructLiteralBlank(type, content)
                        : parser.constructConstant(type, content);
                result = c.getValue();
                if (result == null) {
                    parser.error("There is no literal blank for \"" + content + "\"");
                }
            } else if (lang != null || !content.isEmpty()) {
                result = parser.getThingFactory().constructPlain(content, lang);
            } else {
                parser.error("<" + tag + "> has no value");
            }
            if (result != null) {
                // After an error, nothing reaches the parent, and a triple then reports its
                // missing slot.
                parent.addValue(tag, result);
            }
        }
    }

    /**
     * The variable of a name in the scope of the enclosing rule or query: one object per name,
     * and a new anonymous one for "_".
     */
    private Var variable(String name, Node at) {
        Map<String, Var> vars = at.scope();
        // The flags come from the element that names the variable, but only a new Var uses them,
        // so a name's first occurrence fixes them.
        boolean existential = Level.booleanOf(at.attrs.getValue("existentialVar"), false);
        boolean anonymous = Level.booleanOf(at.attrs.getValue("anonVar"), false);
        // "_" and the empty name always give a new Var that is never stored, so each occurrence is
        // distinct.
        if (name.equals("_") || name.isEmpty()) {
            return new Var(name, existential, anonymous);
        }
        if (vars == null) {
            // The error is reported, and a throwaway map lets parsing go on with a Var.
            parser.error("The variable " + name + " is used outside a rule or query");
            vars = new HashMap<>();
        }
        Var v = vars.get(name);
        if (v == null) {
            v = new Var(new EntityName(name), existential, anonymous);
            vars.put(name, v);
        }
        return v;
    }

    /**
     * A datatype written as a qname with a declared prefix gives its full URI.
     */
    private String expand(String datatype) {
        int colon = datatype.indexOf(':');
        if (colon > 0 && !datatype.startsWith("//", colon + 1)) {
            String namespace = abbreviations.getNamespace(datatype.substring(0, colon));
            if (namespace != null) {
                return namespace + datatype.substring(colon + 1);
            }
        }
        return datatype;
    }

    /**
     * An element named after a registered function, and <bind>. Its attributes, with "" for its
     * tag, become the call's attributes; <arg> children and nested calls its arguments; and for
     * functions that take text, each text run that is not blank (any run with notrim) a plain
     * literal argument.
     */
    private class CallState extends Node {

        final List<Expression> args = new ArrayList<>();
        Function function;
        boolean takesText;

        @Override
        void start() {
            try {
                // The function stays null only if this lookup failed, since this state is created
                // only for registered names.
                function = parser.getFunction(tag);
            } catch (BaseException ex) {
                parser.error(ex.toString());
            }
            // A null function gives false, so no text is taken.
            takesText = function instanceof TextContentEnabled;
        }

        @Override
        boolean acceptsText() {
            return takesText;
        }

        @Override
        public ParsingState getBehavior(String childTag) {
            // Flushing before each child keeps text and child arguments in document order:
            // <f>a<arg/>b</f> gives "a", the arg, then "b".
            flushText();
            return childTag.equals("arg") ? new Value() : functionOrNull(childTag);
        }

        private void flushText() {
            if (takesText && text.length() > 0) {
                String run = text.toString();
                // Blank runs are dropped unless notrim is set.
                if (!run.isBlank() || Level.booleanOf(attr("notrim"), false)) {
                    args.add(parser.getThingFactory().constructPlain(run));
                }
            }
            // The buffer is cleared even when a run is dropped, so each run between children is
            // judged on its own.
            text.setLength(0);
        }

        @Override
        void addValue(String childTag, Expression value) {
            args.add(value);
        }

        @Override
        void addCall(Call call) {
            args.add(call);
        }

        @Override
        public void endElement(String endTag) {
            // The text after the last child is flushed as the last argument.
            flushText();
            // The failed lookup was already reported, so the element yields nothing.
            if (function == null) {
                return;
            }
            // A bind call carries no function but sets its binding flag. The bind function is
            // still the one that checks it.
            boolean binding = tag.equals("bind");
            Call call = new Call(binding ? null : function, args.toArray(new Expression[0]),
                    binding, null, attrMap(), getContext(), line);
            // The error count tells whether check() reported anything. If it returned false
            // silently, a generic message is added, so every rejected call gives at least one
            // error.
            int errors = parser.errorCount;
            if (function.check(parser, call)) {
                parent.addCall(call);
            } else if (parser.errorCount == errors) {
                parser.error("Invalid call of " + tag);
            }
        }
    }
}
