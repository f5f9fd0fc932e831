package com.miritor.system.payment_gateway.gakken_id;

import lombok.Data;

/**
 * Filled by Gson with underscore naming from capture_status, error_code and message.
 */
@Data
public class CaptureRes {
    private String captureStatus;
    private String errorCode;
    private String message;
}
