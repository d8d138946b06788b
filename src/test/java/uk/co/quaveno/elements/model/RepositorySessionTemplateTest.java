/*
 * Checks how RepositorySessionTemplate ends a session based on its callback's outcome. It uses a
 * session that records in ended which end call it received, and an adapter whose session manager
 * always hands out that one session. Each run clears ended first, so a stale value from the
 * previous run cannot pass the next assertion. The test expects true to complete, false to abort,
 * and an exception to abort and then reach the caller as an ElementsException.
 */
package uk.co.quaveno.elements.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

import uk.co.quaveno.elements.ElementsException;

public class RepositorySessionTemplateTest {

    /** What the last session was told: "complete" or "abort". */
    private String ended;

    private final RepositorySession session = new RepositorySession() {
        public AuthDetails getAuthDetails() {
            return null;
        }

        public void complete() {
            ended = "complete";
        }

        public void abort() {
            ended = "abort";
        }

        public boolean validate() {
            return true;
        }
    };

    private final RepositoryAdapter adapter = new RepositoryAdapter() {
        public RepositorySessionManager getSessionManager() {
            // The auth details are ignored and the shared session is returned, and the other
            // managers are null because the callback shown here never uses them.
            return auth -> session;
        }

        public RepositoryFileManager getFileManager() {
            return null;
        }

        public RepositoryItemManager getItemManager() {
            return null;
        }

        public RepositoryTestManager getTestManager() {
            return null;
        }

        public boolean forceClosedConnections() {
            return false;
        }
    };

    private void run(final boolean commit, final boolean fail) throws Exception {
        ended = null;
        RepositorySessionTemplate.using(adapter).runAs(new AuthDetails(), new RepositorySessionCallback() {
            public boolean runWithSession(RepositoryAdapter repository, RepositorySession s) throws ElementsException {
                if (fail) {
                    throw new ElementsException("callback failed");
                }
                return commit;
            }
        });
    }

    @Test
    public void trueCompletesFalseOrThrowAborts() throws Exception {
        run(true, false);
        assertEquals("complete", ended);
        run(false, false);
        assertEquals("abort", ended);
        try {
            run(true, true);
            // This line is reached only if runAs swallowed the exception.
            fail("the callback's exception was lost");
        } catch (ElementsException e) {
            assertEquals("abort", ended);
        }
    }
}
