/*
 * Identifies a banner image by id; validation fails when the id is null or negative, so 0 is the
 * smallest value accepted.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class UpdateBannerImageRequest {
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Min(value = 0, message = "{fieldName} min is {value}")
    private Long id;
}
