/*
 * Reconciles pending Gakken ID renewal payments against result files fetched from a remote folder.
 * doWork selects plans tied to pending Gakken transactions that were last updated more than three
 * minutes ago, and sends an alert for each plan whose upload status is unset, sending or failed.
 * It then groups the plans by result file name and service admin. For each group, createFile
 * prepares the local folder and downloadFile retries the fetch on a shared single-thread
 * scheduler, blocking until the file has been read. Each matching result row marks its transaction
 * as succeeded or failed, may cancel the plan, saves both records and emails the user, and pending
 * transactions left over trigger an alert.
 */
package com.miritor.system.scheduler;

import com.miritor.system.common.enumManage.CancelProcess;
import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.UploadStatus;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.CustomSentEmail;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.Transaction;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.helper.GakkenPaymentHelper;
import com.miritor.system.helper.SendEmailHelper;
import com.miritor.system.helper.SubscriptionPlanHelper;
import com.miritor.system.helper.UserAndSubscriptionPlanHelper;
import com.miritor.system.notification.helper.EmailSenderHelper;
import com.miritor.system.payment_gateway.gakken_id.GakkenService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.custom_sent_email.CustomSentEmailService;
import com.miritor.system.service.payment_setting.PaymentSettingService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.subscription_plan.SubscriptionPlanService;
import com.miritor.system.service.transaction.TransactionService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DownloadResultFileRenewGakkenPaymentWorker extends JobWorker {
  private static final Logger log = LoggerFactory.getLogger(DownloadResultFileRenewGakkenPaymentWorker.class);
  /**
   * One static single-thread scheduler is shared by every instance, so download attempts from all
   * calls run one at a time. The result processing in downloadFile runs on this thread when an
   * attempt completes the future, or on the caller if that happens before the callback is
   * attached.
   */
  private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
  /**
   * Attempts are 10 seconds apart, so ten attempts give up about 90 seconds after the first one.
   */
  private static final int RETRY_COUNT = 10;
  private static final int RETRY_PERIOD = 10 * 60;
  private final AppUtil appUtil;
  private final TransactionService transactionService;
  private final UserAndSubscriptionPlanService userAndSubscriptionPlanService;
  private final GakkenPaymentHelper gakkenPaymentHelper;
  private final UserService userService;
  private final ServiceAdminService serviceAdminService;
  private final CompanyService companyService;
  private final GakkenService gakkenService;
  private final PaymentSettingService paymentSettingService;
  private final SubscriptionPlanService subscriptionPlanService;
  private final SubscriptionPlanHelper subscriptionPlanHelper;
  private final CustomSentEmailService customSentEmailService;
  private final EmailSenderHelper emailSenderHelper;
  private final UserAndSubscriptionPlanHelper userAndSubscriptionPlanHelper;
  private final AppConfig appConfig;

  DownloadResultFileRenewGakkenPaymentWorker(AppUtil appUtil, TransactionService transactionService,
                                UserAndSubscriptionPlanService userAndSubscriptionPlanService,
                                GakkenPaymentHelper gakkenPaymentHelper, UserService userService,
                                ServiceAdminService serviceAdminService, CompanyService companyService,
                                GakkenService gakkenService, PaymentSettingService paymentSettingService,
                                SubscriptionPlanService subscriptionPlanService,
                                SubscriptionPlanHelper subscriptionPlanHelper,
                                CustomSentEmailService customSentEmailService, EmailSenderHelper emailSenderHelper,
                                UserAndSubscriptionPlanHelper userAndSubscriptionPlanHelper, AppConfig appConfig) {
    this.appUtil = appUtil;
    this.transactionService = transactionService;
    this.userAndSubscriptionPlanService = userAndSubscriptionPlanService;
    this.gakkenPaymentHelper = gakkenPaymentHelper;
    this.userService = userService;
    this.serviceAdminService = serviceAdminService;
    this.companyService = companyService;
    this.gakkenService = gakkenService;
    this.paymentSettingService = paymentSettingService;
    this.subscriptionPlanService = subscriptionPlanService;
    this.subscriptionPlanHelper = subscriptionPlanHelper;
    this.customSentEmailService = customSentEmailService;
    this.emailSenderHelper = emailSenderHelper;
    this.userAndSubscriptionPlanHelper = userAndSubscriptionPlanHelper;
    this.appConfig = appConfig;
  }

  @Override
  public JobWorker.JobType getJobType() {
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

  /**
   * Runs one reconciliation pass. It returns early when no pending transaction or no eligible plan
   * is found, and otherwise blocks through each group's download and processing in turn.
   */
  @Override
  public void doWork() {
    log.info("start do work of download file result");
    // The cutoff is three minutes before the current UTC time: at 10:00 only plans last updated
    // before 09:57 are picked, which leaves recently changed plans for a later run.
    Date now = DateUtil.convertToUTC(new Date());
    long time = now.getTime() - (3 * 60 * 1000);
    now.setTime(time);

    // Only pending transactions of the Gakken ID gateway are fetched, and their plan ids drive the
    // plan query below.
    List<Transaction> transactionList = transactionService.getAllByMpiStatusAndShopOrderNoAndIsUploadingAndPaymentGateway(MpiStatus.PENDING,
        PaymentGateway.GAKKEN_ID);
    if (!transactionList.isEmpty()) {
      List<Integer> status = new ArrayList<>();
      // Plans are eligible while active or expired; plans with any other status are left out.
      status.add(Integer.valueOf(Constant.Status.ACTIVE.getValue()));
      status.add(Integer.valueOf(Constant.Status.EXPIRED.getValue()));
      List<Long> userSubscriptionPlanIds = transactionList.stream().map(Transaction::getUserSubscriptionPlanId).collect(Collectors.toList());
      List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.getAllByIdInAndStatusAndUpdatedDateBefore(userSubscriptionPlanIds,
          status, now);
      // Sends one alert per plan whose upload status is unset, SENDING or FAILURE. Any other
      // status sends nothing, and processing continues for all plans either way.
      userAndSubscriptionPlans.forEach(userAndSubscriptionPlan -> {
        String subject = null;
        if (userAndSubscriptionPlan.getUploadStatus() == null) {
          subject = "Not Upload Renewal Gakken File";
        } else if (userAndSubscriptionPlan.getUploadStatus() == UploadStatus.SENDING) {
          subject = "Uploading Renewal Gakken File";
        } else if (userAndSubscriptionPlan.getUploadStatus() == UploadStatus.FAILURE) {
          subject = "Upload Renewal Gakken File Failure";
        }
        if (subject != null) {
          String body = "userAndSubscriptionPlanId: " + userAndSubscriptionPlan.getId();
          SendEmailHelper.sendEmailSubject(subject, body);
        }
      });

      if (userAndSubscriptionPlans.isEmpty()) {
        return;
      }

      // Plans are grouped by result file name so that each file is fetched and read once per
      // service admin.
      List<String> fileNames = userAndSubscriptionPlans.stream().map(UserAndSubscriptionPlan::getResultFileName).distinct().collect(Collectors.toList());
      Map<String, List<UserAndSubscriptionPlan>> userAndSubscriptionPlanMap = userAndSubscriptionPlans.stream()
          .collect(Collectors.groupingBy(UserAndSubscriptionPlan::getResultFileName));
      // Service admins are loaded in one query and indexed by id. An admin id with no row maps to
      // nothing and is handled in the else branch below.
      List<Long> serviceAdminIds = userAndSubscriptionPlans.stream().map(UserAndSubscriptionPlan::getServiceAdminId).distinct().collect(Collectors.toList());
      List<ServiceAdmin> serviceAdminList = serviceAdminService.getByIdIn(serviceAdminIds);
      Map<Long, ServiceAdmin> serviceAdminMap = serviceAdminList.stream().collect(Collectors.toMap(ServiceAdmin::getId, Function.identity()));
      for (String fileName : fileNames) {
        List<UserAndSubscriptionPlan> userAndSubscriptionPlanList = userAndSubscriptionPlanMap.get(fileName);
        Map<Long, List<UserAndSubscriptionPlan>> uspMap = userAndSubscriptionPlanList.stream().collect(Collectors.groupingBy(UserAndSubscriptionPlan::getServiceAdminId));
        // Groups every pending transaction by service admin, not only those of this file;
        // downloadFile narrows them to the plans it receives.
        Map<Long, List<Transaction>> transactionMap = transactionList.stream().collect(Collectors.groupingBy(Transaction::getServiceAdminId));
        List<Long> serviceAdminIdsOne = userAndSubscriptionPlanList.stream().map(UserAndSubscriptionPlan::getServiceAdminId).distinct().collect(Collectors.toList());
        for (Long id : serviceAdminIdsOne) {
          List<UserAndSubscriptionPlan> uspListOfServiceAdmin = uspMap.get(id);
          List<Transaction> transactionListOfServiceAdmin = transactionMap.get(id);
          ServiceAdmin serviceAdmin = serviceAdminMap.get(id);
          if (serviceAdmin != null) {
            // A null file means the result folder could not be created, so the download is skipped
            // for this group.
            File fileDownload = createFile(fileName, uspListOfServiceAdmin);
            if (fileDownload != null) {
              downloadFile(fileName, uspListOfServiceAdmin, transactionListOfServiceAdmin, serviceAdmin.getGakkenServiceCode());
            }

            // downloadFile returns once the attempts have finished and the result file has been
            // processed. This delete therefore runs after the result file is read.
            if (fileDownload != null && fileDownload.exists()) {
              fileDownload.delete();
            }
          } else {
            // Without a service admin there is no service code for the download path, so every
            // plan of that admin in this file is cancelled.
            uspListOfServiceAdmin.forEach(usp -> userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(usp));
          }
        }
      }
    }
  }

  /**
   * Builds the local handle for the result file under the configured folder and creates the folder
   * if it is missing; the file itself is not created here. Returns null only when creating the
   * folder throws.
   */
  private File createFile(String fileName, List<UserAndSubscriptionPlan> userAndSubscriptionPlanList) {
    String pathFolder = appConfig.pathResultFileRenewSubsciption;
    File fileTest = new File(pathFolder + "/" + fileName);
    if (!fileTest.getParentFile().exists()) {
      try {
        final Path path = Paths.get(pathFolder);
        Files.createDirectories(path);
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    }
    return fileTest;
  }

  /**
   * Fetches one result file for one service admin and applies its rows. Plans are indexed by id,
   * and the transactions are narrowed to those plans and then keyed by shop order number, which
   * the fourth column of each row must match. The method returns only after the completion
   * callback has finished.
   */
  private void downloadFile(String fileName, List<UserAndSubscriptionPlan> userAndSubscriptionPlanList, List<Transaction> transactionList, String gakkenServiceCode) {
    Map<Long, UserAndSubscriptionPlan> userAndSubscriptionPlanMap = userAndSubscriptionPlanList.stream()
        .collect(Collectors.toMap(UserAndSubscriptionPlan::getId, Function.identity()));
    List<Transaction> transactions = transactionList.stream().filter(t -> userAndSubscriptionPlanMap.get(t.getUserSubscriptionPlanId()) != null).collect(Collectors.toList());
    // When shop order numbers are duplicated, the first transaction is kept, so later ones stay
    // pending and are reported as not found.
    Map<String, Transaction> transactionMap = transactions.stream().collect(Collectors.toMap(Transaction::getShopOrderNo, Function.identity(), (o1, o2) -> o1));
    final AtomicInteger count = new AtomicInteger(0);
    final CompletableFuture<Boolean> completionFuture = new CompletableFuture<>();
    // The remote source folder is per service admin: the configured renewal path plus the admin's
    // Gakken service code.
    String pathDownload = appConfig.pathNumberRenewSubsciption + "/" + gakkenServiceCode;
    // Retry the download every 10 seconds until it succeeds or RETRY_COUNT attempts are made
    final ScheduledFuture<?> checkFuture = executor.scheduleAtFixedRate(() -> {
      count.getAndIncrement();
      // Each attempt fetches the named file from the admin's remote folder into the local result
      // folder and reports success as a boolean.
      boolean isSuccessDownload = appUtil.downloadFile(pathDownload, appConfig.pathResultFileRenewSubsciption, fileName, true);
      log.info("result of download file: " + isSuccessDownload);
      // Completes on the first success or on the tenth attempt, whichever comes first. For
      // example, failures on attempts 1 to 9 and a success on attempt 10 still complete with true;
      // later complete calls do not change an already completed future.
      if (count.get() == RETRY_COUNT || isSuccessDownload) {
        completionFuture.complete(isSuccessDownload);
      }
    }, 0, 10, TimeUnit.SECONDS);
    // Runs once the outcome is known: it stops further attempts, then either cancels the group's
    // plans or reads and applies the result file.
    final CompletableFuture<Boolean> processedFuture = completionFuture.whenComplete((result, thrown) -> {
      checkFuture.cancel(false);
      boolean isSuccessDownload = result;
      if (!isSuccessDownload) {
        log.info("download file fail");
        // A failed download cancels every plan in the group, and their transactions remain
        // pending.
        userAndSubscriptionPlanList.forEach(usp -> userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(usp));
      }
      ArrayList<String[]> resultData = null;
      if (isSuccessDownload) {
        resultData = gakkenPaymentHelper.readResultFile(fileName, appConfig.pathResultFileRenewSubsciption);
        // The first row is a header and is dropped before matching.
        resultData.remove(0);
      }

      if (isSuccessDownload) {
        log.info("download sucessfully");
        for (String[] data : resultData) {
          try {
            Transaction transaction = null;
            // Rows need at least four columns because the shop order number is read from index 3;
            // shorter rows are ignored.
            if (data.length < 4) {
              continue;
            }

            // Rows whose order number matches no transaction of this group are skipped without any
            // change.
            transaction = transactionMap.get(data[3].trim());
            if (transaction != null) {
              UserAndSubscriptionPlan userAndSubscriptionPlan = userAndSubscriptionPlanMap.get(transaction.getUserSubscriptionPlanId());
              User user = null;
              Company company = null;
              ServiceAdmin serviceAdmin = null;
              // Loads the active user, the user's active company and the matching service admin,
              // checking each for null in turn.
              try {
                user = userService.getByIdAndStatus(userAndSubscriptionPlan.getUserId(), Constant.Status.ACTIVE.getValue());
                ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
                company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
                ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
                serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), user.getCompanyId());
                ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
              } catch (Exception e) {
                // On any lookup failure an alert is sent and the row is still processed. Values
                // loaded before the failure stay set and those after it stay null, so the customer
                // email below is skipped.
                SendEmailHelper.sendRenewPaymentFail("Exception database connection UserAndSubscriptionPlan ID: " + transaction.getUserSubscriptionPlanId() + "\n" +
                    "Transaction ID: " + transaction.getId());
              }

              // Plans that are no longer active or expired are left unsaved, so their transaction
              // stays pending and is reported after the loop.
              if ((userAndSubscriptionPlan.getStatus() != Constant.Status.ACTIVE.getValue()) && (userAndSubscriptionPlan.getStatus() != Constant.Status.EXPIRED.getValue())) {
                continue;
              }

              // The first column is the result code: only the exact string 0 counts as a
              // successful renewal, and any other value counts as a failure.
              if (data[0].equals("0")) {
                log.info("436 - renew success");
                userAndSubscriptionPlan.setIsUploading(false);
                transaction.setMpiStatus(MpiStatus.SUCCESS);
                transaction.setRefund(true);
                transaction.setUploading(false);

                // The Gakken order number from the third column is stored only when it is present
                // and not blank.
                if ((data.length >= 3) && (data[2] != null && !data[2].trim().isEmpty())) {
                  transaction.setGidOrderNo(data[2]);
                }

                // The customer email needs the user, company and service admin all loaded, plus
                // either a non-empty email address or a Gakken id.
                if (user != null && company != null && serviceAdmin != null && ((user.getEmail() != null && !user.getEmail().isEmpty()) || (user.getGakkenId() != null))) {
                  CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.SentEmailType.PAYMENT_PROCESS.getValue());
                  emailSenderHelper.sendEmailPaymentProcess(user, serviceAdmin, userAndSubscriptionPlan, transaction, customSentEmail, company.getDomain());
                }
              } else {
                log.info("renew fail:");
                transaction.setMpiStatus(MpiStatus.FAILURE);
                transaction.setRefund(false);
                transaction.setUploading(false);

                if ((data.length >= 3) && (data[2] != null && !data[2].trim().isEmpty())) {
                  transaction.setGidOrderNo(data[2]);
                }

                // Only an active plan is cancelled on failure; an expired plan keeps its status
                // and just has its uploading flag cleared.
                if (userAndSubscriptionPlan.getStatus() == Constant.Status.ACTIVE.getValue()) {
                  List<UserAndSubscriptionPlan> uploadedUserAndSubscriptionPlans = userAndSubscriptionPlanService.getOneByUserIdAndPeriodicPaymentIdAndCancelProcess(
                      userAndSubscriptionPlan.getUserId(), userAndSubscriptionPlan.getPeriodicPaymentId());
                  // NOT_UPLOAD is set only when the query returns no other plan for the same user
                  // and periodic payment.
                  if (uploadedUserAndSubscriptionPlans.isEmpty()) {
                    userAndSubscriptionPlan.setCancelProcess(CancelProcess.NOT_UPLOAD);
                  }

                  userAndSubscriptionPlan.setCancel(true);
                  userAndSubscriptionPlan.setStatus(Constant.Status.CANCEL.getValue());
                  userAndSubscriptionPlan.setCancelDate(DateUtil.convertToUTC(new Date()));
                  userAndSubscriptionPlan.setOrderId(transaction.getShopOrderNo());
                }
                userAndSubscriptionPlan.setIsUploading(false);

                if (user != null && company != null && serviceAdmin != null && ((user.getEmail() != null && !user.getEmail().isEmpty()) || (user.getGakkenId() != null))) {
                  CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.SentEmailType.RENEWAL_FAIL.getValue());
                  emailSenderHelper.sendEmailRenewalFail(user, serviceAdmin, userAndSubscriptionPlan, transaction, customSentEmail);
                }
              }

              // Columns 2 and 5 to 8 are optional and are copied only when present and not blank,
              // for both outcomes.
              if ((data.length >= 2) && (data[1] != null && !data[1].trim().isEmpty())) {
                transaction.setErrorMessage(data[1]);
              }
              if ((data.length >= 5) && (data[4] != null && !data[4].trim().isEmpty())) {
                transaction.setPaypalOrderId(data[4]);
              }
              if ((data.length >= 6) && (data[5] != null && !data[5].trim().isEmpty())) {
                transaction.setPaypalCaptureId(data[5]);
              }
              if ((data.length >= 7) && (data[6] != null && !data[6].trim().isEmpty())) {
                transaction.setPaypalCaptureStatus(data[6]);
              }
              if ((data.length >= 8) && (data[7] != null && !data[7].trim().isEmpty())) {
                transaction.setPaypalErrorCd(data[7]);
              }
              // The plan is saved before the transaction. An exception in either save is caught
              // below and only logged, so one bad row does not stop the rest.
              userAndSubscriptionPlanService.save(userAndSubscriptionPlan);
              transactionService.save(transaction);
            }
          } catch (Exception e) {
            log.info(e.getMessage());
          }
        }

        // Any transaction of the group still pending in memory was either absent from the file or
        // skipped above, and each one triggers an alert naming its plan's result file.
        transactions.stream().filter(transaction -> transaction.getMpiStatus().equals(MpiStatus.PENDING)).forEach(
            transaction -> {
              UserAndSubscriptionPlan userAndSubscriptionPlan = userAndSubscriptionPlanMap.get(transaction.getUserSubscriptionPlanId());
              SendEmailHelper.sendRenewPaymentFail("It's not found in file " + userAndSubscriptionPlan.getResultFileName() +
                  " UserAndSubscriptionPlan ID: " + transaction.getUserSubscriptionPlanId() + "\n" +
                  "Transaction ID: " + transaction.getId());
            }
        );
      }

      checkFuture.cancel(false);
      completionFuture.cancel(true);
    });
    try {
      // An exception thrown inside the callback, for example while reading the result file,
      // surfaces here and is only logged.
      processedFuture.join();
    } catch (Exception e) {
      log.info(e.getMessage());
    }
  }
}
