/*
 * Fixed catalogue of Atom error descriptions that an ElementsException can carry. Each constant's
 * values are set once through the constructor and read back through the getters, and getError maps
 * a label back to its constant.
 */
package uk.co.quaveno.elements.atom;

/**
 * Each constant holds scheme, term, label, description and HTTP status. SWORD constants use status
 * 400 and service or implementation constants use 500. ThrowableDocumentBuilder copies the first
 * four into the error document, and HttpServletUtils.writeAtomError answers with the status.
 */
public enum AtomErrorMarkup {

    /**
     * Quaveno constants share the QUAVENO_TERMS_URL scheme and build the term by appending a path,
     * so this term is the scheme followed by "/service-transaction-error".
     */
    SERVICE_TRANSACTION_ERROR(
            AtomConstants.QUAVENO_TERMS_URL,
            AtomConstants.QUAVENO_TERMS_URL + "/service-transaction-error",
            "Service Transaction Error",
            "The service is currently unable to provide a transaction for the request",
            500
    ),
    SERVICE_AUTHENTICATION_ERROR(
            AtomConstants.QUAVENO_TERMS_URL,
            AtomConstants.QUAVENO_TERMS_URL + "/service-authentication-error",
            "Service Authentication Error",
            "The service could not authenticate or authorise the request",
            500
    ),
    /**
     * SWORD constants share one fixed scheme, and each term is that scheme with a path added.
     */
    SWORD_BAD_REQUEST(
            "http://purl.org/net/sword/error",
            "http://purl.org/net/sword/error/ErrorBadRequest",
            "Error Bad Request",
            "The service was unable to correctly interpret the request",
            400
    ),
    SWORD_TARGET_OWNER_UNKNOWN(
            "http://purl.org/net/sword/error",
            "http://purl.org/net/sword/error/TargetOwnerUnknown",
            "Target Owner Unknown",
            "The system could not identify the user or the on-behalf-of user as valid",
            400
    ),
    SERVICE_OPERATIONAL_ERROR(
            AtomConstants.QUAVENO_TERMS_URL,
            AtomConstants.QUAVENO_TERMS_URL + "/service-operational-error",
            "Service Operational Error",
            "The service experienced an internal error",
            500
    ),
    IMPLEMENTATION_OPERATIONAL_ERROR(
            AtomConstants.QUAVENO_TERMS_URL,
            AtomConstants.QUAVENO_TERMS_URL + "/implementation-operational-error",
            "Implementation Operational Error",
            "The implementation experienced an internal error",
            500
    ),
    /**
     * The lone semicolon ends the constant list; it is required before the constructor and fields
     * that follow.
     */
    ;

    AtomErrorMarkup(String scheme, String term, String label, String description, int status) {
        this.scheme = scheme;
        this.term = term;
        this.label = label;
        this.description = description;
        this.status = status;
    }

    private final String scheme;
    private final String term;
    private final String label;
    private final String description;
    private final int status;

    // Given a label returns the enum associated with that label
    public static AtomErrorMarkup getError(String label) {
        AtomErrorMarkup[] types = values();
        for (AtomErrorMarkup type : types) {
            if (type.getLabel().equals(label)) {
                return type;
            }
        }
        return null;
    }

    // Getters
    public String getDescription() {
        return description;
    }

    public String getScheme() {
        return scheme;
    }

    public String getTerm() {
        return term;
    }

    public String getLabel() {
        return label;
    }

    public int getStatus() {
        return status;
    }

}
