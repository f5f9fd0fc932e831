package com.miritor.system.controller.plan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.miritor.system.ApiTestBase;
import com.miritor.system.amazon.s3.AmazonS3Util;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.web.WebAppConfiguration;

/** Service admin sets up plans, coupons and nth-purchase discounts; the end user is charged the discounted price. */
@WebAppConfiguration("target/test-webapp")
class PlanCouponApiTest extends ApiTestBase {

    @Autowired AmazonS3Util amazonS3Util;

    /** Services here sell plans through the Drarito gateway. */
    @Override
    protected Map<String, Object> serviceFields(String id) {
        Map<String, Object> m = super.serviceFields(id);
        m.putAll(map("isShowSubscriptionStatus", true, "paymentGateway", "DRARITO", "draritoTokenApi", "tk" + id,
                "clientId", "ccid", "clientSecret", "secret"));
        return m;
    }

    Object contentGroup(Tenant t) throws Exception {
        return ((List<?>) json(call(get("/api/v1/content-group/page"), t.svcToken, null), "$.data[?(@.type == 1)].id")).get(0);
    }

    String addPlan(Tenant t, String name, double price, Object... extra) throws Exception {
        Map<String, Object> body = map("contentGroupIds", List.of(contentGroup(t)), "name", name, "price", price, "subscriptionTerm",
                "BY_DAYS", "duration", 30, "numberFreeTerm", 7, "notifyBeforeRenewal", 3, "isShowPublic", true);
        body.putAll(map(extra));
        String answer = plan("POST", "/api/v1/subscription-plan/add", t, body, "plan.png");
        assertEquals(200, code(answer), answer);
        return json(answer, "$.data.id");
    }

    Map<String, Object> coupon(String planId, int percentage, int usages) {
        String tomorrow = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + 86400000L));
        return map("subscriptionPlanIds", List.of(planId), "name", String.format("SAVE%02d", percentage), "expiredDate", tomorrow,
                "numberOfUsages", usages, "couponType", 0, "percentage", percentage, "is_unlimited", false);
    }

    String buy(Tenant t, String planId, String couponCode, String token) throws Exception {
        return call(post("/api/v1/drarito/order-receive"), t.euToken, map("subscriptionPlanId", planId, "couponCode", couponCode,
                "token", token, "redirectUrl", "http://localhost/done", "cardHolderName", "EU", "cardHolderEmail", t.euEmail,
                "customerIp", "127.0.0.1"));
    }

    @Test
    void serviceAdminManagesPlansWithImageDiscountsAndContentGroups() throws Exception {
        Tenant t = service();
        String a = addPlan(t, "A" + uid(), 500);
        String b = addPlan(t, "B" + uid(), 1000, "discount", 15, "subscriptionIds", List.of(a),
                "subscriptionDiscounts", List.of(map("discount", 5, "subscriptionIds", List.of(a))));
        String detail = call(get("/api/v1/subscription-plan/public/" + b), t.svcToken, null);
        assertEquals(15, (int) json(detail, "$.data.discount"), detail);
        assertEquals(List.of(a), json(detail, "$.data.subscriptionIds"));
        assertEquals(5, (int) json(detail, "$.data.subscriptionDiscounts[0].discount"));
        assertEquals(1, (int) json(detail, "$.data.subscriptionContentGroups.length()"));
        Path img = Files.createTempDirectory("s3").resolve("f");
        assertTrue(amazonS3Util.downloadFile("/upload/company/subscription/" + json(detail, "$.data.imageName"), img, false));
        assertArrayEquals(PNG, Files.readAllBytes(img));

        String renamed = "B2" + uid();
        String answer = plan("PUT", "/api/v1/subscription-plan/" + b, t, map("name", renamed, "price", 1200, "numberFreeTerm", 0), null);
        assertEquals(200, code(answer), answer);
        detail = call(get("/api/v1/subscription-plan/public/" + b), t.svcToken, null);
        assertEquals(renamed, json(detail, "$.data.name"));
        assertEquals(1200.0, (double) json(detail, "$.data.price"));
        assertNull(json(detail, "$.data.discount")); // an update rebuilds the discounts from the request
        assertEquals(412, code(plan("POST", "/api/v1/subscription-plan/add", t, map("contentGroupIds", List.of(contentGroup(t)),
                "name", "X", "price", 1, "subscriptionTerm", "BY_DAYS", "duration", 30, "numberFreeTerm", 0, "notifyBeforeRenewal", 1,
                "isShowPublic", true), "plan.exe")));

        assertEquals(200, code(call(delete("/api/v1/subscription-plan/" + a), t.svcToken, null)));
        assertEquals(List.of(b), json(call(get("/api/v1/subscription-plan/page"), t.svcToken, null), "$.data.content[*].id"));
        assertEquals(List.of(b), json(call(get("/api/v1/subscription-plan"), t.svcToken, null), "$.data[*].id"));
    }

    @Test
    void serviceAdminManagesCouponsAndEndUserChecksACode() throws Exception {
        Tenant t = endUser();
        String a = addPlan(t, "A" + uid(), 500), b = addPlan(t, "B" + uid(), 800);
        String answer = call(post("/api/v1/manage-coupon/add"), t.svcToken, coupon(a, 10, 5));
        assertEquals(200, code(answer), answer);
        Number id = json(answer, "$.data.id");
        String code = json(answer, "$.data.name") + (String) json(answer, "$.data.suffix");
        assertEquals(716, code(call(post("/api/v1/manage-coupon/add"), t.svcToken, coupon(a, 10, 5)))); // same name on the same day

        String check = call(get("/api/v1/manage-coupon/user/get").param("coupon_code", code).param("subscription_plan_id", a), t.euToken, null);
        assertEquals(10, (int) json(check, "$.data.percentage"), check);
        assertEquals(835, code(call(get("/api/v1/manage-coupon/user/get").param("coupon_code", code).param("subscription_plan_id", b),
                t.euToken, null)));

        answer = call(put("/api/v1/manage-coupon/" + id), t.svcToken, map("percentage", 30, "subscriptionPlanIds", List.of(b)));
        assertEquals(200, code(answer), answer);
        assertEquals(30, (int) json(call(get("/api/v1/manage-coupon/" + id), t.svcToken, null), "$.data.percentage"));
        assertEquals(200, code(call(get("/api/v1/manage-coupon/user/get").param("coupon_code", code).param("subscription_plan_id", b),
                t.euToken, null)));
        assertEquals(1, (int) json(call(get("/api/v1/manage-coupon/page"), t.svcToken, null), "$.data.totalElements"));
        assertEquals(List.of(id.intValue()), json(call(get("/api/v1/manage-coupon").param("subscription_plan_id", b), t.svcToken, null),
                "$.data[*].id"));

        assertEquals(200, code(call(delete("/api/v1/manage-coupon/" + id), t.svcToken, null)));
        assertEquals(835, code(call(get("/api/v1/manage-coupon/user/get").param("coupon_code", code).param("subscription_plan_id", b),
                t.euToken, null)));
    }

    @Test
    void serviceAdminManagesNthPurchaseDiscounts() throws Exception {
        Tenant t = service();
        String answer = call(post("/api/v1/discount-ordinal/add"), t.svcToken, map("discount", 10, "ordinal", 2));
        assertEquals(200, code(answer), answer);
        Number id = json(answer, "$.data.id");
        assertEquals(846, code(call(post("/api/v1/discount-ordinal/add"), t.svcToken, map("discount", 5, "ordinal", 2))));
        assertEquals(200, code(call(put("/api/v1/discount-ordinal/" + id), t.svcToken, map("discount", 20))));
        assertEquals(20, (int) json(call(get("/api/v1/discount-ordinal/" + id), t.svcToken, null), "$.data.discount"));
        assertEquals(1, (int) json(call(get("/api/v1/discount-ordinal/page"), t.svcToken, null), "$.data.totalElements"));
        assertEquals(200, code(call(delete("/api/v1/discount-ordinal/" + id), t.svcToken, null)));
        assertEquals(0, (int) json(call(get("/api/v1/discount-ordinal/page"), t.svcToken, null), "$.data.totalElements"));
    }

    @Test
    void discountsAndCouponsChangeThePriceChargedAndPaymentHistoryShowsIt() throws Exception {
        Tenant t = endUser();
        String a = addPlan(t, "A" + uid(), 500);
        String b = addPlan(t, "B" + uid(), 1000, "discount", 15, "subscriptionIds", List.of(a));
        String answer = call(post("/api/v1/manage-coupon/add"), t.svcToken, coupon(b, 10, 1));
        String code = json(answer, "$.data.name") + (String) json(answer, "$.data.suffix");

        answer = buy(t, a, null, "tok-" + uid()); // the card is stored; plans start with a free term, nothing is charged
        assertEquals(200, code(answer), answer);
        String detail = call(get("/api/v1/subscription-plan/public/" + b), t.euToken, null);
        assertEquals("DISCOUNT", json(detail, "$.data.subscriptionDiscountType"), detail);
        assertEquals(850.0, (double) json(detail, "$.data.discountPrice"));
        call(post("/api/v1/discount-ordinal/add"), t.svcToken, map("discount", 20, "ordinal", 2));
        detail = call(get("/api/v1/subscription-plan/public/" + b), t.euToken, null);
        assertEquals("ORDINAL", json(detail, "$.data.subscriptionDiscountType"), detail);
        assertEquals(800.0, (double) json(detail, "$.data.discountPrice"));

        answer = buy(t, b, code, null); // card stored by the first purchase
        assertEquals(200, code(answer), answer);
        assertEquals(834, code(call(get("/api/v1/manage-coupon/user/get").param("coupon_code", code).param("subscription_plan_id", b),
                t.euToken, null))); // its one use is spent

        // 500 + 10 % tax = 550; 1000 - 20 % (2nd plan) = 800, - 10 % coupon = 720, + tax 72 = 792
        String history = call(get("/api/v1/transaction/page").param("sort", "true"), t.euToken, null);
        assertEquals(List.of(550.0, 792.0), json(history, "$.data.content[*].price"), history);
        assertEquals(List.of("PENDING", "PENDING"), json(history, "$.data.content[*].status"));
        String report = call(get("/api/v1/service-admin/get-billing-report").param("sort", "true"), t.svcToken, null);
        assertEquals(List.of(550.0, 792.0), json(report, "$.data.content[*].price"), report);
        assertEquals(code, json(report, "$.data.content[1].couponCode"));
    }
}
