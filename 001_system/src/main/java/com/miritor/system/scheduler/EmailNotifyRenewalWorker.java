/*
 * Sends renewal notification emails for subscription plans whose next renewal date has passed, as
 * a scheduled job. doWork loads the due plans, keeps only uncancelled ones, then loads their
 * active users and those users' service admins in bulk and groups the plans by user id. For each
 * user with an email or gakken id whose service admin has a NOTIFY_RENEWAL email template, it
 * sends one mail per plan, flags each plan as notified and saves that user's plans together.
 * Templates are kept per service admin id in a map local to the run.
 */
package com.miritor.system.scheduler;

import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.entity.CustomSentEmail;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.notification.helper.EmailSenderHelper;
import com.miritor.system.service.custom_sent_email.CustomSentEmailService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EmailNotifyRenewalWorker extends JobWorker {
    @Autowired
    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;
    @Autowired
    private ServiceAdminService serviceAdminService;
    @Autowired
    private UserService userService;
    @Autowired
    private EmailSenderHelper emailSenderHelper;
    @Autowired
    private CustomSentEmailService customSentEmailService;

    @Override
    public void doWork() {
        // The due-date query compares against the current time after DateUtil.convertToUTC, so the
        // stored renewal dates are read against that converted value.
        Date nowDate = DateUtil.convertToUTC(new Date());
        // get subscription plans due for a renewal notification
        List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.getAllSendEmailByNextRenewalDateBefore(nowDate);
        // Cancelled plans are dropped here, so they are neither emailed nor flagged as notified by
        // this run.
        userAndSubscriptionPlans = userAndSubscriptionPlans.stream().filter(userAndSubscriptionPlan -> !userAndSubscriptionPlan.isCancel()).collect(Collectors.toList());
        // exit
        if (userAndSubscriptionPlans.isEmpty()) return;
        // get user
        List<Long> userIds = userAndSubscriptionPlans.stream().map(UserAndSubscriptionPlan::getUserId).distinct().collect(Collectors.toList());
        // Only users with ACTIVE status come back; plans of any other user get no mail and keep
        // their unsent flag.
        List<User> users = userService.getAllByIdInAndStatus(userIds, Constant.Status.ACTIVE.getValue());
        // get map userIdUserAndSubscriptionPlan
        Map<Long, List<UserAndSubscriptionPlan>> userAndSubscriptionPlanMap = userAndSubscriptionPlans.stream().collect(Collectors.groupingBy(UserAndSubscriptionPlan::getUserId, Collectors.toList()));
        // get service admin
        List<Long> serviceAdminIds = users.stream().map(User::getServiceAdminId).distinct().collect(Collectors.toList());
        List<ServiceAdmin> serviceAdmins = serviceAdminService.getByIdIn(serviceAdminIds);
        // Collectors.toMap throws IllegalStateException if two returned admins share an id; a user
        // whose admin is absent from this map is skipped below.
        Map<Long, ServiceAdmin> serviceAdminMap = serviceAdmins.stream().collect(Collectors.toMap(ServiceAdmin::getId, Function.identity()));
        // Holds the NOTIFY_RENEWAL template per service admin id, so users who share an admin
        // reuse one lookup within this run.
        Map<Long, CustomSentEmail> customSentEmailMap = new HashMap<>();
        // send email
        users.forEach(user -> {
            // A user qualifies when either the email or the gakken id is set; a user with neither
            // gets no mail and their plans stay unflagged.
            if (user.getEmail() != null || user.getGakkenId() != null) {
                ServiceAdmin serviceAdmin = serviceAdminMap.get(user.getServiceAdminId());
                if (serviceAdmin != null) {
                    CustomSentEmail customSentEmail = customSentEmailMap.get(serviceAdmin.getId());
                    if (customSentEmail == null) {
                        customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(
                                serviceAdmin.getCompanyId(),
                                serviceAdmin.getId(),
                                Constant.SentEmailType.NOTIFY_RENEWAL.getValue()
                        );
                        customSentEmailMap.put(serviceAdmin.getId(), customSentEmail);
                    }
                    if (customSentEmail != null) {
                        // Not null here: the users were loaded by ids taken from these same plans,
                        // and the grouping has an entry for each such id.
                        List<UserAndSubscriptionPlan> userAndSubscriptionPlanList = userAndSubscriptionPlanMap.get(user.getId());
                        CustomSentEmail finalCustomSentEmail = customSentEmail;
                        // For a user with three due plans this sends three mails, one per plan,
                        // and the three changed flags are then written in a single saveAll.
                        userAndSubscriptionPlanList.forEach(
                                userAndSubscriptionPlan -> {
                                    emailSenderHelper.sendEmailNotifyRenewal(
                                            user,
                                            serviceAdmin,
                                            userAndSubscriptionPlan,
                                            finalCustomSentEmail
                                    );
                                    // update send notify
                                    userAndSubscriptionPlan.setSendNotify(true);
                                }
                        );
                        // save all
                        userAndSubscriptionPlanService.saveAll(userAndSubscriptionPlanList);
                    }
                }
            }
        });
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
}
