/*
 * Binds a GroupList XML root whose repeated ContentsGroup children are each unmarshalled into a
 * BeGroup and collected in order. Field access lets JAXB fill the list directly.
 */
package com.miritor.system.bookend.api.model.listContentGroup;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "GroupList")
@XmlAccessorType(XmlAccessType.FIELD)
public class BeGroupList {

    /**
     * Without an XmlElementWrapper, the ContentsGroup elements sit directly under GroupList, not
     * inside an extra wrapper element.
     */
    @XmlElement(name = "ContentsGroup")
    private List<BeGroup> beGroups;


    /**
     * Returns the stored list itself, so changes made to it through the returned reference change
     * this object's contents.
     */
    public List<BeGroup> getBeGroups() {
        return beGroups;
    }

    public void setBeGroups(final List<BeGroup> beGroups) {
        this.beGroups = beGroups;
    }

    public BeGroupList() {
    }
    public BeGroupList(final List<BeGroup> beGroups) {
        super();
        this.beGroups = beGroups;
    }

}
