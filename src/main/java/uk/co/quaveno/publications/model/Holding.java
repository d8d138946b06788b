/*
 * Holds one publication as the repository reports it: its ids and URLs, five lifecycle dates, file
 * and licence counts, a Status, the rejection details and the list of its files. Every Date is
 * copied both when it is set and when it is read, so a date cannot be changed through a reference
 * a caller holds. The strings and the list of files are stored and returned as given, so that list
 * is shared with whoever passed it in. Nothing ties fileCount or licenceCount to the size of that
 * list, because each is set on its own.
 */
package uk.co.quaveno.publications.model;

import java.util.Date;
import java.util.List;

/**
 * One publication as the repository holds it: its state, dates, counts and files.
 */
public class Holding {

	/**
	 * Where the item stands in the repository.
	 */
	public enum Status { IN_WORKSPACE, IN_WORKFLOW, IN_ARCHIVE, WITHDRAWN }

	/** The Publications guid of the publication */
	private String pid;

	/** The URL of the item in the repository */
	private String publicationUrl;

	/** The public URL of the archived item; null until it has one */
	private String publicUrl;

	private Date created;

	private Date lastModified;

	private Date published;

	/** The date of the first content file */
	private Date firstFile;

	/** The date of the first licence file */
	private Date firstLicence;

	/**
	 * Both counts are plain ints that start at zero and are not derived from the file list, so
	 * whatever fills in a Holding must set them.
	 */
	private int fileCount;

	private int licenceCount;

	/**
	 * This is null until it is set, because the enum type gives the field no default.
	 */
	private Status status;

	/** Why the item went back to the workspace, if it was rejected */
	private String rejectedReason;

	/**
	 * It is copied in and out like the other dates, and it reads null until it is set.
	 */
	private Date rejectedWhen;

	/**
	 * The list is stored by reference, so adding to it or removing from it after setFileDetails
	 * changes what getFileDetails returns.
	 */
	private List<FileDetails> fileDetails;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		// The value is stored as given, and this class does not check that it is a guid.
		this.pid = pid;
	}

	public String getPublicationUrl() {
		return publicationUrl;
	}

	public void setPublicationUrl(String publicationUrl) {
		this.publicationUrl = publicationUrl;
	}

	public String getPublicUrl() {
		return publicUrl;
	}

	public void setPublicUrl(String publicUrl) {
		this.publicUrl = publicUrl;
	}

	public Date getCreated() {
		// Dates are copied on the way in and out, as in Publication.
		return created == null ? null : new Date(created.getTime());
	}

	public void setCreated(Date created) {
		this.created = created == null ? null : new Date(created.getTime());
	}

	public Date getLastModified() {
		return lastModified == null ? null : new Date(lastModified.getTime());
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified == null ? null : new Date(lastModified.getTime());
	}

	public Date getPublished() {
		return published == null ? null : new Date(published.getTime());
	}

	public void setPublished(Date published) {
		this.published = published == null ? null : new Date(published.getTime());
	}

	public Date getFirstFile() {
		return firstFile == null ? null : new Date(firstFile.getTime());
	}

	public void setFirstFile(Date firstFile) {
		this.firstFile = firstFile == null ? null : new Date(firstFile.getTime());
	}

	public Date getFirstLicence() {
		return firstLicence == null ? null : new Date(firstLicence.getTime());
	}

	public void setFirstLicence(Date firstLicence) {
		this.firstLicence = firstLicence == null ? null : new Date(firstLicence.getTime());
	}

	public int getFileCount() {
		return fileCount;
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	public int getLicenceCount() {
		return licenceCount;
	}

	public void setLicenceCount(int licenceCount) {
		this.licenceCount = licenceCount;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getRejectedReason() {
		return rejectedReason;
	}

	public void setRejectedReason(String rejectedReason) {
		this.rejectedReason = rejectedReason;
	}

	public Date getRejectedWhen() {
		return rejectedWhen == null ? null : new Date(rejectedWhen.getTime());
	}

	public void setRejectedWhen(Date rejectedWhen) {
		this.rejectedWhen = rejectedWhen == null ? null : new Date(rejectedWhen.getTime());
	}

	public List<FileDetails> getFileDetails() {
		return fileDetails;
	}

	public void setFileDetails(List<FileDetails> fileDetails) {
		this.fileDetails = fileDetails;
	}
}
