/*
 * Carries one required flag that turns URL access to content on or off; @NotNull rejects a missing
 * value.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class UrlContentRequest {
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private Boolean isEnableUrl;
}
