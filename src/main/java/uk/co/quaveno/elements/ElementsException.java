/*
 * Checked exception for this code that may carry an AtomErrorMarkup; ThrowableDocumentBuilder
 * reads it through getError to fill the href and category of the error document.
 */
package uk.co.quaveno.elements;

import uk.co.quaveno.elements.atom.AtomErrorMarkup;

public class ElementsException extends Exception {

    private AtomErrorMarkup error;

    // constructors
    public ElementsException() {
        super();
    }

    public ElementsException(String message) {
        super(message);
    }

    public ElementsException(String message, Throwable cause) {
        super(message, cause);
    }

    public ElementsException(Throwable cause) {
        super(cause);
    }

    public ElementsException(String message, AtomErrorMarkup error) {
        super(message);
        this.error = error;
    }
    
    public ElementsException(Throwable cause, AtomErrorMarkup error) {
        super(cause);
        this.error = error;
    }

    /**
     * Null unless one of the two markup constructors was used.
     */
    public AtomErrorMarkup getError() {
        return error;
    }

}
