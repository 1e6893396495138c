// A small replacement for the OWL API class of this name; the build takes no OWL API jar.
package org.semanticweb.owlapi.apibinding;

import com.beldevel.TripleHandlerFactory;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntologyManager;

import uk.ac.manchester.cs.owl.owlapi.OWLOntologyManagerImpl;

/**
 * Entry point: makes ontology managers and cleans the parser temp directory.
 */
public final class OWLManager {

    private OWLManager() {
    }

    /**
     * Returns a new manager that hands the triples of every document it loads to handlers made by
     * the given factory. The parser writes no temp files, so tmpDir is not used.
     */
    public static OWLOntologyManager createOWLOntologyManager(OWLDataFactory dataFactory,
            TripleHandlerFactory tripleHandlerFactory, String tmpDir) {
        return new OWLOntologyManagerImpl(dataFactory, tripleHandlerFactory);
    }

    /**
     * Deletes the contents of the directory, and the directory itself if asked. A missing
     * directory is ignored, and so is any file that cannot be deleted.
     */
    public static void clearTmpDir(String dir, boolean deleteDirItself) {
        File d = new File(dir);
        if (deleteDirItself) {
            FileUtils.deleteQuietly(d);
            return;
        }
        File[] children = d.listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtils.deleteQuietly(child);
            }
        }
    }
}
