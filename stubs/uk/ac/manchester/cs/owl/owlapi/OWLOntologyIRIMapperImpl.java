// A small replacement for the OWL API class of this name; the build takes no OWL API jar.
package uk.ac.manchester.cs.owl.owlapi;

import java.util.HashMap;
import java.util.Map;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntologyIRIMapper;

/**
 * Mapper backed by a table of ontology IRI to document IRI.
 */
public class OWLOntologyIRIMapperImpl implements OWLOntologyIRIMapper {

    private final Map<IRI, IRI> mappings = new HashMap<>();

    public OWLOntologyIRIMapperImpl() {
    }

    public void addMapping(IRI ontologyIRI, IRI documentIRI) {
        mappings.put(ontologyIRI, documentIRI);
    }

    @Override
    public IRI getDocumentIRI(IRI ontologyIRI) {
        return mappings.get(ontologyIRI);
    }
}
