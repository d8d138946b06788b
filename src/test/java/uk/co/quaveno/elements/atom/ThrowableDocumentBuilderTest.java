/*
 * Checks that ThrowableDocumentBuilder adds the SWORD error markup only for an ElementsException
 * that carries an AtomErrorMarkup. A marked exception must give an error root whose href is the
 * markup's term, an Atom category with its label, and the treatment text "processing failed". An
 * unmarked ElementsException and any other Throwable must give neither an href nor a category.
 */
package uk.co.quaveno.elements.atom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.jdom.Element;
import org.jdom.Namespace;
import org.junit.Test;

import uk.co.quaveno.elements.ElementsException;

public class ThrowableDocumentBuilderTest {

    private static final Namespace ATOM = Namespace.getNamespace("http://www.w3.org/2005/Atom");

    @Test
    public void hrefAndCategoryOnlyForMarkedElementsException() {
        Element marked = new ThrowableDocumentBuilder(
                new ElementsException("bad", AtomErrorMarkup.SWORD_BAD_REQUEST)).toDocument().getRootElement();
        assertEquals("error", marked.getName());
        assertEquals(AtomErrorMarkup.SWORD_BAD_REQUEST.getTerm(), marked.getAttributeValue("href"));
        assertEquals(AtomErrorMarkup.SWORD_BAD_REQUEST.getLabel(),
                marked.getChild("category", ATOM).getAttributeValue("label"));
        // The treatment is read in the root element's own namespace, not in the Atom namespace.
        assertEquals("processing failed", marked.getChildText("treatment", marked.getNamespace()));

        for (Throwable plain : new Throwable[] {new ElementsException("bad"), new IllegalStateException("bad")}) {
            Element error = new ThrowableDocumentBuilder(plain).toDocument().getRootElement();
            assertNull(error.getAttributeValue("href"));
            assertNull(error.getChild("category", ATOM));
        }
    }
}
