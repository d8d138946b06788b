/*
 * Checks how validateDepositFeed weighs a deposit feed's two ids against the expected publication
 * id: an Atom id that does not contain it gives only a warning, while a pubs:id that differs fails
 * validation.
 */
package uk.co.quaveno.elements.validator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorTest {

    /**
     * Builds a minimal Atom feed with the pubs namespace, where only the two ids vary between
     * cases and the title and updated date stay fixed.
     */
    private static String feed(String atomId, String pubsId) {
        return "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:pubs=\"http://www.quaveno.co.uk/publications/atom-api\">"
                + "<id>" + atomId + "</id><title>t</title><updated>2026-01-01T00:00:00Z</updated>"
                + "<pubs:id>" + pubsId + "</pubs:id></feed>";
    }

    @Test
    public void mismatchedAtomIdOnlyWarnsButMismatchedPubsIdFails() throws Exception {
        Validator validator = new Validator();

        ValidationResults warned = validator.validateDepositFeed(feed("urn:other", "abc-123"), "abc-123");
        assertTrue(warned.validates());
        assertTrue(warned.toString().contains("[WARNING] atom id does not contain"));

        ValidationResults failed = validator.validateDepositFeed(feed("urn:abc-123", "other"), "abc-123");
        assertFalse(failed.validates());
        assertTrue(failed.toString().startsWith("VALIDATION FAILED"));
    }
}
