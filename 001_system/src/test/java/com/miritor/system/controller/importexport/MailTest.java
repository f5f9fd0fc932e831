package com.miritor.system.controller.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.miritor.stubs.ses.SesServer;
import com.miritor.system.ApiTestBase;
import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.Transaction;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.notification.ses.AmazonEmailSender;
import com.miritor.system.repository.TransactionRepository;
import com.miritor.system.repository.UserAndSubscriptionPlanRepository;
import com.miritor.system.repository.UserGroupRepository;
import com.miritor.system.scheduler.EmailNotificationWorker;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.mail.internet.MimeMessage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** Mails of a new end user, a password reset and a cancelled plan reach the user: by SMTP (GreenMail), once by SES. */
class MailTest extends ApiTestBase {
    static final GreenMail SMTP = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    static final Path SES_DIR;
    static final int SES_PORT;

    static {
        SMTP.start();
        try (ServerSocket s = new ServerSocket(0)) {
            SES_PORT = s.getLocalPort();
            s.close();
            SES_DIR = Files.createTempDirectory("ses");
            SesServer.main(new String[] {"" + SES_PORT, SES_DIR.toString()});
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void mailServers(DynamicPropertyRegistry r) {
        r.add("smtp.port", () -> SMTP.getSmtp().getPort());
        r.add("aws_ses.endpoint", () -> "http://127.0.0.1:" + SES_PORT);
    }

    @AfterAll
    static void stop() {
        SMTP.stop();
    }

    @Autowired EmailNotificationWorker worker;
    @Autowired AppConfig appConfig;
    @Autowired AmazonEmailSender amazonEmailSender;
    @Autowired UserGroupRepository userGroupRepository;
    @Autowired UserAndSubscriptionPlanRepository planRepository;
    @Autowired TransactionRepository transactionRepository;
    long userId;

    /** A service that is allowed to send mails, with one end user added by its admin (that queues the first mail). */
    Tenant serviceWithUser(String email) throws Exception {
        Tenant t = company();
        String id = uid();
        Map<String, Object> body = serviceBody(id);
        body.put("isAllowServiceSendMail", true);
        String answer = call(post("/api/v1/service-admin/add"), t.coToken, body);
        t.serviceId = ((Number) json(answer, "$.data.serviceAdmin.id")).longValue();
        t.path = "p" + id;
        t.svcToken = login("svc" + id + "@test.local", PASSWORD, 3, t.domain, null);
        Long group = userGroupRepository.findByCompanyIdAndServiceAdminIdAndIsDefaultAndStatus(t.companyId, t.serviceId, true,
                Constant.Status.ACTIVE.getValue()).getId();
        answer = call(post("/api/v1/user/add"), t.svcToken, map("userGroupId", group, "fullName", "Mail User", "email", email,
                "passwordHash", md5(PASSWORD), "lang", "en", "is_account_status", false, "loginType", 0));
        assertEquals(200, code(answer), answer);
        userId = ((Number) json(answer, "$.data.id")).longValue();
        return t;
    }

    /** Runs the mail worker until a mail to the address arrived at GreenMail. */
    MimeMessage smtpMail(String to, String subject) throws Exception {
        for (int i = 0; i < 200; i++) {
            Optional<MimeMessage> m = Arrays.stream(SMTP.getReceivedMessages()).filter(x -> {
                try {
                    return x.getAllRecipients()[0].toString().equals(to) && subject.equals(x.getSubject());
                } catch (Exception e) {
                    return false;
                }
            }).findFirst();
            if (m.isPresent()) {
                return m.get();
            }
            worker.sendMultipleEmail();
        }
        throw new AssertionError("no mail '" + subject + "' to " + to);
    }

    @Test
    void newUserAndPasswordResetMailsGoOutBySmtp() throws Exception {
        String email = "m" + uid() + "@test.local";
        Tenant t = serviceWithUser(email);
        assertTrue(GreenMailUtil.getBody(smtpMail(email, "Add New Account")).startsWith("Dear Mail User,"));

        assertEquals(200, code(call(put("/api/v1/user/reset-password/" + userId), t.svcToken, null)));
        Matcher m = Pattern.compile("New password: (\\S+)").matcher(GreenMailUtil.getBody(smtpMail(email, "Forgot Password")));
        assertTrue(m.find());
        login(email, m.group(1), 1, t.domain, t.path); // the mailed password works

        // a company admin (no service of its own) who forgot the password gets the new one mailed too
        assertEquals(200, code(call(put("/api/v1/auth/forgot-password").param("email", t.coEmail).param("domain", t.domain)
                .param("login_type", "2"), null, null)));
        m = Pattern.compile("New password: (\\S+)").matcher(GreenMailUtil.getBody(smtpMail(t.coEmail, "Forgot Password")));
        assertTrue(m.find());
        login(t.coEmail, m.group(1), 2, t.domain, null);
    }

    @Test
    void cancelledPlanMailGoesOutBySmtp() throws Exception {
        String email = "m" + uid() + "@test.local";
        Tenant t = serviceWithUser(email);
        UserAndSubscriptionPlan plan = new UserAndSubscriptionPlan();
        plan.setCompanyId(t.companyId);
        plan.setServiceAdminId(t.serviceId);
        plan.setUserId(userId);
        plan.setSubscriptionPlanId("plan" + uid());
        plan.setSubscriptionName("Monthly Plan");
        plan.setStatus(Constant.Status.ACTIVE.getValue());
        plan.setOrderId("ord" + uid());
        plan.setRegisterDate(new Date());
        plan.setNextRenewalDate(new Date(System.currentTimeMillis() + 86400000L * 30));
        plan.setExpiredDate(plan.getNextRenewalDate());
        planRepository.save(plan);
        Transaction payment = new Transaction();
        payment.setCompanyId(t.companyId);
        payment.setServiceAdminId(t.serviceId);
        payment.setUserId(userId);
        payment.setUserSubscriptionPlanId(plan.getId());
        payment.setPrice(1100);
        payment.setMpiStatus(MpiStatus.SUCCESS);
        payment.setTypeTransaction(TypeTransaction.PAYMENT);
        payment.setBillingDate(new Date());
        transactionRepository.save(payment);

        String answer = call(delete("/api/v1/subscription-plan/user/cancel/registered/" + plan.getId() + "?user_id=" + userId),
                t.svcToken, null);
        assertEquals(200, code(answer), answer);
        String body = GreenMailUtil.getBody(smtpMail(email, "Notice of Completion of Subscription Cancellation"));
        assertTrue(body.contains("Plan: Monthly Plan") && body.contains("Order: " + plan.getOrderId()) && body.contains("Price: 1100"), body);
    }

    @Test
    void withSmtpTurnedOffMailGoesThroughSes() throws Exception {
        amazonEmailSender.init(); // this context's sender (another test context may have set the singleton)
        appConfig.smtpIsTurnOff = "true";
        try {
            String email = "m" + uid() + "@test.local";
            serviceWithUser(email);
            for (int i = 0; i < 200 && sesMail(email) == null; i++) {
                worker.sendMultipleEmail();
            }
            String mail = sesMail(email);
            assertTrue(mail != null && mail.contains("Subject: Add New Account\n\nDear Mail User,"), mail);
        } finally {
            appConfig.smtpIsTurnOff = "false";
        }
    }

    String sesMail(String to) throws Exception {
        try (Stream<Path> files = Files.list(SES_DIR)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String mail = Files.readString(f);
                if (mail.contains("\nTo: " + to + "\n")) {
                    return mail;
                }
            }
        }
        return null;
    }
}
