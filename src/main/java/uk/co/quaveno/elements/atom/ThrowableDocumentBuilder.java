package uk.co.quaveno.elements.atom;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

import uk.co.quaveno.elements.ElementsException;

public class ThrowableDocumentBuilder {

    private final Throwable throwable;

    public ThrowableDocumentBuilder(Throwable throwable) {
        this.throwable = throwable;
    }

    public Document toDocument() {
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ssXXX";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Namespace sns = Namespace.getNamespace("sword", "http://purl.org/net/sword/");
        Namespace ans = Namespace.getNamespace("atom", "http://www.w3.org/2005/Atom");

        Element error = new Element("error", sns);

        // These defaults stand for any throwable that is not an ElementsException or has no
        // markup: no href, no category and an empty description.
        String scheme = null;
        String term = null;
        String label = null;
        String description = "";

        if (throwable instanceof ElementsException) {
            AtomErrorMarkup atomError = ((ElementsException)throwable).getError();
            if (atomError != null) {
                scheme = atomError.getScheme();
                term = atomError.getTerm();
                label = atomError.getLabel();
                description = atomError.getDescription();
            }
        }

        if (term != null) {
            error.setAttribute("href",term);

            // Every AtomErrorMarkup constant sets all four values, so a carried markup always
            // yields both href and category.
            if (scheme != null && label != null) {
                Element category = new Element("category", ans);
                category.setAttribute("scheme",scheme);
                category.setAttribute("term",term);
                category.setAttribute("label",label);
                
                error.addContent(category);
            }
        }

        StringBuilder summary = new StringBuilder();
        // The summary is the description, a blank line, then the cause chain, so a plain
        // exception's summary starts with two newlines.
        summary.append(description).append("\n\n");
        fillStackTrace(summary,throwable);

        error.addContent(new Element("title",ans).setText("ERROR"));
        // Creation time, as an RFC 3339 date (offset with a colon, or Z), as Atom dates must be.
        error.addContent(new Element("updated",ans).setText(sdf.format(new Date())));
        error.addContent(new Element("treatment",sns).setText("processing failed"));
        error.addContent(new Element("summary",ans).setText(summary.toString()));

        return new Document(error);

    }

    /**
     * This method fills the error messages summary with a meaningful description of the exception.
     * Simple add descriptions of each causal exception after each other
     *
     */
    private void fillStackTrace(StringBuilder stringBuilder, Throwable t) {
        // A null message is appended as the text null.
        stringBuilder.append(t.getMessage()).append("\n");
        stringBuilder.append("=============================================\n");
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        stringBuilder.append(out.toString());
        stringBuilder.append("\n\n\n");
        // Recursion follows getCause until it returns null, adding one section per link of the
        // chain.
        if (t.getCause() != null) {
            fillStackTrace(stringBuilder, t.getCause());
        }
    }
}
