package uk.co.quaveno.elements.model;

import uk.co.quaveno.elements.ElementsException;

/**
 * Provides the ability to create sessions with the repository. 
 *
 */
public interface RepositorySessionManager {

	/**
	 * Establishes a session with the repository.
	 * @param authDetails authentication details to be used for determining the
	 *  set of permissions
	 * @return the newly created <code>RepositorySession</code>
	 * @throws ElementsException API layer exception
	 */
	public RepositorySession createSession(AuthDetails authDetails) throws ElementsException;

}
