package uk.co.quaveno.publications.model;

/**
 * Holds the file upload information parsed from a deposited atom feed.
 *     
 */
public class FileUploadInfo {
    
    /**
     * Holds the trimmed text of the feed's file-version element; stays null if the feed has none.
     */
    private String version;
    
    public FileUploadInfo() {
        
    }
    
    public String getVersion() {
        return this.version;
    }
    
    public void setVersion(String pVersion) {
        this.version = pVersion;
    }

}
