package com.beldevel.krdf;

import com.beldevel.kxsd.Schema;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An in-memory RDF world: it parses RDF/XML documents, files their statements under
 * namespaces and interns every node, so nodes compare by identity. Diagnostics go to log,
 * which subclasses override.
 */
public class World {
    public static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    public static final String RDFS = "http://www.w3.org/2000/01/rdf-schema#";

    /** Options of the parser, e.g. AttributeURI=accept. */
    protected final Map<String, String> parameters;

    /** The datatype registry used for typed literals, or null. */
    protected Schema schema;

    /** The interned rdfs:Literal node. */
    protected Resource rdfs8Literal;

    /** The interned rdf:type node. */
    protected Resource rdf8type;

    /** The current parse position. */
    protected String document = null;
    protected int line = 0;
    protected int column = 0;

    /** Every interned node by its N-Triples text. */
    private final HashMap<String, Resource> resources = new HashMap<>();

    /** The loaded namespaces in load order. */
    private final LinkedHashMap<String, Namespace> namespaces = new LinkedHashMap<>();

    /**
     * Creates an empty world.
     * @param params the parser options
     */
    public World(Map<String, String> params) {
        this.parameters = params == null ? new HashMap<>() : new HashMap<>(params);
        rdfs8Literal = resource(RDFS + "Literal");
        rdf8type = resource(RDF + "type");
    }

    /**
     * Returns an iterator over every namespace loaded so far.
     * @return the namespaces in load order
     */
    public Iterator<Namespace> namespaces() {
        return namespaces.values().iterator();
    }

    /**
     * Returns the number of interned nodes.
     * @return the node count
     */
    public int getResourceCount() {
        return resources.size();
    }

    /**
     * Parses one RDF/XML document and files its statements under its namespace.
     * @param in the document
     * @return the namespace of the document
     * @throws Exception if the document cannot be read
     */
    public Namespace downloadOntology(InputStream in) throws Exception {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Reports a diagnostic of the parser. This world ignores it; subclasses collect it.
     * @param severity the severity code
     * @param o1 the first message part
     * @param o2 the second message part
     */
    public void log(int severity, Object o1, Object o2) {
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
     * @param name the namespace name, or null for the anonymous one
     * @return the namespace
     */
    protected Namespace namespace(String name) {
        return namespaces.computeIfAbsent(name, Namespace::new);
    }

    /**
     * Returns the interned resource of a URI.
     * @param uri the URI
     * @return the resource
     */
    protected Resource resource(String uri) {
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
        return resources.computeIfAbsent(node.toString(), k -> node);
    }
}
