/*
 * Declares the order calls made to a remote payment API: create an order, confirm, capture,
 * refund, cancel, read card details, and build a browser link. Every method takes
 * gakkenServiceCode. All but the link builder also take gakkenPrivilegedAccessToken, which the
 * implementation sends together with the code as Basic credentials. OrderReceiveRes carries
 * gidOrderNo and gidOrderToken, the same names the other methods take as parameters.
 */
package com.miritor.system.payment_gateway.gakken_id;

import com.miritor.system.controller.model.reponse.RefundRes;

public interface GakkenService {
    /**
     * The amounts are plain ints passed on as given, with no range check in GakkenServiceImpl.
     */
    OrderReceiveRes createOrderReceive(String gakkenServiceCode,
                                       String gakkenPrivilegedAccessToken,
                                       int netAmount,
                                       int tax,
                                       int discount,
                                       int captureAmount,
                                       String accessToken,
                                       String shopOrderNo);

    ConfirmRes confirmOrder(String gakkenServiceCode,
                            String gakkenPrivilegedAccessToken,
                            int captureAmount,
                            String gidOrderNo,
                            String shopOrderNo);

    CaptureRes captureOrder(String gakkenServiceCode,
                            String gakkenPrivilegedAccessToken,
                            String gidOrderNo);

    RefundRes refundOrder(String gakkenServiceCode,
                          String gakkenPrivilegedAccessToken,
                            String gidOrderNo);

    /**
     * In GakkenServiceImpl, this parses the response body even on a non-200 status, unlike
     * captureOrder, which returns null then.
     */
    CaptureRes captureOrderWithMessageError(String gakkenServiceCode,
                            String gakkenPrivilegedAccessToken,
                            String gidOrderNo);

    /**
     * Only formats a URL; no HTTP request is sent.
     */
    String createLinkOrderReceive(String gakkenServiceCode, String gidOrderToken, String redirectUrl, String state);

    CardRes getCardInfo(String gakkenServiceCode,
                                       String gakkenPrivilegedAccessToken,
                                       String gidOrderNo);

    void cancelOrder(String gakkenServiceCode,
                              String gakkenPrivilegedAccessToken,
                              String gidOrderNo);
}
