/*
 * Starts the example server once on a free port and drives each servlet over HTTP with Commons
 * HttpClient, checking status codes, headers and the XML text of the answers. The start method
 * copies the sample publication feeds into a temporary folder with their port rewritten, points
 * the example at that folder through a system property, and only then starts the server. Most
 * tests create their own item through depositNew with a random guid, so they share one server
 * without clashing. The two record tests instead rely on the fixed guids EXISTING and DELETED
 * being in the sample feeds.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.eclipse.jetty.server.Server;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job of the library, through the servlets as the example wires them, as a client sees it.
 */
public class ExampleJobsTest {

    /**
     * The record tests assert that these guids appear in the sample feeds under
     * stubs/publications, so those tests fail if the samples stop holding them.
     */
    private static final String EXISTING = "1c0b6e2e-5a7d-4c1e-9f3a-2b7d8e9f0a11";
    private static final String DELETED = "7d2e9f40-8b1c-4d3e-a5f6-c7d8e9f0a122";
    /**
     * These are fixed bytes so that the file test can compare length and content exactly: the
     * string is 13 ASCII bytes.
     */
    private static final byte[] PDF = "%PDF-1.4 test".getBytes(StandardCharsets.US_ASCII);

    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        int port;
        // Binding port 0 makes the system pick a free port, which is read back here, and the
        // try-with-resources block closes the socket before the server binds that same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The sample feeds link to port 8080: copy them with this server's port.
        File folder = Files.createTempDirectory("publications").toFile();
        // The path is relative, so the tests expect stubs/publications under the directory they
        // are started from.
        for (File sample : new File("stubs/publications").listFiles()) {
            String text = new String(Files.readAllBytes(sample.toPath()), StandardCharsets.UTF_8);
            // Each file is rewritten as UTF-8 text with every localhost:8080 replaced; for
            // example, with port 51234, localhost:8080/publications becomes
            // localhost:51234/publications.
            Files.write(new File(folder, sample.getName()).toPath(),
                    text.replace("localhost:8080", "localhost:" + port).getBytes(StandardCharsets.UTF_8));
        }
        // This is set before ExampleServer.start, so the server starts only after the copies exist
        // and the property names their folder.
        System.setProperty("example.publications.dir", folder.getPath());
        server = ExampleServer.start(port);
        base = "http://localhost:" + port;
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static HttpMethod run(HttpMethod method) throws Exception {
        // The servlets rethrow after writing an error document, and Jetty then cuts a chunked
        // answer short: HTTP/1.0 has the document end with the connection instead.
        method.getParams().setVersion(HttpVersion.HTTP_1_0);
        new HttpClient().executeMethod(method);
        // The whole body is read now, so later getResponseBodyAsString calls work from the
        // buffered bytes after the connection has closed.
        method.getResponseBody();
        return method;
    }

    /**
     * Builds the minimal Atom feed that a deposit sends: the pid as both the Atom id and pubs:id,
     * and a fixed file version that the deposit test looks for in the entry. The title is inserted
     * as text without escaping, so titles used here must hold no markup characters.
     */
    private static String feed(String pid, String title) {
        return "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:pubs=\"http://www.quaveno.co.uk/publications/atom-api\">"
                + "<id>urn:uuid:" + pid + "</id><title>" + title + "</title><updated>2026-03-01T10:00:00Z</updated>"
                + "<pubs:id>" + pid + "</pubs:id><pubs:file-upload><pubs:file-version>Accepted version</pubs:file-version>"
                + "</pubs:file-upload></feed>";
    }

    /**
     * Deposits paper.pdf for slug (no Slug header when null) with a feed naming pid, or with no
     * feed part when pid is null.
     */
    private static HttpMethod deposit(String slug, String pid, String title) throws Exception {
        PostMethod post = new PostMethod(base + "/repository");
        if (slug != null) {
            post.setRequestHeader("Slug", "urn:uuid:" + slug);
        }
        post.setRequestHeader("Content-Disposition", "x-content; filename=paper.pdf");
        Part file = new FilePart("file", new ByteArrayPartSource("paper.pdf", PDF), "application/pdf", null);
        // With a feed, the atom part goes first and then the file; without one, only the file is
        // sent, and the deposit test expects that case to be refused.
        Part[] parts = pid == null ? new Part[] {file} : new Part[] {
            new FilePart("atom", new ByteArrayPartSource("feed.xml", feed(pid, title).getBytes(StandardCharsets.UTF_8)),
                    "application/atom+xml", "UTF-8"), file};
        post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
        return run(post);
    }

    private static String depositNew() throws Exception {
        String pid = UUID.randomUUID().toString();
        // The slug and the feed name the same pid, which is the case that must answer 201, and any
        // other status fails the calling test here.
        assertEquals(201, deposit(pid, pid, "A paper").getStatusCode());
        return pid;
    }

    private static HttpMethod get(String path) throws Exception {
        // A full URL is used as it is, and anything else is treated as a path and prefixed with
        // base.
        return run(new GetMethod(path.startsWith("http") ? path : base + path));
    }

    @Test
    public void depositAnswersCreatedWithLocationAndSwordEntry() throws Exception {
        String pid = UUID.randomUUID().toString();
        HttpMethod created = deposit(pid, pid, "A paper");
        assertEquals(201, created.getStatusCode());
        assertEquals(base + "/files/" + pid + "/paper.pdf", created.getResponseHeader("Location").getValue());
        String entry = created.getResponseBodyAsString();
        assertTrue(entry.contains("<sword:treatment"));
        assertTrue(entry.contains("<pubs:file-version>Accepted version</pubs:file-version>"));

        // Reusing the same slug, both a feed naming a different pid and a deposit with no feed
        // must be answered 400 with the SWORD bad request error link.
        for (String feedPid : new String[] {UUID.randomUUID().toString(), null}) {
            HttpMethod refused = deposit(pid, feedPid, "A paper");
            assertEquals(400, refused.getStatusCode());
            assertTrue(refused.getResponseBodyAsString().contains("href=\"http://purl.org/net/sword/error/ErrorBadRequest\""));
        }

        // Without a Slug the deposit goes ahead for the feed's publication id.
        String unslugged = UUID.randomUUID().toString();
        HttpMethod withoutSlug = deposit(null, unslugged, "A paper");
        assertEquals(201, withoutSlug.getStatusCode());
        assertEquals(base + "/files/" + unslugged + "/paper.pdf", withoutSlug.getResponseHeader("Location").getValue());
    }

    @Test
    public void holdingsListEveryItemWithItsSummary() throws Exception {
        String pid = depositNew();
        String holdings = get("/repository").getResponseBodyAsString();
        assertTrue(holdings.contains("<id>tag:repository-tools@example/publication/" + pid + "</id>"));
        assertTrue(holdings.contains("<pubs:id>" + pid + "</pubs:id>"));
    }

    @Test
    public void itemFeedHoldsSummaryAndFilesOrIsNotFound() throws Exception {
        String pid = depositNew();
        String item = get("/items/" + pid).getResponseBodyAsString();
        assertTrue(item.contains("<title>A paper</title>"));
        assertTrue(item.contains("<pubs:file-count>1</pubs:file-count>"));
        assertTrue(item.contains("<title>paper.pdf</title>"));
        assertEquals(404, get("/items/" + UUID.randomUUID()).getStatusCode());
    }

    @Test
    public void itemFeedKeepsANonAsciiTitle() throws Exception {
        String pid = UUID.randomUUID().toString();
        assertEquals(201, deposit(pid, pid, "Caf\u00e9 Zo\u00eb").getStatusCode());
        byte[] body = get("/items/" + pid).getResponseBody();
        // The raw bytes are parsed rather than compared as strings, so the check holds whatever
        // encoding the feed declares.
        Element feed = new SAXBuilder().build(new ByteArrayInputStream(body)).getRootElement();
        assertEquals("Caf\u00e9 Zo\u00eb", feed.getChildText("title", feed.getNamespace()));
    }

    @Test
    public void fileIsServedWithItsTypeAndLength() throws Exception {
        HttpMethod file = get("/files/" + depositNew() + "/paper.pdf");
        assertEquals(200, file.getStatusCode());
        assertEquals("application/pdf", file.getResponseHeader("Content-Type").getValue());
        assertEquals(String.valueOf(PDF.length), file.getResponseHeader("Content-Length").getValue());
        assertEquals(new String(PDF, StandardCharsets.US_ASCII), file.getResponseBodyAsString());
    }

    @Test
    public void deletedFileIsThenNotFound() throws Exception {
        String location = base + "/files/" + depositNew() + "/paper.pdf";
        // The first delete answers 200 and the second answers 404, which shows that the file is
        // gone.
        assertEquals(200, run(new DeleteMethod(location)).getStatusCode());
        assertEquals(404, run(new DeleteMethod(location)).getStatusCode());
    }

    @Test
    public void testActionsMoveAndReportTheItem() throws Exception {
        String pid = depositNew();
        // The progress_workflow action moves a workspace item on so that its status reads
        // inreview. The archive action then gives it a public URL under /items, and get_state,
        // called with that URL, reports it accepted.
        assertTrue(get("/test/" + pid + "?action=progress_workflow").getResponseBodyAsString()
                .contains("<pubs:status>inreview</pubs:status>"));
        String archived = get("/test/" + pid + "?action=archive").getResponseBodyAsString();
        assertTrue(archived.contains("<public-url>" + base + "/items/" + pid + "</public-url>"));
        // Here the pid in the path is x, so the item is found through the url parameter instead.
        assertTrue(get("/test/x?action=get_state&url=" + base + "/items/" + pid).getResponseBodyAsString()
                .contains("<pubs:status>accepted</pubs:status>"));

        // A second deposit, left in the workspace, is removed by empty_workspace and then answers
        // 404, while the archived item still answers 200.
        String inWorkspace = depositNew();
        String emptied = get("/test/" + pid + "?action=empty_workspace").getResponseBodyAsString();
        assertTrue(emptied.contains("<metadata field=\"pid\">" + inWorkspace + "</metadata>"));
        assertEquals(404, get("/items/" + inWorkspace).getStatusCode());
        assertEquals(200, get("/items/" + pid).getStatusCode());

        assertTrue(get("/test/" + pid + "?action=bogus").getResponseBodyAsString().contains("<sword:error"));
    }

    @Test
    public void listUpdatesListsTheSamplePublications() throws Exception {
        // The path segment any is not a pid; list_updates reports every sample publication with a
        // retrieve-url under /publications.
        String listed = get("/test/any?action=list_updates").getResponseBodyAsString();
        assertTrue(listed.contains("<metadata field=\"pid\">" + EXISTING + "</metadata>"));
        assertTrue(listed.contains("<metadata field=\"pid\">" + DELETED + "</metadata>"));
        assertTrue(listed.contains("<metadata field=\"retrieve-url\">" + base + "/publications/" + EXISTING + ".xml</metadata>"));
    }

    @Test
    public void getRecordsUpdatesItemsFromTheRecordFeeds() throws Exception {
        // The get_records action reads the sample record feeds into items. Afterwards the EXISTING
        // item carries the sample's title, author and published date, and DELETED is withdrawn.
        assertEquals(200, get("/test/any?action=get_records").getStatusCode());
        String item = get("/items/" + EXISTING).getResponseBodyAsString();
        assertTrue(item.contains("<title>Harvesting publication records over Atom</title>"));
        assertTrue(item.contains("<name>Jane Doe</name>"));
        assertTrue(item.contains("<pubs:published>2026-02-14T"));
        assertTrue(get("/test/" + DELETED + "?action=get_state").getResponseBodyAsString()
                .contains("<pubs:status>withdrawn</pubs:status>"));
    }
}
