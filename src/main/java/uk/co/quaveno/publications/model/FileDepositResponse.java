/*
 * Carries a deposit's result from the repository to the code that writes the deposit entry: a
 * status, the treatment text, the stored file and the users. Plain getters and setters store
 * references as given and check nothing, so keeping the stored file set for status 201 is left to
 * whoever fills this in.
 */
package uk.co.quaveno.publications.model;

import java.util.List;

/**
 * The outcome of a file deposit, as the repository reports it and the deposit entry shows it.
 */
public class FileDepositResponse {

	/** The HTTP status of the deposit; 201 when the file was stored */
	private int httpResponse;

	/** The SWORD treatment text: what the repository did with the file */
	private String treatment;

	/** The stored file; must be set when the status is 201 */
	private FileDetails fileDetails;

	/** The users shown as the entry's authors; null for none */
	private List<User> users;

	public int getHttpResponse() {
		return httpResponse;
	}

	public void setHttpResponse(int httpResponse) {
		this.httpResponse = httpResponse;
	}

	public String getTreatment() {
		return treatment;
	}

	public void setTreatment(String treatment) {
		this.treatment = treatment;
	}

	public FileDetails getFileDetails() {
		return fileDetails;
	}

	public void setFileDetails(FileDetails fileDetails) {
		this.fileDetails = fileDetails;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}
}
