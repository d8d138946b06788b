package uk.co.quaveno.elements.model;

/**
 * Base interface for a repository adapter which is responsible for implementing
 * the operations of the Elements API for a particular repository application.
 *  <p>
 * Extenders of this interface must provide the implementation for 
 * methods to create a {@link RepositorySessionManager}, 
 * a {@link RepositoryFileManager}, a {@link RepositoryItemManager}
 * and a {@link RepositoryTestManager}.
 * 
 */
public interface RepositoryAdapter {

	/**
	 * Obtain an instance of a <code>RepositorySessionManager</code> 
	 * capable of establishing a repository session for the application. 
	 * @return an instance of a <code>RepositorySessionManager</code>. 
	 */
	public RepositorySessionManager getSessionManager();
	
	/**
	 * Obtain an instance of a <code>RepositoryFileManager</code> 
	 * capable of producing implementations of 
	 * <code>RepositoryFile</code>.
	 * @return an instance of a <code>RepositoryFileManager</code>.
	 */
	public RepositoryFileManager getFileManager();

    /**
     * Obtain an instance of a <code>RepositoryItemManager</code>
     * capable of producing implementations of
     * <code>RepositoryItem</code>.
     * @return an instance of a <code>RepositoryItemManager</code>.
     */
    public RepositoryItemManager getItemManager();
    
    /**
     * Obtain a <code>RepositoryTestManager</code> instance
     * capable of producing implementations of 
     * a <code>TestResponse</code>.
     * @return an instance of a <code>RepositoryTestManager</code>.
     */
    public RepositoryTestManager getTestManager();
    
    /**
     * Flag to indicate if connections should be closed at the end
     * of the request, and not cached for reuse.
     */
    public boolean forceClosedConnections();
}
