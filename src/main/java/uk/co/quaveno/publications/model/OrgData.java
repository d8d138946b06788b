/*
 * Holds the record's group names in a list that is stored and returned as given, and it is null
 * until set.
 */
package uk.co.quaveno.publications.model;

import java.util.List;

/**
 * Organisation specific data of a publication record: the groups it belongs to.
 */
public class OrgData {

	private List<String> groups;

	public List<String> getGroups() {
		return groups;
	}

	public void setGroups(List<String> groups) {
		this.groups = groups;
	}
}
