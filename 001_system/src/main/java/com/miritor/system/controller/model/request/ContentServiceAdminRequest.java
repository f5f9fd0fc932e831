/*
 * Wraps a list of service admin ids.
 */
package com.miritor.system.controller.model.request;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class ContentServiceAdminRequest {
    /**
     * Rejects a null or empty list; the elements themselves are not checked.
     */
    @NotEmpty(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private List<Long> serviceAdminIds;
}
