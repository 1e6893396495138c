// A small replacement for the OWL API class of this name; the build takes no OWL API jar.
package org.semanticweb.owlapi.model;

import java.net.URI;

/**
 * An IRI held as its string form.
 */
public final class IRI {

    private final String iri;

    private IRI(String iri) {
        this.iri = iri;
    }

    /**
     * Accepts null, which the OWL API create rejects.
     */
    public static IRI create(String iri) {
        return new IRI(iri);
    }

    public static IRI create(URI uri) {
        return create(uri.toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IRI && iri.equals(((IRI) o).iri);
    }

    @Override
    public int hashCode() {
        return iri.hashCode();
    }

    @Override
    public String toString() {
        return iri;
    }
}
