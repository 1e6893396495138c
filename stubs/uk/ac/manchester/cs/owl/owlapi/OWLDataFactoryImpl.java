// A small replacement for the OWL API class of this name; the build takes no OWL API jar.
package uk.ac.manchester.cs.owl.owlapi;

import org.semanticweb.owlapi.model.OWLDataFactory;

/**
 * Data factory with no caches, so both housekeeping calls do nothing.
 */
public class OWLDataFactoryImpl implements OWLDataFactory {

    public OWLDataFactoryImpl() {
    }

    @Override
    public void showSize() {
    }

    @Override
    public void purge() {
    }
}
