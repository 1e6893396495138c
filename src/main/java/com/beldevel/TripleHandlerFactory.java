package com.beldevel;

import org.semanticweb.owlapi.model.OWLOntologyManager;

/**
 * Makes the handler that receives the triples of each document the OWL loader parses.
 */
public interface TripleHandlerFactory {

    /**
     * Returns a new handler for one document.
     */
    TripleHandler createTripleHandler();

    /**
     * Sets the manager that handlers created afterwards may use to load imported ontologies.
     */
    void setOWLOntologyManager(OWLOntologyManager manager);
}
