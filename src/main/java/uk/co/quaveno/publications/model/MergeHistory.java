/*
 * Holds the list of Merge records as given, so keeping the stated order is up to the caller.
 */
package uk.co.quaveno.publications.model;

import java.util.List;

/**
 * The merges that a publication record took part in, merges to others first.
 */
public class MergeHistory {

	private List<Merge> merges;

	public List<Merge> getMerges() {
		return merges;
	}

	public void setMerges(List<Merge> merges) {
		this.merges = merges;
	}
}
