package uk.co.quaveno.elements.model;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file held by the repository, as a <code>RepositoryFileManager</code> retrieves it.
 */
public interface RepositoryFile {

    /**
     * @return the MIME type of the file
     */
    public String getMimeType();

    /**
     * @return the length of the file in bytes
     */
    public long getContentLength();

    /**
     * The stream must stay readable after the session is completed.
     *
     * @return the content of the file; the caller closes it
     * @throws IOException if the content cannot be opened
     */
    public InputStream getContent() throws IOException;
}
