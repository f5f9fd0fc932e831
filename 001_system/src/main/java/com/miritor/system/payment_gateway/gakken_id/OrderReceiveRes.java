/*
 * Gson fills gidOrderNo and gidOrderToken from gid_order_no and gid_order_token in the
 * order-receive response.
 */
package com.miritor.system.payment_gateway.gakken_id;

import lombok.Data;

@Data
public class OrderReceiveRes {
    private String gidOrderNo;
    private String gidOrderToken;
}
