/*
 * Binds an UpdateApiKey XML document to two string fields through JAXB. Status and
 * StatusDescription elements map to status and statusDescription. FIELD access makes JAXB read and
 * write the private fields directly, so the getters and setters play no part in binding.
 */
package com.miritor.system.bookend.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "UpdateApiKey")
@XmlAccessorType(XmlAccessType.FIELD)
public class UpdateAPIKey {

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
    public void setStatus(final String status) {
        this.status = status;
    }
    public void setStatusDescription(final String statusDescription) {
        this.statusDescription = statusDescription;
    }
    /**
     * JAXB needs a no-argument constructor to create the object before it fills the fields.
     */
    public UpdateAPIKey() {
    }
    public UpdateAPIKey(final String status, final String statusDescription) {
        super();
        this.status = status;
        this.statusDescription = statusDescription;
    }
    
}
