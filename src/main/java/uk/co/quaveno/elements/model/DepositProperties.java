/*
 * Holds the filename, MIME type and kind of one deposit; the kind may only be one of the two
 * constants below.
 */
package uk.co.quaveno.elements.model;

import uk.co.quaveno.elements.ElementsException;

public class DepositProperties {

	private String filename;
	private String depositType;
	private String mimeType;
	
	public static final String CONTENT = "content";
	public static final String LICENCE = "licence";
	
	public String getMimeType() {
		return mimeType;
	}
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	/**
	 * Returns false until a type has been set.
	 */
	public boolean isLicence() {
		return (depositType != null && depositType.equals("licence")); 
	}	

	public String getDepositType() {
		return depositType;
	}
	
	/**
	 * The comparison is case-sensitive, so "Licence" is rejected. A null argument throws
	 * NullPointerException from equals, and a rejected value leaves the earlier type unchanged.
	 */
	public void setDepositType(String depositType) throws ElementsException {
		if (!depositType.equals(CONTENT) && !depositType.equals(LICENCE)) {
			throw new ElementsException("Invalid Deposit Type");
		} else {
			this.depositType = depositType;
		}
	}
}
