/*
 * JAXB-bound reply for root element UpdateContentsGroup, holding the same Status and
 * StatusDescription string pair as the other status replies in this package.
 */
package com.miritor.system.bookend.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "UpdateContentsGroup")
@XmlAccessorType(XmlAccessType.FIELD)
public class BeUpdateContentGroup {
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
	 * JAXB calls this no-argument constructor before filling fields from XML.
	 */
	public BeUpdateContentGroup() {
	}

	public BeUpdateContentGroup(String status, String statusDescription) {
		this.status = status;
		this.statusDescription = statusDescription;
	}
	
	
}
