package uk.co.quaveno.elements.atom;

public final class AtomConstants {

    private AtomConstants() {
        // prevent instantiation
    }

    /**
     * Scheme shared by the Quaveno error constants. Their term URLs are this value plus a path
     * suffix.
     */
    public static final String QUAVENO_TERMS_URL = "http://www.quaveno.co.uk/publications/atom-terms/1.0";

}
