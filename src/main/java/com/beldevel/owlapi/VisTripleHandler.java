package com.beldevel.owlapi;

import com.beldevel.TripleHandler;
import com.beldevel.TripleHandlerException;
import com.beldevel.bvr.rete.ReteNet;

import java.util.Set;

import org.semanticweb.owlapi.model.OWLOntologyManager;

/**
 * Turns the triples of one parsed document into facts asserted into the rete, and reports the
 * datatype-related ones to the datatype handler.
 */
public class VisTripleHandler implements TripleHandler {

    private final ReteNet rete;
    private final VisOwl2DatatypeHandler dtHandler;
    private final boolean blankNodesBecomeLiterals;
    private final boolean strict;
    private OWLOntologyManager ontManager;
    /** Ontology IRIs already loaded; shared with the caller, not copied. */
    private Set<String> knownImports;

    public VisTripleHandler(ReteNet rete, VisOwl2DatatypeHandler dtHandler,
            boolean blankNodesBecomeLiterals, boolean strict) {
        this.rete = rete;
        this.dtHandler = dtHandler;
        this.blankNodesBecomeLiterals = blankNodesBecomeLiterals;
        this.strict = strict;
    }

    public void setOWLOntologyManager(OWLOntologyManager ontManager) {
        this.ontManager = ontManager;
    }

    public void setKnownImports(Set<String> knownImports) {
        this.knownImports = knownImports;
    }

    @Override
    public void handleResourceTriple(String subject, String predicate, String object)
            throws TripleHandlerException {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public void handleLiteralTriple(String subject, String predicate, String lexicalForm,
            String datatypeURI, String lang) throws TripleHandlerException {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public void endOfDocument() throws TripleHandlerException {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
