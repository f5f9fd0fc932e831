/*
 * Request body with a required content identifier and an optional content group identifier.
 */
package com.miritor.system.controller.model.request;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import javax.validation.constraints.NotNull;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AddFavoritesRequest {
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String contentId;
    /**
     * Has no constraint, so null is accepted.
     */
    private Long contentGroupId;
}
