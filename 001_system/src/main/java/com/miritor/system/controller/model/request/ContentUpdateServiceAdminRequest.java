/*
 * Wraps a list of content group ids.
 */
package com.miritor.system.controller.model.request;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class ContentUpdateServiceAdminRequest {
    /**
     * NotNull only, so an empty list passes and a missing one fails.
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private List<Long> contentGroupIds;
}
