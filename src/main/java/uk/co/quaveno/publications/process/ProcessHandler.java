/*
 * Turns XML input into JDOM documents and ROME Atom Feed objects for subclasses. A stream can be
 * read straight into a Feed, or parsed first into a JDOM Document that is then read as a Feed, so
 * the same tree can be kept alongside the feed. Each failure is logged and rethrown as an
 * ElementsException marked SERVICE_OPERATIONAL_ERROR.
 */
package uk.co.quaveno.publications.process;

import com.sun.syndication.feed.atom.Feed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.WireFeedInput;
import com.sun.syndication.io.XmlReader;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.elements.atom.AtomErrorMarkup;

/**
 * ATOM over JDOM Base Handler<br/>
 *
 */
public abstract class ProcessHandler {
	
	private static final Logger log = Logger.getLogger(ProcessHandler.class);

	/**
	 * @param is
	 * @return atom
	 * @throws ElementsException
	 */
	Feed getAtom(final InputStream is) throws ElementsException {
		log.debug("Entering getAtom method");
		try {
			// XmlReader takes the character encoding from the stream's byte order mark or XML
			// prolog before ROME parses the content.
			XmlReader reader = new XmlReader(is);
			WireFeedInput input = new WireFeedInput();
			// The cast succeeds only when the input is an Atom feed.
			Feed atom = (Feed) input.build(reader);
			log.debug("InputStream successfully converted to Atom Feed object");
			log.debug("Returning from getAtom method");
			return atom;
		}
		catch (IOException e) {
			log.error("caught exception; problem inside Rome feed reader: ", e);
			// I/O errors while reading the stream are reported the same way as malformed feeds.
			throw new ElementsException(e, AtomErrorMarkup.SERVICE_OPERATIONAL_ERROR);
		} catch (FeedException e) {
			log.error("caught exception; problem inside Rome feed reader: ", e);
			throw new ElementsException(e, AtomErrorMarkup.SERVICE_OPERATIONAL_ERROR);
		}
	}

	/**
	 * Read publications record feed from an already parsed JDOM document<br/>
	 * @param doc
	 * @return
	 * @throws ElementsException
	 */
	Feed getAtom(final Document doc) throws ElementsException {		
		try {
			WireFeedInput input = new WireFeedInput();
			// Builds the feed from an already parsed tree, so a caller can keep the Document and
			// the Feed for the same XML.
			Feed atom = (Feed) input.build(doc);
			log.debug("InputStream successfully converted to Atom Feed object");
			log.debug("Returning from getAtom method");
			return atom;
		} catch (FeedException e) {
			log.error("caught exception; problem inside Rome feed reader: ", e);
			throw new ElementsException(e, AtomErrorMarkup.SERVICE_OPERATIONAL_ERROR);
		}
	}
	
	/**
	 * Creates a JDOM Document representation of the request<br/>
	 * @param is
	 * @return
	 * @throws ElementsException
	 */
	Document getDocument(final InputStream is) throws ElementsException {

		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Without this, a DOCTYPE could still make the parser fetch an external DTD, even though
		// it does not validate.
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document document;
		try {
			document = builder.build(is);
		} catch (JDOMException e) {
			log.error("caught exception; problem inside Rome feed reader: ", e);
			throw new ElementsException(e, AtomErrorMarkup.SERVICE_OPERATIONAL_ERROR);
		} catch (IOException e) {
			log.error("caught exception; problem inside Rome feed reader: ", e);
			throw new ElementsException(e, AtomErrorMarkup.SERVICE_OPERATIONAL_ERROR);
		}
		return document;
	}
}
