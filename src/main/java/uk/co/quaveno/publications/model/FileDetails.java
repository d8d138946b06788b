/*
 * Describes one file of a repository item as a mutable bean: where to fetch, delete and publicly
 * see it, plus its name, MIME type, version text, access state and dates. Both dates are copied on
 * the way in and on the way out, so changing a Date that was passed in or handed back never
 * changes the stored value. Every other field is stored exactly as given. The type field holds a
 * small code whose meanings the field comment lists.
 */
package uk.co.quaveno.publications.model;

import java.util.Date;

/**
 * One file of a repository item.
 */
public class FileDetails {

	/** The URL that retrieves the file; also the entry's id */
	private String location;

	private String filename;

	private Date lastModified;

	private String mimeType;

	/** The URL that deletes the file */
	private String deleteUrl;

	/** The public URL of the file; null when it has none */
	private String publicUrl;

	/** Written as the file version */
	private String description;

	/** True for public, false for private, null when unknown */
	private Boolean hasPublicAccess;

	/** When the file was made public */
	private Date madePublic;

	/** 1 for a content file, 2 for a licence file, 3 for a deleted file */
	private int type;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Date getLastModified() {
		return lastModified == null ? null : new Date(lastModified.getTime());
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified == null ? null : new Date(lastModified.getTime());
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getDeleteUrl() {
		return deleteUrl;
	}

	public void setDeleteUrl(String deleteUrl) {
		this.deleteUrl = deleteUrl;
	}

	public String getPublicUrl() {
		return publicUrl;
	}

	public void setPublicUrl(String publicUrl) {
		this.publicUrl = publicUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * This is a Boolean rather than a boolean so that the unknown case can be null, and a caller
	 * that unboxes it must check for null first.
	 */
	public Boolean getHasPublicAccess() {
		return hasPublicAccess;
	}

	public void setHasPublicAccess(Boolean hasPublicAccess) {
		this.hasPublicAccess = hasPublicAccess;
	}

	public Date getMadePublic() {
		return madePublic == null ? null : new Date(madePublic.getTime());
	}

	public void setMadePublic(Date madePublic) {
		this.madePublic = madePublic == null ? null : new Date(madePublic.getTime());
	}

	public int getType() {
		return type;
	}

	/**
	 * Any int is stored; nothing here limits it to the values 1 to 3.
	 */
	public void setType(int type) {
		this.type = type;
	}
}
