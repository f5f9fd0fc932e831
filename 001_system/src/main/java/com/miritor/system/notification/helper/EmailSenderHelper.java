/*
 * Builds localized notification emails for account and subscription events and hands each one to
 * the mail queue. Every public method loads or receives the company, service admin and user, and
 * returns quietly when the service admin does not allow service mail. It then picks Japanese or
 * English texts from the user's language, fills a ModelMap for a named template, and queues a
 * request map that holds the subject, language, address, template, model and sender. The
 * account-level sends catch and log any exception, while the subscription sends let exceptions
 * reach their caller. For GAKKEN_ID accounts the display name and address come from the family
 * user lookup helpers, and a renewal failure also triggers the cancellation mail.
 */
package com.miritor.system.notification.helper;

import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.DomainType;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.EmailCancelSubscription;
import com.miritor.system.controller.model.reponse.EmailCancelUserAccount;
import com.miritor.system.controller.model.reponse.EmailNotifyRenewal;
import com.miritor.system.controller.model.reponse.EmailRenewalFail;
import com.miritor.system.controller.model.reponse.FamilyUserResponse;
import com.miritor.system.controller.model.reponse.GakkenUserResponse;
import com.miritor.system.controller.model.reponse.OrderConfirm;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.CustomSentEmail;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionPlan;
import com.miritor.system.entity.Transaction;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.helper.GakkenIDLoginHelper;
import com.miritor.system.helper.UserHelper;
import com.miritor.system.notification.EmailNotifyQueueManager;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.custom_sent_email.CustomSentEmailService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.subscription_plan.SubscriptionPlanService;
import com.miritor.system.service.user.UserService;

import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.ui.ModelMap;

/**
 * Spring bean with no mutable state of its own: every send builds a fresh request map and model,
 * so concurrent calls do not share data beyond the injected services.
 */
@Component
public class EmailSenderHelper {
    private static final Logger log = LoggerFactory.getLogger(EmailSenderHelper.class);
    /**
     * Matched with equals against the user's language, so only the exact value "ja" selects
     * Japanese; null or any other value such as "ja-JP" falls to English.
     */
    private static final String JAPANESE_LANGUAGE = "ja";
    /**
     * Escaped regex for the literal placeholder {domain}; replaceFirst swaps only its first
     * occurrence in the configured host with the company domain.
     */
    private static final String DOMAIN_PATTERN_REGEX = "\\{domain}";
    /**
     * Sole outlet of this class: each method that gets past its checks ends by passing its request
     * map to addMailQueue, and the keys it reads are subject, language_id, mail_address,
     * template_name, model and email_sender.
     */
    @Autowired
    private EmailNotifyQueueManager emailNotifyQueueManager;
    @Autowired
    private CompanyService companyService;
    @Autowired
    private ServiceAdminService serviceAdminService;
    @Autowired
    private SubscriptionPlanService subscriptionPlanService;
    @Autowired
    private AppConfig appConfig;
    /**
     * Supplies systemHost, which becomes homeUrl after domain substitution, and systemHostUI,
     * whose null-ness only decides whether a service link is built, since the link text is then
     * rebuilt from scratch.
     */
    @Autowired
    private UserService userService;
    /**
     * Used only by getEmail to fetch the family user record that holds up to three mail addresses
     * for a Gakken ID.
     */
    @Autowired
    private GakkenIDLoginHelper gakkenIDLoginHelper;
    /**
     * Resolves the display name for GAKKEN_ID accounts through the family user API instead of the
     * stored full name.
     */
    @Autowired
    private UserHelper userHelper;
    /**
     * Looked up only in sendEmailRenewalFail, to fetch the cancellation template that the chained
     * cancellation mail uses.
     */
    @Autowired
    private CustomSentEmailService customSentEmailService;

    /**
     * Queues the reset-password mail with the new password in plain form for the user's active
     * company and service admin; any failure, including a missing company or service admin, is
     * logged and nothing is queued.
     */
    public void sendEmailResetPassword(@NotNull User user,
                                       @NotNull String password) {
        try {

            // Only an active company qualifies, so a user of an inactive company gets no mail; the
            // exception this causes lands in the catch block below.
            Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(),
                    Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

            ServiceAdmin serviceAdmin = serviceAdminService
                    .getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

            // The per-service switch is checked before any text is built, so a disabled service
            // costs no external name or address lookups.
            if (!serviceAdmin.isAllowServiceSendMail()) {
                return;
            }

            String lang = user.getLang();
            String homeUrl = appConfig.systemHost;
            String link = appConfig.systemHostUI;

            Map<String, Object> emailRequest = new HashMap<>();
            // The subject is set twice, once in the request map and once in the model, and both
            // must stay in step because the template and the mail header read them separately.
            if (JAPANESE_LANGUAGE.equals(lang)) {
                emailRequest.put("subject", "パスワードリセット");
                emailRequest.put("language_id", "ja");
            } else {
                emailRequest.put("subject", "Reset Password");
                emailRequest.put("language_id", "en");
            }
            // For GAKKEN_ID accounts getEmail may return null when the lookup finds no address,
            // and the request is still queued with that value.
            emailRequest.put("mail_address", getEmail(user, serviceAdmin));
            emailRequest.put("template_name", "email_reset_password.vm");
            ModelMap model = new ModelMap();
            // Only the Japanese variant puts company_name in the model, using the service admin's
            // name rather than the company's.
            if (JAPANESE_LANGUAGE.equals(lang)) {
                model.put("subject", "パスワードリセット");
                model.put("company_name", serviceAdmin.getName());
            } else {
                model.put("subject", "Reset Password");
            }

            String fullName = user.getFullName();
            // Both conditions are needed: a GAKKEN_ID service with a user lacking a Gakken ID
            // keeps the stored full name.
            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)
                    && StringUtil.isNotNullAndNotEmpty(user.getGakkenId())) {
                fullName = userHelper.getFullNameFromApiFamilyUser(user.getGakkenId(),
                        serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
            }
            model.put("name", fullName);
            // user_name is the stored email even for Gakken accounts, while the recipient address
            // above may come from the Gakken record.
            model.put("user_name", user.getEmail());
            model.put("password", password);

            // Without a company domain neither homeUrl nor link is put in the model, so the
            // template must cope with both being absent.
            if (company.getDomain() != null) {
                if (homeUrl != null) {
                    // Example: a host of the form x{domain}y with company domain example.com
                    // yields xexample.comy; a host without the placeholder is kept unchanged.
                    homeUrl = homeUrl.replaceFirst(DOMAIN_PATTERN_REGEX, company.getDomain());
                    model.put("homeUrl", homeUrl);
                }
                if (link != null) {
                    // The configured UI host is discarded here; the link is rebuilt from the
                    // domain type, so systemHostUI only acts as an on/off switch.
                    link = "https://";
                    switch (serviceAdmin.getDomainType()) {
                        case PATH:
                            link += company.getDomain() + "/" + serviceAdmin.getPath();
                            break;
                        case FULL_DOMAIN:
                            link += serviceAdmin.getPath();
                            break;
                    }
                    model.put("link", link);
                }
            }

            emailRequest.put("model", model);
            emailRequest.put("email_sender", serviceAdmin.getEmailSender());

            // Queuing is the last step, so any exception thrown earlier means no mail is queued
            // for this request.
            emailNotifyQueueManager.addMailQueue(emailRequest);
        } catch (Exception ex) {
            log.error("sendEmailResetPassword()", ex);
        }
    }

    /**
     * Queues a forgot-password mail that may use a caller-supplied subject and body; the user may
     * be a company admin without a service admin, in which case the company name fills in and no
     * sender or link is set.
     */
    public void sendEmailForgotPassword(@NotNull User user,
                                        @NotNull String password,
                                        String subject,
                                        String body) {
        try {

            String lang = user.getLang();
            String homeUrl = appConfig.systemHost;
            String link = appConfig.systemHostUI;
            Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(),
                    Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

            // A company admin without a service is mailed with the company name and no service link.
            ServiceAdmin serviceAdmin = null;
            if (user.getServiceAdminId() != null) {
                serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
                ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            }

            // A null service admin skips the send switch entirely, so a company-level user always
            // proceeds to the mail.
            if (serviceAdmin != null && !serviceAdmin.isAllowServiceSendMail()) {
                return;
            }

            Map<String, Object> emailRequest = new HashMap<>();
            // A null or whitespace-only subject falls back to the built-in text, chosen by
            // language; a supplied subject is used as given in both branches below.
            if (subject == null || subject.trim().isEmpty()) {
                subject = "Forgot Password";
                if (JAPANESE_LANGUAGE.equals(lang)) {
                    subject = "パスワードリセット";
                }
            }
            ModelMap model = new ModelMap();
            // A blank body selects the built-in reset template, which renders name, user name and
            // password from separate model keys.
            if (body == null || body.trim().isEmpty()) {
                model.put("subject", subject);
                emailRequest.put("subject", subject);
                if (JAPANESE_LANGUAGE.equals(lang)) {
                    emailRequest.put("language_id", "ja");
                    // Falls back to the company name when there is no service admin, unlike the
                    // other methods which always use the service admin's name.
                    model.put("company_name", serviceAdmin != null ? serviceAdmin.getName() : company.getName());
                } else {
                    emailRequest.put("language_id", "en");
                }
                emailRequest.put("mail_address", getEmail(user, serviceAdmin));
                emailRequest.put("template_name", "email_reset_password.vm");

                String fullName = user.getFullName();
                if (serviceAdmin != null && serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)
                        && StringUtil.isNotNullAndNotEmpty(user.getGakkenId())) {
                    fullName = userHelper.getFullNameFromApiFamilyUser(user.getGakkenId(),
                            serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
                }
                model.put("name", fullName);
                model.put("user_name", user.getEmail());
                model.put("password", password);
            } else {
                body = body.replace("${password}", password);
                String fullName = user.getFullName();
                // This branch reads the service admin directly, so a custom body is only processed
                // for users who have one.
                if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)
                        && StringUtil.isNotNullAndNotEmpty(user.getGakkenId())) {
                    fullName = userHelper.getFullNameFromApiFamilyUser(user.getGakkenId(),
                            serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
                }
                // String.replace with a null full name would throw, which sends the method to the
                // catch block with nothing queued.
                body = body.replace("${full_name}", fullName);
                body = body.replace("${user_name}", user.getEmail());


                emailRequest.put("subject", subject);
                // ${company_name} is filled only for Japanese; in an English body the token stays
                // in the text as written.
                if (JAPANESE_LANGUAGE.equals(lang)) {
                    body = body.replace("${company_name}", serviceAdmin.getName());
                    emailRequest.put("language_id", "ja");
                } else {
                    emailRequest.put("language_id", "en");
                }
                emailRequest.put("mail_address", getEmail(user, serviceAdmin));
                // The custom branch uses a different template that prints the prepared body, so
                // the body must already have its placeholders substituted.
                emailRequest.put("template_name", "email_forgot_password.vm");
                model.put("subject", subject);
                model.put("body", body);
            }

            if (company.getDomain() != null) {
                if (homeUrl != null) {
                    homeUrl = homeUrl.replaceFirst(DOMAIN_PATTERN_REGEX, company.getDomain());
                    model.put("homeUrl", homeUrl);
                }
                // The service link needs the service admin's domain type and path, so
                // company-level users get homeUrl only.
                if (link != null && serviceAdmin != null) {
                    link = "https://";
                    switch (serviceAdmin.getDomainType()) {
                        case PATH:
                            link += company.getDomain() + "/" + serviceAdmin.getPath();
                            break;
                        case FULL_DOMAIN:
                            link += serviceAdmin.getPath();
                            break;
                    }
                    model.put("link", link);
                }
            }

            emailRequest.put("model", model);
            // A null sender is passed through to the queue when there is no service admin.
            emailRequest.put("email_sender", serviceAdmin != null ? serviceAdmin.getEmailSender() : null);
            emailNotifyQueueManager.addMailQueue(emailRequest);
        } catch (Exception ex) {
            log.error("sendEmailResetPassword()", ex);
        }
    }

    /**
     * Queues a notice that the password was changed; unlike the reset mails it carries no
     * password, user name or service link, only the name and homeUrl.
     */
    public void sendEmailChangePassword(@NotNull User user) {
        try {

            Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(),
                    Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

            ServiceAdmin serviceAdmin = serviceAdminService
                    .getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

            if (!serviceAdmin.isAllowServiceSendMail()) {
                return;
            }

            String lang = user.getLang();
            String homeUrl = appConfig.systemHost;

            Map<String, Object> emailRequest = new HashMap<>();
            if (JAPANESE_LANGUAGE.equals(lang)) {
                emailRequest.put("subject", "パスワード変更通知");
                emailRequest.put("language_id", "ja");
            } else {
                emailRequest.put("subject", "Change Password");
                emailRequest.put("language_id", "en");
            }
            emailRequest.put("mail_address", getEmail(user, serviceAdmin));
            emailRequest.put("template_name", "email_change_password.vm");
            ModelMap model = new ModelMap();
            if (JAPANESE_LANGUAGE.equals(lang)) {
                model.put("subject", "パスワード変更通知");
                model.put("company_name", serviceAdmin.getName());
            } else {
                model.put("subject", "Change Password");
            }

            String fullName = user.getFullName();
            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)
                    && StringUtil.isNotNullAndNotEmpty(user.getGakkenId())) {
                fullName = userHelper.getFullNameFromApiFamilyUser(user.getGakkenId(),
                        serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
            }
            model.put("name", fullName);
            // homeUrl is added only when both the company domain and systemHost are present;
            // otherwise the template receives no homeUrl key.
            if (company.getDomain() != null && homeUrl != null) {
                homeUrl = homeUrl.replaceFirst(DOMAIN_PATTERN_REGEX, company.getDomain());
                model.put("homeUrl", homeUrl);
            }
            emailRequest.put("model", model);
            emailRequest.put("email_sender", serviceAdmin.getEmailSender());
            emailNotifyQueueManager.addMailQueue(emailRequest);
        } catch (Exception ex) {
            log.error("sendEmailChangePassword()", ex);
        }
    }

    /**
     * Queues a notice of an address change to the user's current stored email, for the active
     * company and service admin.
     */
    public void sendEmailChangeEmail(@NotNull User user) {
        try {

            Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(),
                    Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

            ServiceAdmin serviceAdmin = serviceAdminService
                    .getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

            if (!serviceAdmin.isAllowServiceSendMail()) {
                return;
            }

            String lang = user.getLang();
            String homeUrl = appConfig.systemHost;
            String link = appConfig.systemHostUI;

            Map<String, Object> emailRequest = new HashMap<>();
            if (JAPANESE_LANGUAGE.equals(lang)) {
                emailRequest.put("subject", "メールアドレス変更通知");
                emailRequest.put("language_id", "ja");
            } else {
                emailRequest.put("subject", "Change Email");
                emailRequest.put("language_id", "en");
            }
            // Sent straight to the stored email rather than through getEmail, so Gakken accounts
            // also receive this at the stored address.
            emailRequest.put("mail_address", user.getEmail());
            emailRequest.put("template_name", "email_change_email.vm");
            ModelMap model = new ModelMap();
            // new_user_name is the same stored email as the recipient, so the user must already
            // hold the new address when this is called.
            model.put("new_user_name", user.getEmail());
            if (JAPANESE_LANGUAGE.equals(lang)) {
                model.put("subject", "メールアドレス変更通知");
                model.put("company_name", serviceAdmin.getName());
            } else {
                model.put("subject", "Change Email");
            }

            String fullName = user.getFullName();
            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)
                    && StringUtil.isNotNullAndNotEmpty(user.getGakkenId())) {
                fullName = userHelper.getFullNameFromApiFamilyUser(user.getGakkenId(),
                        serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
            }
            model.put("name", fullName);

            if (company.getDomain() != null) {
                if (homeUrl != null) {
                    homeUrl = homeUrl.replaceFirst(DOMAIN_PATTERN_REGEX, company.getDomain());
                    model.put("homeUrl", homeUrl);
                }
                if (link != null) {
                    link = "https://";
                    switch (serviceAdmin.getDomainType()) {
                        case PATH:
                            link += company.getDomain() + "/" + serviceAdmin.getPath();
                            break;
                        case FULL_DOMAIN:
                            link += serviceAdmin.getPath();
                            break;
                    }
                    model.put("link", link);
                }
            }

            emailRequest.put("model", model);
            emailRequest.put("email_sender", serviceAdmin.getEmailSender());
            emailNotifyQueueManager.addMailQueue(emailRequest);
        } catch (Exception ex) {
            log.error("sendEmailChangeEmail()", ex);
        }
    }

    /**
     * Tells the service operator, not the customer, that cancelling a subscription plan failed,
     * with the customer's Gakken ID, the result file name and the error text.
     */
    public void sendEmailNotifyCancelSubscriptionPlanFailed(@NotNull UserAndSubscriptionPlan userAndSubscriptionPlan) {
        try {
            // The customer is loaded only to report their Gakken ID; a missing customer ends the
            // method in the catch block before anything else is looked up.
            User userOfCustomer = userService.getByUserId(userAndSubscriptionPlan.getUserId());
            ValidatorUtil.notNull(userOfCustomer, APIStatus.ERR_USER_NOT_FOUND);
            ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(userAndSubscriptionPlan.getServiceAdminId(), userAndSubscriptionPlan.getCompanyId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            if (!serviceAdmin.isAllowServiceSendMail()) {
                return;
            }
            // The recipient is the user who administers the service, so the language and address
            // below belong to that operator.
            User user = userService.getUserServiceAdmin(serviceAdmin.getId(), serviceAdmin.getCompanyId());
            ValidatorUtil.notNull(user, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            String language = user.getLang();
            String subject = JAPANESE_LANGUAGE.equals(language) ? "[エラー] サブスクプラン解約エラーが発生しました" : "[Error] An error occurred in canceling your subscription plan";
            Map<String, Object> emailRequest = new HashMap<>();
            if (JAPANESE_LANGUAGE.equals(language)) {
                emailRequest.put("language_id", "ja");
            } else {
                emailRequest.put("language_id", "en");
            }
            emailRequest.put("subject", subject);
            emailRequest.put("template_name", "email_notify_cancel_subscription_plan_fail.vm");
            emailRequest.put("mail_address", getEmail(user, serviceAdmin));
            // An empty sender is queued here, unlike the other mails which use the service admin's
            // configured sender.
            emailRequest.put("email_sender", "");
            ModelMap modelMap = new ModelMap();
            modelMap.put("subject", subject);
            // The last update time of the plan record stands in for the error time and is shown as
            // a date only, converted from UTC to Japan time.
            modelMap.put("ErrorTimeAndDate", DateUtil.convertUTCtoJapan(userAndSubscriptionPlan.getUpdatedDate(), "yyyy/MM/dd"));
            modelMap.put("gakkenIdUser", userOfCustomer.getGakkenId());
            modelMap.put("tsvFileName", userAndSubscriptionPlan.getResultFileNameCancel());
            modelMap.put("errorMessage", userAndSubscriptionPlan.getErrorMessageForCancel());
            modelMap.put("subscriptionPlanName", userAndSubscriptionPlan.getSubscriptionName());
            modelMap.put("serviceAdminName", serviceAdmin.getName());
            emailRequest.put("model", modelMap);
            emailNotifyQueueManager.addMailQueue(emailRequest);
        } catch (Exception exception) {
            log.error("sendEmailNotifyCancelSubscriptionPlanFailed()", exception);
        }
    }

    /**
     * Queues the welcome mail for a new account, using the service's custom subject and body when
     * one is configured and non-blank, and built-in texts otherwise.
     */
    public void sendEmailAddAccount(@NotNull User user, @NotNull CustomSentEmail customSentEmail) {
        try {
            Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
            ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            if (!serviceAdmin.isAllowServiceSendMail()) {
                return;
            }
            String fullName = user.getFullName();
            // Name and address are replaced together only for GAKKEN_ID users with a Gakken ID, so
            // the ${user_name} token and the recipient then both use the looked-up address.
            String email = user.getEmail();
            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)
                    && StringUtil.isNotNullAndNotEmpty(user.getGakkenId())) {
                fullName = userHelper.getFullNameFromApiFamilyUser(user.getGakkenId(),
                        serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
                email = getEmail(user, serviceAdmin);
            }

            String subject = null;
            String body = null;
            String lang = user.getLang();
            String homeUrl = appConfig.systemHost;
            String link = appConfig.systemHostUI;

            // A null or default custom email leaves subject and body null so the fallbacks below
            // apply; only the fields for the user's language are read.
            if (customSentEmail != null && !customSentEmail.isDefault()) {
                subject = JAPANESE_LANGUAGE.equals(lang) ? customSentEmail.getSubjectJa() : customSentEmail.getSubjectEn();
                body = JAPANESE_LANGUAGE.equals(lang) ? customSentEmail.getBodyJa() : customSentEmail.getBodyEn();
            }
            // Subject and body fall back independently: a custom subject can be paired with the
            // built-in body and the other way round.
            if (subject == null || subject.trim().isEmpty()) {
                subject = JAPANESE_LANGUAGE.equals(lang) ? "アカウント作成のご案内" : "Add New Account";
            }
            // isDefault is derived from the body, not from the custom email's flag, so a
            // non-default custom email with a blank body still renders as default.
            boolean isDefault = body == null || body.trim().isEmpty();
            if (isDefault) {
                // The Japanese default starts with a particle and relies on the template to put
                // the service name before it.
                body = JAPANESE_LANGUAGE.equals(lang) ?
                        "のアカウントが作成されましたのでご案内いたします。" :
                        "This message is to confirm your new account for Unlimited Reading Service Console.";
            } else {
                // Replacement is literal and covers every occurrence; a null full name or email
                // would throw here and the method ends in the catch block.
                body = body.replace("${full_name}", fullName);
                body = body.replace("${company_name}", serviceAdmin.getName());
                body = body.replace("${user_name}", email);
            }

            Map<String, Object> emailRequest = new HashMap<>();
            if (JAPANESE_LANGUAGE.equals(lang)) {
                emailRequest.put("language_id", "ja");
            } else {
                emailRequest.put("language_id", "en");
            }
            emailRequest.put("subject", subject);
            emailRequest.put("mail_address", email);
            emailRequest.put("template_name", "email_add_account.vm");

            ModelMap model = new ModelMap();
            model.put("subject", subject);
            model.put("body", body);
            // The template reads isDefault to decide how to frame the body, so this flag and the
            // body text must agree.
            model.put("isDefault", isDefault);
            model.put("company_name", serviceAdmin.getName());
            model.put("name", fullName);

            if (company.getDomain() != null) {
                if (homeUrl != null) {
                    homeUrl = homeUrl.replaceFirst(DOMAIN_PATTERN_REGEX, company.getDomain());
                    model.put("homeUrl", homeUrl);
                }
                if (link != null) {
                    link = "https://";
                    switch (serviceAdmin.getDomainType()) {
                        case PATH:
                            link += company.getDomain() + "/" + serviceAdmin.getPath();
                            break;
                        case FULL_DOMAIN:
                            link += serviceAdmin.getPath();
                            break;
                    }
                    model.put("link", link);
                }
            }

            emailRequest.put("model", model);
            emailRequest.put("email_sender", serviceAdmin.getEmailSender());
            emailNotifyQueueManager.addMailQueue(emailRequest);
        } catch (Exception ex) {
            log.error("sendEmailAddAccount()", ex);
        }
    }

    /**
     * Queues a purchase confirmation built from the order, transaction and custom texts; it has no
     * try block, so lookup or null-value exceptions reach the caller and no mail is queued.
     */
    public void sendEmailConfirmOrder(@NotNull User user,
                                      ServiceAdmin serviceAdmin,
                                      UserAndSubscriptionPlan userAndSubscriptionPlan,
                                      Transaction transaction,
                                      CustomSentEmail customSentEmail,
                                      String domain) {
        // serviceAdmin and customSentEmail are used without null checks, so callers must pass
        // both.
        if (!serviceAdmin.isAllowServiceSendMail()) {
            return;
        }

        OrderConfirm orderConfirm = new OrderConfirm();
        orderConfirm.setOrderId(userAndSubscriptionPlan.getOrderId());
        orderConfirm.setServiceName(serviceAdmin.getName());
        orderConfirm.setNumberFreeTerm(userAndSubscriptionPlan.getNumberFreeTerm());
        // Negative free-term counts are shown as zero free days, for example -1 gives 0 while 3
        // gives 3.
        if (userAndSubscriptionPlan.getNumberFreeTerm() > 0) {
            orderConfirm.setFreeDays(userAndSubscriptionPlan.getNumberFreeTerm());
        } else {
            orderConfirm.setFreeDays(0);
        }
        orderConfirm.setExpiredDate(
                DateUtil.convertUTCtoJapan(userAndSubscriptionPlan.getNextRenewalDate(), "yyyy/MM/dd"));
        // The charged price shows as zero while a free term is running, that is when there is a
        // free term and the next renewal comes before the plan's expiry date.
        int price = transaction.getPrice();
        if (userAndSubscriptionPlan.getNumberFreeTerm() > 0 &&
                userAndSubscriptionPlan.getNextRenewalDate().before(userAndSubscriptionPlan.getExpiredDate())) {
            price = 0;
        }
        orderConfirm.setPrice(price);
        // Tax is one eleventh of the shown price, rounded half up: 1100 gives 100, 1000 gives 90.9
        // which rounds to 91, and a zeroed price gives 0.
        int tax = (int) Math.round(price / 11.0);
        orderConfirm.setTax(tax);

        String fullName = user.getFullName();
        if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)
                && StringUtil.isNotNullAndNotEmpty(user.getGakkenId())) {
            fullName = userHelper.getFullNameFromApiFamilyUser(user.getGakkenId(),
                    serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
        }
        orderConfirm.setName(fullName);

        orderConfirm.setServiceName(serviceAdmin.getName());
        orderConfirm.setSubscriptionName(userAndSubscriptionPlan.getSubscriptionName());
        // The custom email's default flag tells the template whether to use its own texts or the
        // custom inquiry form, policy, terms and sender set below.
        orderConfirm.setIsDefault(customSentEmail.isDefault());

        orderConfirm.setOrderDate(DateUtil.convertUTCtoJapan(userAndSubscriptionPlan.getCreatedDate(),
                "yyyy/MM/dd"));

        // For FULL_DOMAIN the caller's domain is replaced by the service path and no path segment
        // is added; for PATH the caller's domain is kept and the service path becomes a leading
        // segment.
        String path = "";
        if (serviceAdmin.getDomainType().equals(DomainType.FULL_DOMAIN)) {
            domain = serviceAdmin.getPath();
        } else{
            path = "/" +serviceAdmin.getPath();
        }

        // A plan that is not public is addressed by its reference code instead of its ID; when no
        // plan is found the ID is kept.
        String id = userAndSubscriptionPlan.getSubscriptionPlanId();

        SubscriptionPlan subscriptionPlan = subscriptionPlanService.getByIdAndCompanyIdAndServiceAdminId(userAndSubscriptionPlan.getSubscriptionPlanId(), serviceAdmin.getCompanyId(), serviceAdmin.getId());
        if (subscriptionPlan != null) {
            if (!subscriptionPlan.isShowPublic()) {
                id = subscriptionPlan.getSubscriptionPlanRefCode();
            }
        }

        orderConfirm.setUrlService("https://" + domain + path + "/subscription/" + id);

        // The subscription page link is the same base without the plan segment.
        orderConfirm.setLinkUserSubscriptionPage("https://" + domain + path + "/subscription");

        orderConfirm.setDuration(userAndSubscriptionPlan.getDuration());

        Map<String, Object> emailRequest = new HashMap<>();
        ModelMap model = new ModelMap();
        model.put("order_confirm", orderConfirm);
        String lang = user.getLang();
        if (JAPANESE_LANGUAGE.equals(lang)) {
            emailRequest.put("subject", "ご購入の確認");
            emailRequest.put("language_id", "ja");
            orderConfirm.setSubject("ご購入の確認");
            orderConfirm.setInquiryForm(customSentEmail.getInquiryFormJa());
            orderConfirm.setPrivacyPolicy(customSentEmail.getPrivacyPolicyJa());
            // ${duration} in the terms is replaced by the plan's duration; null terms stay null so
            // the template can omit them.
            orderConfirm.setTerms(customSentEmail.getTermsJa() == null ?
                    null :
                    customSentEmail.getTermsJa().replace("${duration}", String.valueOf(userAndSubscriptionPlan.getDuration())));
            orderConfirm.setSender(customSentEmail.getSenderJa());
        } else {
            emailRequest.put("subject", "Confirm Your Purchase");
            emailRequest.put("language_id", "en");
            orderConfirm.setSubject("Confirm Your Purchase");
            orderConfirm.setInquiryForm(customSentEmail.getInquiryFormEn());
            orderConfirm.setPrivacyPolicy(customSentEmail.getPrivacyPolicyEn());
            orderConfirm.setTerms(customSentEmail.getTermsEn() == null ?
                    null :
                    customSentEmail.getTermsEn().replace("${duration}", String.valueOf(userAndSubscriptionPlan.getDuration())));
            orderConfirm.setSender(customSentEmail.getSenderEn());
        }

        emailRequest.put("model", model);
        emailRequest.put("mail_address", getEmail(user, serviceAdmin));
        emailRequest.put("template_name", "email_order_confirm.vm");
        emailRequest.put("email_sender", serviceAdmin.getEmailSender());
        // The model was put into the request before the language texts were set, which works
        // because it holds the same OrderConfirm object that those setters then fill in.
        emailNotifyQueueManager.addMailQueue(emailRequest);
    }

    /**
     * Queues the payment-processed notice; it mirrors the purchase confirmation but always shows
     * the full transaction price and carries no order date, expiry or free-term data.
     */
    public void sendEmailPaymentProcess(@NotNull User user,
                                        ServiceAdmin serviceAdmin,
                                        UserAndSubscriptionPlan userAndSubscriptionPlan,
                                        Transaction transaction,
                                        CustomSentEmail customSentEmail,
                                        String domain) {
        if (!serviceAdmin.isAllowServiceSendMail()) {
            return;
        }

        OrderConfirm orderConfirm = new OrderConfirm();
        orderConfirm.setOrderId(userAndSubscriptionPlan.getOrderId());
        // Unlike the purchase confirmation, the free-term rule is not applied, so a free-term
        // purchase still shows the transaction price here.
        int price = transaction.getPrice();
        orderConfirm.setPrice(price);
        // Same rounding as elsewhere: one eleventh of the price, so 550 gives 50.
        int tax = (int) Math.round(price / 11.0);
        orderConfirm.setTax(tax);

        String fullName = user.getFullName();
        if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)
                && StringUtil.isNotNullAndNotEmpty(user.getGakkenId())) {
            fullName = userHelper.getFullNameFromApiFamilyUser(user.getGakkenId(),
                    serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
        }
        orderConfirm.setName(fullName);

        orderConfirm.setServiceName(serviceAdmin.getName());
        orderConfirm.setSubscriptionName(userAndSubscriptionPlan.getSubscriptionName());
        orderConfirm.setDuration(userAndSubscriptionPlan.getDuration());
        orderConfirm.setIsDefault(customSentEmail.isDefault());

        // Domain and path are chosen exactly as in sendEmailConfirmOrder, so both mails link to
        // the same pages.
        String path = "";
        if (serviceAdmin.getDomainType().equals(DomainType.FULL_DOMAIN)) {
            domain = serviceAdmin.getPath();
        } else{
            path = "/" +serviceAdmin.getPath();
        }

        String id = userAndSubscriptionPlan.getSubscriptionPlanId();

        SubscriptionPlan subscriptionPlan = subscriptionPlanService.getByIdAndCompanyIdAndServiceAdminId(userAndSubscriptionPlan.getSubscriptionPlanId(), serviceAdmin.getCompanyId(), serviceAdmin.getId());
        if (subscriptionPlan != null) {
            if (!subscriptionPlan.isShowPublic()) {
                id = subscriptionPlan.getSubscriptionPlanRefCode();
            }
        }

        // Uses the reference code for plans that are not public, as resolved just above.
        orderConfirm.setUrlService("https://" + domain + path + "/subscription/" + id);
        orderConfirm.setLinkUserSubscriptionPage("https://" + domain + path + "/subscription");
        Map<String, Object> emailRequest = new HashMap<>();
        ModelMap model = new ModelMap();
        model.put("order_confirm", orderConfirm);
        String lang = user.getLang();
        if (JAPANESE_LANGUAGE.equals(lang)) {
            emailRequest.put("subject", "決済完了のお知らせ");
            emailRequest.put("language_id", "ja");
            orderConfirm.setSubject("決済完了のお知らせ");
            orderConfirm.setInquiryForm(customSentEmail.getInquiryFormJa());
            orderConfirm.setPrivacyPolicy(customSentEmail.getPrivacyPolicyJa());
            orderConfirm.setTerms(customSentEmail.getTermsJa() == null ?
                    null :
                    customSentEmail.getTermsJa().replace("${duration}", String.valueOf(userAndSubscriptionPlan.getDuration())));
            orderConfirm.setSender(customSentEmail.getSenderJa());
        } else {
            emailRequest.put("subject", "Payment Processed");
            emailRequest.put("language_id", "en");
            orderConfirm.setSubject("Payment Processed");
            orderConfirm.setInquiryForm(customSentEmail.getInquiryFormEn());
            orderConfirm.setPrivacyPolicy(customSentEmail.getPrivacyPolicyEn());
            orderConfirm.setTerms(customSentEmail.getTermsEn() == null ?
                    null :
                    customSentEmail.getTermsEn().replace("${duration}", String.valueOf(userAndSubscriptionPlan.getDuration())));
            orderConfirm.setSender(customSentEmail.getSenderEn());
        }

        emailRequest.put("model", model);
        emailRequest.put("mail_address", getEmail(user, serviceAdmin));
        emailRequest.put("template_name", "email_notify_payment_processed.vm");
        emailRequest.put("email_sender", serviceAdmin.getEmailSender());
        emailNotifyQueueManager.addMailQueue(emailRequest);
    }

    /**
     * Queues the renewal-failure mail and then the subscription cancellation mail, so the user
     * receives two messages in that order; exceptions are not caught.
     */
    public void sendEmailRenewalFail(@NotNull User user,
                                     ServiceAdmin serviceAdmin,
                                     UserAndSubscriptionPlan userAndSubscriptionPlan,
                                     Transaction transaction,
                                     CustomSentEmail customSentEmail) {
        if (!serviceAdmin.isAllowServiceSendMail()) {
            return;
        }

        EmailRenewalFail emailRenewalFail = new EmailRenewalFail();
        emailRenewalFail.setOrderId(userAndSubscriptionPlan.getOrderId());
        emailRenewalFail.setServiceName(serviceAdmin.getName());
        emailRenewalFail.setPrice(transaction.getPrice());
        // Tax is one eleventh of the transaction price, rounded, with no free-term zeroing.
        int tax = (int) Math.round(transaction.getPrice() / 11.0);
        emailRenewalFail.setTax(tax);

        String fullName = user.getFullName();
        if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)
                && StringUtil.isNotNullAndNotEmpty(user.getGakkenId())) {
            fullName = userHelper.getFullNameFromApiFamilyUser(user.getGakkenId(),
                    serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
        }
        emailRenewalFail.setName(fullName);

        emailRenewalFail.setServiceName(serviceAdmin.getName());
        emailRenewalFail.setSubscriptionName(userAndSubscriptionPlan.getSubscriptionName());
        emailRenewalFail.setIsDefault(customSentEmail.isDefault());
        emailRenewalFail.setDuration(userAndSubscriptionPlan.getDuration());
        Map<String, Object> emailRequest = new HashMap<>();
        ModelMap model = new ModelMap();
        model.put("order_confirm", emailRenewalFail);
        String lang = user.getLang();
        // The date shown is the next renewal date that could not be renewed, in Japan time.
        emailRenewalFail.setUpdateDate(
                DateUtil.convertUTCtoJapan(userAndSubscriptionPlan.getNextRenewalDate(), "yyyy/MM/dd"));
        if (JAPANESE_LANGUAGE.equals(lang)) {
            emailRequest.put("subject", "ご購読プランを更新できませんでした");
            emailRequest.put("language_id", "ja");
            emailRenewalFail.setSubject("ご購読プランを更新できませんでした");
            emailRenewalFail.setInquiryForm(customSentEmail.getInquiryFormJa());
            emailRenewalFail.setPrivacyPolicy(customSentEmail.getPrivacyPolicyJa());
            emailRenewalFail.setTerms(customSentEmail.getTermsJa() == null ?
                    null :
                    customSentEmail.getTermsJa().replace("${duration}", String.valueOf(userAndSubscriptionPlan.getDuration())));
            emailRenewalFail.setSender(customSentEmail.getSenderJa());
            // The failure reason is a fixed card-rejection text, not taken from the transaction.
            emailRenewalFail.setReasonFail("このカードではお取引いただけません。");
        } else {
            emailRequest.put("subject", "Your subscription plan could not be renewed");
            emailRequest.put("language_id", "en");
            emailRenewalFail.setSubject("Your subscription plan could not be renewed");
            emailRenewalFail.setInquiryForm(customSentEmail.getInquiryFormEn());
            emailRenewalFail.setPrivacyPolicy(customSentEmail.getPrivacyPolicyEn());
            emailRenewalFail.setTerms(customSentEmail.getTermsEn() == null ?
                    null :
                    customSentEmail.getTermsEn().replace("${duration}", String.valueOf(userAndSubscriptionPlan.getDuration())));
            emailRenewalFail.setSender(customSentEmail.getSenderEn());
            emailRenewalFail.setReasonFail("You cannot make transactions with this card.");
        }

        emailRequest.put("model", model);
        emailRequest.put("email_sender", serviceAdmin.getEmailSender());
        emailRequest.put("mail_address", getEmail(user, serviceAdmin));
        emailRequest.put("template_name", "email_renewal_fail.vm");
        emailNotifyQueueManager.addMailQueue(emailRequest);
        // The cancellation texts are fetched for the user's company and service admin; a null
        // result is accepted because sendEmailCancelSubscription treats it as default.
        CustomSentEmail customSentEmailCancelAccount = customSentEmailService
                .getByCompanyIdAndServiceAdminIdAndType(user.getCompanyId(), user.getServiceAdminId(), Constant.SentEmailType.CANCEL_SUBSCRIPTION.getValue());
        // Runs even when the failure mail was queued, with the same transaction, so its price and
        // billing date come from the failed renewal.
        sendEmailCancelSubscription(user, serviceAdmin, userAndSubscriptionPlan, transaction, customSentEmailCancelAccount);
    }

    /**
     * Queues the advance notice that a plan will renew, using the plan's stored price rather than
     * a transaction, and links built from the company's own domain.
     */
    public void sendEmailNotifyRenewal(@NotNull User user,
                                       ServiceAdmin serviceAdmin,
                                       UserAndSubscriptionPlan userAndSubscriptionPlan,
                                       CustomSentEmail customSentEmail) {
        if (!serviceAdmin.isAllowServiceSendMail()) {
            return;
        }

        EmailNotifyRenewal emailNotifyRenewal = new EmailNotifyRenewal();
        emailNotifyRenewal.setServiceName(serviceAdmin.getName());
        // The stored plan price is narrowed to int before display and tax, so tax is computed on
        // the narrowed value.
        int price = (int) userAndSubscriptionPlan.getPrice();
        emailNotifyRenewal.setPrice(price);
        // Tax is one eleventh of that price, rounded half up, so 3300 gives 300.
        int tax = (int) Math.round(price / 11.0);
        emailNotifyRenewal.setTax(tax);

        String fullName = user.getFullName();
        if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)
                && StringUtil.isNotNullAndNotEmpty(user.getGakkenId())) {
            fullName = userHelper.getFullNameFromApiFamilyUser(user.getGakkenId(),
                    serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
        }
        emailNotifyRenewal.setName(fullName);

        emailNotifyRenewal.setServiceName(serviceAdmin.getName());
        emailNotifyRenewal.setSubscriptionName(userAndSubscriptionPlan.getSubscriptionName());
        emailNotifyRenewal.setIsDefault(customSentEmail.isDefault());
        emailNotifyRenewal.setDuration(userAndSubscriptionPlan.getDuration());
        // The domain comes from the active company found by the service admin's company ID and is
        // trimmed, so surrounding spaces in the stored domain do not reach the URL.
        Company company = companyService.getCompanyByIdAndStatus(serviceAdmin.getCompanyId(),
                Constant.Status.ACTIVE.getValue());
        String domain = company.getDomain().trim();

        String path = "";
        // FULL_DOMAIN again overrides the company domain with the service path; PATH keeps it and
        // adds the path segment.
        if (serviceAdmin.getDomainType().equals(DomainType.FULL_DOMAIN)) {
            domain = serviceAdmin.getPath();
        } else{
            path = "/" +serviceAdmin.getPath();
        }

        String id = userAndSubscriptionPlan.getSubscriptionPlanId();

        SubscriptionPlan subscriptionPlan = subscriptionPlanService.getByIdAndCompanyIdAndServiceAdminId(userAndSubscriptionPlan.getSubscriptionPlanId(), serviceAdmin.getCompanyId(), serviceAdmin.getId());
        if (subscriptionPlan != null) {
            if (!subscriptionPlan.isShowPublic()) {
                id = subscriptionPlan.getSubscriptionPlanRefCode();
            }
        }

        emailNotifyRenewal.setUrlService("https://" + domain + path + "/subscription/" + id);
        emailNotifyRenewal.setLinkUserSubscriptionPage("https://" + domain + path + "/subscription");

        Map<String, Object> emailRequest = new HashMap<>();
        ModelMap model = new ModelMap();
        model.put("order_confirm", emailNotifyRenewal);
        String lang = user.getLang();
        // The date shown is the upcoming renewal date converted to Japan time.
        emailNotifyRenewal.setUpdateDate(
                DateUtil.convertUTCtoJapan(userAndSubscriptionPlan.getNextRenewalDate(), "yyyy/MM/dd"));
        if (JAPANESE_LANGUAGE.equals(lang)) {
            emailRequest.put("subject", "ご購読プランが更新されます");
            emailRequest.put("language_id", "ja");
            emailNotifyRenewal.setSubject("ご購読プランが更新されます");
            emailNotifyRenewal.setInquiryForm(customSentEmail.getInquiryFormJa());
            emailNotifyRenewal.setPrivacyPolicy(customSentEmail.getPrivacyPolicyJa());
            emailNotifyRenewal.setTerms(customSentEmail.getTermsJa() == null ?
                    null :
                    customSentEmail.getTermsJa().replace("${duration}", String.valueOf(userAndSubscriptionPlan.getDuration())));
            emailNotifyRenewal.setSender(customSentEmail.getSenderJa());
        } else {
            emailRequest.put("subject", "Your subscription plan will be renewed");
            emailRequest.put("language_id", "en");
            emailNotifyRenewal.setSubject("Your subscription plan will be renewed");
            emailNotifyRenewal.setInquiryForm(customSentEmail.getInquiryFormEn());
            emailNotifyRenewal.setPrivacyPolicy(customSentEmail.getPrivacyPolicyEn());
            emailNotifyRenewal.setTerms(customSentEmail.getTermsEn() == null ?
                    null :
                    customSentEmail.getTermsEn().replace("${duration}", String.valueOf(userAndSubscriptionPlan.getDuration())));
            emailNotifyRenewal.setSender(customSentEmail.getSenderEn());
        }

        emailRequest.put("model", model);
        emailRequest.put("email_sender", serviceAdmin.getEmailSender());
        emailRequest.put("mail_address", getEmail(user, serviceAdmin));
        emailRequest.put("template_name", "email_notify_renewal.vm");
        emailNotifyQueueManager.addMailQueue(emailRequest);
    }

    /**
     * Queues the cancellation notice with expiry, cancel time, order number, the date billing
     * stops and the price, using custom texts only when a non-default custom email is given.
     */
    public void sendEmailCancelSubscription(@NotNull User user,
                                            ServiceAdmin serviceAdmin,
                                            UserAndSubscriptionPlan userSubscriptionPlan,
                                            Transaction transaction,
                                            CustomSentEmail customSentEmail) {
        if (!serviceAdmin.isAllowServiceSendMail()) {
            return;
        }
        // A null custom email counts as default, which lets sendEmailRenewalFail pass a lookup
        // that found nothing.
        boolean isDefault = (customSentEmail == null || customSentEmail.isDefault());
        Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
        // The active company is required even though only its domain is used; exceptions from this
        // check reach the caller.
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        EmailCancelSubscription emailCancelSubscription = new EmailCancelSubscription();
        emailCancelSubscription.setServiceName(serviceAdmin.getName());
        emailCancelSubscription.setSubscriptionExpiryDate(
                DateUtil.convertUTCtoJapan(userSubscriptionPlan.getNextRenewalDate(), "yyyy/MM/dd"));
        emailCancelSubscription.setSubscriptionName(userSubscriptionPlan.getSubscriptionName());
        // The cancel time keeps hours, minutes and seconds, while the other dates show day
        // precision.
        emailCancelSubscription.setCancelDateTime(
                DateUtil.convertUTCtoJapan(userSubscriptionPlan.getCancelDate(), "yyyy/MM/dd HH:mm:ss"));
        emailCancelSubscription.setOrderNumber(userSubscriptionPlan.getOrderId());
        // Billing stops on the transaction's billing date, shown in Japan time.
        emailCancelSubscription.setStopBillingDate(
                DateUtil.convertUTCtoJapan(transaction.getBillingDate(), "yyyy/MM/dd"));
        emailCancelSubscription.setIsDefault(isDefault);
        // The same free-term rule as the purchase confirmation: during a free term that ends
        // before expiry the price shows as 0.
        int priceIncludingTax = transaction.getPrice();
        if (userSubscriptionPlan.getNumberFreeTerm() > 0 &&
                userSubscriptionPlan.getNextRenewalDate().before(userSubscriptionPlan.getExpiredDate())) {
            priceIncludingTax = 0;
        }
        emailCancelSubscription.setPriceIncludingTax(priceIncludingTax);

        String fullName = user.getFullName();
        if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)
                && StringUtil.isNotNullAndNotEmpty(user.getGakkenId())) {
            fullName = userHelper.getFullNameFromApiFamilyUser(user.getGakkenId(),
                    serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
        }
        emailCancelSubscription.setFullNameUser(fullName);

        String subscriptionUrl = appConfig.systemHostUI;
        Map<String, Object> emailRequest = new HashMap<>();
        ModelMap model = new ModelMap();

        // systemHostUI only gates the URLs; without a company domain or UI host, neither URL is
        // set and the template gets none.
        if (company.getDomain() != null && subscriptionUrl != null) {
            subscriptionUrl = "https://";
            switch (serviceAdmin.getDomainType()) {
                case PATH:
                    subscriptionUrl += company.getDomain() + "/" + serviceAdmin.getPath();
                    break;
                case FULL_DOMAIN:
                    subscriptionUrl += serviceAdmin.getPath();
                    break;
            }
            subscriptionUrl += "/subscription";
            emailCancelSubscription.setSubscriptionUrl(subscriptionUrl);
            // The product URL uses the raw plan ID even for plans that are not public.
            emailCancelSubscription.setProductUrl(subscriptionUrl + "/" + userSubscriptionPlan.getSubscriptionPlanId());
        }
        model.put("data", emailCancelSubscription);
        String lang = user.getLang();
        if (JAPANESE_LANGUAGE.equals(lang)) {
            emailRequest.put("subject", "キャンセル手続き完了のお知らせ");
            emailRequest.put("language_id", "ja");
            emailCancelSubscription.setSubject("キャンセル手続き完了のお知らせ");
            // For custom texts the service name field is overwritten with the inquiry form text
            // and the signature comes from the sender text of the chosen language.
            if (!isDefault) {
                emailCancelSubscription.setServiceName(customSentEmail.getInquiryFormJa());
                emailCancelSubscription.setSignature(customSentEmail.getSenderJa());
            }
        } else {
            emailRequest.put("subject", "Notice of Completion of Subscription Cancellation");
            emailRequest.put("language_id", "en");
            emailCancelSubscription.setSubject("Notice of Completion of Subscription Cancellation");
            if (!isDefault) {
                emailCancelSubscription.setServiceName(customSentEmail.getInquiryFormEn());
                emailCancelSubscription.setSignature(customSentEmail.getSenderEn());
            }
        }
        emailRequest.put("model", model);
        emailRequest.put("email_sender", serviceAdmin.getEmailSender());
        emailRequest.put("mail_address", getEmail(user, serviceAdmin));
        emailRequest.put("template_name", "email_cancel_subscription.vm");
        emailNotifyQueueManager.addMailQueue(emailRequest);
    }

    /**
     * Queues the notice that the user account was withdrawn, holding only the name, service name
     * and the custom inquiry and signature texts; exceptions reach the caller.
     */
    public void sendEmailCancelUserAccount(@NotNull User user,
                                           ServiceAdmin serviceAdmin,
                                           CustomSentEmail customSentEmail) {
        if (!serviceAdmin.isAllowServiceSendMail()) {
            return;
        }
        // Only the existence of an active company is checked; nothing from it is put in the mail.
        Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        EmailCancelUserAccount emailCancelUserAccount = new EmailCancelUserAccount();
        Map<String, Object> emailRequest = new HashMap<>();
        ModelMap model = new ModelMap();

        String fullName = user.getFullName();
        if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)
                && StringUtil.isNotNullAndNotEmpty(user.getGakkenId())) {
            fullName = userHelper.getFullNameFromApiFamilyUser(user.getGakkenId(),
                    serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
        }

        // customSentEmail must not be null here, unlike in sendEmailCancelSubscription, since its
        // flag is read directly.
        emailCancelUserAccount.setIsDefault(customSentEmail.isDefault());
        emailCancelUserAccount.setFullNameUser(fullName);
        emailCancelUserAccount.setServiceName(serviceAdmin.getName());
        model.put("data", emailCancelUserAccount);

        String lang = user.getLang();
        if (JAPANESE_LANGUAGE.equals(lang)) {
            emailRequest.put("subject", "退会手続き完了のお知らせ");
            emailRequest.put("language_id", "ja");
            emailCancelUserAccount.setSubject("退会手続き完了のお知らせ");
            // A non-default custom email replaces the service name with the inquiry form text and
            // adds the sender text as signature.
            if (!customSentEmail.isDefault()) {
                emailCancelUserAccount.setServiceName(customSentEmail.getInquiryFormJa());
                emailCancelUserAccount.setSignature(customSentEmail.getSenderJa());
            }
        } else {
            emailRequest.put("subject", "Notice of completion of withdrawal procedure Text");
            emailRequest.put("language_id", "en");
            emailCancelUserAccount.setSubject("Notice of completion of withdrawal procedure Text");
            if (!customSentEmail.isDefault()) {
                emailCancelUserAccount.setServiceName(customSentEmail.getInquiryFormEn());
                emailCancelUserAccount.setSignature(customSentEmail.getSenderEn());
            }
        }
        emailRequest.put("model", model);
        emailRequest.put("email_sender", serviceAdmin.getEmailSender());
        emailRequest.put("mail_address", getEmail(user, serviceAdmin));
        emailRequest.put("template_name", "email_cancel_user_account.vm");
        emailNotifyQueueManager.addMailQueue(emailRequest);
    }

    /**
     * Resolves the recipient address: the stored email for ordinary accounts, or the first
     * available address from the matching Gakken family record; null when there is no user or the
     * Gakken lookup yields no address.
     */
    private String getEmail(User user, ServiceAdmin serviceAdmin) {
        if (user != null) {
            // All three conditions are needed for the Gakken path; a null service admin or another
            // account type falls to the stored email.
            if (user.getGakkenId() != null && serviceAdmin != null && serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                FamilyUserResponse familyUserResponse = gakkenIDLoginHelper.getFamilyUserResponse(user.getGakkenId(),
                        serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
                // A null response or an empty family list skips the block and reaches the final
                // return null, so a GAKKEN_ID user is never sent to the stored email.
                if (familyUserResponse != null && familyUserResponse.getFamilyList() != null && !familyUserResponse.getFamilyList().isEmpty()) {
                    // The family list can hold several members, so the entry whose gidpk equals
                    // the user's Gakken ID is picked; only the first match counts.
                    GakkenUserResponse gakkenUserResponse = familyUserResponse.getFamilyList().stream().filter(x -> x.getGidpk().equals(user.getGakkenId())).findFirst().orElse(null);
                    String email = null;
                    if (gakkenUserResponse != null) {
                        // Addresses are tried in order 1, 2, 3 and the first non-null one wins; an
                        // empty string counts as present and is returned.
                        if (gakkenUserResponse.getMailaddress_1() != null) {
                            email = gakkenUserResponse.getMailaddress_1();
                        } else if (gakkenUserResponse.getMailaddress_2() != null) {
                            email = gakkenUserResponse.getMailaddress_2();
                        } else if (gakkenUserResponse.getMailaddress_3() != null) {
                            email = gakkenUserResponse.getMailaddress_3();
                        }
                    }
                    // Returns null when no member matches or the matching member has no address,
                    // which callers queue as is.
                    return email;
                }
            } else {
                // Ordinary accounts always use the stored email, with no external call.
                return user.getEmail();
            }
        }
        // Reached for a null user or for a Gakken lookup that returned no family list.
        return null;
    }
}
