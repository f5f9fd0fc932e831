/*
 * Request body holding one content identifier. Only null is rejected, so an empty string passes
 * validation.
 */
package com.miritor.system.controller.model.request;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import javax.validation.constraints.NotNull;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class AddContentRequest {

    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String contentId;
}
