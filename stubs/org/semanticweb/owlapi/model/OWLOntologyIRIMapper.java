// A small replacement for the OWL API interface of this name; the build takes no OWL API jar.
package org.semanticweb.owlapi.model;

/**
 * Maps an ontology IRI to the IRI of the document to read it from.
 */
public interface OWLOntologyIRIMapper {

    /**
     * Returns the document IRI, or null if this mapper does not know the ontology.
     */
    IRI getDocumentIRI(IRI ontologyIRI);
}
