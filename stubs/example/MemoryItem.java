/*
 * Part of the stand-in for the institutional repository (see MemoryRepository): one item of the
 * in-memory store, with its files. A real connector's items live in its repository.
 */
package example;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.quaveno.elements.model.ArchiveRepresentation;
import uk.co.quaveno.elements.model.RepositoryItem;
import uk.co.quaveno.publications.model.FileDetails;
import uk.co.quaveno.publications.model.Holding;
import uk.co.quaveno.publications.model.Publication;
import uk.co.quaveno.publications.model.User;

/**
 * An item of the stand-in repository. Its holding is built from its state on each call.
 */
class MemoryItem implements RepositoryItem, ArchiveRepresentation {

    private final String pid;
    /** The item's URL, served by the ItemServlet */
    private final String url;
    private final Date created = new Date();
    private String title;
    private List<String> authors;
    private Date lastModified;
    private Date published;
    private Date firstFile;
    private Date firstLicence;
    /** Set when the item is archived */
    String publicUrl;
    Holding.Status status = Holding.Status.IN_WORKSPACE;
    /** The item's files, keyed by the path of their location */
    final Map<String, MemoryFile> files = new LinkedHashMap<String, MemoryFile>();

    MemoryItem(String pid, String url, Publication publication) {
        this.pid = pid;
        this.url = url;
        refresh(publication);
    }

    /**
     * Takes the title, authors and published date from a record or deposit feed.
     */
    void refresh(Publication publication) {
        title = publication.getAtom().getTitle();
        authors = new ArrayList<String>();
        if (publication.getUsers() != null) {
            for (User user : publication.getUsers()) {
                authors.add(user.getFirstName() + " " + user.getLastName());
            }
        }
        published = publication.getPublished();
        lastModified = new Date();
    }

    /**
     * Keeps a deposited file, replacing one at the same location, and notes the first file or
     * licence date.
     */
    void addFile(String path, MemoryFile file) {
        files.put(path, file);
        lastModified = file.details.getLastModified();
        if (file.details.getType() == 2) {
            firstLicence = firstLicence == null ? lastModified : firstLicence;
        } else {
            firstFile = firstFile == null ? lastModified : firstFile;
        }
    }

    public String getPid() {
        return pid;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public String getViewUrl() {
        return publicUrl;
    }

    public String getResourceUrl() {
        return url;
    }

    public Holding getHoldingData() {
        Holding holding = new Holding();
        holding.setPid(pid);
        holding.setPublicationUrl(url);
        holding.setPublicUrl(publicUrl);
        holding.setCreated(created);
        holding.setLastModified(lastModified);
        holding.setPublished(published);
        holding.setFirstFile(firstFile);
        holding.setFirstLicence(firstLicence);
        holding.setStatus(status);
        List<FileDetails> details = getFileDetails();
        int licences = 0;
        for (FileDetails file : details) {
            licences += file.getType() == 2 ? 1 : 0;
        }
        holding.setFileCount(details.size() - licences);
        holding.setLicenceCount(licences);
        holding.setFileDetails(details);
        return holding;
    }

    public List<FileDetails> getFileDetails() {
        List<FileDetails> details = new ArrayList<FileDetails>();
        for (MemoryFile file : files.values()) {
            details.add(file.details);
        }
        return details;
    }
}
