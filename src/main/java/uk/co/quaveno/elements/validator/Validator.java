/*
 * Parses a deposited Atom feed string with Rome and checks its ids against a supplied guid,
 * returning a ValidationResults that collects warnings and errors. validateDepositFeed encodes the
 * string as UTF-8 bytes, getAtom builds a Feed from those bytes, and then the feed's atom id and
 * its foreign-markup id are each tested for containing the guid. Encoding and parse failures come
 * back as ElementsException rather than as recorded errors.
 */
package uk.co.quaveno.elements.validator;

import com.sun.syndication.feed.atom.Feed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.WireFeedInput;
import com.sun.syndication.io.XmlReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

import uk.co.quaveno.elements.ElementsException;

public class Validator {
	
	private static final Logger log = Logger.getLogger(Validator.class);

	public ValidationResults validateDepositFeed(String feed, String uuid) throws ElementsException {
		//convert the string to an inputstream
		Feed atomFeed = null;
		try {
			atomFeed = getAtom(new ByteArrayInputStream(feed.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException uee) {
			throw new ElementsException("Unsupported Encoding", uee);
		}
		
		// Starts from a fresh, empty results object, so it validates until error is called below.
		ValidationResults vr = validateFeed();
		
		String aid = atomFeed.getId();
		String pid = "";
		@SuppressWarnings("unchecked")
		List<Element> fm = (List<Element>) atomFeed.getForeignMarkup();
        // There is no break, so the last foreign element named id wins; with none, pid stays empty
        // and any non-empty guid leads to the error below.
        for (Element element : fm) {
        	String name = element.getName();
            if (name.equals("id")) {
            	pid = element.getValue();
            }
        }
        
        // A mismatched atom id is only a warning, but a mismatched foreign id is an error and
        // fails validation. Without a guid (a deposit sent with no slug) there is nothing to match.
        if (uuid != null && !aid.contains(uuid)) {
        	vr.warn("atom id does not contain the Publications guid");
        }
        
        if (uuid != null && !pid.contains(uuid)) {
        	vr.error("the Publications guid and the supplied atom slug do not match");
        }
        
		return vr;
	}
	
	
	private ValidationResults validateFeed() {
		return new ValidationResults();
	}
	
	private Feed getAtom(InputStream is) throws ElementsException {
		log.debug("Entering getAtom method");
		try {
			// XmlReader works out the character encoding from the bytes and the XML prolog, so the
			// UTF-8 encoding chosen by the caller is detected here.
			XmlReader reader = new XmlReader(is);
			WireFeedInput input = new WireFeedInput();
			Feed atom = (Feed) input.build(reader);
			log.debug("InputStream successfully converted to Atom Feed object");
			log.debug("Returning from getAtom method");
			return atom;
		} catch (IOException e) {
			log.error("caught exception; problem inside Rome feed reader: ", e);
			throw new ElementsException(e);
		} catch (FeedException e) {
			log.error("caught exception; problem inside Rome feed reader: ", e);
			throw new ElementsException(e);
		}
	}
	
	

}
