/*
 * Holds one node of a section tree for a response: its ID, name, numeric section type with a text
 * form, parent ID, depth level and a list of child nodes of caller-chosen type T. Lombok @Data
 * supplies accessors, equals, hashCode and toString.
 */
package com.miritor.system.controller.model.reponse;

import java.util.List;

import lombok.Data;

@Data
public abstract class AbstractSectionsResponse<T> {
    private Long id;
    private String name;
    private int sectionType;
    private String sectionTypeString;
    private Long parentId;
    private int level;
    private List<T> subSections;

    /**
     * Leaves subSections null, not empty, until a setter fills it.
     */
    public AbstractSectionsResponse() {
    }

    public AbstractSectionsResponse(Long id, String name, int sectionType, String sectionTypeString, Long parentId, int level, List<T> subSections) {
        this.id = id;
        this.name = name;
        this.sectionType = sectionType;
        this.sectionTypeString = sectionTypeString;
        this.parentId = parentId;
        this.level = level;
        this.subSections = subSections;
    }
}
