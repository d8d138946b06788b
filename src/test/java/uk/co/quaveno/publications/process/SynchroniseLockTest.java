/*
 * Checks that SynchroniseLock holds one lock per pid: a second obtainLock on a held pid fails with
 * SERVICE_TRANSACTION_ERROR, and after release the same pid can be locked again.
 */
package uk.co.quaveno.publications.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.elements.atom.AtomErrorMarkup;

public class SynchroniseLockTest {

    @Test
    public void heldPidTimesOutUntilReleased() throws Exception {
        String pid = "lock-test-pid";
        SynchroniseLock.obtainLock(pid);
        try {
            SynchroniseLock.obtainLock(pid);
            fail("a held lock was taken twice");
        } catch (ElementsException e) {
            assertEquals(AtomErrorMarkup.SERVICE_TRANSACTION_ERROR, e.getError());
        }
        SynchroniseLock.release(pid);
        SynchroniseLock.obtainLock(pid);
        // Releasing at the end leaves the static lock free for any later use of this pid in the
        // same JVM.
        SynchroniseLock.release(pid);
    }
}
