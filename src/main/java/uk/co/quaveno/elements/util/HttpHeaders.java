/*
 * Maps each header the servlets read to its name on the wire, which is fixed at construction and
 * read back through getName.
 */
package uk.co.quaveno.elements.util;

/**
 * The HTTP request headers that the servlets read.
 */
public enum HttpHeaders {

    ON_BEHALF_OF("On-Behalf-Of"),
    SLUG("Slug"),
    CONTENT_DISPOSITION("Content-Disposition");

    private final String name;

    HttpHeaders(String name) {
        this.name = name;
    }

    /**
     * @return the header's name as sent on the wire
     */
    public String getName() {
        return name;
    }
}
