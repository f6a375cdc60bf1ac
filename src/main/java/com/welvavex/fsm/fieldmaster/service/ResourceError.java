package com.welvavex.fsm.fieldmaster.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Checked exception whose data lives in its fields; the constructors pass no message to super(),
 * so getMessage() is null and toString() below is what shows the content.
 */
public class ResourceError extends Exception{
	private String tId;
	private Integer statusCode;
	private String statusDescr;
	/**
	 * Stays null until setResourceErrorDetails or addResourceErrorDetail is called, so callers of
	 * the getter must handle null.
	 */
	List<ResourceErrorDetail> resourceErrorDetails;

	public ResourceError() {
		super();
	}

	public ResourceError(Integer statusCode, String statusDescr) {
		super();
		this.statusCode = statusCode;
		this.statusDescr = statusDescr;
	}

	/**
	 * Retrieves the tId of this error.
	 */
	public String getTId() {
		return tId;
	}
	/**
	 * Sets the tId of this error.
	 */	
	public void setTId(String transactionId) {
		this.tId = transactionId;

	}

	/**
	 * Retrieves the status code of this error.
	 */
	public Integer getStatusCode() {
		return statusCode;
	}

	/**
	 * Sets the status code of this error.
	 */
	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Retrieves the list of error details
	 */
	public List<ResourceErrorDetail> getResourceErrorDetails() {
		return resourceErrorDetails;
	}
	/**
	 * Sets the list of error details
	 * @param resourceErrorDetails
	 */
	public void setResourceErrorDetails(List<ResourceErrorDetail> resourceErrorDetails) {
		this.resourceErrorDetails = resourceErrorDetails;
	}
	/**
	 * Creates the list on first add; duplicates are kept.
	 */
	public void addResourceErrorDetail(ResourceErrorDetail resourceErrorDetail) {
		if (resourceErrorDetails == null)
			resourceErrorDetails = new ArrayList<ResourceErrorDetail>();
		resourceErrorDetails.add(resourceErrorDetail);
	}

	public void setStatusDescr(String statusDescr) {
		this.statusDescr = statusDescr;
	}

	public String getStatusDescr() {
		return statusDescr;
	}
	@Override
	public String toString() {
		return "ResourceError [tId=" + tId + ", statusCode=" + statusCode
				+ ", statusDescr=" + statusDescr + ", resourceErrorDetails="
				+ resourceErrorDetails + "]";
	}
}
