/*
 * Carries a page title and a search-engine title for an update, each capped at 255 characters;
 * null passes both @Size checks, so either field may be left out.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class UpdateTitlePageRequest {
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String titlePage;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String pageTitleSearchEngines;
}
