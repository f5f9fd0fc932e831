/*
 * Carries a partial update of a content record in which every field is optional. The size caps
 * apply only to values that are present, since @Size accepts null.
 */
package com.miritor.system.controller.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ContentModelUpdate {

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String contentIdApp;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String beContentsId;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String title;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String author;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String distributorName;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String keywords;

    /**
     * The description and toc fields have no length limit, unlike the text fields around them.
     */
    private String description;

    private String toc;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String param1;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String param2;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String param3;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String param4;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String param5;

    /**
     * Boxed so that an absent value (null) can be told apart from an explicit false.
     */
    private Boolean isView;

    /**
     * Bound to the snake_case JSON key is_enable_watermark rather than to a key derived from the
     * field name.
     */
    @JsonProperty("is_enable_watermark")
    private Boolean isEnableWatermark;

    private Integer printableContent;

    // for field service admins
    private List<Long> serviceAdminIds;

    //for field groupContent
    private List<Long> contentGroupIds;

    /**
     * Kept as free text; no date format is checked here.
     */
    private String publishDate;

    /**
     * Cascades validation into each referrer link in the list; a null list is skipped.
     */
    @Valid
    private List<ReferrerLinkRequest> referrerLinkRequests;
}
