/*
 * Holds the capture and refund status strings of one refund.
 */
package com.miritor.system.controller.model.reponse;

import lombok.Data;

@Data
public class RefundRes {
    private String captureStatus;
    private String refundStatus;
}
