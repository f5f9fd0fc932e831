package com.miritor.system.bookend.api.model.listContentGroup;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML answer of /owner/contentgroup/v1/getList; Status "88400" carries the GroupList.
 */
@XmlRootElement(name = "GetContentsGroupList")
@XmlAccessorType(XmlAccessType.FIELD)
public class BeListContentGroup {
    @XmlElement(name = "Status")
    private String status;

    @XmlElement(name = "StatusDescription")
    private String statusDescription;

    @XmlElement(name = "GroupList")
    private BeGroupList groupList;

    public String getStatus() {
        return status;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public BeGroupList getGroupList() {
        return groupList;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setStatusDescription(final String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public void setGroupList(final BeGroupList groupList) {
        this.groupList = groupList;
    }

    public BeListContentGroup() {
    }
}
