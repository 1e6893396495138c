// A small replacement for the OWL API class of this name; the build takes no OWL API jar.
package uk.ac.manchester.cs.owl.owlapi;

import com.beldevel.TripleHandlerFactory;

import java.util.ArrayList;
import java.util.List;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyIRIMapper;
import org.semanticweb.owlapi.model.OWLOntologyLoaderListener;
import org.semanticweb.owlapi.model.OWLOntologyManager;

/**
 * Manager that parses each document it loads and hands every triple to a new handler from its
 * triple handler factory.
 */
public class OWLOntologyManagerImpl implements OWLOntologyManager {

    private final OWLDataFactory dataFactory;
    private final TripleHandlerFactory tripleHandlerFactory;
    private final String tmpDir;
    private final List<OWLOntologyIRIMapper> iriMappers = new ArrayList<>();
    private final List<OWLOntologyLoaderListener> loaderListeners = new ArrayList<>();

    public OWLOntologyManagerImpl(OWLDataFactory dataFactory,
            TripleHandlerFactory tripleHandlerFactory, String tmpDir) {
        this.dataFactory = dataFactory;
        this.tripleHandlerFactory = tripleHandlerFactory;
        this.tmpDir = tmpDir;
    }

    @Override
    public void addIRIMapper(OWLOntologyIRIMapper mapper) {
        iriMappers.add(mapper);
    }

    @Override
    public void addOntologyLoaderListener(OWLOntologyLoaderListener listener) {
        loaderListeners.add(listener);
    }

    @Override
    public void loadOntology(IRI ontologyIRI) throws OWLOntologyCreationException {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public void postProcessOntology() throws OWLOntologyCreationException {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public OWLDataFactory getOWLDataFactory() {
        return dataFactory;
    }
}
