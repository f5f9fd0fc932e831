package com.miritor.system.bookend.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML answer of /owner/contentgroup/v1/create; Status "88000" carries the new ContentsGroupID.
 */
@XmlRootElement(name = "CreateContentsGroup")
@XmlAccessorType(XmlAccessType.FIELD)
public class BeCreateGroup {
	@XmlElement(name = "Status")
	private String status;

	@XmlElement(name = "StatusDescription")
	private String statusDescription;

	@XmlElement(name = "ContentsGroupID")
	private String contentsGroupID;

	public String getStatus() {
		return status;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public String getContentsGroupID() {
		return contentsGroupID;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	public void setContentsGroupID(String contentsGroupID) {
		this.contentsGroupID = contentsGroupID;
	}

	public BeCreateGroup() {
	}
}
