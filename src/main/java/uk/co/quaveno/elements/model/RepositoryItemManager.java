package uk.co.quaveno.elements.model;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.publications.model.HoldingsList;
import uk.co.quaveno.publications.model.Publication;

/**
 * An interface for services that deal with Repository Items (both workflow and archived items).
 */
public interface RepositoryItemManager {

    /**
     * Retrieve a Repository Item by its URI.
     * @param session the current <code>RepositorySession</code>
     * @param url The URI.
     * @return The repository item.
     * @throws ElementsException API layer exception
     */
    public RepositoryItem retrieveItemByURL(RepositorySession session, String url) throws ElementsException;

    /**
     * Get a HoldingsList for a set of items
     *
     * @param archiveRepresentationHashCode - a hashcode corresponding to a known deposit archive representation
     * @return  the ListHoldings response object
     * @throws ElementsException
     */
    public HoldingsList listHoldings(Integer archiveRepresentationHashCode) throws ElementsException;

    /**
     * Gets the archive representation for a publication i.e. the format of metadata to be used in deposit files
     *
     * @param session - Repository Session
     * @param publication - a publication ready for processing
     * @return an archive representation
     * @throws ElementsException
     */

    public ArchiveRepresentation getDepositRepresentation(RepositorySession session, Publication publication) throws ElementsException;
    
    
    /**
     * Update repository state, depending on the current state and the advice in the selected publication.
     * Logic in this method must be robust against duplicate deliveries on the input stream - i.e. it must do no harm 
     * if asked to perform an operation that has already been performed on the repository.
     * 
     * @param session - current repository session
     * @param publication - the representation of the new workflow data for the repository
     * @throws ElementsException if the update failed
     */
    public void update(RepositorySession session, Publication publication) throws ElementsException;

}
