// A small replacement for the OWL API class of this name; the build takes no OWL API jar.
package org.semanticweb.owlapi.model;

/**
 * Thrown when an ontology cannot be loaded.
 */
public class OWLOntologyCreationException extends Exception {

    private static final long serialVersionUID = 1L;

    public OWLOntologyCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
