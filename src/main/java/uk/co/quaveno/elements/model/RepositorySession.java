package uk.co.quaveno.elements.model;

import uk.co.quaveno.elements.ElementsException;

/**
 * Represents a specific session with the repository. Instances
 * of this interface can be reused within the context of a request,
 * and complete or abort methods must be called after use.
 * 
 */
public interface RepositorySession {

    /**
     * Obtain the authentication details associated with the session.
     *
     * @return the authentication details of the connector
     */
	public AuthDetails getAuthDetails();
	
	/**
	 * Indicate to the session that the work attempted should be completed 
	 * with a commit to the repository. Implementations of this method MUST
	 * reset the state of this object, enabling it to be reused.
	 */
	public void complete() throws ElementsException;
	
	/**
	 * Indicate to the session that the work attempted should be discarded.
	 * Implementations of this method MUST reset the state of this object, 
	 * enabling it to be reused.
	 */
	public void abort() throws ElementsException;
	
	/**
	 * Validates whether the session is alive and has not been closed by an
	 * outside worker.
	 * @return true if session valid
	 * @throws ElementsException 
	 */
	public boolean validate() throws ElementsException;

}
