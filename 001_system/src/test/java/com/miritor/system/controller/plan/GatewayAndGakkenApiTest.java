package com.miritor.system.controller.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.miritor.system.ApiTestBase;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.scheduler.ImportUserGakkenWorker;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.web.WebAppConfiguration;

/** Gateway setting checks, the Gakken user/contract import and its worker, the Gakken family lookup, against the stand-ins. */
@WebAppConfiguration("target/test-webapp") // the real path "/", where the import writes its files
class GatewayAndGakkenApiTest extends ApiTestBase {

    static {
        new java.io.File("target/test-webapp").mkdirs();
    }

    @Autowired ImportUserGakkenWorker worker;
    @Autowired UserService userService;
    @Autowired UserAndSubscriptionPlanService userPlans;

    /** Gakken companies hold Gakken-ID services, paid through Gakken. */
    @Override
    protected Map<String, Object> companyBody(String id) {
        Map<String, Object> m = super.companyBody(id);
        m.put("companyType", "GAKKEN_SERVICE");
        return m;
    }

    @Override
    protected Map<String, Object> serviceFields(String id) {
        Map<String, Object> m = super.serviceFields(id);
        m.putAll(gakkenFields("svc" + id));
        return m;
    }

    static MockMultipartFile csv(String part, String text) {
        return new MockMultipartFile(part, part + ".csv", "text/csv", text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void adminsCheckGatewaySettingsAgainstTheStandIns() throws Exception {
        String admin = adminToken();
        String gmo = call(post("/api/v1/company/check-api-setting-gmo").param("site_id", "site").param("site_pass", "pw")
                .param("shop_id", "shop").param("shop_pass", "pw"), admin, null);
        assertEquals(200, code(gmo), gmo); // a member is saved and deleted, a 100-yen order is entered (not charged)
        gmo = call(post("/api/v1/company/check-api-setting-gmo").param("site_id", "site").param("site_pass", "pw")
                .param("shop_id", "shop").param("shop_pass", ""), admin, null);
        assertEquals(859, code(gmo), gmo); // the shop refuses the order entry
        String drarito = call(post("/api/v1/company/check-api-setting-drarito").param("drarito_token_api", "tk")
                .param("merchant_ccid", "ccid").param("merchant_secret_key", "key"), admin, null);
        assertEquals(200, code(drarito), drarito); // card token, test account and card made, account deleted: no payment
        assertEquals(843, code(call(post("/api/v1/company/check-api-setting-drarito").param("drarito_token_api", "tk")
                .param("merchant_ccid", "ccid").param("merchant_secret_key", ""), admin, null))); // the merchant is refused
        assertEquals(843, code(call(post("/api/v1/company/check-api-setting-drarito").param("drarito_token_api", "")
                .param("merchant_ccid", "ccid").param("merchant_secret_key", "key"), admin, null))); // no card token without a key
    }

    @Test
    void serviceAdminImportsGakkenUsersAndContractsAndTheWorkerCreatesThem() throws Exception {
        Tenant t = service();
        String plan = call(multipart("/api/v1/subscription-plan/add")
                .file(new MockMultipartFile("file", "p.png", "image/png", new byte[] {1, 2}))
                .file(new MockMultipartFile("content-data", "", "application/json", mapper.writeValueAsBytes(map("contentGroupIds",
                        json(call(get("/api/v1/content-group/page"), t.svcToken, null), "$.data[?(@.type == 1)].id"), "name", "G" + uid(),
                        "price", 1000, "subscriptionTerm", "BY_DAYS", "duration", 30, "numberFreeTerm", 0, "notifyBeforeRenewal", 1,
                        "isShowPublic", true)))), t.svcToken, null);
        assertEquals(200, code(plan), plan);
        String gid = "gid" + uid(), member = "m" + uid();
        String users = "GIDPK,member_id,gmoid,viewr_user_id,nick_name,entry_date_ymd,draw_date_ymd,created,modified,delete_flg\n"
                + gid + "," + member + ",,,山田太郎,,,,,0\n" + "gone" + gid + ",x" + member + ",,,削除済み,,,,,1\n";
        String contracts = "member_id,store_id,item_id,contract_date,free_days,total_price,period_date,cancel_receipt_date,"
                + "contract_status_div,notify_status_div,created,modified,delete_flg\n"
                + member + ",学研ストア," + json(plan, "$.data.itemId") + ",,0,1100,12/31/2099,,1,,,,0\n";
        String answer = call(multipart("/api/v1/import-gakken-user").file(csv("file_user", users)).file(csv("file_contract", contracts)),
                t.svcToken, null);
        assertEquals(200, code(answer), answer);
        assertEquals(List.of(0.0), json(call(get("/api/v1/import-gakken-user/check-import-progress"), t.svcToken, null), "$.data[*].progress"));

        worker.doWork(); // as SchedulerService.importUserGakkenWorker does

        List<User> created = userService.getByGakkenIdInAndServiceAdminId(List.of(gid, "gone" + gid), t.serviceId);
        assertEquals(1, created.size());
        assertEquals("山田太郎", created.get(0).getFullName());
        assertTrue(created.get(0).getBeUserID() != null);
        List<UserAndSubscriptionPlan> contract = userPlans.getAllByUserId(created.get(0).getId());
        assertEquals(1, contract.size());
        assertEquals(json(plan, "$.data.id"), contract.get(0).getSubscriptionPlanId());
        assertEquals(1100.0, contract.get(0).getPrice());
        assertEquals(List.of(), json(call(get("/api/v1/import-gakken-user/check-import-progress"), t.svcToken, null), "$.data"));
    }

    @Test
    void anyoneLooksUpAGakkenFamilyUser() throws Exception {
        String answer = call(get("/api/v1/user/public/gakken-user-info").param("gakken_privileged_access_token", "pt")
                .param("gakken_service_code", "svc").param("gidpk", "g42"), null, null);
        assertEquals("g42", json(answer, "$.data.gidpk"), answer);
        assertEquals("Standin", json(answer, "$.data.lastname"));
    }
}
