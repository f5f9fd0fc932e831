package com.miritor.system.bookend.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML answer of /owner/apikey/v1/create; Status "31100" carries the new APIKey.
 */
@XmlRootElement(name = "CreateApiKey")
@XmlAccessorType(XmlAccessType.FIELD)
public class CreateAPIKey {
    @XmlElement(name = "Status")
    private String status;

    @XmlElement(name = "StatusDescription")
    private String statusDescription;

    @XmlElement(name = "APIKey")
    private String apiKey;

    public String getStatus() {
        return status;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setStatusDescription(final String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public void setApiKey(final String apiKey) {
        this.apiKey = apiKey;
    }

    public CreateAPIKey() {
    }
}
