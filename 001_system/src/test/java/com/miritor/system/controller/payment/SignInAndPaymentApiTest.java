package com.miritor.system.controller.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.miritor.system.ApiTestBase;
import com.miritor.system.common.enumManage.CancelProcess;
import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.repository.TransactionRepository;
import com.miritor.system.repository.UserAndSubscriptionPlanRepository;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import jp.drarito.tercerog.mdk.TransactionFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.util.UriComponentsBuilder;
import stubs.signin.SignInBilling;

/** Gakken ID, Google and Microsoft sign-in and card payments (GMO, Drarito, Gakken) against the in-process stand-ins. */
class SignInAndPaymentApiTest extends ApiTestBase {

    @Autowired
    UserAndSubscriptionPlanRepository plans;
    @Autowired
    TransactionRepository transactions;

    @AfterEach
    void unpaid() {
        SignInBilling.paid = false;
        TransactionFactory.paid = false;
    }

    /** A company of the given type plus one service with these settings; both admins log in. */
    Tenant service(String companyType, Map<String, Object> fields) throws Exception {
        return service(map("companyType", companyType), fields);
    }

    /** A service selling plans through the gateway, and one e-mail end user who logs in. */
    Tenant cardUser(String gateway, Object... settings) throws Exception {
        Map<String, Object> f = map(settings);
        f.putAll(map("isShowSubscriptionStatus", true, "paymentGateway", gateway, "clientId", "site" + uid(), "clientSecret", "sitepw"));
        return endUser(map(), f);
    }

    Tenant gakkenService() throws Exception {
        return service("GAKKEN_SERVICE", gakkenFields("SC" + uid()));
    }

    /** The service admin adds a public 30-day plan on the service's content group. */
    String plan(Tenant t) throws Exception {
        Object group = json(ok(call(get("/api/v1/content-group/all"), t.svcToken, null)), "$.data[0].id");
        return json(ok(plan("POST", "/api/v1/subscription-plan/add", t, map("contentGroupIds", List.of(group), "name", "plan" + uid(),
                "price", 1000, "duration", 30, "subscriptionTerm", "BY_DAYS", "numberFreeTerm", 0, "notifyBeforeRenewal", 3,
                "isShowPublic", true), "p.png")), "$.data.id");
    }

    String registered(String token) throws Exception {
        return ok(call(get("/api/v1/subscription-plan/user/registered/page"), token, null));
    }

    @Test
    void gakkenIdUserAcceptsTermsAtFirstLoginThenLogsInDirectly() throws Exception {
        Tenant t = gakkenService();
        String gid = "gid" + uid();
        assertEquals(862, code(gakkenLogin(t, gid, null, false)));
        String first = ok(gakkenLogin(t, gid, true, false));
        assertEquals(gid, json(first, "$.data.username"));
        assertEquals(json(first, "$.data.id"), (Object) json(ok(gakkenLogin(t, gid, null, false)), "$.data.id"));
        assertEquals(860, code(gakkenLogin(t, "child" + uid(), true, false)));
    }

    @Test
    void googleSignInRegistersTheUserFromTheVerifiedIdToken() throws Exception {
        Tenant t = service("MULTIPLE_SERVICE", map("googleOption", "LOGIN_REGISTER", "googleId", "g" + uid() + ".apps.example", "googleSecretKey", "gs"));
        String who = "gg" + uid();
        String a = ok(call(post("/api/v1/auth/social-login"), null, map("authorizeCode", who, "redirectUrl", BACK, "domain", t.domain, "path", t.path)));
        assertEquals(who + "@example.test", json(a, "$.data.email"));
        assertEquals("Standin " + who, json(a, "$.data.fullName"));
        ok(call(get("/api/v1/auth/info"), json(a, "$.data.accessToken"), null));
    }

    @Test
    void microsoftSignInRegistersTheUser() throws Exception {
        Tenant t = service("MULTIPLE_SERVICE", map("microsoftLoginOption", "LOGIN_REGISTER", "clientIdMicrosoftSSO", "ms" + uid()));
        String who = "ms" + uid();
        String verifier = Base64.getUrlEncoder().encodeToString("verifier-0123456789".getBytes());
        String a = ok(call(post("/api/v1/auth/microsoft-sso-login"), null, map("authorizeCode", who, "codeVerifier", verifier,
                "redirectUrl", BACK, "domain", t.domain, "path", t.path)));
        assertEquals(who + "@example.test", json(a, "$.data.email"));
        ok(call(get("/api/v1/auth/info"), json(a, "$.data.accessToken"), null));
    }

    @Test
    void gmoCardIsStoredChargeDeclinedUntilPaidThenPlanListedAndCancelled() throws Exception {
        Tenant t = cardUser("GMO", "gmoShopId", "shop" + uid(), "gmoShopPass", "shoppw");
        String plan = plan(t);
        assertEquals("************1111", json(ok(call(post("/api/v1/gmo/add-card").param("token", "tok" + uid()), t.euToken, null)), "$.data.cardNumber"));
        assertEquals(857, code(call(post("/api/v1/gmo/charge").param("subscription_plan_id", plan), t.euToken, null)));
        assertEquals(0, (int) json(registered(t.euToken), "$.data.totalElements"));
        SignInBilling.paid = true;
        ok(call(post("/api/v1/gmo/charge").param("subscription_plan_id", plan), t.euToken, null));
        String list = registered(t.euToken);
        assertEquals(plan, json(list, "$.data.content[0].subscriptionPlanId"));
        ok(call(delete("/api/v1/subscription-plan/user/cancel/registered/" + json(list, "$.data.content[0].id")), t.euToken, null));
        assertEquals("BY_USER", json(registered(t.euToken), "$.data.content[0].cancelReason"));
    }

    /** A Drarito service, its end user's stored card and a plan; returns the plan. */
    String draritoPlan(Tenant t) throws Exception {
        String plan = plan(t);
        assertEquals("************1111", json(ok(call(post("/api/v1/drarito/add-card").param("token", "tk" + uid()), t.euToken, null)), "$.data.cardNumber"));
        return plan;
    }

    /** A 3-D Secure order; returns the OrderId of the authentication start URL it answers. */
    String draritoOrder(Tenant t, String plan) throws Exception {
        String start = json(ok(call(post("/api/v1/drarito/order-receive"), t.euToken, map("subscriptionPlanId", plan, "redirectUrl", BACK,
                "cardHolderName", "EU", "cardHolderEmail", t.euEmail, "customerIp", "127.0.0.1"))), "$.data");
        return UriComponentsBuilder.fromUriString(start).build().getQueryParams().getFirst("OrderId");
    }

    /** The card gateway returns the buyer to the payment-result page with the order id. */
    MockHttpServletResponse paymentResult(String orderId) throws Exception {
        return mvc.perform(post("/api/v1/subscription-plan/public/user/register").contentType(MediaType.APPLICATION_FORM_URLENCODED)
                .param("OrderId", orderId)).andReturn().getResponse();
    }

    @Test
    void draritoUnpaid3dSecureOrderPendsThenFailsOnTheResultPageAndAtConfirm() throws Exception {
        Tenant t = cardUser("DRARITO", "draritoTokenApi", "tokenkey");
        String plan = draritoPlan(t);
        String orderId = draritoOrder(t, plan);
        assertNotNull(transactions.findByGidOrderNoAndMpiStatus(orderId, MpiStatus.PENDING));
        MockHttpServletResponse page = paymentResult(orderId);
        assertTrue(page.getContentType().startsWith(MediaType.TEXT_HTML_VALUE), page.getContentType());
        assertTrue(page.getContentAsString().contains("Payment Failed"), page.getContentAsString());
        assertNotNull(transactions.findByGidOrderNoAndMpiStatus(orderId, MpiStatus.FAILURE));
        String other = draritoOrder(t, plan);
        assertEquals(857, code(call(post("/api/v1/drarito/confirm-order"), t.euToken, map("orderId", other))));
        assertNotNull(transactions.findByGidOrderNoAndMpiStatus(other, MpiStatus.FAILURE));
        String unknown = paymentResult("no" + uid()).getContentAsString();
        assertEquals(400, code(unknown));
        assertEquals("orderId is not found", json(unknown, "$.message"));
    }

    @Test
    void draritoCardIsStoredAnd3dSecureOrderConfirmedWhenPaid() throws Exception {
        Tenant t = cardUser("DRARITO", "draritoTokenApi", "tokenkey");
        String plan = draritoPlan(t);
        TransactionFactory.paid = true;
        ok(call(post("/api/v1/drarito/confirm-order"), t.euToken, map("orderId", draritoOrder(t, plan))));
        assertEquals(plan, json(registered(t.euToken), "$.data.content[0].subscriptionPlanId"));
    }

    /** order-receive, then the browser on the Gakken payment page, which sends it back with the order number. */
    Map<String, Object> gakkenOrder(String token, String plan) throws Exception {
        String link = json(ok(call(post("/api/v1/gakken-payment/order-receive"), token, map("subscriptionPlanId", plan, "redirectUrl", BACK,
                "state", "s1"))), "$.data");
        String back = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(link)).build(), HttpResponse.BodyHandlers.discarding())
                .headers().firstValue("Location").orElseThrow();
        Map<String, String> q = UriComponentsBuilder.fromUriString(back).build().getQueryParams().toSingleValueMap();
        assertEquals("1111", json(ok(call(get("/api/v1/gakken-payment/get-info").param("subscription_plan_id", plan)
                .param("gid_order_no", q.get("gid_order_no")), token, null)), "$.data.cardInfo.lastDigits"));
        return map("gidOrderNo", q.get("gid_order_no"), "periodicPaymentId", q.get("periodic_payment_id"));
    }

    @Test
    void gakkenPaymentPageReturnsToARedirectUrlWithItsOwnQueryAndTheStateAsGiven() throws Exception {
        Tenant t = gakkenService();
        String plan = plan(t);
        String token = json(ok(gakkenLogin(t, "gid" + uid(), true, false)), "$.data.accessToken");
        String link = json(ok(call(post("/api/v1/gakken-payment/order-receive"), token, map("subscriptionPlanId", plan,
                "redirectUrl", BACK + "?tab=plans&lang=ja", "state", "a b&c=d"))), "$.data");
        String back = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(link)).build(), HttpResponse.BodyHandlers.discarding())
                .headers().firstValue("Location").orElseThrow();
        assertTrue(back.startsWith(BACK + "?tab=plans&lang=ja&gid_order_no="), back);
        assertEquals("a b&c=d", URLDecoder.decode(UriComponentsBuilder.fromUriString(back).build().getQueryParams().getFirst("state"),
                StandardCharsets.UTF_8));
    }

    @Test
    void gakkenOrderDeclinedUntilPaidThenRefundedAndAFailedCancelRetriedByTheAdmin() throws Exception {
        Tenant t = gakkenService();
        String plan = plan(t);
        String login = ok(gakkenLogin(t, "gid" + uid(), true, false));
        String token = json(login, "$.data.accessToken");
        assertEquals(857, code(call(post("/api/v1/gakken-payment/confirm-order"), token, gakkenOrder(token, plan))));
        SignInBilling.paid = true;
        ok(call(post("/api/v1/gakken-payment/confirm-order"), token, gakkenOrder(token, plan)));
        Number uspId = json(registered(token), "$.data.content[0].id");
        List<Number> paidTx = json(ok(call(get("/api/v1/transaction/page"), token, null)), "$.data.content[?(@.status=='SUCCESS')].id");
        ok(call(post("/api/v1/gakken-payment/refund"), token, map("transactionId", paidTx.get(0))));
        UserAndSubscriptionPlan p = plans.findById(uspId.longValue()).orElseThrow();
        assertEquals(CancelProcess.NOT_UPLOAD, p.getCancelProcess());
        p.setCancelProcess(CancelProcess.CANCEL_FAIL); // as the cancel-result file worker records a refused cancellation
        plans.save(p);
        ok(call(delete("/api/v1/subscription-plan/user/retry-cancel/registered/" + uspId).param("user_id", "" + json(login, "$.data.id")),
                t.svcToken, null));
        assertEquals(CancelProcess.NOT_UPLOAD, plans.findById(uspId.longValue()).orElseThrow().getCancelProcess());
    }
}
