/*
 * Settles subscription cancellations that were sent out in upload files. It loads cancelled
 * GAKKEN_ID plans still in the UPLOADING cancel step and emails an alert for each one whose upload
 * status is missing, sending or failed. Then, for each result file name and service admin, it
 * downloads the result file and applies its rows. Code "0" marks a plan CANCEL_SUCCESS; any other
 * code marks it CANCEL_FAIL and sends a notification email. Plans of that admin still UPLOADING
 * afterwards fail with "Data is not found in file".
 */
package com.miritor.system.scheduler;

import com.miritor.system.common.enumManage.CancelProcess;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.UploadStatus;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.helper.GakkenPaymentHelper;
import com.miritor.system.helper.SendEmailHelper;
import com.miritor.system.notification.helper.EmailSenderHelper;
import com.miritor.system.service.service_admin.ServiceAdminService;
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
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DownloadResultFileCancelSubscriptionWorker extends JobWorker {

    private static final Logger log = LoggerFactory.getLogger(DownloadResultFileCancelSubscriptionWorker.class);

    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;

    private ServiceAdminService serviceAdminService;

    private AppUtil appUtil;

    private AppConfig appConfig;

    private GakkenPaymentHelper gakkenPaymentHelper;

    private UserService userService;

    private EmailSenderHelper emailSenderHelper;

    public DownloadResultFileCancelSubscriptionWorker(UserAndSubscriptionPlanService userAndSubscriptionPlanService,
                                                      ServiceAdminService serviceAdminService,
                                                      AppUtil appUtil,
                                                      AppConfig appConfig,
                                                      GakkenPaymentHelper gakkenPaymentHelper,
                                                      UserService userService,
                                                      EmailSenderHelper emailSenderHelper) {
        this.userAndSubscriptionPlanService = userAndSubscriptionPlanService;
        this.serviceAdminService = serviceAdminService;
        this.appUtil = appUtil;
        this.appConfig = appConfig;
        this.gakkenPaymentHelper = gakkenPaymentHelper;
        this.userService = userService;
        this.emailSenderHelper = emailSenderHelper;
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
        log.info("Start Download file subscription plan to S3 " + new Date());
        // Converted to UTC before the offset is applied. Plan update dates are compared against
        // this converted time.
        Date now = DateUtil.convertToUTC(new Date());
        // 3 phút
        now.setTime(now.getTime()-180000L);
        // Filters: cancel process UPLOADING, status CANCEL, gateway GAKKEN_ID, and update date
        // before the cutoff.
        List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService
                .getAllByCancelProcessAndStatusAndPaymentGatewayAndUpdateDateBefore(CancelProcess.UPLOADING,
                        Constant.Status.CANCEL.getValue(), PaymentGateway.GAKKEN_ID,now);

        // The alerts run before the result-file filter below, so plans without a result file name
        // are still reported, and this repeats on each run while they match. Upload statuses other
        // than null, SENDING and FAILURE send nothing.
        userAndSubscriptionPlans.forEach(userAndSubscriptionPlan -> {
            String subject = null;
            if(userAndSubscriptionPlan.getUploadStatus() == null){
                subject = "Not Upload Cancel Gakken File";
            } else if (userAndSubscriptionPlan.getUploadStatus() == UploadStatus.SENDING) {
                subject = "Uploading Cancel Gakken File";
            } else if (userAndSubscriptionPlan.getUploadStatus() == UploadStatus.FAILURE) {
                subject = "Upload Cancel Gakken File Failure";
            }
            if(subject!=null) {
                String body = "userAndSubscriptionPlanId: " + userAndSubscriptionPlan.getId();
                SendEmailHelper.sendEmailSubject(subject, body);
            }
        });

        // Only plans with a non-empty result file name go on. The others keep matching the query
        // and are looked at again on the next run.
        userAndSubscriptionPlans = userAndSubscriptionPlans.stream().filter(usp ->
                        usp.getResultFileNameCancel() != null && !usp.getResultFileNameCancel().isEmpty())
                .collect(Collectors.toList());
        if(!userAndSubscriptionPlans.isEmpty()){
            List<String> fileNames = userAndSubscriptionPlans.stream().map(UserAndSubscriptionPlan::getResultFileNameCancel)
                    .distinct().collect(Collectors.toList());

            Map<String,List<UserAndSubscriptionPlan>> userAndSubscriptionPlanMapFileName = userAndSubscriptionPlans.stream()
                    .collect(Collectors.groupingBy(UserAndSubscriptionPlan::getResultFileNameCancel));

            // Service admins and users are each loaded in one batch and indexed by id, so the
            // loops below make no further lookups.
            List<Long> serviceAdminIds = userAndSubscriptionPlans.stream().map(UserAndSubscriptionPlan::getServiceAdminId)
                    .distinct().collect(Collectors.toList());
            List<ServiceAdmin> serviceAdminList = serviceAdminService.getByIdIn(serviceAdminIds);
            Map<Long,ServiceAdmin> serviceAdminMap = serviceAdminList.stream().collect(Collectors.toMap(ServiceAdmin::getId,Function.identity()));

            List<Long> idUsers = userAndSubscriptionPlans.stream().map(UserAndSubscriptionPlan::getUserId).distinct().collect(Collectors.toList());
            List<User> users = userService.getAllByIdIn(idUsers);
            Map<Long,User> userMap = users.stream().collect(Collectors.toMap(User::getId,Function.identity()));

            for(String fileName :fileNames){
                List<UserAndSubscriptionPlan> userAndSubscriptionPlanList = userAndSubscriptionPlanMapFileName.get(fileName);

                // Within one file, plans are split by service admin, because each admin's copy of
                // the file is downloaded from a folder named by its service code.
                Map<Long,List<UserAndSubscriptionPlan>> uspMap = userAndSubscriptionPlanList.stream()
                        .collect(Collectors.groupingBy(UserAndSubscriptionPlan::getServiceAdminId));

                List<Long> serviceAdminIdsOne = userAndSubscriptionPlanList.stream()
                        .map(UserAndSubscriptionPlan::getServiceAdminId).distinct().collect(Collectors.toList());
                for (Long id : serviceAdminIdsOne) {

                    List<UserAndSubscriptionPlan> uspListOfServiceAdmin = uspMap.get(id);
                    ServiceAdmin serviceAdmin = serviceAdminMap.get(id);
                    // Plans whose admin was not returned by the batch lookup are left unchanged
                    // and stay UPLOADING.
                    if (serviceAdmin == null)
                        continue;

                    // This only builds the local path, creating the folder if needed. A null
                    // result means the folder could not be created, and the download is skipped.
                    File fileDownload = createResultFileCancelSubscriptionGakken(fileName);
                    if (fileDownload != null) {
                        downloadFile(fileName,uspListOfServiceAdmin,serviceAdmin.getGakkenServiceCode(),userMap);
                    }

                    // The local copy is deleted after each admin's pass, so the next admin of the
                    // same file name downloads it again.
                    if (fileDownload != null && fileDownload.exists()) {
                        fileDownload.delete();
                    }
                }
            }

        }
    }

    /**
     * Returns a File for pathResultFileCancelSubscription/fileName without creating the file
     * itself. If the parent folder is missing, it creates the configured folder and returns null
     * when that fails.
     */
    private File createResultFileCancelSubscriptionGakken(String fileName){

        File fileTest;
        String pathFolder = appConfig.pathResultFileCancelSubscription;
        fileTest = new File(pathFolder+"/"+fileName);
        if (!fileTest.getParentFile().exists()) {
            try {
                Path path = Paths.get(pathFolder);
                Files.createDirectories(path);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return fileTest;
    }

    /**
     * Downloads fileName from pathNumberCancelSubscription/serviceCode into the result folder,
     * then updates one admin's plans from it. Nothing changes when the download fails.
     */
    private void downloadFile(String fileName, List<UserAndSubscriptionPlan> uspListOfServiceAdmin,
                              String gakkenServiceCode, Map<Long,User> userMap){
        String pathDownload = appConfig.pathNumberCancelSubscription + "/" + gakkenServiceCode;
        boolean isSuccessDownload = appUtil.downloadFile(pathDownload, appConfig.pathResultFileCancelSubscription, fileName,
                true);
        System.out.println("result of download file: " + isSuccessDownload);
        ArrayList<String[]> resultData = null;

        if (isSuccessDownload) {
            // A null result skips the row handling, but the step below that fails plans still
            // UPLOADING still runs, because the download succeeded.
            resultData = gakkenPaymentHelper.readResultFile(fileName, appConfig.pathResultFileCancelSubscription);
            if (resultData != null) {

                // skip the header row
                resultData.remove(0);
                for (String[] data : resultData) {
                    // A row needs at least three columns: gakkenId, periodic payment id and result
                    // code. A fourth column, if present, is the error message. Shorter rows are
                    // ignored.
                    if (data.length >= 3) {

                        // Matches the first plan of this admin whose user's gakkenId equals column
                        // 0 and whose periodic payment id equals column 1. Plans whose user was
                        // not loaded never match.
                        UserAndSubscriptionPlan userAndSubscriptionPlan = uspListOfServiceAdmin.stream()
                                .filter(usp -> {
                                    User user = userMap.get(usp.getUserId());
                                    return user != null && user.getGakkenId().equals(data[0])
                                            && usp.getPeriodicPaymentId().equals(data[1]);
                                }).findFirst().orElse(null);

                        if (userAndSubscriptionPlan != null) {
                            // Only the exact string "0" counts as success; "00" or " 0" both lead
                            // to CANCEL_FAIL.
                            if (data[2].equals("0")) {
                                //Success cancel subscription
                                userAndSubscriptionPlan.setCancelProcess(CancelProcess.CANCEL_SUCCESS);
                                userAndSubscriptionPlanService.save(userAndSubscriptionPlan);
                            } else {
                                userAndSubscriptionPlan.setCancelProcess(CancelProcess.CANCEL_FAIL);
                                if (data.length >= 4) {
                                    userAndSubscriptionPlan.setErrorMessageForCancel(data[3].trim());
                                }
                                userAndSubscriptionPlanService.save(userAndSubscriptionPlan);
                                // Send Email to notify fail cancel subscription
                                emailSenderHelper.sendEmailNotifyCancelSubscriptionPlanFailed(userAndSubscriptionPlan);
                            }
                        }
                    }
                }
            }

            // A plan still UPLOADING here had no matching row. With three plans and rows matching
            // two of them, the third fails with "Data is not found in file" and a failure email is
            // sent.
            uspListOfServiceAdmin.stream().filter(userAndSubscriptionPlan ->
                            userAndSubscriptionPlan.getCancelProcess().equals(CancelProcess.UPLOADING))
                    .forEach(userAndSubscriptionPlan -> {
                        userAndSubscriptionPlan.setCancelProcess(CancelProcess.CANCEL_FAIL);
                        userAndSubscriptionPlan.setErrorMessageForCancel("Data is not found in file");
                        userAndSubscriptionPlanService.save(userAndSubscriptionPlan);

                        // Send Email to notify fail cancel subscription
                        emailSenderHelper.sendEmailNotifyCancelSubscriptionPlanFailed(userAndSubscriptionPlan);
                    });
        }
    }
}
