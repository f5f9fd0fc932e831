/*
 * Binds one ContentsGroup XML element through JAXB field access. The GroupName and ContentsGroupID
 * children map to groupName and contentsGroupID. BeGroupList uses this class as the type of each
 * repeated ContentsGroup entry, so these element names must stay in step with that list's mapping.
 */
package com.miritor.system.bookend.api.model.listContentGroup;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ContentsGroup")
@XmlAccessorType(XmlAccessType.FIELD)
public class BeGroup {

    @XmlElement(name = "GroupName")
    private String groupName;
    /**
     * Kept as a String, so the ID text is stored verbatim, with no numeric parsing, and leading
     * zeros are preserved.
     */
    @XmlElement(name = "ContentsGroupID")
    private String contentsGroupID;

    public String getGroupName() {
        return groupName;
    }
    public String getContentsGroupID() {
        return contentsGroupID;
    }
    public void setGroupName(final String groupName) {
        this.groupName = groupName;
    }
    public void setContentsGroupID(final String contentsGroupID) {
        this.contentsGroupID = contentsGroupID;
    }

    /**
     * JAXB creates each group through this constructor before setting both fields directly.
     */
    public BeGroup() {
    }
    public BeGroup(final String groupName, final String contentsGroupID) {
        super();
        this.groupName = groupName;
        this.contentsGroupID = contentsGroupID;
    }

}
