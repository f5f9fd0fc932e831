package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * The body is optional.
 */
@Data
public class AddNotificationRequest {
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String title;
    private String body;
}
