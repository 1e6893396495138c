/*
 * Keeps triples in one in-memory Jena Dataset and serves the TripleStore operations against it.
 * SELECT results come back as SPARQL JSON text, CONSTRUCT results as plain RDF/XML and ASK results
 * as a boolean, while updates run one operation at a time. getModel, loadModel and
 * setPrefixMapping all work on the dataset's default model. Parse failures of SELECT and ASK, and
 * failures of updates and CONSTRUCT serialization, are wrapped in TripleStoreException.
 */
package com.beldevel.istore.kb.impl;

import com.beldevel.istore.kb.TripleStore;
import com.beldevel.istore.kb.TripleStoreException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.jena.ontology.OntModel;
import org.apache.jena.query.Dataset;
import org.apache.jena.query.DatasetFactory;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.ResultSet;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.riot.RDFFormat;
import org.apache.jena.riot.ResultSetMgr;
import org.apache.jena.riot.resultset.ResultSetLang;
import org.apache.jena.shared.PrefixMapping;
import org.apache.jena.update.UpdateAction;
import org.apache.jena.update.UpdateFactory;
import org.apache.jena.update.UpdateRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An in memory TripleStore implementation using Jena to interact with the
 * triple store.
 */
class InMemoryJenaTripleStore implements TripleStore {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Created empty in the constructor and never replaced.
     */
    private Dataset dataset;


    InMemoryJenaTripleStore() {
        this.dataset = DatasetFactory.create();
    }


    @Override
    public String executeQuery(String sparql)
    throws TripleStoreException {
        Query query;
        try {
            query = QueryFactory.create(sparql);
        } catch(Exception e) {
            // Only the message is kept; the parser exception is not attached as a cause.
            throw new TripleStoreException(e.getMessage());
        }
        try (QueryExecution qexec = QueryExecutionFactory.create(query, this.dataset)) {
            ResultSet rs = qexec.execSelect();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ResultSetMgr.write(out, rs, ResultSetLang.SPARQLResultSetJSON);
            // The no-argument toString decodes with the platform default charset, unlike
            // executeConstruct, which decodes as UTF-8.
            return out.toString();
        } catch(Exception e) {
            throw new TripleStoreException(e.getMessage());
        }
    }


    @Override
    public void executeUpdate(String sparql)
    throws TripleStoreException {
        try {
            // A failure in the private overload is already a TripleStoreException; it is caught
            // here, the full update text is logged, and it is wrapped once more.
            this.executeUpdate(UpdateFactory.create(sparql));
        } catch (Exception e) {
            logger.error("Failed SPARQL Update:\n{}", sparql);
            throw new TripleStoreException(e);
        }
    }


    private void executeUpdate(UpdateRequest request)
    throws TripleStoreException {
        try {
            // Operations run one at a time, in request order, against the whole dataset.
            request.getOperations().forEach(op -> UpdateAction.execute(op, this.dataset));
        } catch (RuntimeException e) {
            this.logger.error(
                "Failed to execute the SPARQL Update against the local triple store.", e);
            throw new TripleStoreException(
                "Failed to execute the SPARQL Update against the local triple store.", e);
        }
    }


    @Override
    public boolean executeAsk(String sparql)
    throws TripleStoreException {
        Query query;
        try {
            query = QueryFactory.create(sparql);
        } catch(Exception e) {
            throw new TripleStoreException(e.getMessage());
        }
        // Only parse errors are wrapped; exceptions from executing the ASK propagate as thrown.
        try (QueryExecution qexec = QueryExecutionFactory.create(query, this.dataset)) {
            return qexec.execAsk();
        }
    }


    @Override
    public String executeConstruct(String constructQuery)
    throws TripleStoreException {
        // The query string is parsed here, so a parse error is not an IOException and is not
        // wrapped by the catch below.
        try (QueryExecution qexec = QueryExecutionFactory.create(constructQuery, this.dataset)) {
            try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                Model m = qexec.execConstruct();
                logger.trace("Creating an RDF document for {} triple(s).. ", m.size());
                // Written as plain RDF/XML, which is UTF-8, and decoded as such.
                RDFDataMgr.write(out, m, RDFFormat.RDFXML_PLAIN);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new TripleStoreException("Failed to serialize triples as an RDF document.", e);
        }
    }


    /**
     * Builds a new ontology model on each call, with the default model as its base and the spec
     * from TripleStoreUtils; statements added through it go to the dataset.
     */
    @Override
    public OntModel getModel() {
        return ModelFactory.createOntologyModel(
            TripleStoreUtils.getOntModelSpec(), this.dataset.getDefaultModel());
    }


    @Override
    public void loadModel(OntModel model) {
        // The default model is a set of statements, so triples already present are not duplicated.
        this.dataset.getDefaultModel().add(model);
    }


    @Override
    public void setPrefixMapping(PrefixMapping prefixMapping) {
        // Prefixes from the mapping are copied into the default model and replace existing ones
        // with the same prefix names.
        this.dataset.getDefaultModel().setNsPrefixes(prefixMapping);
    }

}
