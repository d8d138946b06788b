package uk.co.quaveno.publications.process;

import com.sun.syndication.feed.atom.Entry;
import com.sun.syndication.feed.atom.Feed;
import com.sun.syndication.feed.atom.Link;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.elements.model.ListUpdatesResults;
import uk.co.quaveno.publications.model.Publication;

/**
 * Subclass of the abstract ProcessHandler class to handle the 'listupdates'
 * type messages. Handles the response to a listupdates message (generated
 * elsewhere) from the Repository.
 * 
 */

class ListUpdatesHandler extends ProcessHandler {

	/** Log4j Logger instance */
	private static final Logger log = Logger.getLogger(ListUpdatesHandler.class);

	/**
	 * Should the atom feed of publication entries in the listupdates response
	 * be reordered?
	 */
	private static final boolean orderEntries = false;

	/**
	 * Constructor for the ListUpdatesHandler class.
	 */
	public ListUpdatesHandler() {
	}

	/**
	 * Handles listupdates response format (atom feed) from the data held on the
	 * provided stream. Generates the Publication objects.
	 * 
	 * @param is data in 'listupdates' atom feed format
	 * @return the Publications listed in the feed and the URI of the next page,
	 *         if any
	 * @throws ElementsException
	 *             an error occurred handling the provided data
	 */
	public ListUpdatesResults handle(InputStream is) throws ElementsException {
		log.debug("Entering handle method");
		Feed atom = getAtom(getDocument(is));

		// Stays null on the last page; if several "next" links are present, the last one wins.
		String nextPageURI = null;
		List<Link> links = atom.getOtherLinks();
		for (Link link : links) {
			if ("next".equalsIgnoreCase(link.getRel())) {
				nextPageURI = link.getHref();
			}
		}

		@SuppressWarnings("unchecked")
		List<Entry> entries = atom.getEntries();

		log.info("Processing notification of: " + entries.size() + " publications");

		List<Publication> pubs = new ArrayList<Publication>();
		// Entries are converted in feed order. One bad entry aborts the whole page with an
		// ElementsException.
		for (Entry entry : entries) {
			log.debug("Processing entry: " + entry.toString());
			Publication pub = makePublication(entry);
			pubs.add(pub);
		}
		log.info("Confirmed notification of " + pubs.size() + " publication records");
		log.debug("Returning from handle method");
		return new ListUpdatesResults(pubs, nextPageURI); // null if last page
	}

	/**
	 * Generates a Publication representation of the Entry object passed in
	 * 
	 * @param entry the content of this entry should contain the entirety of a
	 *            publication record. Record must contain a publication
	 *            identifier, stored URL, last modified date and user/proprietor
	 *            information.
	 * @return Publication representation of the Entry provided
	 * @throws ElementsException
	 *             an error occurred generating the publication
	 */
	private Publication makePublication(Entry entry) throws ElementsException {
		log.debug("Entering makePublication method");

		// Declared outside the try so the catch can log the href that failed to parse.
		String href = "";
		try {
			@SuppressWarnings("unchecked")
			List<Link> alts = entry.getAlternateLinks();
			Date updated = entry.getUpdated();
			@SuppressWarnings("unchecked")
			List<Element> pubsXML = (List<Element>) entry.getForeignMarkup();
			log.info("Processing validated PublicationIdentifier atom entry");

			// process the entire list XML looking for the ID string
			String pid = null;
            // The first foreign "id" element wins, with its text trimmed, whereas Validator keeps
            // the last.
            for (Element element : pubsXML) {
                if ("id".equals(element.getName())) {
                	pid = element.getTextTrim();
                	break;
                }
            }
            // An entry without an id cannot become a Publication, so the page fails.
            if (pid == null) {
                String msg = "Unable to extract Publication ID from Atom Entry";
                log.error(msg);
                throw new ElementsException(msg);
            }

			Publication pub = new Publication(pid);
			log.info("Successfully initialised publication with id: " + pid);
			// Only the first alternate link is used; with no alternate link, the retrieve URL
			// stays null.
			if (alts.size() > 0) {
				href = alts.get(0).getHref();
				pub.setRetrieveURL(new URL(href));
				log.info("Setting Publication retrieve URL of: " + href);
			}
			if (alts.size() > 1) {
				// log oddity of more than one alternate link
				log.warn("More than one alternate link in atom feed; only registering first URL: " + href);
			}

			pub.setLastModified(updated);
			log.info("Setting Publication last modified date: " + updated.toString());
			log.debug("Returning from makePublication method");
			return pub;
		} catch (MalformedURLException e) {
			log.error("caught exception; problem parsing alternate link href: " + href);
			throw new ElementsException(e);
		}
	}

}
