// A small replacement for the OWL API interface of this name; the build takes no OWL API jar.
package org.semanticweb.owlapi.model;

/**
 * Data factory of a manager. This replacement builds no OWL objects, so it only has the
 * housekeeping calls.
 */
public interface OWLDataFactory {

    /**
     * Logs the size of the factory's caches.
     */
    void showSize();

    /**
     * Empties the factory's caches.
     */
    void purge();
}
