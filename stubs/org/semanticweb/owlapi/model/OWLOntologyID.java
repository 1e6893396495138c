// A small replacement for the OWL API class of this name; the build takes no OWL API jar.
package org.semanticweb.owlapi.model;

/**
 * Identifies an ontology by its IRI; the IRI is null for an anonymous ontology.
 */
public class OWLOntologyID {

    private final IRI ontologyIRI;

    public OWLOntologyID(IRI ontologyIRI) {
        this.ontologyIRI = ontologyIRI;
    }

    public IRI getOntologyIRI() {
        return ontologyIRI;
    }
}
