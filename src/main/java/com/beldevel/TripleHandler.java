package com.beldevel;

/**
 * Receives the triples of one parsed document, in the order the parser delivers them. The OWL
 * loader creates one handler per document through a {@link TripleHandlerFactory}.
 */
public interface TripleHandler {

    /**
     * A triple whose object is a resource. IRIs are given in full; blank nodes as "_:" followed by
     * a label that is stable within one document.
     */
    void handleResourceTriple(String subject, String predicate, String object)
            throws TripleHandlerException;

    /**
     * A triple whose object is a literal. The datatype is null for a plain or xsd:string literal;
     * the language tag is null or empty when there is none.
     */
    void handleLiteralTriple(String subject, String predicate, String lexicalForm,
            String datatypeURI, String lang) throws TripleHandlerException;

    /**
     * Called once after the last triple of the document.
     */
    void endOfDocument() throws TripleHandlerException;
}
