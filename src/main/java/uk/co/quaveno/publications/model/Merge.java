package uk.co.quaveno.publications.model;

import java.util.Date;

import org.apache.commons.lang.ObjectUtils;

/**
 * One entry of a publication's merge history: the partner, the direction and the date.
 */
public class Merge {
	
	/**
	 * Static constant to indicate a merge direction of To
	 */
	public static final int TO = 1;
	
	/**
	 * Static constant to indicate a merge direction of From
	 */
	public static final int FROM = 2;
	
	private String publicationId;
	
	private Date mergeDate;
	
	/**
	 * The unique partner id of the destination repository
	 */
	private String partnerId;
	
	private String partnerUrl;
	
	/**
	 * Expected to be TO or FROM; the setter accepts any int.
	 */
	private int direction;

	public String getPublicationId() {
		return publicationId;
	}

	public void setPublicationId(String publicationId) {
		this.publicationId = publicationId;
	}

	public Date getMergeDate() {
		// Dates are copied on the way in and out, so callers cannot change the date held here.
		return mergeDate == null ? null : new Date(mergeDate.getTime());
	}

	public void setMergeDate(Date mergeDate) {
		this.mergeDate = mergeDate == null ? null : new Date(mergeDate.getTime());
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getPartnerUrl() {
		return partnerUrl;
	}

	public void setPartnerUrl(String partnerUrl) {
		this.partnerUrl = partnerUrl;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, with a null field counting as 0.
		int result = (publicationId != null ? publicationId.hashCode() : 0);
		result = 31 * result + (mergeDate != null ? mergeDate.hashCode() : 0);
		result = 31 * result + (partnerId != null ? partnerId.hashCode() : 0);
		result = 31 * result + (partnerUrl != null ? partnerUrl.hashCode() : 0);
		result = 31 * result + direction;
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Merge)) {
			return false;
		}
		Merge merge = (Merge) o;
		if (merge.getDirection() != direction) {
			return false;
		}
		// Dates are compared by millisecond value, and two null dates count as equal.
		if (merge.getMergeDate() != null && mergeDate != null) {
			if (merge.getMergeDate().getTime() != mergeDate.getTime()) {
				return false;
			}
		} else {
			// only one of the two dates is set
			if (merge.getMergeDate() != null || mergeDate != null) {
				return false;
			}
		}
		
		// As in hashCode, a null field is allowed, and two null fields count as equal.
		if (!ObjectUtils.equals(partnerId, merge.getPartnerId())) {
			return false;
		}
		if (!ObjectUtils.equals(partnerUrl, merge.getPartnerUrl())) {
			return false;
		}
		if (!ObjectUtils.equals(publicationId, merge.getPublicationId())) {
			return false;
		}
		return true;
	}
}
