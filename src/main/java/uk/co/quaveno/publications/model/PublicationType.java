/*
 * Keeps a feed category's scheme, term and label in final fields set once by the constructor, so
 * an instance never changes after it is created.
 */
package uk.co.quaveno.publications.model;

/**
 * A publication type, taken from a category of the record feed.
 */
public class PublicationType {

	private final String scheme;

	private final String term;

	private final String label;

	public PublicationType(String scheme, String term, String label) {
		this.scheme = scheme;
		this.term = term;
		this.label = label;
	}

	public String getScheme() {
		return scheme;
	}

	public String getTerm() {
		return term;
	}

	public String getLabel() {
		return label;
	}
}
