package uk.co.quaveno.elements.model;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.publications.model.FileDepositResponse;
import uk.co.quaveno.publications.model.IncomingFile;
import uk.co.quaveno.publications.model.Publication;

/**
 * Functionality to manage the files in the repository.
 * 
 */
public interface RepositoryFileManager {
	
	/**
	 * Deposits a file into the repository.
	 * 
	 * @param session the <code>RepositorySession</code>
	 * @param pub the <code>Publication</code> that the file is being 
	 * 			  deposited for
	 * @param archiveRepresentation the metadata accompanying the deposit
	 * @param fileDeposit the <code>IncomingFile</code>
	 * @return a <code>FileDepositResponse</code> containing a description of the
	 * 			deposit just completed
	 * @throws ElementsException API layer exception
	 */
	public FileDepositResponse deposit(RepositorySession session, 
			Publication pub,
            ArchiveRepresentation archiveRepresentation,
			IncomingFile fileDeposit) throws ElementsException;
	
    /**
     * FileServlet maps these results to HTTP statuses. DELETED gives 200 and commits the session.
     * NOT_FOUND gives 404 and aborts it. BAD_REQUEST, or any other value, gives 400 and aborts it.
     * A new constant added here would also map to 400 with an abort unless that switch is
     * extended.
     */
    public enum DeleteStatus { DELETED, NOT_FOUND, BAD_REQUEST }
    
	/**
	 * Operation to delete a file from the repository.
	 * @param session the <code> RepositorySession </code>
	 * @param url the resource to be deleted
	 * @return status of the operation (see <code>DeleteStatus</code>)
	 * @throws ElementsException API layer exception
	 */
	public DeleteStatus deleteByURL(RepositorySession session, String url) throws ElementsException;

	/**
	 * Retrieves a file from the repository by its URL.
	 * @param session the current <code>RepositorySession</code>
	 * @param url the URL used to perform the retrieve operation on the specific file
	 * @return a <code>RepositoryFile</code>
	 * @throws ElementsException API layer exception
	 */
	public RepositoryFile retrieveByURL(RepositorySession session, String url) throws ElementsException;
		
}
