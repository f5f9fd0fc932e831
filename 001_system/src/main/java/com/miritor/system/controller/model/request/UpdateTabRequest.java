/*
 * Request body for a tab: a title of at most 64 characters, an integer type and a list of search
 * box tab entries.
 */
package com.miritor.system.controller.model.request;

import java.util.List;

import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
public class UpdateTabRequest {
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String title;

    private Integer type;

    List<SearchBoxTabRequest> searchBoxTabRequests;
}
