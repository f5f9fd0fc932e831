/*
 * Holds the metadata sent with an uploaded content item: title, author, distributor, keywords,
 * free parameters, visibility and watermark flags, print setting, admin and group ids and a
 * publish date. Only title and author are required; most other strings are capped at 255
 * characters, while description and toc are unchecked.
 */
package com.miritor.system.controller.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * アップロードコンテンツリクエスト
 *
 */
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class UploadContentRequest {
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String title;
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String author;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String distributorName;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String keywords;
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
     * Lombok names this boolean's accessors isView() and setView(). Like the other primitives
     * here, it takes false or 0 when not supplied.
     */
    private boolean isView;
    @JsonProperty("is_enable_watermark")
    private boolean isEnableWatermark;
    private int printableContent;
    private List<Long> serviceAdminIds;
    /**
     * Kept as a plain string; no date format is checked here.
     */
    private String publishDate;
    private List<Long> contentGroupIds;
}
