package uk.co.quaveno.elements.model;

import java.io.IOException;

import uk.co.quaveno.elements.ElementsException;

/**
 * Provides a mechanism to perform functionality within the life cycle of a
 * repository session. To gain access to a session, callers implement this 
 * abstract class and place the required functionality in 
 * {@link #runWithSession(RepositoryAdapter, RepositorySession)}.
 */
public abstract class RepositorySessionCallback {

    /**
     * Implementers of this method should return a <code>false</code> return value
     * to indicate that <code>RepositorySession.abort()</code> should be called
     * for that session, a <code>true</code> value indicates
     * <code>RepositorySession.complete()</code>.
     * 
     * @param repository an instance of a <code>RepositoryAdapter</code>
     * @param session an instance of a <code>RepositorySession</code> that the caller is able to use
     * @return true if the changes should be committed, false for rollback
     * @throws ElementsException API layer exception
     * @throws IOException 
     */
    public abstract boolean runWithSession(RepositoryAdapter repository, RepositorySession session) throws ElementsException, IOException;
}
