package com.beldevel.istore.kb.impl;

import com.beldevel.istore.kb.KBConfiguration;
import com.beldevel.istore.kb.TripleStore;
import com.beldevel.istore.kb.TripleStoreException;
import com.beldevel.istore.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.jena.ontology.OntDocumentManager;
import org.apache.jena.ontology.OntModelSpec;
import org.apache.jena.update.UpdateFactory;
import org.apache.jena.update.UpdateRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains utility methods for working with {@link TripleStore} objects.
 */
class TripleStoreUtils {

    private static final Logger logger = LoggerFactory.getLogger(TripleStoreUtils.class);

    /**
     * Serializes whatever the configured CONSTRUCT query returns and writes it to a temporary
     * file, in the format executeConstruct produces.
     */
    static File toRdfFile(TripleStore tripleStore, KBConfiguration iStoreConfig) throws TripleStoreException, IOException {
        String currentRdf = toRdfString(tripleStore, iStoreConfig);
        return IOUtils.writeRdfToTemporaryFile(currentRdf);
    }

    static void insertRDF(TripleStore tripleStore, String rdfData) throws TripleStoreException {
        // Null or blank data: nothing to insert
        if(StringUtils.isBlank(rdfData)) {
            logger.debug("No RDF data to insert to a triple store.");
            return;
        }

        // SPARQL LOAD takes a URI, so the data is written to a temporary file first, and the
        // file is deleted once loaded
        File f = null;
        try {
            f = Files.createTempFile("rdfData", ".rdf").toFile();
            FileUtils.writeStringToFile(f, rdfData, "UTF-8");
            logger.trace("Loading RDF/OWL document from {}", f.getAbsolutePath());
            // Building the request through UpdateFactory parses it first. A parse error is
            // unchecked and is not wrapped in TripleStoreException.
            UpdateRequest request = UpdateFactory.create("LOAD <" + f.toURI().toString() + ">");

            tripleStore.executeUpdate(request.toString());
        } catch (IOException e) {
            throw new TripleStoreException("Failed to load RDF data into a triple store.", e);
        } finally {
            FileUtils.deleteQuietly(f);
        }
    }

    /**
     * Runs the configured all-triples CONSTRUCT query against the triple store.
     */
    private static String toRdfString(TripleStore tripleStore, KBConfiguration iStoreConfig) throws TripleStoreException {
        String allTriplesQuery = iStoreConfig.getAllTriplesQuery();
        logger.trace("Executing the following CONSTRUCT query: \n{}\n", allTriplesQuery);
        return tripleStore.executeConstruct(allTriplesQuery);
    }

    /**
     * Returns a copy of the OWL_MEM spec with import processing turned off.
     */
    static OntModelSpec getOntModelSpec() {
        // OWL_MEM is a shared static spec in Jena, so the document manager is set on a copy.
        OntModelSpec spec = new OntModelSpec(OntModelSpec.OWL_MEM);
        OntDocumentManager mgr = new OntDocumentManager();
        mgr.setProcessImports(false);
        spec.setDocumentManager(mgr);
        return spec;
    }
}
