/*
 * Feeds GetRecordHandler an Atom record whose merge-history comes before pubs:id. It then checks
 * that the merge-to entry still takes the record's own id as its publication id, next to the
 * partner id taken from its id attribute.
 */
package uk.co.quaveno.publications.process;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import uk.co.quaveno.publications.model.Merge;
import uk.co.quaveno.publications.model.Publication;

public class GetRecordHandlerTest {

    @Test
    public void mergesReadBeforeTheIdTakeThePublicationId() throws Exception {
        String feed = "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:pubs=\"http://www.quaveno.co.uk/publications/atom-api\">"
                + "<id>urn:uuid:p-1</id><title>t</title><updated>2026-01-01T00:00:00Z</updated>"
                + "<pubs:merge-history><pubs:merge-to when=\"2026-01-01T00:00:00Z\" id=\"p-2\" href=\"http://example.org/p-2\"/>"
                + "</pubs:merge-history><pubs:id>p-1</pubs:id></feed>";
        // Parsing this stream works with null given to the constructor and as the first argument
        // of handle.
        Publication publication = new GetRecordHandler(null)
                .handle(null, new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)), false);
        assertEquals("p-1", publication.getPid());
        Merge merge = publication.getMergeTo();
        assertEquals("p-2", merge.getPartnerId());
        assertEquals("p-1", merge.getPublicationId());
    }
}
