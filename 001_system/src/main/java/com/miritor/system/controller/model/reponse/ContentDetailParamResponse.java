/*
 * Describes one item of a content layout: order, title, owner IDs, size, search field, box and
 * label flags, and its layout detail type.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritor.system.common.enumManage.ContentLayoutDetailType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ContentDetailParamResponse {
    private Long id;
    private int ordinalNumber;
    private String title;
    private Long companyId;
    private Long serviceAdminId;
    private int size;
    private int searchField;
    private boolean hasBox;
    /**
     * Without this, Jackson would take the name from the Lombok getter isShowLabel() and write
     * showLabel.
     */
    @JsonProperty("is_show_label")
    private boolean isShowLabel;
    private ContentLayoutDetailType contentLayoutDetail;
}
