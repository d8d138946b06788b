/*
 * Part of the stand-in for the institutional repository (see MemoryRepository): a deposited file
 * kept in memory. A real connector's files live in its repository.
 */
package example;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import uk.co.quaveno.elements.model.RepositoryFile;
import uk.co.quaveno.publications.model.FileDetails;

/**
 * A file of the stand-in repository: its details and its bytes.
 */
class MemoryFile implements RepositoryFile {

    final FileDetails details;
    private final byte[] bytes;

    MemoryFile(FileDetails details, byte[] bytes) {
        this.details = details;
        this.bytes = bytes;
    }

    public String getMimeType() {
        return details.getMimeType();
    }

    public long getContentLength() {
        return bytes.length;
    }

    public InputStream getContent() {
        return new ByteArrayInputStream(bytes);
    }
}
