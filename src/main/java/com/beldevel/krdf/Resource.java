/*
 * Represents one RDF term of a World as one of three kinds, chosen by which of uri, label or
 * lexical is set. World interns each node by its toString text, so the N-Triples rendering also
 * serves as the identity key: two nodes with the same text are the same object and can be compared
 * with ==. The constructor is package-private, so only World's factory methods create nodes.
 */
package com.beldevel.krdf;

/**
 * An RDF node interned by a World: a resource with a URI, a blank node with a label, or a
 * literal with a lexical form, an optional datatype URI and an optional language. Nodes are
 * compared by identity.
 */
public class Resource {
    private final String uri;
    private final String label;
    private final String lexical;
    private final String datatypeURI;
    private final String language;

    /**
     * Creates a node. Exactly one of uri, label and lexical is non-null.
     * @param uri the URI of a resource, or null
     * @param label the label of a blank node, or null
     * @param lexical the lexical form of a literal, or null
     * @param datatypeURI the datatype URI of a typed literal, or null
     * @param language the language tag of a plain literal, or null
     */
    Resource(String uri, String label, String lexical, String datatypeURI, String language) {
        this.uri = uri;
        this.label = label;
        this.lexical = lexical;
        this.datatypeURI = datatypeURI;
        this.language = language;
    }

    /**
     * Returns the URI of a resource.
     * @return the URI, or null for a blank node or a literal
     */
    public String getURI() {
        return uri;
    }

    /**
     * Returns if this is a blank node.
     * @return true for a blank node
     */
    public boolean isBlank() {
        // The kind tests depend on the one-of-three rule; there is no isLiteral, because a literal
        // is a node with neither uri nor label.
        return label != null;
    }

    /**
     * Returns the label of a blank node.
     * @return the label, or null if this is not a blank node
     */
    public String getLabel() {
        return label;
    }

    /**
     * Returns the lexical form of a literal.
     * @return the lexical form, or null if this is not a literal
     */
    public Object getLiteral() {
        // Declared as Object, but it always holds the raw lexical String; no datatype conversion
        // happens here.
        return lexical;
    }

    /**
     * Returns the datatype URI of a typed literal.
     * @return the datatype URI, or null
     */
    public String getDatatypeURI() {
        return datatypeURI;
    }

    /**
     * Returns the language tag of a plain literal.
     * @return the language tag, or null
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Returns the node in N-Triples syntax.
     * @return the N-Triples text of the node
     */
    @Override
    public String toString() {
        // The checks run in kind order, so a node reaches the escaping loop only when uri and
        // label are both null, which means lexical is set.
        if (uri != null) return "<" + uri + ">";
        if (label != null) return "_:" + label;
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < lexical.length(); i++) {
            char c = lexical.charAt(i);
            // Only quote, backslash, newline, carriage return and tab are escaped, e.g. the
            // lexical form a"b becomes "a\"b"; all other characters are written as they are.
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: sb.append(c);
            }
        }
        sb.append('"');
        // A language tag takes precedence over a datatype. A literal with neither prints as a bare
        // quoted string, and that is how World stores literals after it drops xsd:string and
        // rdf:langString.
        if (language != null) sb.append('@').append(language);
        else if (datatypeURI != null) sb.append("^^<").append(datatypeURI).append('>');
        return sb.toString();
    }
}
