/*
 * Holds one user named in a publication record: an id fixed at construction, then identity and
 * name fields, an email address and preference values filled in by setters. The id is final and
 * has no setter, so a user read with a different guid needs a new User, while every other field
 * can change. The two preference flags are primitives and so read false until set, while every
 * string reads null until set.
 */
package uk.co.quaveno.publications.model;

/**
 * A user named in a publication record: one of its users or actors.
 */
public class User {

	/** The Publications guid of the user */
	private String id;

	/** The value of the user element's type attribute */
	private String type;

	private String username;

	private String authority;

	private String proprietaryId;

	private String title;

	private String initials;

	private String firstName;

	private String lastName;

	private String emailAddress;

	/** Set from the user's preferences; false when the record gives none */
	private boolean visible;

	/**
	 * Unlike the two flags beside it, this stays null when it is not set.
	 */
	private String preferredDataSource;

	/** Set from the user's preferences; false when the record gives none */
	private boolean favourite;

	/**
	 * The id is taken as given, so a null id is kept and getId returns null.
	 */
	public User(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	/**
	 * The attribute's text is stored unchanged, and no fixed set of values is checked.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public String getProprietaryId() {
		return proprietaryId;
	}

	public void setProprietaryId(String proprietaryId) {
		this.proprietaryId = proprietaryId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInitials() {
		return initials;
	}

	public void setInitials(String initials) {
		this.initials = initials;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getPreferredDataSource() {
		return preferredDataSource;
	}

	public void setPreferredDataSource(String preferredDataSource) {
		this.preferredDataSource = preferredDataSource;
	}

	public boolean isFavourite() {
		return favourite;
	}

	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}
}
