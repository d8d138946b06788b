/*
 * Static helpers that turn the publications model into Atom markup for the API responses.
 * getHoldingSummary builds a pubs-namespace summary element from a Holding. For each of its
 * FileDetails it fills a fresh Rome Entry with addFileDetailsToEntry, turns it into a JDOM element
 * with convertEntryToElement, and nests the results under file-holdings. The other builders also
 * call addFileDetailsToEntry and convertEntryToElement directly. No state is kept between calls;
 * each method builds its own formatter and namespace.
 */
package uk.co.quaveno.elements.atom;

import com.sun.syndication.feed.atom.Category;
import com.sun.syndication.feed.atom.Content;
import com.sun.syndication.feed.atom.Entry;
import com.sun.syndication.feed.atom.Feed;
import com.sun.syndication.feed.atom.Link;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.WireFeedOutput;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.elements.model.APIConstant;
import uk.co.quaveno.publications.model.FileDetails;
import uk.co.quaveno.publications.model.Holding;

public class FeedBuilderUtils {

    /**
     * This method converts a Quaveno holding to a list of Elements, converting the Java
     * objects to the elements to be added in the Atom_API version of the Holding
     *
     */
    public static List<Element> getHoldingSummary(Holding holding) {
        // The Z pattern writes the zone offset as four digits without a colon, such as +0100.
        // SimpleDateFormat is not thread-safe, and a new instance per call means none is shared
        // between threads.
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Namespace ns = Namespace.getNamespace("pubs", "http://www.quaveno.co.uk/publications/atom-api");

        List<Element> elements = new ArrayList<Element>();

        Element summary = new Element("summary", ns);
        summary.addContent(new Element("id", ns).setText(holding.getPid()));
        if (holding.getCreated() != null) {
            summary.addContent(new Element("created-date", ns).setText(sdf.format(holding.getCreated())));
        }
        if (holding.getFirstFile() != null) {
            summary.addContent(new Element("first-file-date", ns).setText(sdf.format(holding.getFirstFile())));
        }
        if (holding.getFirstLicence() != null) {
            summary.addContent(new Element("first-licence-date", ns).setText(sdf.format(holding.getFirstLicence())));
        }
        // Both counts are always written, including when they are zero.
        summary.addContent(new Element("file-count", ns).setText(Integer.toString(holding.getFileCount())));
        summary.addContent(new Element("licence-count", ns).setText(Integer.toString(holding.getLicenceCount())));
        // Skipped for both null and an empty string.
        if (!StringUtils.isEmpty(holding.getPublicUrl())) {
            summary.addContent(new Element("public-url", ns).setText(holding.getPublicUrl()));
        }
        if (holding.getPublished() != null) {
            summary.addContent(new Element("published", ns).setText(sdf.format(holding.getPublished())));
        }

        // Here starts the Atom_API specific items

        if (holding.getStatus() == Holding.Status.IN_WORKSPACE) {
            summary.addContent(new Element("status", ns).setText("inworkspace"));
            // The rejected element is written only when a non-empty reason or a date exists, and
            // each child only when its own value does, so a reason without a date gives just a
            // reason child.
            if (!StringUtils.isEmpty(holding.getRejectedReason()) || holding.getRejectedWhen() != null) {
                Element rejected = new Element("rejected", ns);
                if (!StringUtils.isEmpty(holding.getRejectedReason())) {
                    rejected.addContent(new Element("reason", ns).setText(holding.getRejectedReason()));
                }
                if (holding.getRejectedWhen() != null) {
                    rejected.addContent(new Element("date", ns).setText(sdf.format(holding.getRejectedWhen())));
                }
                summary.addContent(rejected);
            }
        } else if (holding.getStatus() == Holding.Status.IN_WORKFLOW) {
            summary.addContent(new Element("status", ns).setText("inreview"));
        } else if (holding.getStatus() == Holding.Status.IN_ARCHIVE) {
            summary.addContent(new Element("status", ns).setText("accepted"));
        } else if (holding.getStatus() == Holding.Status.WITHDRAWN) {
            summary.addContent(new Element("status", ns).setText("withdrawn"));
        } else {
            // Any other status, including a null one, is reported as unknown.
            summary.addContent(new Element("status", ns).setText("unknown"));
        }

        // file-holdings is always added, and is left empty when the holding has no file details.
        Element fileHoldings = new Element("file-holdings", ns);

        if (holding.getFileDetails() != null) {
            for (FileDetails fileDetails : holding.getFileDetails()) {
                Entry thisEntry = new Entry();

                // An IllegalStateException from an unknown file type is not caught here and ends
                // the whole summary.
                addFileDetailsToEntry(thisEntry, fileDetails);
                try {
                    fileHoldings.addContent(convertEntryToElement(thisEntry));
                } catch (ElementsException e) {
                    // A file whose entry cannot be serialised is printed to standard error and
                    // left out, while the loop goes on with the rest.
                    e.printStackTrace();
                }
            }
        }
        summary.addContent(fileHoldings);
        elements.add(summary);
        return elements;
    }

    /**
     * This method adds file details to a specific Entry
     *
     */

    public static void addFileDetailsToEntry(Entry entry, FileDetails details) {
        // Every field is set with a new list, so earlier contents, links, categories and foreign
        // markup on the entry are replaced. A caller that sets foreign markup first, as
        // FileDepositEntryBuilder does, must merge it back afterwards.
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Namespace ns = Namespace.getNamespace("pubs", "http://www.quaveno.co.uk/publications/atom-api");
        List<Element> foreignMarkup = new ArrayList<Element>();

        // Set file details in entry
        entry.setId(details.getLocation());
        entry.setTitle(details.getFilename());
        entry.setUpdated(details.getLastModified());

        // Make contents
        List<Content> contents = new ArrayList<Content>();
        Content content = new Content();
        // The content source is the file location, the same value used as the entry id.
        content.setSrc(details.getLocation());
        content.setType(details.getMimeType());
        contents.add(content);
        entry.setContents(contents);

        // media-edit link, plus a self link when a public URL exists
        List<Link> links = new ArrayList<Link>();
        Link link = new Link();
        link.setRel("media-edit");
        link.setHref(details.getDeleteUrl());
        links.add(link);
        // Unlike the holding summary, only null is checked here, so an empty public URL still
        // yields a self link.
        if (details.getPublicUrl() != null) {
            Link self = new Link();
            self.setRel("self");
            self.setHref(details.getPublicUrl());
            links.add(self);
        }
        entry.setOtherLinks(links);

        // File information as foreign markup
        Element fileInfo = new Element("file-info", ns);
        if (details.getDescription() != null) {
            fileInfo.addContent(new Element("file-version", ns).setText(details.getDescription()));
        }
        // Public access is a three-way Boolean: null gives unknown, true gives public and false
        // gives private.
        if (details.getHasPublicAccess() == null) {
            fileInfo.addContent(new Element("availability", ns).setText("unknown"));
        } else if (details.getHasPublicAccess()) {
            fileInfo.addContent(new Element("availability", ns).setText("public"));
        } else {
            fileInfo.addContent(new Element("availability", ns).setText("private"));
        }
        if (details.getMadePublic() != null) {
            fileInfo.addContent(new Element("date-available", ns).setText(sdf.format(details.getMadePublic())));
        }
        List<Element> children = fileInfo.getChildren();
        if (children.size() > 0) {
            foreignMarkup.add(fileInfo);
        }

        // Set up summary
        Content summary = new Content();
        summary.setValue("Repository File");
        entry.setSummary(summary);

        // Set up category: 1 = content file, 2 = licence file, 3 = deleted file
        List<Category> cats = new ArrayList<Category>();
        Category cat = new Category();
        switch (details.getType()) {
            case 1:
                cat.setScheme(APIConstant.CONTENT_FILE.getScheme());
                cat.setTerm(APIConstant.CONTENT_FILE.getTerm());
                cat.setLabel(APIConstant.CONTENT_FILE.getLabel());
                cats.add(cat);
                break;
            case 2:
                cat.setScheme(APIConstant.LICENCE_FILE.getScheme());
                cat.setTerm(APIConstant.LICENCE_FILE.getTerm());
                cat.setLabel(APIConstant.LICENCE_FILE.getLabel());
                cats.add(cat);
                break;
            case 3:
                cat.setScheme(APIConstant.DELETED_FILE.getScheme());
                cat.setTerm(APIConstant.DELETED_FILE.getTerm());
                cat.setLabel(APIConstant.DELETED_FILE.getLabel());
                cats.add(cat);
                break;
            default:
                // Reaching this leaves the entry with id, title, contents and links already set,
                // but without categories or foreign markup.
                throw new IllegalStateException("Unknown file type.");
        }
        entry.setCategories(cats);

        // Add foreign markup to entry
        entry.setForeignMarkup(foreignMarkup);
    }

    /**
     * This method converts a populated atom Entry into an Element
     *
     * @throws ElementsException If any problems are encountered
     */
    public static Element convertEntryToElement(Entry entry) throws ElementsException {

        // WireFeedOutput serialises whole feeds rather than single entries, so the entry is
        // wrapped in a one-entry feed first.
        List<Entry> entries = new ArrayList<Entry>();
        entries.add(entry);
        // The atom_1.0 type selects Rome's Atom 1.0 output.
        Feed feed = new Feed("atom_1.0");

        feed.setEntries(entries);

        try {

            WireFeedOutput wireFeedOutput = new WireFeedOutput();
            Document feedDoc = wireFeedOutput.outputJDom(feed);
            // The first child element of the generated feed root is taken as the serialised entry.
            Element element = (Element) feedDoc.getRootElement().getChildren().get(0);

            // Detaching removes the element from the generated document, since JDOM refuses to add
            // an element that still has a parent, which getHoldingSummary does next.
            return (null != element ? (Element) element.detach() : null);

        } catch (FeedException ex) {
            // The wrapper carries no AtomErrorMarkup, so its getError returns null.
            throw new ElementsException("Unable to create Entry element", ex);
        }
    }

}
