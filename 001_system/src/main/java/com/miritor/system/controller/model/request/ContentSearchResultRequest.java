/*
 * Settings for a content search result: a required title of up to 64 characters, plus field, size
 * and a label flag.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * {@link ContentSearchResultRequest}
 * <p>
 * Content Search Result
 * </p>
 *
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ContentSearchResultRequest {
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String title;

    private int field;

    private int size;

    /**
     * Boxed, so it stays null when not sent, unlike field and size, which default to 0.
     */
    private Boolean isShowLabel;
}
