// A small replacement for the OWL API interface of this name; the build takes no OWL API jar.
package org.semanticweb.owlapi.model;

/**
 * Loads ontologies. This replacement keeps no ontology objects: the triples of each document go
 * to the triple handlers of the manager's factory.
 */
public interface OWLOntologyManager {

    void addIRIMapper(OWLOntologyIRIMapper mapper);

    void addOntologyLoaderListener(OWLOntologyLoaderListener listener);

    /**
     * Reads the ontology, from the document its IRI maps to if a mapper knows it.
     */
    void loadOntology(IRI ontologyIRI) throws OWLOntologyCreationException;

    /**
     * Called once loading is over.
     */
    void postProcessOntology() throws OWLOntologyCreationException;

    OWLDataFactory getOWLDataFactory();
}
