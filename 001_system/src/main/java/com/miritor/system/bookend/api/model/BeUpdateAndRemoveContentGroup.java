/*
 * JAXB-bound status reply whose root element is named UpdateContentsOfContentsGroup, mapping child
 * elements Status and StatusDescription onto string fields.
 */
package com.miritor.system.bookend.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "UpdateContentsOfContentsGroup")
@XmlAccessorType(XmlAccessType.FIELD)
public class BeUpdateAndRemoveContentGroup {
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
	 * Required by JAXB to instantiate the class during unmarshalling.
	 */
	public BeUpdateAndRemoveContentGroup() {
	}

	public BeUpdateAndRemoveContentGroup(String status, String statusDescription) {
		this.status = status;
		this.statusDescription = statusDescription;
	}
	
	

}
