package com.miritor.system.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.CancelProcess;
import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.Transaction;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;

/** Gakken renewal/cancellation files: written to the order bucket, results read back from the result bucket (s3rver on 4569). */
class GakkenFileWorkersTest extends WorkerFixtures {
    @Autowired UploadFileCancelSubscriptionGakkenWorker uploadCancel;
    @Autowired DownloadResultFileCancelSubscriptionWorker downloadCancel;
    @Autowired UploadFileRenewGakkenPaymentWorker uploadRenew;
    @Autowired DownloadResultFileRenewGakkenPaymentWorker downloadRenew;
    @Autowired JdbcTemplate jdbc;

    final S3Client s3 = S3Client.builder().region(Region.AP_NORTHEAST_1).endpointOverride(URI.create("http://127.0.0.1:4569"))
            .credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create("S3RVER", "S3RVER")))
            .forcePathStyle(true).build();

    String object(String bucket, String key) {
        return s3.getObjectAsBytes(b -> b.bucket(bucket).key(key)).asUtf8String();
    }

    void put(String key, String body) {
        s3.putObject(b -> b.bucket("gakken-result").key(key), RequestBody.fromString(body));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(done.getAsBoolean());
    }

    /** Plans paid through Gakken ID; with gidAccounts the user mail address would come from the Gakken ID server (not run here). */
    @AfterEach
    void dropLocalFiles() throws IOException {
        if (!Files.isDirectory(Path.of("local/gakken"))) return;
        try (Stream<Path> files = Files.walk(Path.of("local/gakken"))) {
            files.filter(f -> f.getFileName().toString().contains("_SC" + tag + "_")).forEach(f -> f.toFile().delete());
        }
    }

    ServiceAdmin gakkenAdmin(boolean gidAccounts) {
        ServiceAdmin s = admin();
        if (gidAccounts) s.setAccountType(AccountType.GAKKEN_ID);
        s.setGakkenServiceCode("SC" + tag);
        s = admins.save(s);
        paymentSetting(s, PaymentGateway.GAKKEN_ID);
        template(s, Constant.SentEmailType.PAYMENT_PROCESS);
        return s;
    }

    User gakkenUser(ServiceAdmin s) {
        User u = user(s);
        u.setGakkenId("GID" + tag);
        return users.save(u);
    }

    void backdate(UserAndSubscriptionPlan p) {
        jdbc.update("update user_subscription_plan set updated_date = ? where id = ?", ago(600000L), p.getId());
    }

    boolean alerted(String subject, UserAndSubscriptionPlan p) {
        return all(mails.findAll()).anyMatch(m -> m.getSubject().equals("LOCAL: " + subject)
                && m.getBody().equals("userAndSubscriptionPlanId: " + p.getId()));
    }

    @Test
    void cancellationFileGoesOutAndItsResultIsApplied() {
        ServiceAdmin s = gakkenAdmin(true);
        User u = gakkenUser(s);
        UserAndSubscriptionPlan p = plan(u, new Date());
        p.setStatus(Constant.Status.CANCEL.getValue());
        p.setCancel(true);
        p.setCancelProcess(CancelProcess.NOT_UPLOAD);
        p.setPeriodicPaymentId("PP" + tag);
        plans.save(p);
        uploadCancel.doWork();
        p = plans.findById(p.getId()).get();
        assertEquals(CancelProcess.UPLOADING, p.getCancelProcess());
        String sent = p.getResultFileNameCancel().replace("_result", "");
        assertEquals("GIDPK\t定期購読ID\r\nGID" + tag + "\tPP" + tag, object("gakken-order", "0003/SC" + tag + "/" + sent));
        put("0003/SC" + tag + "/" + p.getResultFileNameCancel(), "GIDPK\t定期購読ID\t結果\r\nGID" + tag + "\tPP" + tag + "\t0\r\n");
        backdate(p);
        downloadCancel.doWork();
        assertEquals(CancelProcess.CANCEL_SUCCESS, plans.findById(p.getId()).get().getCancelProcess());
        assertTrue(alerted("Not Upload Cancel Gakken File", p));
    }

    @Test
    void renewalFileGoesOutAtItsHourAndItsResultIsApplied() throws Exception {
        ServiceAdmin s = gakkenAdmin(false);
        User u = gakkenUser(s);
        UserAndSubscriptionPlan p = plan(u, new Date(System.currentTimeMillis() + 30 * DAY));
        p.setIsUploading(true);
        p.setPeriodicPaymentId("PP" + tag);
        plans.save(p);
        Transaction t = transactions.save(Transaction.builder().companyId(s.getCompanyId()).serviceAdminId(s.getId()).userId(u.getId())
                .price(1100).userSubscriptionPlanId(p.getId()).mpiStatus(MpiStatus.PENDING).typeTransaction(TypeTransaction.PAYMENT)
                .paymentGateway(PaymentGateway.GAKKEN_ID).shopOrderNo("SO" + tag).createdBill(new Date()).build());
        TimeZone zone = TimeZone.getDefault();
        long offset = (16 * 3600 + 60) * 1000L - System.currentTimeMillis() % DAY;
        offset += offset > DAY / 2 ? -DAY : offset <= -DAY / 2 ? DAY : 0;
        try {
            TimeZone.setDefault(new SimpleTimeZone((int) offset, "At16")); // the worker uploads only from 16:00 to 16:05
            uploadRenew.doWork();
        } finally {
            TimeZone.setDefault(zone);
        }
        long id = p.getId();
        // the worker saves the transactions after the plan
        await(() -> plans.findById(id).get().getResultFileName() != null && transactions.findById(t.getId()).get().isUploading());
        p = plans.findById(id).get();
        assertFalse(p.getIsUploading());
        String key = "0002/SC" + tag + "/" + p.getResultFileName();
        assertTrue(object("gakken-order", key.replace("_result", "")).endsWith("\r\nSO" + tag + "\tPP" + tag + "\t0\tGID" + tag + "\t0\t0\t0\t0\t1100"));
        put(key, "結果\tエラー\tGID注文番号\t連携元注文番号\r\n0\t\tGO" + tag + "\tSO" + tag + "\r\n");
        backdate(p);
        downloadRenew.doWork();
        await(() -> transactions.findById(t.getId()).get().getMpiStatus() == MpiStatus.SUCCESS);
        assertEquals("GO" + tag, transactions.findById(t.getId()).get().getGidOrderNo());
        assertNotNull(mailsTo(u).stream().filter(m -> m.getSubject().equals("Payment Processed")).findFirst().orElse(null));
        assertTrue(alerted("Not Upload Renewal Gakken File", p));
    }

    @Test
    void renewalUploadOutsideItsHourOnlyAlerts() {
        long before = mails.count();
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.HOUR_OF_DAY) == 16 && now.get(Calendar.MINUTE) <= 5) return;
        uploadRenew.doWork();
        assertTrue(all(mails.findAll()).anyMatch(m -> m.getSubject().equals("LOCAL: Upload renew file wrong times")));
        assertTrue(mails.count() > before);
    }
}
