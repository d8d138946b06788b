package uk.co.quaveno.elements.model;

import java.util.Date;
import java.util.List;

import uk.co.quaveno.publications.model.FileDetails;
import uk.co.quaveno.publications.model.Holding;

/**
 * An item held by the repository, as a <code>RepositoryItemManager</code> retrieves it.
 */
public interface RepositoryItem {

    /**
     * @return the Publications guid of the item
     */
    public String getPid();

    /**
     * @return the title of the item
     */
    public String getTitle();

    /**
     * @return the names of the item's authors
     */
    public List<String> getAuthors();

    /**
     * @return when the item last changed
     */
    public Date getLastModified();

    /**
     * @return the URL where the item is viewed, or null
     */
    public String getViewUrl();

    /**
     * @return the URL of the item's resource, or null
     */
    public String getResourceUrl();

    /**
     * @return the item's holding summary; must be non-null
     */
    public Holding getHoldingData();

    /**
     * @return the item's files; must be non-null
     */
    public List<FileDetails> getFileDetails();
}
