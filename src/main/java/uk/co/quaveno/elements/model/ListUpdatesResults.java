/*
 * Wraps one page of publications that need updating, plus an optional URI for the next page, and
 * keeps its own copy of the list so later changes to the caller's list do not show through.
 */
package uk.co.quaveno.elements.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.quaveno.publications.model.Publication;

/**
 * The result of listing the records that need updating.
 */
public class ListUpdatesResults {

    List<Publication> publications;
    String nextPageURI;

    /**
     * Leaves nextPageURI null, and getNextPageURI then returns null.
     */
    public ListUpdatesResults(List<Publication> publications) {
        setPublications(publications);
    }

    public ListUpdatesResults(List<Publication> publications, String nextPageURI) {
        setPublications(publications);
        setNextPageURI(nextPageURI);
    }

    /**
     * @return the number of publications held in this result.
     */
    public int getPublicationsCount() {
        return publications.size();
    }

    public List<Publication> getPublications() {
        // Gives a read-only view of the internal copy; the Publication objects themselves are
        // shared, not copied.
        return Collections.unmodifiableList(publications);
    }

    public String getNextPageURI() {
        return nextPageURI;
    }

    /**
     * A null list throws NullPointerException from size().
     */
    private void setPublications(List<Publication> publications) {
        this.publications = new ArrayList<Publication>(publications.size());
        for (Publication publication : publications) {
            this.publications.add(publication);
        }
    }

    private void setNextPageURI(String nextPageURI) {
        this.nextPageURI = nextPageURI;
    }
}
