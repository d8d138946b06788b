/*
 * Carries one uploaded file into a deposit: the stream, fixed at construction, plus the name, the
 * deposit type, the MIME type and the feed details, set afterwards. Only the stream is final, and
 * the other fields stay null until their setters run.
 */
package uk.co.quaveno.publications.model;

import java.io.InputStream;

/**
 * A file handed to the repository by a deposit.
 */
public class IncomingFile {

	/** The uploaded bytes, read once by the deposit */
	private final InputStream inputStream;

	private String filename;

	/** The deposit type: "content" or "licence" */
	private String contentType;

	/** The MIME type of the uploaded part, without parameters */
	private String mimeType;

	/** What the deposit feed says of the file, such as its version */
	private FileUploadInfo uploadInfo;

	/**
	 * The stream is kept without being read, so its position is wherever the caller left it.
	 */
	public IncomingFile(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public FileUploadInfo getUploadInfo() {
		return uploadInfo;
	}

	public void setUploadInfo(FileUploadInfo uploadInfo) {
		this.uploadInfo = uploadInfo;
	}
}
