/*
 * Holds what a list-holdings answer is built from: either a ready-made feed stream in body, or the
 * repository URL, org id and holdings to build a feed from. All fields are plain references stored
 * as given.
 */
package uk.co.quaveno.publications.model;

import java.io.InputStream;
import java.util.List;

/**
 * The repository's holdings, as answered to a list-holdings request.
 */
public class HoldingsList {

	/** The URL of the holdings list: the feed's id and the base of its page links */
	private String repositoryUrl;

	/** The organisation id used in each entry's tag URI */
	private String orgId;

	private List<Holding> holdings;

	/** A ready-made holdings feed, sent as it is; null when the feed is built from the holdings */
	private InputStream body;

	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	public void setRepositoryUrl(String repositoryUrl) {
		this.repositoryUrl = repositoryUrl;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public List<Holding> getHoldings() {
		return holdings;
	}

	public void setHoldings(List<Holding> holdings) {
		this.holdings = holdings;
	}

	public InputStream getBody() {
		return body;
	}

	/**
	 * The stream is only kept here and is never read or closed by this class.
	 */
	public void setBody(InputStream body) {
		this.body = body;
	}
}
