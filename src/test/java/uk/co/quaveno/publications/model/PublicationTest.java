/*
 * Checks how Publication derives its state. It is EXISTS by default and DELETED once a deleted
 * date is set. It becomes MERGED only when the merge history holds a merge in the TO direction,
 * which outranks the deleted date, while a FROM merge does not. Also checks that Merge.equals
 * copes with fields left null.
 */
package uk.co.quaveno.publications.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class PublicationTest {

    /**
     * Wraps a single Merge of the given direction in a new MergeHistory, and each call builds
     * fresh objects, so a test can change one Merge without touching another.
     */
    private static MergeHistory history(int direction) {
        Merge merge = new Merge();
        merge.setDirection(direction);
        MergeHistory history = new MergeHistory();
        history.setMerges(Arrays.asList(merge));
        return history;
    }

    @Test
    public void mergeToWinsOverDeletedDateAndMergeFromDoesNot() {
        Publication publication = new Publication("p");
        assertEquals(Publication.EXISTS, publication.getPublicationState());

        publication.setDeletedDate(new Date());
        publication.setMergeHistory(history(Merge.FROM));
        assertEquals(Publication.DELETED, publication.getPublicationState());

        publication.setMergeHistory(history(Merge.TO));
        assertEquals(Publication.MERGED, publication.getPublicationState());
    }

    @Test
    public void mergesWithUnsetFieldsCompareWithoutFailing() {
        Merge unset = history(Merge.TO).getMerges().get(0);
        Merge named = history(Merge.TO).getMerges().get(0);
        named.setPartnerId("partner");
        named.setPartnerUrl("http://example.org/partner");
        named.setPublicationId("p");
        assertTrue(unset.equals(history(Merge.TO).getMerges().get(0)));
        assertFalse(named.equals(unset));
    }
}
