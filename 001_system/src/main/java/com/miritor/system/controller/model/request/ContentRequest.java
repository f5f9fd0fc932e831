/*
 * Holds the body for a content record: its identifiers, text, parameter fields, flags and linked
 * admin and group ids. Bean Validation checks the string constraints when the body is validated,
 * and Lombok supplies the accessors and both constructors.
 */
package com.miritor.system.controller.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ContentRequest {
    /**
     * NotBlank rejects null, empty and whitespace-only text. The message prints 'null' only when
     * the value is missing, so a value of three spaces reports 'empty'.
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String beContentsId;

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

    /**
     * No length constraint applies to description or toc.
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

    private boolean isView;

    /**
     * Read from and written to the JSON key is_enable_watermark instead of the field name.
     */
    @JsonProperty("is_enable_watermark")
    private boolean isEnableWatermark;

    private int printableContent;

    /**
     * Not validated, so a null or empty list passes.
     */
    private List<Long> serviceAdminIds;

    private String publishDate;

    private List<Long> contentGroupIds;
}
