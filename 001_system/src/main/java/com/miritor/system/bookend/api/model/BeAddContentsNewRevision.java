/*
 * JAXB-bound result whose root element is AddContentsNewRevision, holding Status and
 * StatusDescription child elements as strings, unlike the int status of the plain response classes
 * here.
 */
package com.miritor.system.bookend.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AddContentsNewRevision")
@XmlAccessorType(XmlAccessType.FIELD)
public class BeAddContentsNewRevision {
	@XmlElement(name = "Status")
	private String status;
	@XmlElement(name = "StatusDescription")
	private String statusDescription;

	public String getStatus() {
		return status;
	}

	public String getStatusDescription() {
		return statusDescription;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	/**
	 * JAXB needs this no-argument constructor to create instances while unmarshalling.
	 */
	public BeAddContentsNewRevision() {
	}

	public BeAddContentsNewRevision(String status, String statusDescription) {
		this.status = status;
		this.statusDescription = statusDescription;
	}
	
	
}
