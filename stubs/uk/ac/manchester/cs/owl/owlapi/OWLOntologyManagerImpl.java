// A small replacement for the OWL API class of this name; the build takes no OWL API jar.
package uk.ac.manchester.cs.owl.owlapi;

import com.beldevel.TripleHandler;
import com.beldevel.TripleHandlerException;
import com.beldevel.TripleHandlerFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.jena.atlas.web.HttpException;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFLanguages;
import org.apache.jena.riot.RDFParser;
import org.apache.jena.riot.RiotException;
import org.apache.jena.riot.system.StreamRDFBase;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.XSD;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyID;
import org.semanticweb.owlapi.model.OWLOntologyIRIMapper;
import org.semanticweb.owlapi.model.OWLOntologyLoaderListener;
import org.semanticweb.owlapi.model.OWLOntologyLoaderListener.LoadingFinishedEvent;
import org.semanticweb.owlapi.model.OWLOntologyLoaderListener.LoadingStartedEvent;
import org.semanticweb.owlapi.model.OWLOntologyManager;

/**
 * Manager that parses each document it loads and hands every triple to a new handler from its
 * triple handler factory.
 */
public class OWLOntologyManagerImpl implements OWLOntologyManager {

    private final OWLDataFactory dataFactory;
    private final TripleHandlerFactory tripleHandlerFactory;
    private final List<OWLOntologyIRIMapper> iriMappers = new ArrayList<>();
    private final List<OWLOntologyLoaderListener> loaderListeners = new ArrayList<>();

    public OWLOntologyManagerImpl(OWLDataFactory dataFactory,
            TripleHandlerFactory tripleHandlerFactory) {
        this.dataFactory = dataFactory;
        this.tripleHandlerFactory = tripleHandlerFactory;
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
        IRI documentIRI = null;
        for (OWLOntologyIRIMapper mapper : iriMappers) {
            documentIRI = mapper.getDocumentIRI(ontologyIRI);
            if (documentIRI != null) {
                break;
            }
        }
        if (documentIRI == null) {
            documentIRI = ontologyIRI;
        }
        OWLOntologyID id = new OWLOntologyID(ontologyIRI);
        for (OWLOntologyLoaderListener listener : loaderListeners) {
            listener.startedLoadingOntology(new LoadingStartedEvent(id, documentIRI));
        }
        String location = documentIRI.toString();
        // Nothing is recorded per load, so loading an IRI again parses it again; the OWL API
        // manager instead returns the ontology it already holds.
        TripleHandler handler = tripleHandlerFactory.createTripleHandler();
        try {
            // RIOT reads a string without a scheme as a file path. The syntax follows the
            // extension (.ttl is Turtle), and RDF/XML otherwise.
            RDFParser.source(location)
                    .lang(RDFLanguages.filenameToLang(location, Lang.RDFXML))
                    .parse(new HandlerStream(handler));
            handler.endOfDocument();
        } catch (RiotException | HttpException e) {
            throw new OWLOntologyCreationException("Failed to read " + location + ": "
                    + e.getMessage(), e);
        } catch (HandlerFailure e) {
            throw new OWLOntologyCreationException("Failed to load " + location + ": "
                    + e.getCause().getMessage(), e.getCause());
        } catch (TripleHandlerException e) {
            throw new OWLOntologyCreationException("Failed to load " + location + ": "
                    + e.getMessage(), e);
        }
        for (OWLOntologyLoaderListener listener : loaderListeners) {
            listener.finishedLoadingOntology(new LoadingFinishedEvent(id, documentIRI));
        }
    }

    /**
     * Does nothing: each handler finishes its document, imports included, in endOfDocument.
     */
    @Override
    public void postProcessOntology() throws OWLOntologyCreationException {
    }

    @Override
    public OWLDataFactory getOWLDataFactory() {
        return dataFactory;
    }

    /**
     * Passes the triples RIOT delivers to a triple handler.
     */
    private static final class HandlerStream extends StreamRDFBase {

        private static final String XSD_STRING = XSD.xstring.getURI();
        private static final String RDF_LANG_STRING = RDF.langString.getURI();

        private final TripleHandler handler;

        HandlerStream(TripleHandler handler) {
            this.handler = handler;
        }

        @Override
        public void triple(Triple triple) {
            String subject = name(triple.getSubject());
            String predicate = name(triple.getPredicate());
            Node object = triple.getObject();
            try {
                if (object.isLiteral()) {
                    String datatype = object.getLiteralDatatypeURI();
                    if (XSD_STRING.equals(datatype) || RDF_LANG_STRING.equals(datatype)) {
                        datatype = null;
                    }
                    handler.handleLiteralTriple(subject, predicate, object.getLiteralLexicalForm(),
                            datatype, object.getLiteralLanguage());
                } else {
                    handler.handleResourceTriple(subject, predicate, name(object));
                }
            } catch (TripleHandlerException e) {
                throw new HandlerFailure(e);
            }
        }

        private static String name(Node node) {
            return node.isBlank() ? "_:" + node.getBlankNodeLabel() : node.getURI();
        }
    }

    /**
     * Carries a handler's checked exception out of the parser.
     */
    private static final class HandlerFailure extends RuntimeException {

        private static final long serialVersionUID = 1L;

        HandlerFailure(TripleHandlerException cause) {
            super(cause);
        }
    }
}
