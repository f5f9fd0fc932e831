/*
 * Search input that pairs a search box id with a search value, optionally narrowed to a list of
 * content group ids.
 */
package com.miritor.system.controller.model.request;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * {@link ContentSearchRequest}
 * <p>
 * Content Search
 * </p>
 *
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ContentSearchRequest {
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private Long searchBoxId;

    /**
     * Whitespace-only text fails here, as do null and empty values.
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String value;

    private List<Long> contentGroupIdList;

    /**
     * Leaves contentGroupIdList null, so code reading it must handle null.
     */
    public ContentSearchRequest(Long searchBoxId, String value) {
        this.searchBoxId = searchBoxId;
        this.value = value;
    }
}
