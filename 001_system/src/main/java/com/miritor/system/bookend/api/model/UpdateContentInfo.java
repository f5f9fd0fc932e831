/*
 * Maps an UpdateContentsInfo XML root to status and description strings through JAXB field access.
 * The element name has "Contents", plural, unlike the class name. JAXB matches element names
 * exactly and case-sensitively, so Status and StatusDescription must appear in that form in the
 * document.
 */
package com.miritor.system.bookend.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "UpdateContentsInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class UpdateContentInfo {
    
    /**
     * If the Status element is absent, the field is simply left null after unmarshalling.
     */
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
     * Required by JAXB, which instantiates the class without arguments before it assigns the
     * annotated fields.
     */
    public UpdateContentInfo() {
    }
    public UpdateContentInfo(final String status, final String statusDescription) {
        super();
        this.status = status;
        this.statusDescription = statusDescription;
    }
    
}
