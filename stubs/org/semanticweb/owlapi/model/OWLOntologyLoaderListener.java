// A small replacement for the OWL API interface of this name; the build takes no OWL API jar.
package org.semanticweb.owlapi.model;

/**
 * Told when a manager starts and finishes loading an ontology.
 */
public interface OWLOntologyLoaderListener {

    void startedLoadingOntology(LoadingStartedEvent event);

    void finishedLoadingOntology(LoadingFinishedEvent event);

    /**
     * The ontology being loaded and the document it is read from.
     */
    class LoadingEvent {

        private final OWLOntologyID ontologyID;
        private final IRI documentIRI;

        /**
         * Unlike the OWL API events, these carry no imported flag, and no success flag or
         * exception.
         */
        public LoadingEvent(OWLOntologyID ontologyID, IRI documentIRI) {
            this.ontologyID = ontologyID;
            this.documentIRI = documentIRI;
        }

        public OWLOntologyID getOntologyID() {
            return ontologyID;
        }

        public IRI getDocumentIRI() {
            return documentIRI;
        }
    }

    class LoadingStartedEvent extends LoadingEvent {

        public LoadingStartedEvent(OWLOntologyID ontologyID, IRI documentIRI) {
            super(ontologyID, documentIRI);
        }
    }

    class LoadingFinishedEvent extends LoadingEvent {

        public LoadingFinishedEvent(OWLOntologyID ontologyID, IRI documentIRI) {
            super(ontologyID, documentIRI);
        }
    }
}
