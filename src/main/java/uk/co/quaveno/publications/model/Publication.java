package uk.co.quaveno.publications.model;

import com.sun.syndication.feed.atom.Feed;

import java.net.URL;
import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.jdom.Document;

import uk.co.quaveno.elements.model.BibliographicData;

/**
 * The Publication class encapsulates a publication that has been retrieved from
 * the Elements repository.
 *
 */

public class Publication {
	
	/**
	 * State codes returned by getPublicationState; callers only compare them for equality.
	 */
	public static final int EXISTS = 0x00A;
	
	public static final int DELETED = 0x00B;
	
	public static final int MERGED = 0x00C;

	/** Unique identifier of the Publication record */
	private String pid;
	
	/** Bibliographic data from Elements atom Feed */
	private List<BibliographicData> bibData;
	
	/** Contains the merge history information for this publication. Null if not merged */
	private MergeHistory merge;
	
	/** The URL of this item stored on the Repository */
	private URL retrieveURL;
	
	/** Last Modified date information */
	private Date lastModified;
	
	/** Published date from Elements Atom Feed */
	private Date published;
	
	/** Atom Publication Type value from Elements Atom Feed */
	private List<PublicationType> types;
	
	/** Users associated with this Publication */
	private List<User> users;
	
	/** Organisation specific data */
	private OrgData orgData;
	
	/**
	 * The raw feed text; FileDepositHandler validates this text after storeOriginalFeed.
	 */
	private String originalRequest;
	
	/** The date this publication was deleted. Null if not deleted */
	private Date deletedDate;
	
	/** Contains the original atom feed that this publication was generated from */
	private Feed atom;

	/** Contains the original Document associated with this Publication */
	private Document doc;

	public Publication(String pid) {
		this.pid = pid;
	}

	public Publication() {
	}
	
	public Date getDeletedDate() {
		// Date fields are copied on the way in and out, so the stored dates cannot be changed from
		// outside.
		return deletedDate == null ? null : new Date(deletedDate.getTime());
	}

	public void setDeletedDate(Date deletedDate) {
		this.deletedDate = deletedDate == null ? null : new Date(deletedDate.getTime());
	}

	public OrgData getOrgData() {
		return orgData;
	}


	public void setOrgData(OrgData orgData) {
		this.orgData = orgData;
	}


	public String getOriginalRequest() {
		return originalRequest;
	}

	public void setOriginalRequest(String originalRequest) {
		this.originalRequest = originalRequest;
	}

	public List<BibliographicData> getBibData() {
		return bibData;
	}

	public void setBibData(List<BibliographicData> bibData) {
		this.bibData = bibData;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public MergeHistory getMergeHistory() {
		return merge;
	}

	public void setMergeHistory(MergeHistory merge) {
		this.merge = merge;
	}

	public URL getRetrieveURL() {
		return retrieveURL;
	}

	public void setRetrieveURL(URL retrieveURL) {
		this.retrieveURL = retrieveURL;
	}

	public Date getLastModified() {
		return lastModified == null ? null : new Date(lastModified.getTime());
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified == null ? null : new Date(lastModified.getTime());
	}

	public List<PublicationType> getTypes() {
		return types;
	}

	public void setTypes(List<PublicationType> types) {
		this.types = types;
	}

	public Date getPublished() {
		return published == null ? null : new Date(published.getTime());
	}

	public void setPublished(Date published) {
		this.published = published == null ? null : new Date(published.getTime());
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	public Feed getAtom() {
		return atom;
	}

	public void setAtom(Feed atom) {
		this.atom = atom;
	}

	/**
	 * Null until setDocument has been called; the setter takes only a non-null document.
	 */
	@CheckForNull
	public Document getDocument() {
		return doc;
	}
	
	public void setDocument(@Nonnull Document doc) {
		this.doc = doc;
	}
	
	/**
	 * Determines whether this publication exists, was deleted or was merged.
	 * 
	 * @return MERGED, DELETED or EXISTS
	 */
	public int getPublicationState() {
		int result;
		// A merge away takes precedence over deletion: a publication that is both merged to
		// another and deleted reports MERGED.
		if (hasMergeTo()) {
			result = Publication.MERGED;
		} else {
			Date deleted = getDeletedDate();
			if (deleted != null) {
				result = Publication.DELETED;
			} else {
				result = Publication.EXISTS;
			}
		}
		
		return result;
	}
	
	/**
	 * Only TO merges count. An empty history, or one with only FROM merges, gives false.
	 */
	public boolean hasMergeTo() {
		MergeHistory mh = getMergeHistory();
		if (mh == null) {
			return false;
		}
		for (Merge merge : mh.getMerges()) {
			if (merge.getDirection() == Merge.TO) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first TO merge in history order, or null when there is no history or no TO
	 * entry.
	 */
	public Merge getMergeTo() {
		MergeHistory mh = getMergeHistory();
		if (mh == null) {
			return null;
		}
		for (Merge merge : mh.getMerges()) {
			if (merge.getDirection() == Merge.TO) {
				return merge;
			}
		}
		return null;
	}
}
