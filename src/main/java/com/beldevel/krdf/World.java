/*
 * Reads RDF/XML through Jena's streaming parser and turns each Jena triple into a Statement of
 * interned Resources. downloadOntology resets the parse position and collects every triple. It
 * then takes the namespace name from the empty-prefix declaration, or else from the first
 * owl:Ontology subject, and files the statements under a namespace that is created or reused by
 * that name. The resources map is the single interning table, keyed by N-Triples text, so equal
 * terms from all documents are the same object. Parser diagnostics pass through LogErrorHandler,
 * which stores line and column before it calls the overridable log, so a subclass can build a
 * Location at that moment.
 */
package com.beldevel.krdf;

import com.beldevel.kxsd.Schema;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFParser;
import org.apache.jena.riot.system.ErrorHandler;
import org.apache.jena.riot.system.StreamRDFBase;

/**
 * An in-memory RDF world: it parses RDF/XML documents, files their statements under
 * namespaces and interns every node, so nodes compare by identity. Diagnostics go to log,
 * which subclasses override.
 */
public class World {
    private static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    private static final String RDFS = "http://www.w3.org/2000/01/rdf-schema#";
    private static final String OWL_ONTOLOGY = "http://www.w3.org/2002/07/owl#Ontology";
    private static final String XSD_STRING = "http://www.w3.org/2001/XMLSchema#string";
    /**
     * Literals typed with this URI or with XSD_STRING are stored with no datatype, so their key
     * matches that of a plain literal.
     */
    private static final String RDF_LANG_STRING = RDF + "langString";

    /** The base given to the parser, since a stream has no location; IRIs under it are local. */
    private static final String ANONYMOUS_BASE = "http://anonymous.invalid/";

    /** Severities of the parser's warnings, errors and fatal errors. */
    private static final int WARNING = 5;
    private static final int ERROR = 1;
    private static final int FATAL = 0;

    /** The datatype registry used for typed literals, or null. */
    protected Schema schema;

    /** The interned rdfs:Literal node. */
    protected Resource rdfsLiteral;

    /** The interned rdf:type node. */
    protected Resource rdfType;

    /** The current parse position. */
    protected String document = null;
    protected int line = 0;
    protected int column = 0;

    /** Every interned node by its N-Triples text. */
    private final HashMap<String, Resource> resources = new HashMap<>();

    /** The loaded namespaces in load order. */
    private final List<Namespace> namespaces = new ArrayList<>();

    /** The named namespaces by name. */
    private final HashMap<String, Namespace> namedNamespaces = new HashMap<>();

    /**
     * Creates an empty world.
     * @param params the parser options, e.g. AttributeURI=accept; this parser needs none
     */
    public World(Map<String, String> params) {
        // These are interned first so that every rdf:type predicate parsed later resolves to this
        // same object, which the identity test in downloadOntology depends on.
        rdfsLiteral = resource(RDFS + "Literal");
        rdfType = resource(RDF + "type");
    }

    /**
     * Returns an iterator over every namespace loaded so far.
     * @return the namespaces in load order
     */
    public Iterator<Namespace> namespaces() {
        // The iterator runs over the live list, so loading another document while iterating may
        // make it throw ConcurrentModificationException.
        return namespaces.iterator();
    }

    /**
     * Returns the number of interned nodes.
     * @return the node count
     */
    public int getResourceCount() {
        // Counts every distinct node interned across all documents, including the two nodes the
        // constructor creates.
        return resources.size();
    }

    /**
     * Parses one RDF/XML document and files its statements under its namespace: the default
     * namespace of the document, else its owl:Ontology, else a new anonymous namespace.
     * Relative IRIs of the document become "#name". Parser warnings, errors and fatal errors
     * go to log with severities 5, 1 and 0; a fatal error ends the parse.
     * @param in the document
     * @return the namespace of the document
     * @throws Exception if the document cannot be read
     */
    public Namespace downloadOntology(InputStream in) throws Exception {
        // The position is reset because the parser supplies no document name; otherwise the
        // previous parse's line and column would show until the first report.
        document = null;
        line = 0;
        column = 0;
        // Statements are buffered because the namespace name may only become known after later
        // prefixes or triples arrive.
        List<Statement> statements = new ArrayList<>();
        // names[0] holds the default namespace IRI and names[1] the first owl:Ontology subject; an
        // array is used so the anonymous sink can assign them.
        String[] names = new String[2];
        StreamRDFBase sink = new StreamRDFBase() {
            @Override
            public void prefix(String prefix, String iri) {
                // Only the empty prefix counts, and each such declaration overwrites the previous
                // one, so the last one seen wins.
                if (prefix.isEmpty()) names[0] = iri;
            }

            @Override
            public void triple(Triple triple) {
                Statement statement = new Statement(node(triple.getSubject()),
                        node(triple.getPredicate()), node(triple.getObject()));
                // Identity comparison works because node() interns. Only the first ontology
                // subject is kept, and a blank ontology subject has a null getURI, which leaves
                // names[1] open for a later one.
                if (statement.predicate() == rdfType && OWL_ONTOLOGY.equals(statement.object().getURI())
                        && names[1] == null)
                    names[1] = statement.subject().getURI();
                statements.add(statement);
            }
        };
        try {
            // The base lets the parser resolve relative IRIs; node() later turns IRIs under it
            // back into the local "#name" form.
            RDFParser.create().source(in).lang(Lang.RDFXML).base(ANONYMOUS_BASE)
                    .errorHandler(new LogErrorHandler()).parse(sink);
        } catch (ParseStopped e) {
            // Already logged as a fatal error.
        }
        String name = names[0] != null ? names[0] : names[1];
        Namespace namespace;
        // Anonymous namespaces are never shared: each unnamed document gets its own, held only in
        // the load-order list.
        if (name == null) {
            namespace = new Namespace(null);
            namespaces.add(namespace);
        } else {
            namespace = namespace(name);
        }
        // Statements are appended after the parse, so a document whose name repeats an earlier one
        // adds to that namespace, and statements parsed before a fatal error are kept.
        for (Statement statement : statements)
            namespace.add(statement);
        return namespace;
    }

    /**
     * Reports a diagnostic of the parser. This world ignores it; subclasses collect it.
     * @param severity the severity code
     * @param part1 the first message part
     * @param part2 the second message part
     */
    public void log(int severity, Object part1, Object part2) {
    }

    /**
     * Returns the document being parsed.
     * @return the document name, or null
     */
    public String getDocument() {
        return document;
    }

    /**
     * Returns the current line of the parse.
     * @return the line
     */
    public int getLine() {
        return line;
    }

    /**
     * Returns the current column of the parse.
     * @return the column
     */
    public int getColumn() {
        return column;
    }

    /**
     * Returns the namespace with the given name, creating it if needed.
     * @param name the namespace name
     * @return the namespace
     */
    protected Namespace namespace(String name) {
        // computeIfAbsent registers a new namespace in both collections in one step, so each name
        // maps to exactly one namespace that appears once in load order.
        return namedNamespaces.computeIfAbsent(name, k -> {
            Namespace namespace = new Namespace(k);
            namespaces.add(namespace);
            return namespace;
        });
    }

    /**
     * Returns the interned resource of a URI.
     * @param uri the URI
     * @return the resource
     */
    protected Resource resource(String uri) {
        // A fresh Resource is built on every call but dropped when its text is already interned,
        // and the stored instance is returned.
        return intern(new Resource(uri, null, null, null, null));
    }

    /**
     * Returns the interned blank node of a label.
     * @param label the label
     * @return the blank node
     */
    protected Resource blank(String label) {
        return intern(new Resource(null, label, null, null, null));
    }

    /**
     * Returns the interned literal of a lexical form, datatype and language.
     * @param lexical the lexical form
     * @param datatypeURI the datatype URI, or null
     * @param language the language tag, or null
     * @return the literal
     */
    protected Resource literal(String lexical, String datatypeURI, String language) {
        return intern(new Resource(null, null, lexical, datatypeURI, language));
    }

    private Resource intern(Resource node) {
        // Keying by toString means the URI <x>, the blank node _:x and the literal "x" never
        // collide, and a literal's datatype and language are part of its key.
        return resources.computeIfAbsent(node.toString(), k -> node);
    }

    /**
     * Returns the interned node of a parsed Jena node.
     * @param node the node
     * @return the interned node
     */
    private Resource node(Node node) {
        // The parser's blank node label is used as the key, so equal labels always share one node.
        if (node.isBlank()) return blank(node.getBlankNodeLabel());
        if (node.isLiteral()) {
            String datatypeURI = node.getLiteralDatatypeURI();
            String language = node.getLiteralLanguage();
            // Dropping these two datatypes makes "a"^^xsd:string and "a" the same node, while a
            // language literal keeps only its tag.
            if (XSD_STRING.equals(datatypeURI) || RDF_LANG_STRING.equals(datatypeURI)) datatypeURI = null;
            // Jena reports a missing language as an empty string, which is stored as null so the
            // key gets no @ suffix.
            return literal(node.getLiteralLexicalForm(), datatypeURI, language.isEmpty() ? null : language);
        }
        String uri = node.getURI();
        if (uri.startsWith(ANONYMOUS_BASE)) {
            String local = uri.substring(ANONYMOUS_BASE.length());
            uri = local.startsWith("#") ? local : "#" + local;
        }
        return resource(uri);
    }

    /**
     * Passes the parser's diagnostics to log, with the position they give.
     */
    private class LogErrorHandler implements ErrorHandler {
        @Override
        public void warning(String message, long line, long column) {
            report(WARNING, message, line, column);
        }

        @Override
        public void error(String message, long line, long column) {
            report(ERROR, message, line, column);
        }

        @Override
        public void fatal(String message, long line, long column) {
            // The diagnostic is logged before the throw so that the position is already set;
            // ParseStopped then unwinds out of the parser to the catch in downloadOntology.
            report(FATAL, message, line, column);
            throw new ParseStopped();
        }

        private void report(int severity, String message, long line, long column) {
            // The position is written to the World before log is called, so an override can
            // capture it with new Location(World.this).
            World.this.line = (int) line;
            World.this.column = (int) column;
            log(severity, message, null);
        }
    }

    /**
     * Ends a parse after a fatal error.
     */
    private static class ParseStopped extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }
}
