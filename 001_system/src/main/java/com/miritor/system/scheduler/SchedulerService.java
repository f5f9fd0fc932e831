/*
 * Drives every background worker on a timer through Spring's scheduling annotations. Each method
 * forwards to one injected worker, so timing lives here and the work lives in the workers; most
 * call doWork, and the email job calls sendMultipleEmail instead. Fixed-delay jobs wait the given
 * milliseconds after the previous run of the same method ends. The four cron jobs take their
 * expressions from the cronExpressionUpload and cronExpressionDownload properties.
 */
package com.miritor.system.scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class SchedulerService {

    private static final Logger log = LoggerFactory.getLogger(SchedulerService.class);

    /**
     * All workers are required field-injected beans, so a missing bean stops the application
     * context from starting rather than failing at the first scheduled run.
     */
    @Autowired
    private CleanupSessionWorker cleanupSessionWorker;

    @Autowired
    private ImportContentWorker importContentWorker;

    @Autowired
    private BookendEncodeWorker bookendEncodeWorker;

    @Autowired
    private RemoveFileWorker removeFileWorker;

    @Autowired
    private ImportUserWorker importUserWorker;

    @Autowired
    private EmailNotificationWorker emailNotificationWorker;

    @Autowired
    private RemoveContentFromGroupNewWorker removeContentFromGroupNewWorker;

    @Autowired
    private UpdateContentMostPopularWorker updateContentMostPopularWorker;

    @Autowired
    private RenewSubscriptionPlanWorker renewSubscriptionPlanWorker;

    @Autowired
    private CheckOrderWorker checkOrderWorker;

    @Autowired
    private EmailNotifyRenewalWorker emailNotifyRenewalWorker;

    @Autowired
    private ImportUserGakkenWorker importUserGakkenWorker;

    @Autowired
    private CleanUpTransactionWorker cleanUpTransactionWorker;

    @Autowired
    private DownloadResultFileRenewGakkenPaymentWorker downloadResultFileRenewGakkenPaymentWorker;

    @Autowired
    private UploadFileRenewGakkenPaymentWorker uploadFileRenewGakkenPaymentWorker;

    @Autowired
    private UploadFileCancelSubscriptionGakkenWorker uploadFileCancelSubscriptionGakkenWorker;

    @Autowired
    private DownloadResultFileCancelSubscriptionWorker downloadResultFileCancelSubscriptionWorker;

    @Autowired
    private ImportUserUpgradeWorker importUserUpgradeWorker;

    @Autowired
    private ImportContentUpgradeWorker importContentUpgradeWorker;

    /**
     * The two upload jobs share the cronExpressionUpload schedule and the two download jobs share
     * cronExpressionDownload, so changing one property moves both jobs of that kind.
     */
    @Scheduled(cron = "${cronExpressionUpload}")
    public void uploadFileCancelSubscriptionGakkenWorker() {
        uploadFileCancelSubscriptionGakkenWorker.doWork();
    }

    @Scheduled(cron = "${cronExpressionDownload}")
    public void downloadResultFileCancelSubscriptionWorker() {
        downloadResultFileCancelSubscriptionWorker.doWork();
    }

    @Scheduled(cron = "${cronExpressionUpload}")
    public void uploadFileRenewGakkenPaymentWorker() {
        uploadFileRenewGakkenPaymentWorker.doWork();
    }

    @Scheduled(cron = "${cronExpressionDownload}")
    public void downloadResultFileRenewGakkenPaymentWorker() {
        downloadResultFileRenewGakkenPaymentWorker.doWork();
    }

    /**
     * Delays are given in milliseconds: 1000 * 60 * 5 is 300,000, so expired pending transactions
     * are cleaned five minutes after the last cleanup finished.
     */
    @Scheduled(fixedDelay = 1000 * 60 * 5)
    public void cleanExpiredPendingTransaction() {
        cleanUpTransactionWorker.doWork();
    }

    /**
     * 1000 * 60 * 60 * 24 is 86,400,000 ms, one day, which still fits in an int without overflow.
     */
    @Scheduled(fixedDelay = 1000 * 60 * 60 * 24)
    public void cleanOldSession() {
        cleanupSessionWorker.doWork();
    }

    @Scheduled(fixedDelay = 1000 * 60)
    public void importDataContent() {
        importContentWorker.doWork();
    }

    /**
     * Encoding is polled 5,000 ms after the previous run finishes; a slow run pushes the next one
     * back rather than overlapping it.
     */
    @Scheduled(fixedDelay = 5000)
    public void encodeProcess() {
        bookendEncodeWorker.doWork();
    }

    @Scheduled(fixedDelay = 1000 * 60 * 3)
    public void removeFile() {
        removeFileWorker.doWork();
    }

    @Scheduled(fixedDelay = 1000 * 60)
    public void importDataUser() {
        importUserWorker.doWork();
    }

    /**
     * Email sending is polled every 3,000 ms, the shortest delay here.
     */
    @Scheduled(fixedDelay = 1000 * 3)
    public void doJobSendEmailNotification() {
        emailNotificationWorker.sendMultipleEmail();
    }

    /**
     * Both hourly jobs use 3,600,000 ms, so content can stay in the new-content group for up to
     * about an hour plus run time after it expires.
     */
    @Scheduled(fixedDelay = 1000 * 60 * 60)
    public void removeContentOutGroupNew() {
        removeContentFromGroupNewWorker.doWork();
    }

    @Scheduled(fixedDelay = 1000 * 60 * 60)
    public void UpdateContentMostPopular() {
        updateContentMostPopularWorker.doWork();
    }

    @Scheduled(fixedDelay = 1000 * 60)
    public void renewSubscriptionPlanWorker(){
        renewSubscriptionPlanWorker.doWork();
    }

    @Scheduled(fixedDelay = 1000 * 60)
    public void checkOrderWorker() {
        checkOrderWorker.doWork();
    }

    @Scheduled(fixedDelay = 1000 * 60)
    public void emailNotifyRenewalWorker() {
        emailNotifyRenewalWorker.doWork();
    }

    @Scheduled(fixedDelay = 1000 * 60)
    public void importUserGakkenWorker() {
        importUserGakkenWorker.doWork();
    }

    /**
     * The two upgrade import jobs run every 15,000 ms, more often than the one-minute import jobs
     * above.
     */
    @Scheduled(fixedDelay = 1000 * 15)
    public void importUserUpgradeWorker() {
        importUserUpgradeWorker.doWork();
    }

    @Scheduled(fixedDelay = 1000 * 15)
    public void importContentUpgradeWorker() {
        importContentUpgradeWorker.doWork();
    }
}
