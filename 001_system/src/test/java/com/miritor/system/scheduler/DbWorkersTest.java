package com.miritor.system.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miritor.system.amazon.s3.AmazonS3Util;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ContentMostPopular;
import com.miritor.system.entity.EmailQueue;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.Transaction;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.helper.SendEmailHelper;
import com.miritor.system.redis.model.RedisEncodeQueue;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.repository.RedisEncodeQueueRepository;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import jp.drarito.tercerog.mdk.TransactionFactory;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

/** The database/Redis-only scheduled workers, run as SchedulerService runs them, on rows made here. */
class DbWorkersTest extends WorkerFixtures {
    @Autowired CleanUpTransactionWorker cleanUpTransactionWorker;
    @Autowired CleanupSessionWorker cleanupSessionWorker;
    @Autowired RemoveContentFromGroupNewWorker removeContentFromGroupNewWorker;
    @Autowired UpdateContentMostPopularWorker updateContentMostPopularWorker;
    @Autowired EmailNotifyRenewalWorker emailNotifyRenewalWorker;
    @Autowired RenewSubscriptionPlanWorker renewSubscriptionPlanWorker;
    @Autowired RemoveFileWorker removeFileWorker;
    @Autowired EmailNotificationWorker emailNotificationWorker;
    @Autowired SendEmailHelper sendEmailHelper;
    @Autowired AppConfig appConfig;
    @Autowired RedisEncodeQueueRepository encodeQueue;
    @Autowired AmazonS3Util s3;

    @Test
    void expiredPendingTransactionsAreRemoved() {
        Transaction old = transactions.save(Transaction.builder().companyId(1L).mpiStatus(MpiStatus.PENDING).createdBill(ago(2 * DAY)).build());
        Transaction fresh = transactions.save(Transaction.builder().companyId(1L).mpiStatus(MpiStatus.PENDING).createdBill(ago(DAY / 2)).build());
        Transaction done = transactions.save(Transaction.builder().companyId(1L).mpiStatus(MpiStatus.SUCCESS).createdBill(ago(2 * DAY)).build());
        cleanUpTransactionWorker.doWork();
        assertFalse(transactions.existsById(old.getId()));
        assertTrue(transactions.existsById(fresh.getId()));
        assertTrue(transactions.existsById(done.getId()));
        transactions.deleteAll(List.of(fresh, done));
    }

    @Test
    void oldSessionsAreRemoved() {
        RedisSession old = new RedisSession();
        old.setId(System.nanoTime());
        old.setAccessToken("old-" + tag);
        old.setExpireDate(ago(40 * DAY));
        RedisSession live = new RedisSession();
        live.setId(System.nanoTime() + 1);
        live.setAccessToken("live-" + tag);
        live.setExpireDate(new Date(System.currentTimeMillis() + DAY));
        sessions.save(old);
        sessions.save(live);
        cleanupSessionWorker.doWork();
        assertNull(sessions.findByAccessToken("old-" + tag));
        assertEquals(live.getId(), sessions.findByAccessToken("live-" + tag).getId());
        sessions.delete(live);
    }

    @Test
    void finishedEncodeFilesAreRemoved(@TempDir Path dir) throws Exception {
        Path folder = Files.createDirectories(dir.resolve("enc-" + tag));
        Files.writeString(folder.resolve("a.pdf"), "pdf");
        String key = folder.toString();
        assertTrue(s3.uploadBytes(new byte[] {1}, key, false));
        RedisEncodeQueue q = new RedisEncodeQueue();
        q.setContentId(content(admin(), new Date()).getId());
        q.setRealPath(key);
        q.setStatus(Constant.EncodeQueueStatus.FINISH.getValue());
        q.setCreatedDate(new Date(0));
        q = encodeQueue.save(q);
        // an older entry whose content is gone stays queued and does not hold up the one above
        RedisEncodeQueue gone = new RedisEncodeQueue();
        gone.setContentId("gone-" + tag);
        gone.setRealPath(dir.resolve("gone-" + tag).toString());
        gone.setStatus(Constant.EncodeQueueStatus.FINISH.getValue());
        gone.setCreatedDate(new Date(-1));
        gone = encodeQueue.save(gone);
        removeFileWorker.doWork();
        boolean goneKept = encodeQueue.existsById(gone.getId());
        encodeQueue.delete(gone);
        assertTrue(goneKept);
        assertFalse(encodeQueue.existsById(q.getId()));
        assertFalse(Files.exists(folder));
        assertFalse(s3.downloadFile(key, dir.resolve("back"), false));
    }

    @Test
    void queuedMailIsSent() throws Exception {
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        AppConfig config = new AppConfig();
        for (Field f : AppConfig.class.getFields()) f.set(config, f.get(appConfig));
        config.smtpPort = String.valueOf(smtp.getSmtp().getPort());
        ReflectionTestUtils.setField(emailNotificationWorker, "appConfig", config);
        try {
            sendEmailHelper.sendEmail("mail-" + tag, "body");
            for (int i = 0; i < 100 && all(mails.findAll()).anyMatch(m -> m.getSubject().endsWith("mail-" + tag) && m.getStatus() == 1); i++) {
                emailNotificationWorker.sendMultipleEmail(); // as SchedulerService.doJobSendEmailNotification, every 3 s
            }
            boolean sent = false;
            for (MimeMessage m : smtp.getReceivedMessages()) sent |= m.getSubject().equals("LOCAL: mail-" + tag) && GreenMailUtil.getBody(m).equals("body");
            assertTrue(sent);
        } finally {
            ReflectionTestUtils.setField(emailNotificationWorker, "appConfig", appConfig);
            smtp.stop();
        }
    }

    @Test
    void contentsLeaveTheNewGroupAfterItsPeriod() {
        ServiceAdmin s = admin();
        ContentGroup g = group(s, Constant.TypeContentGroup.NEW_CONTENT.getValue());
        Content old = content(s, ago(10 * DAY));
        Content fresh = content(s, ago(DAY));
        link(s, g, old);
        link(s, g, fresh);
        removeContentFromGroupNewWorker.doWork();
        assertEquals(Set.of(fresh.getId()), linked(g));
    }

    @Test
    void mostPopularGroupIsRefreshed() {
        ServiceAdmin s = admin();
        ContentGroup g = group(s, Constant.TypeContentGroup.MOST_POPULAR.getValue());
        Content stale = content(s, ago(DAY)), a = content(s, ago(DAY)), b = content(s, ago(DAY)), c = content(s, ago(DAY));
        link(s, g, stale);
        link(s, g, a);
        int n = 5;
        for (Content x : List.of(a, b, c)) {
            ContentMostPopular v = new ContentMostPopular();
            v.setCompanyId(s.getCompanyId());
            v.setServiceAdminId(s.getId());
            v.setContentId(x.getId());
            v.setNumberOfViews(n--);
            v.setDateView(ago(DAY));
            views.save(v);
        }
        updateContentMostPopularWorker.doWork();
        assertEquals(Set.of(a.getId(), b.getId()), linked(g));
    }

    @Test
    void renewalNoticeIsQueuedOnce() {
        ServiceAdmin s = admin();
        template(s, Constant.SentEmailType.NOTIFY_RENEWAL);
        User u = user(s);
        UserAndSubscriptionPlan p = plan(u, new Date(System.currentTimeMillis() + DAY));
        emailNotifyRenewalWorker.doWork();
        emailNotifyRenewalWorker.doWork();
        List<EmailQueue> queued = mailsTo(u);
        assertEquals(1, queued.size());
        assertEquals("Your subscription plan will be renewed", queued.get(0).getSubject());
        assertTrue(plans.findById(p.getId()).get().isSendNotify());
        mails.deleteAll(queued);
    }

    List<UserAndSubscriptionPlan> renewDuePlan(boolean paid) {
        ServiceAdmin s = admin();
        template(s, Constant.SentEmailType.RENEWAL_FAIL);
        template(s, Constant.SentEmailType.PAYMENT_PROCESS);
        paymentSetting(s, PaymentGateway.DRARITO);
        User u = user(s);
        UserAndSubscriptionPlan p = plan(u, ago(3600000L));
        transactions.save(Transaction.builder().companyId(s.getCompanyId()).serviceAdminId(s.getId()).userId(u.getId()).price(1100)
                .userSubscriptionPlanId(p.getId()).mpiStatus(MpiStatus.SUCCESS).typeTransaction(TypeTransaction.PAYMENT)
                .paymentGateway(PaymentGateway.DRARITO).createdBill(ago(30 * DAY)).build());
        TransactionFactory.paid = paid;
        renewSubscriptionPlanWorker.doWork();
        assertEquals(Constant.Status.EXPIRED.getValue(), plans.findById(p.getId()).get().getStatus());
        List<UserAndSubscriptionPlan> next = all(plans.findAll()).filter(x -> u.getId().equals(x.getUserId()) && !x.getId().equals(p.getId()))
                .collect(Collectors.toList());
        assertEquals(1, next.size());
        Transaction t = all(transactions.findAll()).filter(x -> next.get(0).getId().equals(x.getUserSubscriptionPlanId())).findFirst().get();
        assertEquals(paid ? MpiStatus.SUCCESS : MpiStatus.FAILURE, t.getMpiStatus());
        List<EmailQueue> queued = mailsTo(u);
        assertEquals(paid ? Set.of("Payment Processed") : Set.of("Your subscription plan could not be renewed",
                "Notice of Completion of Subscription Cancellation"), queued.stream().map(EmailQueue::getSubject).collect(Collectors.toSet()));
        mails.deleteAll(queued);
        return next;
    }

    @AfterEach
    void unpaid() {
        TransactionFactory.paid = false;
    }

    @Test
    void unpaidRenewalFailsOverAndQueuesTheFailMail() {
        UserAndSubscriptionPlan next = renewDuePlan(false).get(0);
        assertEquals(Constant.Status.CANCEL.getValue(), next.getStatus());
        assertTrue(next.isCancel());
    }

    @Test
    void paidRenewalStartsTheNextPeriod() {
        UserAndSubscriptionPlan next = renewDuePlan(true).get(0);
        assertEquals(Constant.Status.ACTIVE.getValue(), next.getStatus());
        assertTrue(next.getNextRenewalDate().after(new Date(System.currentTimeMillis() + 28 * DAY)));
    }
}
