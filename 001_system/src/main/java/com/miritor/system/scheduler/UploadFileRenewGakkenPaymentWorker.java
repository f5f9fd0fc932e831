/*
 * Within a fixed afternoon window, this scheduled job collects Gakken ID subscription plans
 * flagged as uploading and writes one tab-separated renewal file per service admin. It then
 * uploads that file with retries. doWork holds a Redis lock while it loads plans, active users,
 * service admins and pending payment transactions, cancels unusable plans, and hands each admin's
 * batch to createFile and then uploadFile. createFile cancels any plan it cannot write. uploadFile
 * retries on a shared scheduler and then either marks plans and transactions as uploaded or
 * deletes the file and cancels the batch. Outside the window, the job only queues an alert email.
 */
package com.miritor.system.scheduler;

import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.EmailQueue;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.Transaction;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.helper.GakkenPaymentHelper;
import com.miritor.system.helper.SubscriptionPlanHelper;
import com.miritor.system.helper.UserAndSubscriptionPlanHelper;
import com.miritor.system.notification.helper.EmailSenderHelper;
import com.miritor.system.payment_gateway.gakken_id.GakkenService;
import com.miritor.system.redis.service.RedisLockService;
import com.miritor.system.repository.EmailQueueRepository;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.custom_sent_email.CustomSentEmailService;
import com.miritor.system.service.payment_setting.PaymentSettingService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.transaction.TransactionService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_coupon.UserAndCouponService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class UploadFileRenewGakkenPaymentWorker extends JobWorker {
  /**
   * Used only to build the Redis lock key, as "lock_" followed by this value.
   */
  @Value("${spring.redis.data.upload-renew}")
  private String uploadRenew;

  /**
   * Passed to the alert EmailQueue that is saved when the job fires outside its time window.
   */
  @Value("${email.upload.wrong}")
  private String emailSendWong;

  /**
   * The value "dev" suppresses the wrong-time alert; any other value is upper-cased into the alert
   * subject, so this property must be set or equals throws.
   */
  @Value("${server.environment}")
  private String environment;

  /**
   * A single static thread runs the retry ticks of every upload from every instance, so concurrent
   * uploads for several service admins are attempted one after another.
   */
  private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
  /**
   * With the 5-second period below, five attempts span about 20 seconds after the first one.
   */
  private static final int RETRY_COUNT = 5;
  private UserAndSubscriptionPlanService userAndSubscriptionPlanService;
  private UserService userService;

  private UserAndCouponService userAndCouponService;
  private CompanyService companyService;
  private ServiceAdminService serviceAdminService;
  private PaymentSettingService paymentSettingService;
  private TransactionService transactionService;
  private GakkenService gakkenService;
  private SubscriptionPlanHelper subscriptionPlanHelper;
  private CustomSentEmailService customSentEmailService;
  private EmailSenderHelper emailSenderHelper;
  private GakkenPaymentHelper gakkenPaymentHelper;
  private AppUtil appUtil;
  private UserAndSubscriptionPlanHelper userAndSubscriptionPlanHelper;
  private AppConfig appConfig;
  private RedisLockService redisLockService;
  private EmailQueueRepository emailQueueRepository;

  public UploadFileRenewGakkenPaymentWorker(UserAndSubscriptionPlanService userAndSubscriptionPlanService,
      UserService userService, UserAndCouponService userAndCouponService, CompanyService companyService,
      ServiceAdminService serviceAdminService, PaymentSettingService paymentSettingService,
      TransactionService transactionService, GakkenService gakkenService,
      SubscriptionPlanHelper subscriptionPlanHelper, CustomSentEmailService customSentEmailService,
      EmailSenderHelper emailSenderHelper, GakkenPaymentHelper gakkenPaymentHelper, AppUtil appUtil,
      UserAndSubscriptionPlanHelper userAndSubscriptionPlanHelper, AppConfig appConfig, RedisLockService redisLockService, EmailQueueRepository emailQueueRepository) {
    this.userAndSubscriptionPlanService = userAndSubscriptionPlanService;
    this.userService = userService;
    this.userAndCouponService = userAndCouponService;
    this.companyService = companyService;
    this.serviceAdminService = serviceAdminService;
    this.paymentSettingService = paymentSettingService;
    this.transactionService = transactionService;
    this.gakkenService = gakkenService;
    this.subscriptionPlanHelper = subscriptionPlanHelper;
    this.customSentEmailService = customSentEmailService;
    this.emailSenderHelper = emailSenderHelper;
    this.gakkenPaymentHelper = gakkenPaymentHelper;
    this.appUtil = appUtil;
    this.userAndSubscriptionPlanHelper = userAndSubscriptionPlanHelper;
    this.appConfig = appConfig;
    this.redisLockService = redisLockService;
    this.emailQueueRepository = emailQueueRepository;
  }


  @Override
  public JobType getJobType() {
    return null;
  }


  @Override
  public String getJobName() {
    return null;
  }


  @Override
  public Boolean isQueueEmpty() {
    return null;
  }


  @Override
  public void doWork() {
    log.info("start uploading file - upload file gakken payment worker");
    Calendar calendar = Calendar.getInstance();
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);

    log.info("hour upload: {}:{} time: {}", hour, minute, calendar.getTime());
    // Work runs only from 16:00 to 16:05 local time inclusive; for example 16:05 proceeds, while
    // 16:06 or 15:59 falls to the alert branch.
    if (hour == 16 && minute <= 5) {

      String key = "lock_" + uploadRenew;
      boolean isLock;
      // Calls tryLock again and again with no pause until it returns true, so this thread waits
      // for as long as another holder keeps the lock.
      do {
        isLock = redisLockService.tryLock(key);
      } while (!isLock);

      // Plans in either ACTIVE or EXPIRED status are eligible for renewal upload.
      List<Integer> status = new ArrayList<>();
      status.add(Constant.Status.ACTIVE.getValue());
      status.add(Constant.Status.EXPIRED.getValue());

      // Get data
      List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.getAllByIsUploadingAndStatusAndPaymentGateway(
          true, status, PaymentGateway.GAKKEN_ID);

      // An empty plan list skips all processing and goes straight to unlocking.
      if (!userAndSubscriptionPlans.isEmpty()) {
        List<Long> userIds = userAndSubscriptionPlans.stream()
            .map(UserAndSubscriptionPlan::getUserId)
            .distinct()
            .collect(Collectors.toList());

        // Only ACTIVE users are loaded; plans whose user is missing from this list are cancelled
        // later inside createFile rather than here.
        List<User> users = userService.getAllByIdInAndStatus(userIds, Constant.Status.ACTIVE.getValue());

        List<Long> serviceAdminIds = userAndSubscriptionPlans.stream()
            .map(UserAndSubscriptionPlan::getServiceAdminId)
            .distinct()
            .collect(Collectors.toList());

        List<ServiceAdmin> serviceAdminList = serviceAdminService.getByIdIn(serviceAdminIds);

        // Collectors.toMap throws IllegalStateException on a duplicate key, which would end the
        // run before the lock is released.
        Map<Long, ServiceAdmin> serviceAdminMap = serviceAdminList.stream()
            .collect(Collectors.toMap(ServiceAdmin::getId, Function.identity()));

        List<Long> userAndSubscriptionPlanIds = userAndSubscriptionPlans.stream()
            .map(UserAndSubscriptionPlan::getId)
            .collect(Collectors.toList());

        List<Transaction> transactionList = transactionService.getAllByUserSubscriptionPlanIdInAndMpiStatusAndTypeTransaction(userAndSubscriptionPlanIds,
            MpiStatus.PENDING, TypeTransaction.PAYMENT);

        // Each plan may map to only one pending payment transaction; two pending payments for the
        // same plan id make toMap throw.
        Map<Long, Transaction> transactionMap = transactionList.stream()
            .collect(Collectors.toMap(Transaction::getUserSubscriptionPlanId, Function.identity()));

        List<UserAndSubscriptionPlan> userSubscriptionPlanHaveTransaction = new ArrayList<>();

        // A plan is cancelled at once if it has no pending payment transaction or its service
        // admin was not found. Only the remaining plans reach file creation, which guarantees that
        // createFile finds a transaction for every plan.
        userAndSubscriptionPlans.forEach(userAndSubscriptionPlan -> {
          ServiceAdmin planServiceAdmin = serviceAdminMap.get(userAndSubscriptionPlan.getServiceAdminId());
          Transaction transaction = transactionMap.get(userAndSubscriptionPlan.getId());
          if (transaction == null || planServiceAdmin == null) {
            userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(userAndSubscriptionPlan);
          } else {
            userSubscriptionPlanHaveTransaction.add(userAndSubscriptionPlan);
          }
        });

        if (!userSubscriptionPlanHaveTransaction.isEmpty()) {
          // The loop index is passed as extraTime so that files for different admins created in
          // the same millisecond still get distinct numbers.
          for (int i = 0; i < serviceAdminList.size(); i++) {
            ServiceAdmin serviceAdmin = serviceAdminList.get(i);

            List<UserAndSubscriptionPlan> userAndSubscriptionPlanList = userSubscriptionPlanHaveTransaction.stream()
                .filter(usp -> usp.getServiceAdminId().equals(serviceAdmin.getId()))
                .collect(Collectors.toList());

            if (!userAndSubscriptionPlanList.isEmpty()) {
              // Create a file
              File file = createFile(serviceAdmin, userAndSubscriptionPlanList, users, transactionMap, i);

              // createFile returns null after it has already cancelled the batch, so nothing more
              // is needed here in that case.
              if (file != null && file.exists()) {
                uploadFile(serviceAdmin, file, userAndSubscriptionPlanList, transactionMap, transactionList);
              }
            }
          }
        }
      }
      // Release the lock
      redisLockService.unlock(key);

    } else {
      // Outside the window, the alert email carries the firing time, and no plans are touched.
      SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
      String formatDateS = dateFormat.format(calendar.getTime());

      if (!environment.equals("dev")) {
        EmailQueue emailQueue = new EmailQueue("", emailSendWong, environment.toUpperCase() + ": Upload renew file wrong times",
            "The scheduler executes wrong times at " + formatDateS, Constant.Status.ACTIVE.getValue());
        emailQueueRepository.save(emailQueue);
      }

      log.info("Preventing uploading wrong time: {}", formatDateS);
    }
  }

  private File createFile(ServiceAdmin serviceAdmin, List<UserAndSubscriptionPlan> userAndSubscriptionPlanList,
      List<User> users, Map<Long, Transaction> transactionMap, int extraTime) {

    // The file number is the current epoch milliseconds plus the admin's loop index; for example,
    // index 2 adds 2 ms to the timestamp.
    String fileNumber = String.valueOf((new Date()).getTime() + extraTime).trim();
    String serviceSiteCode = serviceAdmin.getGakkenServiceCode();

    //create tsv file
    Calendar calendar = Calendar.getInstance();

    calendar.setTime(new Date());

    // Day and month are zero-padded to two digits, and Calendar.MONTH is zero-based, hence the +1.
    // March 7 gives month "03" and day "07", so the name reads yyyyMMdd_<service
    // code>_0002_<fileNumber>.tsv.
    String day = (calendar.get(Calendar.DAY_OF_MONTH) < 10) ? "0" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))
        : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    String month = (calendar.get(Calendar.MONTH) + 1 < 10) ? "0" + String.valueOf(calendar.get(Calendar.MONTH) + 1)
        : String.valueOf((calendar.get(Calendar.MONTH) + 1));
    String year = String.valueOf(calendar.get(Calendar.YEAR));

    String tsvFileName = year + month + day + "_" + serviceSiteCode + "_0002_" + fileNumber + ".tsv";
    String pathFolder = appConfig.pathReceiveFileRenewSubsciption;
    // Create the folder if it does not exist.
    File file = new File(pathFolder + "/" + tsvFileName);
    // createDirectories builds every missing level of the configured folder; if it fails, every
    // plan in this batch is cancelled and null is returned.
    if (!file.getParentFile().exists()) {
      try {
        Path path = Paths.get(pathFolder);
        Files.createDirectories(path);
      } catch (Exception e) {
        e.printStackTrace();
        log.info("upload file - create file fail");
        // Update  status to Cancel
        userAndSubscriptionPlanList.forEach(usp -> {
          userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(usp);
        });
        return null;
      }
    }

    // Nine columns joined by tabs; every data row below must keep this same column order.
    String[] header = {"連携元注文番号", "定期購読ID", "初回フラグ", "GIDPK", "商品金額", "値引額", "送料", "消費税", "決済金額"};
    String stringHeader = Stream.of(header).collect(Collectors.joining("\t"));

    StringBuilder headerBuilder = new StringBuilder();
    // The header always ends with CRLF, while data rows are separated by CRLF only between rows,
    // so a complete file has no line break after its last row.
    headerBuilder.append(stringHeader).append("\r\n");

    // FileWriter creates the file or truncates an existing one at the same path that the returned
    // File points to.
    try (PrintWriter writer = new PrintWriter(new FileWriter(pathFolder + "/" + tsvFileName))) {
      writer.write(headerBuilder.toString());

      for (int i = 0; i < userAndSubscriptionPlanList.size(); i++) {
        UserAndSubscriptionPlan usp = userAndSubscriptionPlanList.get(i);

        // A linear search over the loaded users; a plan whose user is not an active user gets no
        // row and is cancelled.
        User user = users.stream().filter(u -> u.getId().equals(usp.getUserId())).findFirst()
            .orElse(null);
        if (user == null) {
          log.info("upload file - user not exist");
          // Update  status to Cancel
          userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(usp);
        } else {
          // The cast drops any fraction, so a price of 980.7 is charged as 980. This value becomes
          // the capture amount, while the other amount columns and the first-time flag are written
          // as "0".
          int priceCharge = (int) usp.getPrice();
          // The lookup cannot miss, because doWork only passes plans that have an entry in
          // transactionMap.
          String shopOrderNo = transactionMap.get(usp.getId()).getShopOrderNo();
          String firstTimeFlag = "0";
          String netAmount = "0";
          String discount = "0";
          String postage = "0";
          String taxes = "0";
          String captureAmount = String.valueOf(priceCharge);

          String[] rows = {shopOrderNo, usp.getPeriodicPaymentId(), firstTimeFlag, user.getGakkenId(), netAmount,
                           discount, postage, taxes, captureAmount};
          writer.write((Stream.of(rows).collect(Collectors.joining("\t"))));
          if (i < userAndSubscriptionPlanList.size() - 1) {
            //write new line
            writer.print("\r\n");
          }
        }
      }
    } catch (IOException ex) {
      // A write failure cancels the whole batch, including rows already written, and returns null
      // so no upload is attempted.
      ex.printStackTrace();
      log.info("upload file - write file is error ");
      userAndSubscriptionPlanList.forEach(usp -> userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(usp));
      return null;
    }

    if (file == null) {
      log.info("upload file - create file fail");
      userAndSubscriptionPlanList.forEach(usp -> userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(usp));
    }
    return file;
  }

  private void uploadFile(ServiceAdmin serviceAdmin, File file, List<UserAndSubscriptionPlan> userAndSubscriptionPlanList,
      Map<Long, Transaction> transactionMap, List<Transaction> transactionList) {

    // Keyed by plan id to pick out, from the full transaction list, only the transactions of this
    // admin's plans.
    Map<Long, UserAndSubscriptionPlan> userAndSubscriptionPlanMap = userAndSubscriptionPlanList.stream()
        .collect(Collectors.toMap(UserAndSubscriptionPlan::getId, Function.identity()));

    // The remote directory is the configured base path followed by the admin's Gakken service
    // code.
    String pathDirectory = appConfig.pathNumberRenewSubsciption + "/" + serviceAdmin.getGakkenServiceCode();
    AtomicInteger count = new AtomicInteger(0);
    CompletableFuture<String> completionFuture = new CompletableFuture<>();

    // The first attempt runs immediately and later ones every 5 seconds. The future completes on
    // the first non-empty file name or on the fifth attempt, whatever that attempt returned. For
    // example, success on the third try completes about 10 seconds in.
    ScheduledFuture<?> checkFuture = executor.scheduleAtFixedRate(() -> {
      count.getAndIncrement();

      String uploadedFileName = appUtil.uploadFileGakkenPayment(userAndSubscriptionPlanList, pathDirectory, file, true);

      if (count.get() == RETRY_COUNT || (uploadedFileName != null && !uploadedFileName.isEmpty())) {
        completionFuture.complete(uploadedFileName);
      }
    }, 0, 5, TimeUnit.SECONDS);

    // This callback runs later on the scheduler thread and uploadFile returns at once, so doWork
    // unlocks Redis while uploads may still be retrying.
    completionFuture.whenComplete((result, thrown) -> {
      checkFuture.cancel(false);
      // A null or empty result, which the fifth failed attempt produces, is treated as failure.
      boolean isSuccessUpload = result != null && !result.isEmpty();
      String uploadedFileName = result;

      if (isSuccessUpload) {
        // uploadFile method finished successfully; update isUploading
        String[] arrayName = uploadedFileName.split("\\.");
        String resultFileName = arrayName[0] + "_result." + arrayName[1];

        userAndSubscriptionPlanList.forEach(usp -> {
          log.info(resultFileName + " " + usp.getIsUploading() +" " + usp.getOrderId());
          usp.setResultFileName(resultFileName);
          usp.setIsUploading(false);
        });

        // Transactions are selected through the plan map, so only this admin's transactions are
        // flagged, not those of other admins in transactionList.
        List<Transaction> transactions = transactionList.stream().filter(t ->
                userAndSubscriptionPlanMap.get(t.getUserSubscriptionPlanId()) != null)
            .collect(Collectors.toList());

        transactions.forEach(transaction -> transaction.setUploading(true));

        // Plans are persisted before their transactions; both lists were modified in memory just
        // above.
        userAndSubscriptionPlanService.saveAll(userAndSubscriptionPlanList);
        userAndSubscriptionPlanList.forEach(usp -> System.out.println("After save isUploading: " + usp.getIsUploading() + " " + usp.getOrderId()));

        // Mark the transactions as uploading
        transactionService.saveAll(transactions);

      } else {
        // Delete file
        if (file.exists()) {
          // The local file is removed on failure, so a later run writes a new file under a new
          // number.
          file.delete();
        }

        // Uploading failed after 5 times retry
        // Auto cancel
        log.info("Upload file into s3 fail completely");

        // After every retry fails, each plan in this admin's batch is cancelled.
        userAndSubscriptionPlanList.forEach(usp -> {
          userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(usp);
        });
      }

      checkFuture.cancel(false);
      completionFuture.cancel(true);
    });
  }

}
