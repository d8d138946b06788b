/*
 * Stand-in for the institutional repository, a host program that this project cannot have here.
 * One RepositoryAdapter whose managers share one in-memory store of items keyed by publication id;
 * nothing outlives the process and a session keeps no transaction. A real connector hands in an
 * adapter over its own repository.
 */
package example;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.elements.model.ArchiveRepresentation;
import uk.co.quaveno.elements.model.AuthDetails;
import uk.co.quaveno.elements.model.DepositProperties;
import uk.co.quaveno.elements.model.ListUpdatesResults;
import uk.co.quaveno.elements.model.RepositoryAdapter;
import uk.co.quaveno.elements.model.RepositoryFile;
import uk.co.quaveno.elements.model.RepositoryFileManager;
import uk.co.quaveno.elements.model.RepositoryItem;
import uk.co.quaveno.elements.model.RepositoryItemManager;
import uk.co.quaveno.elements.model.RepositorySession;
import uk.co.quaveno.elements.model.RepositorySessionManager;
import uk.co.quaveno.elements.model.RepositoryTestManager;
import uk.co.quaveno.elements.util.StreamUtils;
import uk.co.quaveno.publications.model.FileDepositResponse;
import uk.co.quaveno.publications.model.FileDetails;
import uk.co.quaveno.publications.model.Holding;
import uk.co.quaveno.publications.model.HoldingsList;
import uk.co.quaveno.publications.model.IncomingFile;
import uk.co.quaveno.publications.model.Publication;
import uk.co.quaveno.publications.process.GetRecordRequest;
import uk.co.quaveno.publications.process.ListUpdatesRequest;
import uk.co.quaveno.publications.test.TestResponse;

/**
 * The stand-in repository. Every manager works on {@link #items}, under its lock.
 */
public class MemoryRepository implements RepositoryAdapter {

    private final Map<String, MemoryItem> items = new LinkedHashMap<String, MemoryItem>();
    private final String baseUrl;
    private final String publicationsUrl;
    private final String orgId;

    /**
     * @param baseUrl the URL the example is served at
     * @param publicationsUrl the URL of the publications system's update service
     * @param orgId the organisation id written in the holdings feed
     */
    public MemoryRepository(String baseUrl, String publicationsUrl, String orgId) {
        this.baseUrl = baseUrl;
        this.publicationsUrl = publicationsUrl;
        this.orgId = orgId;
    }

    public RepositorySessionManager getSessionManager() {
        return new RepositorySessionManager() {
            public RepositorySession createSession(final AuthDetails authDetails) {
                return new RepositorySession() {
                    public AuthDetails getAuthDetails() {
                        return authDetails;
                    }

                    public void complete() {
                        // each call stores its work when it succeeds
                    }

                    public void abort() {
                        // nothing is stored before a call succeeds
                    }

                    public boolean validate() {
                        return true;
                    }
                };
            }
        };
    }

    public RepositoryFileManager getFileManager() {
        return new Files();
    }

    public RepositoryItemManager getItemManager() {
        return new Items();
    }

    public RepositoryTestManager getTestManager() {
        return new Tests();
    }

    public boolean forceClosedConnections() {
        return false;
    }

    /** The item named by a pid, or by a URL whose last path segment is the pid; null if none. */
    private MemoryItem find(String pidOrUrl) {
        return items.get(pidOrUrl.substring(pidOrUrl.lastIndexOf('/') + 1));
    }

    private static String path(String url) throws ElementsException {
        try {
            return new URL(url).getPath();
        } catch (MalformedURLException e) {
            throw new ElementsException(e);
        }
    }

    private class Items implements RepositoryItemManager {

        public RepositoryItem retrieveItemByURL(RepositorySession session, String url) {
            synchronized (items) {
                return find(url);
            }
        }

        public HoldingsList listHoldings(Integer page) {
            List<Holding> holdings = new ArrayList<Holding>();
            synchronized (items) {
                for (MemoryItem item : items.values()) {
                    holdings.add(item.getHoldingData());
                }
            }
            HoldingsList list = new HoldingsList();
            list.setRepositoryUrl(baseUrl + "/repository");
            list.setOrgId(orgId);
            list.setHoldings(holdings);
            return list;
        }

        public ArchiveRepresentation getDepositRepresentation(RepositorySession session, Publication publication) {
            synchronized (items) {
                MemoryItem item = items.get(publication.getPid());
                if (item == null) {
                    item = new MemoryItem(publication.getPid(), baseUrl + "/items/" + publication.getPid(), publication);
                    items.put(item.getPid(), item);
                }
                return item;
            }
        }

        public void update(RepositorySession session, Publication publication) {
            synchronized (items) {
                MemoryItem item = (MemoryItem) getDepositRepresentation(session, publication);
                item.refresh(publication);
                if (publication.getPublicationState() != Publication.EXISTS) {
                    item.status = Holding.Status.WITHDRAWN;
                }
            }
        }
    }

    private class Files implements RepositoryFileManager {

        public FileDepositResponse deposit(RepositorySession session, Publication pub,
                ArchiveRepresentation archiveRepresentation, IncomingFile fileDeposit) throws ElementsException {
            MemoryItem item = (MemoryItem) archiveRepresentation;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            String location;
            try {
                StreamUtils.bufferedCopy(fileDeposit.getInputStream(), bytes);
                location = baseUrl + "/files/" + item.getPid() + "/"
                        + URLEncoder.encode(fileDeposit.getFilename(), "UTF-8").replace("+", "%20");
            } catch (IOException e) {
                throw new ElementsException(e);
            }
            FileDetails details = new FileDetails();
            details.setLocation(location);
            details.setDeleteUrl(location);
            details.setFilename(fileDeposit.getFilename());
            details.setMimeType(fileDeposit.getMimeType());
            details.setLastModified(new Date());
            details.setDescription(fileDeposit.getUploadInfo().getVersion());
            details.setType(DepositProperties.LICENCE.equals(fileDeposit.getContentType()) ? 2 : 1);
            synchronized (items) {
                item.addFile(path(location), new MemoryFile(details, bytes.toByteArray()));
            }
            FileDepositResponse response = new FileDepositResponse();
            response.setHttpResponse(HttpServletResponse.SC_CREATED);
            response.setTreatment("Stored in the repository");
            response.setFileDetails(details);
            response.setUsers(pub.getUsers());
            return response;
        }

        public DeleteStatus deleteByURL(RepositorySession session, String url) throws ElementsException {
            String path = path(url);
            synchronized (items) {
                for (MemoryItem item : items.values()) {
                    if (item.files.remove(path) != null) {
                        return DeleteStatus.DELETED;
                    }
                }
            }
            return DeleteStatus.NOT_FOUND;
        }

        public RepositoryFile retrieveByURL(RepositorySession session, String url) throws ElementsException {
            String path = path(url);
            synchronized (items) {
                for (MemoryItem item : items.values()) {
                    if (item.files.containsKey(path)) {
                        return item.files.get(path);
                    }
                }
            }
            throw new ElementsException("No file at " + url);
        }
    }

    private class Tests implements RepositoryTestManager {

        private MemoryItem item(Publication pub) throws ElementsException {
            MemoryItem item = find(pub.getPid());
            if (item == null) {
                throw new ElementsException("No item for " + pub.getPid());
            }
            return item;
        }

        private TestResponse report(MemoryItem item) {
            TestResponse response = new TestResponse();
            response.setRepoId(item.getPid());
            response.setPublicUrl(item.publicUrl);
            response.setText(item.status.toString());
            response.setHolding(item.getHoldingData());
            return response;
        }

        public TestResponse progressWorkflow(RepositorySession session, Publication pub) throws ElementsException {
            synchronized (items) {
                MemoryItem item = item(pub);
                if (item.status == Holding.Status.IN_WORKSPACE) {
                    item.status = Holding.Status.IN_WORKFLOW;
                }
                return report(item);
            }
        }

        public TestResponse doArchive(RepositorySession session, Publication pub) throws ElementsException {
            synchronized (items) {
                MemoryItem item = item(pub);
                if (item.status != Holding.Status.WITHDRAWN) {
                    item.status = Holding.Status.IN_ARCHIVE;
                    item.publicUrl = item.getResourceUrl();
                }
                return report(item);
            }
        }

        public TestResponse getState(RepositorySession session, Publication pub) throws ElementsException {
            synchronized (items) {
                return report(item(pub));
            }
        }

        public TestResponse emptyWorkspace(RepositorySession session) {
            List<String> removed = new ArrayList<String>();
            synchronized (items) {
                for (Iterator<MemoryItem> it = items.values().iterator(); it.hasNext();) {
                    MemoryItem item = it.next();
                    if (item.status == Holding.Status.IN_WORKSPACE) {
                        removed.add(item.getPid());
                        it.remove();
                    }
                }
            }
            return listed(removed);
        }

        public TestResponse listUpdates(RepositorySession session) throws ElementsException {
            ListUpdatesResults results = new Harvest().list();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            List<String> pids = new ArrayList<String>();
            List<String> urls = new ArrayList<String>();
            List<String> dates = new ArrayList<String>();
            for (Publication pub : results.getPublications()) {
                pids.add(pub.getPid());
                urls.add(String.valueOf(pub.getRetrieveURL()));
                dates.add(sdf.format(pub.getLastModified()));
            }
            TestResponse response = listed(pids);
            response.getMetadata().put("retrieve-url", urls);
            response.getMetadata().put("last-modified", dates);
            if (results.getNextPageURI() != null) {
                response.getMetadata().put("next-page", Arrays.asList(results.getNextPageURI()));
            }
            return response;
        }

        public TestResponse getRecords(RepositorySession session) throws ElementsException {
            GetRecordRequest request = new GetRecordRequest(MemoryRepository.this) {
            };
            List<String> pids = new ArrayList<String>();
            for (Publication listed : new Harvest().list().getPublications()) {
                if (listed.getRetrieveURL() != null) {
                    pids.add(request.request(session, listed.getRetrieveURL().toString(), true).getPid());
                }
            }
            return listed(pids);
        }

        /** A response listing the pids acted on. */
        private TestResponse listed(List<String> pids) {
            TestResponse response = new TestResponse();
            response.setRepoId(orgId);
            response.setMetadata(new LinkedHashMap<String, List<String>>());
            response.getMetadata().put("pid", pids);
            return response;
        }
    }

    /**
     * The project's ListUpdatesRequest, pointed at the publications URL setting.
     */
    private class Harvest extends ListUpdatesRequest {

        Harvest() throws ElementsException {
            super(MemoryRepository.this);
            cli(new String[] {"-u", publicationsUrl});
        }

        ListUpdatesResults list() throws ElementsException {
            return request(makeRequestUri(0));
        }
    }
}
