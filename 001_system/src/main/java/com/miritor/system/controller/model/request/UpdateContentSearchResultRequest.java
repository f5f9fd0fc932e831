/*
 * Carries an update to a search result item: a title of at most 64 characters, two Integer
 * settings that stay null when omitted, and a label flag.
 */
package com.miritor.system.controller.model.request;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import javax.validation.constraints.Size;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class UpdateContentSearchResultRequest {

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String title;

    private Integer field;

    private Integer size;

    private Boolean isShowLabel;
}
