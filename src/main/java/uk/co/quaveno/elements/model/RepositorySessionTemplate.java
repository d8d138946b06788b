package uk.co.quaveno.elements.model;

import java.io.IOException;

import uk.co.quaveno.elements.ElementsException;

/**
 * A template that 
 * will create a repository session based on the authentication details 
 * provided and present it to the caller through 
 * {@link RepositorySessionCallback#runWithSession(RepositoryAdapter, RepositorySession)}
 * for processing. When that method finishes executing this template 
 * will either commit the transaction if required through a call 
 * to {@link RepositorySession#complete()} or rollback the transaction through 
 * a call to {@link RepositorySession#abort()}.
 * 
 */
public class RepositorySessionTemplate {

	private final RepositoryAdapter repository;
	
	/**
	 * The constructor is private, so instances come only from using().
	 */
	private RepositorySessionTemplate(RepositoryAdapter repository) {
		this.repository = repository;
	}
	
	/**
	 * Static factory method for creating a new 
	 * <code>RepositorySessionTemplate</code> instance using the 
	 * the specified <code>RepositoryAdapter</code>.
	 * @param repository a <code>RepositoryAdapter</code> instance
	 * @return a newly configured <code>RepositorySessionTemplate</code>
	 */
	public static RepositorySessionTemplate using(RepositoryAdapter repository) {
		return new RepositorySessionTemplate(repository);
	}

	/**
	 * Executes the specified <code>RepositorySessionCallback</code> using 
	 * the provided <code>RepositoryAdapter</code> and 
	 * <code>AuthDetails</code> from the current request. If the callback
	 * returns true the <code>RepositorySession</code> is committed,
	 * otherwise it is aborted.
	 * @param authDetails authentication details from the current request
	 * @param sessionCallback an implemented <code>RepositorySessionCallback</code>
	 * @throws ElementsException API layer exception
     * @throws IOException 
	 */
	public void runAs(AuthDetails authDetails, RepositorySessionCallback sessionCallback) throws ElementsException, IOException {
		// The session is created outside the try block. If createSession fails, there is nothing
		// to complete or abort.
		RepositorySession session = repository.getSessionManager().createSession(authDetails);
		// commitSession starts as false, so an exception from the callback leads to abort(). The
		// exception still propagates afterwards. If complete() or abort() itself throws, that
		// exception replaces the callback's one.
		boolean commitSession = false;
		try {
			commitSession = sessionCallback.runWithSession(repository, session);	
		} finally {
			if (commitSession) {
				session.complete();
			} else if (session != null){
				session.abort();
			}
		}
	}
}
