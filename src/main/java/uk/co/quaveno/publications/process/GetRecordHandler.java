package uk.co.quaveno.publications.process;

import java.io.InputStream;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.elements.model.RepositoryAdapter;
import uk.co.quaveno.elements.model.RepositorySession;
import uk.co.quaveno.publications.model.Publication;

/**
 * Subclass of the abstract ProcessHandler class to handle the 'getrecord' type
 * messages. Handles the response to a getrecord message (generated elsewhere)
 * from the Repository.
 *
 */

class GetRecordHandler extends ProcessHandler {

	/** RepositoryAdapter for this handler to use */
	private final RepositoryAdapter repository;

	/**
	 * Constructor for the GetRecordHandler subclass.
	 * 
	 * @param repository the repository adapter to use
	 */
	public GetRecordHandler(RepositoryAdapter repository) {
		this.repository = repository;
	}

	/**
	 * Handles the data on the provided InputStream (assumed Atom feed format).
	 * Coordinates population of a Publication object then passes it to
	 * Repository for processing.
	 * 
	 * @param session Repository session details
	 * @param is containing the data to process
	 * @param process Does the publication require further processing?
	 * @return Publication that was generated
	 * @throws ElementsException an error occurred handling the data
	 */
	public Publication handle(RepositorySession session, InputStream is, boolean process) throws ElementsException {
		// No identifier is known up front here, unlike a file deposit, where the guid is passed
		// in.
		Publication publication = new Publication();
		PublicationHandler handler = new PublicationHandler();

		// Same order as a file deposit: store the raw feed first, then populate, here without auth
		// details.
		handler.storeOriginalFeed(publication, is);
		handler.populatePublication(publication, null);
		// With process false, the feed is only parsed; nothing is sent to the item manager.
		if (process) {
			repository.getItemManager().update(session, publication);
		}
		return publication;
	}
}
