/*
 * Implements the order interface as blocking HTTP calls with Apache HttpClient. Each public method
 * builds a URL from appConfig.gakkenUserPortalUrl plus a path holding gidOrderNo, adds a
 * json-simple body where needed, and hands off to one of three private executors. Every request
 * carries a Basic Authorization header built from the service code and privileged token. The
 * executors open a new client per call, read the whole body as UTF-8 and map it with Gson onto the
 * response types. Exceptions are logged and become null, so callers must check results for null.
 * createLinkOrderReceive only formats a public URL.
 */
package com.miritor.system.payment_gateway.gakken_id;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.controller.model.reponse.RefundRes;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import lombok.extern.slf4j.Slf4j;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class GakkenServiceImpl implements GakkenService {

    /**
     * Supplies the base URLs, read on every call: gakkenUserPortalUrl for API requests and
     * gakkenPublicUrl for the browser link.
     */
    @Autowired
    private AppConfig appConfig;

    @Override
    public OrderReceiveRes createOrderReceive(String gakkenServiceCode,
                                              String gakkenPrivilegedAccessToken,
                                              int netAmount,
                                              int tax,
                                              int discount,
                                              int captureAmount,
                                              String accessToken, String shopOrderNo) {
        JSONObject jsonObject = new JSONObject();
        // user_type, postage and order_type are the same on every call; only the amounts,
        // shop_order_no and the access token (key spelled accesstoken) vary.
        jsonObject.put("user_type", 1);
        jsonObject.put("net_amount", netAmount);
        jsonObject.put("discount", discount);
        jsonObject.put("postage", 0);
        jsonObject.put("tax", tax);
        jsonObject.put("capture_amount", captureAmount);
        jsonObject.put("shop_order_no", shopOrderNo);
        jsonObject.put("accesstoken", accessToken);
        jsonObject.put("order_type", 2);
        // Passing true makes this the only POST; confirm, capture and refund use the same executor
        // as PUT.
        return executePostApi(jsonObject,
                appConfig.gakkenUserPortalUrl + "/order/receive",
                OrderReceiveRes.class,
                gakkenServiceCode,
                gakkenPrivilegedAccessToken,
                true
        );
    }

    @Override
    public ConfirmRes confirmOrder(String gakkenServiceCode,
                                   String gakkenPrivilegedAccessToken,
                                   int captureAmount,
                                   String gidOrderNo,
                                   String shopOrderNo) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("shop_order_no", shopOrderNo);
        jsonObject.put("capture_amount", captureAmount);
        // payment_type and site_commission are fixed for every confirm call.
        jsonObject.put("payment_type", 2);
        jsonObject.put("site_commission", 0);
        return executePostApi(jsonObject,
                appConfig.gakkenUserPortalUrl + String.format("/order/%s/confirm", gidOrderNo),
                ConfirmRes.class,
                gakkenServiceCode,
                gakkenPrivilegedAccessToken,
                false
        );
    }

    @Override
    public CaptureRes captureOrder(String gakkenServiceCode,
                                   String gakkenPrivilegedAccessToken,
                                   String gidOrderNo) {
        // With a null body the PUT goes out with no entity but still with the JSON Content-Type
        // header.
        return executePostApi(null,
                appConfig.gakkenUserPortalUrl + String.format("/authorizations/%s/capture", gidOrderNo),
                CaptureRes.class,
                gakkenServiceCode,
                gakkenPrivilegedAccessToken,
                false
        );
    }

    @Override
    public RefundRes refundOrder(String gakkenServiceCode, String gakkenPrivilegedAccessToken, String gidOrderNo) {
        // RefundRes is parsed with the same snake_case naming policy as the other response types.
        return executePostApi(null,
                appConfig.gakkenUserPortalUrl + String.format("/captures/%s/refund", gidOrderNo),
                RefundRes.class,
                gakkenServiceCode,
                gakkenPrivilegedAccessToken,
                false
        );
    }

    @Override
    public CaptureRes captureOrderWithMessageError(String gakkenServiceCode, String gakkenPrivilegedAccessToken, String gidOrderNo) {
        // Same URL and PUT method as captureOrder; the difference is only in how the response is
        // treated.
        return executePutApiWithError(null,
                appConfig.gakkenUserPortalUrl + String.format("/authorizations/%s/capture", gidOrderNo),
                CaptureRes.class,
                gakkenServiceCode,
                gakkenPrivilegedAccessToken
        );
    }

    @Override
    public String createLinkOrderReceive(String gakkenServiceCode, String gidOrderToken, String redirectUrl, String state) {
        // Arguments fill the placeholders in order: token, redirect URL, service code as
        // client_id, then state. The redirect URL is URL-encoded here, so its own query stays in
        // it; the state arrives already encoded by the caller. The other values go in as given.
        String returnedLink = appConfig.gakkenPublicUrl + "/periodic-payment?gid_order=%s&redirect_uri=%s&client_id=%s&state=%s";
        // For example, a redirect of "/done?a=1" is inserted as "%2Fdone%3Fa%3D1".
        return String.format(returnedLink, gidOrderToken, URLEncoder.encode(redirectUrl, StandardCharsets.UTF_8), gakkenServiceCode, state);
    }

    @Override
    public CardRes getCardInfo(String gakkenServiceCode, String gakkenPrivilegedAccessToken, String gidOrderNo) {
        // GET with no body and no Content-Type; CardRes.lastDigits is read from the key
        // last_digits.
        return executeGetApi(appConfig.gakkenUserPortalUrl + String.format("/order/credit/%s", gidOrderNo),
                CardRes.class,
                gakkenServiceCode,
                gakkenPrivilegedAccessToken
        );
    }

    @Override
    public void cancelOrder(String gakkenServiceCode, String gakkenPrivilegedAccessToken, String gidOrderNo) {
        log.info(" >>>>> cancelOrder ");
        // The type is null, so nothing is parsed and a non-200 status or an exception is only
        // logged; the caller gets no sign of failure.
        executePutApiWithError(null, appConfig.gakkenUserPortalUrl + String.format("/order/%s/cancel", gidOrderNo), null, gakkenServiceCode, gakkenPrivilegedAccessToken);
    }

    // Sends a POST when isPost is true, otherwise a PUT; returns null unless the status is 200.
    private <T> T executePostApi(JSONObject jsonObject, String url, Type type, String gakkenServiceCode, String gakkenPrivilegedAccessToken, boolean isPost) {
        try {
            // The casts below succeed because both HttpPost and HttpPut extend
            // HttpEntityEnclosingRequestBase.
            HttpUriRequest request = isPost ? new HttpPost(url) : new HttpPut(url);
            ((HttpEntityEnclosingRequestBase) request).addHeader("Content-Type", "application/json;charset=UTF-8");
            ((HttpEntityEnclosingRequestBase) request).addHeader("Authorization", getBasicAuthenticationHeader(gakkenServiceCode, gakkenPrivilegedAccessToken));
            if (jsonObject != null) {
                ((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(jsonObject.toJSONString()));
            }
            HttpResponse httpResponse;
            String responseBody;
            // The body must be read inside the try, since closing the client ends the connection
            // the entity stream reads from.
            try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
                httpResponse = client.execute(request);
                responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
            // Only exactly 200 counts as success; 201 or 204 also fall through to null.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // Maps Java field names to JSON keys, so gidOrderNo reads from gid_order_no.
                Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
                return gson.fromJson(responseBody, type);
            } else {
                log.info(responseBody);
            }
        } catch (Exception e) {
            // Only the message is logged; I/O, HTTP and JSON parse errors all end in a null
            // return.
            log.error(e.getMessage());
        }
        return null;
    }

    /**
     * Always sends a PUT and logs the body whatever the status. On non-200 it still parses that
     * body into the given type, so callers can get error content in the response object. A null
     * type skips parsing.
     */
    private <T> T executePutApiWithError(JSONObject jsonObject, String url, Type type, String gakkenServiceCode, String gakkenPrivilegedAccessToken) {
        try {
            HttpEntityEnclosingRequestBase request = new HttpPut(url);
            request.addHeader("Content-Type", "application/json;charset=UTF-8");
            request.addHeader("Authorization", getBasicAuthenticationHeader(gakkenServiceCode, gakkenPrivilegedAccessToken));
            if (jsonObject != null) {
                request.setEntity(new StringEntity(jsonObject.toJSONString()));
            }
            HttpResponse httpResponse;
            String responseBody;
            try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
                httpResponse = client.execute(request);
                responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                // The "Error Capture" label also appears for cancelOrder, which uses this
                // executor.
                log.info("Error Capture: " + responseBody);
            } else {
                log.info("PUT Gakken: " + responseBody);
            }
            if (type == null) {
                return null;
            }
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            // A non-JSON body makes Gson throw, which the catch turns into null.
            return gson.fromJson(responseBody, type);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return null;
    }

    /**
     * Same status and error handling as executePostApi, but with no request body.
     */
    private <T> T executeGetApi(String url, Type type, String gakkenServiceCode, String gakkenPrivilegedAccessToken) {
        try {
            HttpGet request = new HttpGet(url);
            request.addHeader("Authorization", getBasicAuthenticationHeader(gakkenServiceCode, gakkenPrivilegedAccessToken));
            HttpResponse httpResponse;
            String responseBody;
            try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
                httpResponse = client.execute(request);
                responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
                return gson.fromJson(responseBody, type);
            } else {
                log.info(responseBody);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return null;
    }

    /**
     * Follows HTTP Basic: "svc" and "tok" become "Basic c3ZjOnRvaw==". The server splits at the
     * first colon, so the username must not contain one.
     */
    private static String getBasicAuthenticationHeader(String username, String password) {
        String valueToEncode = username + ":" + password;
        // getBytes() uses the platform default charset.
        return "Basic " + Base64.getEncoder().encodeToString(valueToEncode.getBytes());
    }
}
