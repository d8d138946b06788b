/*
 * Copies a publication's response into stored text, then parses that text again to fill the
 * Publication with its update, publication and deletion dates, types, users, organisational
 * groups, merge history and per-entry bibliographic records. storeOriginalFeed must run first:
 * populatePublication reads the stored text back as UTF-8, builds a JDOM Document and then an Atom
 * Feed through ProcessHandler, and walks the feed's non-Atom elements and then each entry. The
 * actors element fills the AuthDetails instead of the publication, and only when one is passed.
 */
package uk.co.quaveno.publications.process;

import com.sun.syndication.feed.atom.Category;
import com.sun.syndication.feed.atom.Entry;
import com.sun.syndication.feed.atom.Feed;
import com.sun.syndication.feed.atom.Link;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.elements.atom.AtomErrorMarkup;
import uk.co.quaveno.elements.model.AuthDetails;
import uk.co.quaveno.elements.model.BibliographicData;
import uk.co.quaveno.elements.util.DateParser;
import uk.co.quaveno.publications.model.Merge;
import uk.co.quaveno.publications.model.MergeHistory;
import uk.co.quaveno.publications.model.OrgData;
import uk.co.quaveno.publications.model.Publication;
import uk.co.quaveno.publications.model.PublicationType;
import uk.co.quaveno.publications.model.User;

/**
 * Populates an ATOM filled Publication entity with relevant field values<br/>
 *
 */
class PublicationHandler extends ProcessHandler {

	/**
	 * Stores the response stream content as the publication's original request<br/>
	 * @param is
	 * @throws ElementsException
	 */
	public void storeOriginalFeed(Publication publication, final InputStream is) throws ElementsException {
		try {	
			StringBuilder sb = new StringBuilder();
		    // read it with BufferedReader
		    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		    String line;
		    // readLine drops each line terminator and one LF is appended, so CRLF input is stored
		    // with LF endings and the text always ends in a newline; an empty stream stores an
		    // empty string.
		    while ((line = br.readLine()) != null) {
		      sb.append(line).append("\n");
		    }
			// Closing the reader also closes the caller's stream.
			br.close();
			publication.setOriginalRequest(sb.toString());

		} catch (IOException e) {
			throw new ElementsException(e, AtomErrorMarkup.SERVICE_OPERATIONAL_ERROR); 
		}
		
	}

	/**
	 * Update the given pub object with details out of the atom feed<br/>
	 * @param pub
	 * @param auth
	 * @throws ElementsException
	 */
	public void populatePublication(Publication pub, AuthDetails auth) throws ElementsException {
		try {
			// The original request must already be stored, or this fails on null. The encoding
			// exception is an IOException and is caught below.
			InputStream is = new ByteArrayInputStream(pub.getOriginalRequest().getBytes("UTF-8"));
			Document doc = getDocument(is);
			Feed atom = getAtom(doc);
			Date date = atom.getUpdated();
			pub.setLastModified(date);

			List<Category> cats = atom.getCategories();
			List<PublicationType> types = new ArrayList<PublicationType>();
			// One PublicationType per feed-level category, in document order; a feed without
			// categories sets an empty list.
			for (Category cat : cats) {
				PublicationType type = new PublicationType(cat.getScheme(), cat.getTerm(), cat.getLabel());
				types.add(type);
			}
			pub.setTypes(types);

			// These are not in the ATOM stream but are in the full record
			@SuppressWarnings("unchecked")
			List<Element> pubsFeedXML = (List<Element>) atom.getForeignMarkup();

			// Elements are matched by local name only, whatever their namespace. For every name
			// but id, a repeated element overwrites the value set before it.
			for (Element element : pubsFeedXML) {
				if ("published".equals(element.getName())) {
					String pubdate = element.getValue().trim();
					DateParser parser = new DateParser();
					Date pubd = parser.parse(pubdate);
					pub.setPublished(pubd);
				}
				else if ("users".equals(element.getName())) {
					List<User> users = getUsers(element);
					pub.setUsers(users);
				}
				else if ("merge-history".equals(element.getName())) {

					// Merges are stamped with the pid held at this point, which may still be null
					// or empty.
					MergeHistory merge = getMergeHistory(element, pub.getPid());
					pub.setMergeHistory(merge);
				}
				else if ("actors".equals(element.getName())) {
					if (auth != null) {
						List<User> actors = getUsers(element);
						auth.setActors(actors);
					}
				}
				else if ("organisational-details".equals(element.getName())) {
					OrgData od = getOrgData(element);
					pub.setOrgData(od);
				}
				else if ("deleted".equals(element.getName())) {
					String deldate = element.getValue().trim();
					DateParser parser = new DateParser();
					Date deld = parser.parse(deldate);
					pub.setDeletedDate(deld);
				} else if ("id".equals(element.getName())) {
					// PID may have not be set by previous handlers
					String pubId = element.getValue().trim();
					// An id already on the publication wins. The feed's value only fills a null or
					// empty one, and the merges of a merge history read before it.
					if (pub.getPid() == null || "".equals(pub.getPid())) {
						pub.setPid(pubId);
						if (pub.getMergeHistory() != null) {
							for (Merge merge : pub.getMergeHistory().getMerges()) {
								merge.setPublicationId(pubId);
							}
						}
					}
				}
			}

			// one bibliographic record per entry
			List<BibliographicData> bds = new ArrayList<BibliographicData>();
			// Each entry yields exactly one BibliographicData, even with no matching links or
			// markup, so the list size equals the entry count.
			List<Entry> entries = atom.getEntries();
			for (Entry entry : entries) {
				// ROME keeps alternate links apart, so only links with another rel are seen here;
				// for a repeated rel the last href wins.
				List<Link> links = entry.getOtherLinks();
				BibliographicData bd = new BibliographicData();
				for (Link link : links) {
					if ("author-url".equals(link.getRel())) {
						bd.setAuthorUrl(link.getHref());
					}
					else if ("publisher-url".equals(link.getRel())) {
						bd.setPublisherUrl(link.getHref());
					}
				}
				@SuppressWarnings("unchecked")
				List<Element> pubsEntryXML = (List<Element>) entry.getForeignMarkup();
				for (Element element : pubsEntryXML) {
					if ("data-source".equals(element.getName())) {
						Namespace ns = element.getNamespace();
						// A data-source without a source-name child in its own namespace makes
						// getChild return null and getValue throw a NullPointerException.
						String source = element.getChild("source-name", ns).getValue();
						bd.setSource(source);
					}
					else if ("bibliographic-data".equals(element.getName())) {
						Namespace ns = element.getNamespace();
						// The format attribute names the child that holds the record: a format of
						// abc selects the child element abc in the same namespace.
						String format = element.getAttributeValue("format");
						// The clone is a detached copy, so the record can be kept apart from the
						// rest of the document.
						Element xml = (Element) element.getChild(format, ns).clone();
						bd.setRecord(xml);
					}
				}

				bds.add(bd);	
			}
			pub.setBibData(bds);
			// The Feed and the Document stored here come from the same parse of the original
			// request.
			pub.setAtom(atom);
			pub.setDocument(doc);
		} catch (IOException e) {
			throw new ElementsException(e, AtomErrorMarkup.SERVICE_OPERATIONAL_ERROR);
		}
	}

	private OrgData getOrgData(Element element) {
		OrgData od = new OrgData();
		List<String> groups = new ArrayList<String>();
		Namespace ns = element.getNamespace();
		@SuppressWarnings("unchecked")
		List<Element> children = element.getChildren("group", ns);
		// Collects the text of each group child in document order; with none, an empty list is
		// set.
		for (Element child : children) {
			// getValue joins all descendant text and is not trimmed, unlike the user fields.
			String group = child.getValue();
			groups.add(group);
		}

		od.setGroups(groups);
		return od;
	}

	private List<User> getUsers(Element element) {
		List<User> users = new ArrayList<User>();

		Namespace ns = element.getNamespace();
		@SuppressWarnings("unchecked")
		List<Element> children = element.getChildren("user", ns);
		if (children == null) {
			return null;
		}

		for (Element child : children) {
			// getChildTextTrim gives null for an absent child, so any missing field stays null on
			// the User; the id becomes the constructor argument.
			String guid = child.getChildTextTrim("id", ns);
			User user = new User(guid);
			// type is an attribute, not a child element, and is null when absent.
			String type = child.getAttributeValue("type");
			String un = child.getChildTextTrim("username", ns);
			String authority = child.getChildTextTrim("authority", ns);
			String proprietaryId = child.getChildTextTrim("proprietary-id", ns);
			String title = child.getChildTextTrim("title", ns);
			String initials = child.getChildTextTrim("initials", ns);
			String lastName = child.getChildTextTrim("last-name", ns);
			String firstName = child.getChildTextTrim("first-name", ns);
			String emailAddress = child.getChildTextTrim("email-address", ns);

			user.setUsername(un);
			user.setAuthority(authority);
			user.setProprietaryId(proprietaryId);
			user.setTitle(title);
			user.setInitials(initials);
			user.setLastName(lastName);
			user.setFirstName(firstName);
			user.setEmailAddress(emailAddress);
			user.setType(type);

			Element prefs = child.getChild("preferences", ns);
			// Preferences are optional; without them, visible, favourite and preferred source are
			// not set here.
			if (prefs != null) {
				String visible = prefs.getChildTextTrim("visible", ns);
				String dataSource = prefs.getChildTextTrim("data-source", ns);
				String favourite = prefs.getChildTextTrim("favourite", ns);
				// Only the exact text true gives true; absent, TRUE or any other value gives
				// false.
				user.setVisible("true".equals(visible));
				user.setPreferredDataSource(dataSource);
				user.setFavourite("true".equals(favourite));
			}
			users.add(user);
		}
		return users;
	}

	/**
	 * @param element
	 * @param pid 
	 * @return
	 * @throws ElementsException 
	 */
	private MergeHistory getMergeHistory(Element element, String pid) throws ElementsException {

		MergeHistory merge = new MergeHistory();
		DateParser parser = new DateParser();

		List<Merge> merges = new ArrayList<Merge>();
		Namespace ns = element.getNamespace();
		@SuppressWarnings("unchecked")
		List<Element> mergeTo = element.getChildren("merge-to", ns);
		@SuppressWarnings("unchecked")
		List<Element> mergeFrom = element.getChildren("merge-from", ns);

		for (Element m : mergeTo) {
			String when = m.getAttributeValue("when");
			// Each merge-to and merge-from element supplies its partner through id and href
			// attributes; missing ones are stored as null.
			String partnerId = m.getAttributeValue("id");
			String href = m.getAttributeValue("href");
			Date mergeDate = parser.parse(when);

			Merge merger = new Merge();
			// Direction TO marks merge-to and FROM marks merge-from. All merge-to records come first
			// in the list, whatever their order in the document.
			merger.setDirection(Merge.TO);
			merger.setMergeDate(mergeDate);
			merger.setPartnerId(partnerId);
			merger.setPartnerUrl(href);
			// The pid may still be null or empty here; populatePublication restamps these merges
			// when it later reads an id.
			merger.setPublicationId(pid);
			merges.add(merger);
		}

		for (Element m : mergeFrom) {
			String when = m.getAttributeValue("when");
			String partnerId = m.getAttributeValue("id");
			String href = m.getAttributeValue("href");
			Date mergeDate = parser.parse(when);

			Merge merger = new Merge();
			merger.setDirection(Merge.FROM);
			merger.setMergeDate(mergeDate);
			merger.setPartnerId(partnerId);
			merger.setPartnerUrl(href);
			merger.setPublicationId(pid);
			merges.add(merger);
		}

		merge.setMerges(merges);
		return merge;
	}
}
