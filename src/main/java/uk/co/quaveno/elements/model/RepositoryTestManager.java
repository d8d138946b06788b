/*
 * Declares six repository test operations, each returning a TestResponse and each able to throw
 * ElementsException. progressWorkflow, doArchive and getState act on a given Publication within
 * the session, while emptyWorkspace, listUpdates and getRecords take only the session.
 */
package uk.co.quaveno.elements.model;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.publications.model.Publication;
import uk.co.quaveno.publications.test.TestResponse;

/**
 * An interface for services that deal with Repository Tests.
 */
public interface RepositoryTestManager {

    public TestResponse progressWorkflow(RepositorySession session, Publication pub) throws ElementsException;

    public TestResponse doArchive(RepositorySession session, Publication pub) throws ElementsException;

    public TestResponse emptyWorkspace(RepositorySession session) throws ElementsException;

    public TestResponse listUpdates(RepositorySession session) throws ElementsException;

    public TestResponse getRecords(RepositorySession session) throws ElementsException;
    
    public TestResponse getState(RepositorySession session, Publication pub) throws ElementsException;
}
