package com.miritor.system.controller.model.request;

import lombok.Data;

/**
 * Both fields are optional; null keeps the stored value.
 */
@Data
public class UpdateNotificationRequest {
    private String title;
    private String body;
}
