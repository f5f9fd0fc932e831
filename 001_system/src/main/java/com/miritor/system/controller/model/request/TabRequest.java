/*
 * Defines a tab with a required title of at most 64 characters, an integer type, and a list of
 * search box tab entries.
 */
package com.miritor.system.controller.model.request;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class TabRequest {
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String title;
    /**
     * Defaults to 0 when absent from the input.
     */
    private int type;
    List<SearchBoxTabRequest> searchBoxTabRequests;
}
