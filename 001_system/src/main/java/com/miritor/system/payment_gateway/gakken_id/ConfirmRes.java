package com.miritor.system.payment_gateway.gakken_id;

import lombok.Data;

/**
 * Filled by Gson with underscore naming, so orderStatus reads order_status.
 */
@Data
public class ConfirmRes {
    private String orderStatus;
}
