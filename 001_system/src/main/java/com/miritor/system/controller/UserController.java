/*
 * Serves the /api/v1/user REST endpoints that an administration front end uses to manage end-user
 * accounts: create, read, page, update, delete or cancel, change password and email, reset
 * password and export users as CSV. Almost every handler runs the same sequence: resolve the
 * caller's company and service admin from AuthUser, apply role-specific access rules, validate the
 * request, then persist through the injected services. Account changes are mirrored to an external
 * content API (apiService and userHelper), and for GAKKEN_ID services to the external ID service
 * (gakkenIDLoginHelper and userHelper). The only shared state is the injected beans plus one
 * SimpleDateFormat used for every contract date. CSV export needs a call order: export-csv-status
 * creates the record, export-csv with DONE starts an export, and export-csv with DOWNLOAD collects
 * a file produced in the background.
 */
package com.miritor.system.controller;

import com.miritor.system.amazon.s3.AmazonS3Util;
import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.CancelProcess;
import com.miritor.system.common.enumManage.CompanyType;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.EmailUtil;
import com.miritor.system.common.util.MD5hash;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.ContentGroupRe;
import com.miritor.system.controller.model.reponse.CouponResponse;
import com.miritor.system.controller.model.reponse.ExportUserResponse;
import com.miritor.system.controller.model.reponse.FamilyUserResponse;
import com.miritor.system.controller.model.reponse.GakkenBulkUserResponse;
import com.miritor.system.controller.model.reponse.GakkenUserResponse;
import com.miritor.system.controller.model.reponse.PagingResponse;
import com.miritor.system.controller.model.reponse.TransactionResponse;
import com.miritor.system.controller.model.reponse.UserResponse;
import com.miritor.system.controller.model.reponse.UserSubscriptionPlan;
import com.miritor.system.controller.model.request.AddSubscription;
import com.miritor.system.controller.model.request.ChangeEmailRequest;
import com.miritor.system.controller.model.request.ChangePassModel;
import com.miritor.system.controller.model.request.UpdateSubscription;
import com.miritor.system.controller.model.request.UserRequest;
import com.miritor.system.controller.model.request.UserUpdateRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.CustomSentEmail;
import com.miritor.system.entity.ExportCSVFile;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionPlan;
import com.miritor.system.entity.Transaction;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndContentGroup;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.ContentAndContentGroupHelper;
import com.miritor.system.helper.GakkenIDLoginHelper;
import com.miritor.system.helper.UserAndContentGroupHelper;
import com.miritor.system.helper.UserGroupAndContentGroupHelper;
import com.miritor.system.helper.UserHelper;
import com.miritor.system.notification.helper.EmailSenderHelper;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.service.RedisSessionService;
import com.miritor.system.service.async_service.AsyncService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.custom_sent_email.CustomSentEmailService;
import com.miritor.system.service.export_csv_file.ExportCSVFileService;
import com.miritor.system.service.manage_coupon.ManageCouponService;
import com.miritor.system.service.payment_setting.PaymentSettingService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.subscription_plan.SubscriptionPlanService;
import com.miritor.system.service.subscription_plan_content_group.SubscriptionPlanAndContentGroupService;
import com.miritor.system.service.transaction.TransactionService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_content_group.UserAndContentGroupService;
import com.miritor.system.service.user_coupon.UserAndCouponService;
import com.miritor.system.service.user_group.UserGroupService;
import com.miritor.system.service.user_group_content_group.UserGroupAndContentGroupService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.supercsv.encoder.DefaultCsvEncoder;
import org.supercsv.io.CsvBeanWriter;
import org.supercsv.io.ICsvBeanWriter;
import org.supercsv.prefs.CsvPreference;

/**
 * Handlers answer through responseUtil and validate paging through validatePageSize, both
 * inherited from AbstractBaseController because neither is declared in this class. Every mapping
 * below is relative to /api/v1/user.
 */
@RestController
@RequestMapping("/api/v1/user")
public class UserController extends AbstractBaseController {
    private static final Logger log = LoggerFactory.getLogger(UserController.class);
    /**
     * Pattern yyyy/MM/dd is used for every contract start and end string parsed in this
     * controller, including those passed to UserAndContentGroupHelper. End dates are then moved to
     * the end of their day by DateUtil.presetToEndOfDate, so a contract whose start and end
     * strings are equal still covers that whole day.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    @Autowired
    UserService userService;
    @Autowired
    CompanyService companyService;
    @Autowired
    UserHelper userHelper;

    @Autowired
    PasswordEncoder passwordEncoder;

    /**
     * Client for the external content API. This class uses it to tag a user onto a content group's
     * tag id, to untag the user again, and to close remote sessions when a user leaves an IP-login
     * group.
     */
    @Autowired
    APIService apiService;
    @Autowired
    UserGroupService userGroupService;
    @Autowired
    ContentGroupService contentGroupService;
    @Autowired
    UserAndContentGroupService userAndContentGroupService;
    @Autowired
    ContentAndContentGroupHelper contentAndContentGroupHelper;
    @Autowired
    private EmailSenderHelper emailSenderHelper;
    /**
     * Holds the per-token sessions. updateUser reads the caller's session by access token and
     * deletes all of a user's sessions when the user moves out of an IP-login group.
     */
    @Autowired
    private RedisSessionService redisSessionService;
    @Autowired
    private CustomSentEmailService customSentEmailService;
    @Autowired
    private UserAndContentGroupHelper userAndContentGroupHelper;
    @Autowired
    private UserGroupAndContentGroupHelper userGroupAndContentGroupHelper;
    @Autowired
    private UserGroupAndContentGroupService userGroupAndContentGroupService;
    @Autowired
    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;
    @Autowired
    private SubscriptionPlanAndContentGroupService subscriptionPlanAndContentGroupService;
    @Autowired
    private ServiceAdminService serviceAdminService;
    @Autowired
    private UserAndCouponService userAndCouponService;
    /**
     * Talks to the external ID service. It resolves display names for GAKKEN_ID users in bulk,
     * because createUser stores an empty full name locally for them, and it answers the public
     * family lookup.
     */
    @Autowired
    private GakkenIDLoginHelper gakkenIDLoginHelper;
    @Autowired
    private TransactionService transactionService;
    @Autowired
    private ManageCouponService manageCouponService;
    @Autowired
    private SubscriptionPlanService subscriptionPlanService;
    @Autowired
    private PaymentSettingService paymentSettingService;
    @Autowired
    private CompanyHelper companyHelper;
    @Autowired
    private ExportCSVFileService exportCSVFileService;
    @Autowired
    private AsyncService asyncService;
    @Autowired
    private AppConfig appConfig;
    /**
     * Used only by the DOWNLOAD branch of exportUser, to place a finished export file on local
     * disk before it is streamed.
     */
    @Autowired
    private AppUtil appUtil;
    /**
     * Used only in the DOWNLOAD branch's finally block, to remove the stored copy of an export
     * file after a download attempt.
     */
    @Autowired
    private AmazonS3Util amazonS3Util;
    /**
     * create user
     *
     * @param userRequest
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/add", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> createUser(@Valid @RequestBody UserRequest userRequest,
                                                      @AuthSession AuthUser authUser) {
        // Everything in this handler is scoped to the caller's own company and service admin,
        // taken from AuthUser. The request body supplies only the user-group id, and that id is
        // itself looked up inside the caller's scope.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        // One request field doubles as email, username or external id, depending on the service
        // admin's account type. It is trimmed once and reused as the login id, for the duplicate
        // checks and for the stored value, so all of them see the same string. getEmail() is
        // dereferenced without a null check.
        String emailOrUsernameOrGidpk = userRequest.getEmail().trim();

        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        // OPEN_TYPE service admins may not create users through this endpoint. Every other account
        // type falls through to the checks below.
        switch (serviceAdmin.getAccountType()) {
            case OPEN_TYPE:
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            default:
                break;
        }

        UserGroup userGroup = userGroupService.getByIdAndCompanyIdAndServiceAdminId(userRequest.getUserGroupId(), authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);

        // Two capacity limits are checked before any write: the target group's member count must
        // be below its maxUser, and the service's END_USER count must be below the service admin's
        // maxUser. Because the test is >=, a group with maxUser 10 that already holds 10 members
        // is rejected with ERR_USER_GROUP_IS_LIMITED, even if the service as a whole still has
        // room.
        long totalUser = userService.countByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(), company.getId(), serviceAdmin.getId());
        if (totalUser >= userGroup.getMaxUser()) throw new ApplicationException(APIStatus.ERR_USER_GROUP_IS_LIMITED);

        long totalUserCompany = userService.countByCompanyIdAndServiceAdminIdAndRoleLevel(company.getId(), serviceAdmin.getId(), Constant.SystemRole.END_USER.getLevel());
        if (totalUserCompany >= serviceAdmin.getMaxUser()) throw new ApplicationException(APIStatus.ERR_USER_COMPANY_IS_LIMITED);

        // Two separate duplicate checks on the identifier: the helper's username, email or
        // external-id check across the service, then a lookup for an ACTIVE user holding the same
        // login id in this company and service.
        userHelper.checkDuplicateUsernameOrEmailOrGakkenId(emailOrUsernameOrGidpk, serviceAdmin);
        User existedLoginUserId = userService.getByLoginUserIdAndServiceAdminIdAndCompanyIdAndStatus(emailOrUsernameOrGidpk, serviceAdmin.getId(), company.getId(), Constant.Status.ACTIVE);
        ValidatorUtil.mustNull(existedLoginUserId, APIStatus.ERR_LOGIN_ID_ALREADY_EXISTED);
        // The requested subscriptions are resolved to ContentGroup entities before the user
        // exists. An invalid request therefore fails here, with nothing saved and nothing tagged
        // remotely.
        List<ContentGroup> contentGroupList = userGroupAndContentGroupHelper.validateSubscription(userRequest.getContentGroupList(), company, serviceAdmin.getId());
        Date startTime = null;
        Date endTime = null;
        Constant.UserLoginType.getEnum(userRequest.getLoginType());
        int LoginType = userRequest.getLoginType();
        // Login type NONE in the request means "inherit from the group". If the user group has a
        // non-NONE login type, its contract window and login type are copied; if both are NONE,
        // the user gets no contract dates. Any other requested type needs both contract strings.
        // The end is moved to the end of its day, so equal start and end strings pass the
        // start-after-end test.
        if (Constant.UserLoginType.NONE.getLevel() == userRequest.getLoginType()) {
            if (Constant.UserLoginType.NONE.getLevel() != userGroup.getLoginType()) {
                startTime = userGroup.getContractStart();
                endTime = userGroup.getContractEnd();
                LoginType = userGroup.getLoginType();
            }
        } else {
            if (userRequest.getContractStart() == null || userRequest.getContractStart().trim().isEmpty())
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractStart is null");
            if (userRequest.getContractEnd() == null || userRequest.getContractEnd().trim().isEmpty())
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractEnd is null");
            startTime = DateUtil.parseStringToDate(userRequest.getContractStart().trim(), dateFormat);
            endTime = DateUtil.presetToEndOfDate(DateUtil.parseStringToDate(userRequest.getContractEnd().trim(), dateFormat));
            if (startTime.after(endTime))
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, " ContractEnd must be after ContractStart");
        }

        // Non-GAKKEN_ID services need a password and a full name of at least two trimmed
        // characters, so a name of "A" is refused. GAKKEN_ID services need neither. Instead, the
        // identifier must already be registered with the external ID service, checked with the
        // service admin's service code and privileged token.
        if (!serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
            if (userRequest.getPasswordHash() == null || userRequest.getPasswordHash().trim().isEmpty())
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Password is null or empty");
            if (userRequest.getFullName() == null || userRequest.getFullName().trim().isEmpty())
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Full name is null or empty");
            if (userRequest.getFullName() != null && userRequest.getFullName().trim().length() < 2)
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Full name length must be greater 1");
        } else {
            boolean isRegisterOnGakkenSide = userHelper.isRegisterOnGakkenSide(emailOrUsernameOrGidpk, serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
            if (!isRegisterOnGakkenSide)
                throw new ApplicationException(APIStatus.ERR_NOT_REGISTER_GAKKEN_MEMBER);
        }

        String salt = CommonUtil.generateSalt();

        // A generated password is used only when the request carries none. That can only happen on
        // the GAKKEN_ID path, because every other account type was rejected above without one. The
        // value is concatenated with the fresh salt before encoding, the same order changePassword
        // uses to verify it.
        String md5Password = (userRequest.getPasswordHash() != null && !userRequest.getPasswordHash().trim().isEmpty()) ?
                (userRequest.getPasswordHash().trim()) : CommonUtil.generatePassword(false);
        String password = passwordEncoder.encode(md5Password.concat(salt));
        String fullName = userRequest.getFullName() != null ? userRequest.getFullName().trim() : "";

        User user = new User();
        // The helper receives the blank entity and returns the instance to keep; its result
        // supplies the BE user id checked for duplicates further down, so this call must come
        // before that check. Identity, status, role and salt fields are set after it, so the
        // helper's values for those fields do not survive.
        user = userHelper.createUserBookend(user, serviceAdmin, company, emailOrUsernameOrGidpk, fullName);
        user.setPasswordSalt(salt);
        user.setPasswordHash(password);
        user.setCompanyId(company.getId());
        user.setServiceAdminId(serviceAdmin.getId());
        user.setUserGroupId(userRequest.getUserGroupId());
        user.setStatus(Constant.Status.ACTIVE.getValue());
        user.setRoleLevel(Constant.SystemRole.END_USER.getLevel());
        user.setKeyCreateSession(CommonUtil.generateUUID());
        user.setLoginUserId(emailOrUsernameOrGidpk);
        user.setSubscribeMail(false);
        // Where the identifier is stored depends on the account type. EMAIL stores it as email and
        // USERNAME as username. ALL chooses by EmailUtil.isEmailFormat, so an address-shaped value
        // becomes the email and anything else the username. GAKKEN_ID stores it as both gakkenId
        // and username, and exportUser's gidpk column later reads it back from the username.
        switch (serviceAdmin.getAccountType()) {
            case EMAIL:
                user.setEmail(emailOrUsernameOrGidpk);
                break;
            case USERNAME:
                user.setUsername(emailOrUsernameOrGidpk);
                break;
            case ALL:
                if (EmailUtil.isEmailFormat(emailOrUsernameOrGidpk)) {
                    user.setEmail(emailOrUsernameOrGidpk);
                } else {
                    user.setUsername(emailOrUsernameOrGidpk);
                }
                break;
            case GAKKEN_ID:
                user.setGakkenId(emailOrUsernameOrGidpk);
                user.setUsername(emailOrUsernameOrGidpk);
                break;
        }
        // GAKKEN_ID users keep an empty local name. getUserDetail, getUserPage and exportUser
        // fetch the display name from the external ID service when they read these users.
        if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
            user.setFullName("");
        } else {
            user.setFullName(fullName);
        }

        // Language defaults to "ja" when absent or empty. resetPassword switches to the English
        // custom template only when this value is exactly "en".
        if (userRequest.getLang() != null && !userRequest.getLang().isEmpty()) {
            user.setLang(userRequest.getLang());
        } else {
            user.setLang("ja");
        }

        // This may be the login type inherited from the group in the NONE branch above, not the
        // value the request sent.
        user.setLoginType(LoginType);
        if (startTime != null)
            user.setContractStart(startTime);
        if (endTime != null)
            user.setContractEnd(endTime);
        // The five free-form params are trimmed and set only when present; an absent param keeps
        // the entity's default.
        if (userRequest.getParam01() != null)
            user.setParam01(userRequest.getParam01().trim());
        if (userRequest.getParam02() != null)
            user.setParam02(userRequest.getParam02().trim());
        if (userRequest.getParam03() != null)
            user.setParam03(userRequest.getParam03().trim());
        if (userRequest.getParam04() != null)
            user.setParam04(userRequest.getParam04().trim());
        if (userRequest.getParam05() != null)
            user.setParam05(userRequest.getParam05().trim());
        user.setAccountStatus(userRequest.isAccountStatus());

        // No other ACTIVE user in this company and service may already hold the BE user id that
        // the helper assigned. The check runs before the save, so a clash leaves nothing
        // persisted.
        User existedUserWithNpUserId = userService.getByBeUserIDAndCompanyIdAndServiceAdminIdAndStatus(user.getBeUserID(), company.getId(), serviceAdmin.getId(), Constant.Status.ACTIVE);
        ValidatorUtil.mustNull(existedUserWithNpUserId, APIStatus.ERR_BE_USER_ID_EXISTED);

        // The user is saved before the subscription loop because the join rows need user.getId().
        // If tagging or saving those rows throws, the catch deletes this user and reports
        // ERR_BOOKEND in place of the original exception.
        userService.saveAndUpdate(user);

        List<ContentGroupRe> contentGroupRes = new ArrayList<>();
        List<UserAndContentGroup> userAndContentGroupList = new ArrayList<>();
        List<ContentGroup> contentGroups = new ArrayList<>();
        try {
            if (contentGroupList != null && !contentGroupList.isEmpty()) {
                contentGroups = contentGroupList;
                // Each resolved group is matched back to its request entry by content-group id to
                // read that entry's dates; a group with no matching entry is skipped. Dates are
                // set only when both strings are non-blank. Otherwise the join row has no window
                // of its own.
                for (ContentGroup contentGroup : contentGroupList) {
                    AddSubscription addSubscription = userRequest.getContentGroupList().stream().filter(
                            addSubscription1 -> contentGroup.getId().equals(addSubscription1.getContentGroupId())
                    ).findFirst().orElse(null);
                    if (addSubscription == null) continue;

                    UserAndContentGroup userAndContentGroup = new UserAndContentGroup();

                    if (addSubscription.getContractStart() != null && !addSubscription.getContractStart().trim().isEmpty()
                            && addSubscription.getContractEnd() != null && !addSubscription.getContractEnd().trim().isEmpty()) {
                        Date _startTime = DateUtil.parseStringToDate(addSubscription.getContractStart().trim(), dateFormat);
                        Date _endTime = DateUtil.presetToEndOfDate(DateUtil.parseStringToDate(addSubscription.getContractEnd().trim(), dateFormat));
                        userAndContentGroup.setContractStart(_startTime);
                        userAndContentGroup.setContractEnd(_endTime);
                    }
                    // The user is tagged on the content API with the group's tag id before the
                    // join row is queued. All queued rows are then saved in one batch after the
                    // loop.
                    apiService.tagDataIdToNpUserId(company.getApiKey(), contentGroup.getBeNPTagDataId(), user.getBeUserID());
                    userAndContentGroup.setCompanyId(company.getId());
                    userAndContentGroup.setServiceAdminId(serviceAdmin.getId());
                    userAndContentGroup.setUserId(user.getId());
                    userAndContentGroup.setContentGroupId(contentGroup.getId());
                    userAndContentGroupList.add(userAndContentGroup);
                }
            }
            userAndContentGroupService.saveAndUpdateAll(userAndContentGroupList);
        } catch (Exception ex) {
            userService.deleteUser(user);
            throw new ApplicationException(APIStatus.ERR_BOOKEND);
        }
        // The response rows pair each saved join row with its ContentGroup, found by id in the
        // same list the loop used. A row whose group cannot be found is left out of the response.
        if (!userAndContentGroupList.isEmpty()) {
            for (UserAndContentGroup userAndContentGroup : userAndContentGroupList) {
                ContentGroup contentGroup = contentGroups.stream().filter(
                        contentGroup1 -> contentGroup1.getId().equals(userAndContentGroup.getContentGroupId())
                ).findFirst().orElse(null);
                if (contentGroup == null) continue;
                contentGroupRes.add(new ContentGroupRe(userAndContentGroup, contentGroup));
            }
        }

        // A registration email is sent when the stored email is address-shaped, or when the
        // service uses GAKKEN_ID. A USERNAME user, or an ALL user registered with a non-email
        // identifier, gets none. The REGISTER_USER template may be null and is passed to the
        // sender as is.
        if ((user.getEmail() != null && EmailUtil.isEmailFormat(user.getEmail())) || serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
            CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.SentEmailType.REGISTER_USER.getValue());
            emailSenderHelper.sendEmailAddAccount(user, customSentEmail);
        }

        return responseUtil.successResponse(new UserResponse(user, contentGroupRes, null, 0L));
    }

    /**
     * Get user detail
     *
     * @param id
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(), "
            + "T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName())")
    @RequestMapping(path = "/detail/{id}", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getUserDetail(@PathVariable("id") Long id, @AuthSession AuthUser authUser) {
        // Only ACTIVE and DEACTIVE users are readable. INACTIVE users, which the second stage of
        // deleteUser produces, are reported as not found.
        User user = userService.getByIdAndStatusIn(id, Arrays.asList(Constant.Status.ACTIVE.getValue(), Constant.Status.DEACTIVE.getValue()));
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);

        // SYSTEM_ADMIN may read anyone except an end user. Because && binds tighter than ||, the
        // second branch means SERVICE_ADMIN, or COMPANY_ADMIN with a service admin id; such a
        // caller may read itself or anyone in its company who is not a system admin. Every other
        // caller, including a COMPANY_ADMIN without a service admin id, may read only its own
        // record.
        if (authUser.getSystemRole().equals(Constant.SystemRole.SYSTEM_ADMIN)) {
            if (user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel()) {
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
        } else if (Constant.SystemRole.SERVICE_ADMIN.equals(authUser.getSystemRole())
                || Constant.SystemRole.COMPANY_ADMIN.equals(authUser.getSystemRole()) && authUser.getServiceAdminId() != null) {
            if (user.getRoleLevel() == Constant.SystemRole.SYSTEM_ADMIN.getLevel() || (!authUser.getId().equals(id) && !authUser.getCompanyId().equals(user.getCompanyId()))) {
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
        } else {
            if (!authUser.getId().equals(id)) {
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
        }

        // End users come back as a UserResponse carrying their content-group subscriptions. Any
        // other role is returned as the raw User entity.
        if (user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel()) {
            ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), user.getCompanyId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

            Company company = companyService.getCompanyByIdAndStatus(serviceAdmin.getCompanyId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

            // The subscription list is queried with the caller's company and service admin ids,
            // not the target user's.
            List<ContentGroupRe> contentGroupRes = userAndContentGroupService.getListSubscription(user.getId(), authUser.getCompanyId(), authUser.getServiceAdminId());

            UserResponse userResponse = new UserResponse(user, contentGroupRes, null, 0L);

            // For GAKKEN_ID users the stored name is empty, so a single-id bulk lookup supplies
            // the display name. A null or empty bulk response leaves the local value in place.
            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID) && StringUtil.isNotNullAndNotEmpty(user.getGakkenId())) {

                log.info("getBulkUser get user detail " + user.getGakkenId());
                GakkenBulkUserResponse gakkenBulkUserResponse = gakkenIDLoginHelper.getBulkUser(Arrays.asList(user.getGakkenId()), serviceAdmin, company);
                if (gakkenBulkUserResponse != null && gakkenBulkUserResponse.getGidList() != null && !gakkenBulkUserResponse.getGidList().isEmpty()) {
                    GakkenUserResponse gakkenUserResponse = gakkenBulkUserResponse.getGidList().get(0);
                    String fullName = gakkenIDLoginHelper.getFullNameFromGakkenUserResponse(gakkenUserResponse);
                    userResponse.setFullName(fullName);
                }
            }
            return responseUtil.successResponse(userResponse);
        }

        return responseUtil.successResponse(user);
    }

    /**
     * Get User Subscription Plan by User
     *
     * @param searchKey
     * @param page
     * @param size
     * @param isAsc
     * @param sortField
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/user-subscription-plan-paging/{id}", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getUserSubscriptionPlanByUser(
            @PathVariable("id") Long userId, @RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
            @RequestParam(name = "page", required = false, defaultValue = "1") int page,
            @RequestParam(name = "size", required = false, defaultValue = "5") int size,
            @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
            @RequestParam(name = "sort_field", required = false, defaultValue = "") String sortField,
            @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        // validatePageSize runs before any query, so bad paging values fail without touching the
        // database.
        validatePageSize(page, size);
        User user = userService.getByIdAndStatusIn(userId, Arrays.asList(Constant.Status.ACTIVE.getValue(), Constant.Status.DEACTIVE.getValue()));
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);

        // The search key is trimmed before the join-row page is queried; the empty default matches
        // without filtering only if the service treats it that way.
        Page<UserAndSubscriptionPlan> userSubscriptionPlanPage =
                userAndSubscriptionPlanService.getPageCustomUserSubscriptionPlanByUserId(user.getId(), searchKey.trim(), page, size, isAsc, sortField);
        // A non-empty page is enriched. The distinct plan ids are loaded in one query and indexed
        // by id, and each row becomes a UserSubscriptionPlan; a row whose plan is missing from the
        // map gets null.
        if (!userSubscriptionPlanPage.getContent().isEmpty()) {
            List<String> ids = userSubscriptionPlanPage.getContent().stream().map(UserAndSubscriptionPlan::getSubscriptionPlanId).distinct().collect(Collectors.toList());
            List<SubscriptionPlan> subscriptionPlans = subscriptionPlanService.getAllByIdInAndCompanyIdAndServiceAdminId(ids, user.getCompanyId(), user.getServiceAdminId());

            Map<String, SubscriptionPlan> subscriptionPlanMap = subscriptionPlans.stream().collect(Collectors.toMap(SubscriptionPlan::getId, Function.identity()));

            Page<UserSubscriptionPlan> subscriptionPlanPageByUser = userSubscriptionPlanPage.map(x ->
                    new UserSubscriptionPlan(x, subscriptionPlanMap.get(x.getSubscriptionPlanId()), null));

            // Coupons hang off the first user-subscription-plan id of each row. Only rows with
            // such an id are looked up, in one batch, and each row is matched to its coupon
            // through the map. Collectors.toMap throws IllegalStateException if two coupons share
            // the same user-subscription-plan id.
            List<Long> firstUserSubscriptionPlanIds = subscriptionPlanPageByUser.getContent().stream()
                    .map(UserSubscriptionPlan::getFirstUserSubscriptionPlan).filter(id -> id != null).distinct().collect(Collectors.toList());

            if (!firstUserSubscriptionPlanIds.isEmpty()) {
                List<CouponResponse> couponResponses = userAndCouponService.getAllByUserIdAndUserSubscriptionPlanIds(user.getId(), firstUserSubscriptionPlanIds);
                Map<Long, CouponResponse> couponResponseMap = couponResponses.stream().collect(Collectors.toMap(CouponResponse::getUserSubscriptionPlanId, Function.identity()));
                subscriptionPlanPageByUser.getContent().forEach(
                        usp -> {
                            if (usp.getFirstUserSubscriptionPlan() != null)
                                usp.setCoupon(couponResponseMap.get(usp.getFirstUserSubscriptionPlan()));
                        }
                );
            }
            return responseUtil.successResponse(subscriptionPlanPageByUser);
        }
        // An empty page goes back unmapped, with the same paging metadata as the enriched case.
        return responseUtil.successResponse(userSubscriptionPlanPage);
    }

    /**
     * Get Transaction by User
     *
     * @param searchKey
     * @param page
     * @param size
     * @param isAsc
     * @param sortField
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/transaction-paging/{id}", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getTransactionByUser(
            @PathVariable("id") Long userId, @RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
            @RequestParam(name = "page", required = false, defaultValue = "1") int page,
            @RequestParam(name = "size", required = false, defaultValue = "5") int size,
            @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
            @RequestParam(name = "sort_field", required = false, defaultValue = "") String sortField,
            @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        validatePageSize(page, size);
        User user = userService.getByIdAndStatusIn(userId, Arrays.asList(Constant.Status.ACTIVE.getValue(), Constant.Status.DEACTIVE.getValue()));
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
        // Looking up the target's service admin inside the caller's company rejects targets from
        // another company with ERR_SERVICE_ADMIN_NOT_FOUND.
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        // Unlike the subscription-plan page, this endpoint passes the search key on without
        // trimming.
        Page<TransactionResponse> transactionPage = transactionService.getTransactionByUser(user.getId(), company.getId(), serviceAdmin.getId(), searchKey, page, size, isAsc, sortField);

        return responseUtil.successResponse(transactionPage);
    }

    /**
     * Return the list of users
     *
     * @param page
     * @param size
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/page", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getUserPage(
            @RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
            @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
            @RequestParam(name = "sort_field", required = false, defaultValue = "") String sortField,
            @RequestParam(name = "page", required = false, defaultValue = "1") int page,
            @RequestParam(name = "size", required = false, defaultValue = "5") int size,
            @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        // The page holds ACTIVE and DEACTIVE users of the caller's service; INACTIVE users never
        // appear.
        Page<User> users = userService.getAllUserByStatusesAndCompanyIdAndServiceAdminId(Arrays.asList(Constant.Status.ACTIVE.getValue(), Constant.Status.DEACTIVE.getValue()), company.getId(), serviceAdmin.getId(), page, size, isAsc, sortField, searchKey);

        List<UserResponse> userResponses = new ArrayList<>();
        if (!users.isEmpty()) {
            // For GAKKEN_ID services, every distinct external id on the page is resolved in one
            // bulk call and indexed by gidpk. Collectors.toMap throws IllegalStateException if the
            // response repeats a gidpk. The map stays empty when the response is null or empty.
            Map<String, GakkenUserResponse> gakkenUserResponseMapByGidpk = new HashMap<>();
            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                List<String> gidpkList = users.getContent().stream().filter(user -> StringUtil.isNotNullAndNotEmpty(user.getGakkenId())).map(User::getGakkenId).distinct().collect(Collectors.toList());
                log.info("getBulkUser get user page");
                GakkenBulkUserResponse gakkenBulkUserResponse = gakkenIDLoginHelper.getBulkUser(gidpkList, serviceAdmin, company);
                if (gakkenBulkUserResponse != null && gakkenBulkUserResponse.getGidList() != null && !gakkenBulkUserResponse.getGidList().isEmpty()) {
                    gakkenUserResponseMapByGidpk = gakkenBulkUserResponse.getGidList().stream().collect(Collectors.toMap(GakkenUserResponse::getGidpk, Function.identity()));
                }
            }
            // Subscription counts come from one query for all user ids on the page. Each user's
            // rows are then counted by scanning the whole list, so the work grows with users times
            // rows.
            List<Long> userIds = users.stream().map(User::getId).collect(Collectors.toList());
            List<UserAndSubscriptionPlan> userAndSubscriptionPlanList = userAndSubscriptionPlanService.getAllByUserIdIn(userIds);
            for (User user : users) {
                long userAndSubscriptionPlans = userAndSubscriptionPlanList.stream().filter(
                        userAndSubscriptionPlan -> user.getId().equals(userAndSubscriptionPlan.getUserId()))
                        .count();
                UserResponse userResponse = new UserResponse(user, null, null, userAndSubscriptionPlans);

                if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                    // A user without a gakkenId, or whose id was missing from the bulk response,
                    // passes null to getFullNameFromGakkenUserResponse, and whatever that returns
                    // becomes the display name.
                    GakkenUserResponse gakkenUserResponse = user.getGakkenId() != null ? gakkenUserResponseMapByGidpk.get(user.getGakkenId()) : null;
                    String fullName = gakkenIDLoginHelper.getFullNameFromGakkenUserResponse(gakkenUserResponse);
                    userResponse.setFullName(fullName);
                }

                userResponses.add(userResponse);
            }
        }
        // The response is built by hand because its content is a list of UserResponse rather than
        // the Page's User entities; the counts and page fields are copied from the Page.
        PagingResponse response = new PagingResponse();
        response.setContent(userResponses);
        response.setTotalElements(users.getTotalElements());
        response.setNumberOfElements(users.getNumberOfElements());
        response.setPageNumber(users.getNumber());
        response.setPageSize(users.getSize());
        response.setTotalPages(users.getTotalPages());
        return responseUtil.successResponse(response);
    }

    /**
     * API delete user
     *
     * @param id
     * @param authUser
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/delete/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteUser(@PathVariable("id") Long id, @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        // Only END_USER records of the caller's own company and service admin, in ACTIVE or
        // DEACTIVE state, can be deleted.
        User user = userService.getByIdAndCompanyIdAndServiceAdminIdAndRoleLevelAndStatuses(id, authUser.getCompanyId(), authUser.getServiceAdminId(), Constant.SystemRole.END_USER.getLevel(), Arrays.asList(Constant.Status.ACTIVE.getValue(), Constant.Status.DEACTIVE.getValue()));
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), user.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        // Deletion works in two stages. For an ACTIVE user this branch removes the external
        // agreement for GAKKEN_ID, removes the remote account through the helper and, when the
        // service shows subscription status, cancels every plan row; it does not change the user's
        // status itself. A non-ACTIVE user is instead soft-deleted to INACTIVE, and its
        // content-group rows are removed.
        if (user.getStatus() == Constant.Status.ACTIVE.getValue()) {
            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                // A failed agreement removal is only logged, and the rest of the deletion
                // continues.
                boolean isDeleteAgreementSuccess = userHelper.deleteAgreementUserOnGakkenSide(user.getGakkenId(), serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
                if (!isDeleteAgreementSuccess) {
                    log.error("Cancel user - Delete agreement fail - gidpk " + user.getGakkenId());
                }
            }

            userHelper.deleteUserBookend(user, company, authUser.getServiceAdminId());

            if (serviceAdmin.isShowSubscriptionStatus()) {
                List<UserAndSubscriptionPlan> allUserAndSubPlanOfUser = userAndSubscriptionPlanService.getAllByUserId(user.getId());
                if (!allUserAndSubPlanOfUser.isEmpty()) {
                    // Each plan row is marked cancelled: status CANCEL, cancel flag true, upload
                    // status cleared. An existing cancel date is kept, so a repeated cancellation
                    // does not overwrite the first time. GAKKEN_ID rows also get
                    // CancelProcess.NOT_UPLOAD.
                    allUserAndSubPlanOfUser.forEach(usp -> {
                        if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID))
                            usp.setCancelProcess(CancelProcess.NOT_UPLOAD);
                        usp.setStatus(Constant.Status.CANCEL.getValue());
                        if (usp.getCancelDate() == null) {
                            usp.setCancelDate(new Date());
                        }
                        usp.setCancel(true);
                        usp.setUploadStatus(null);
                    });
                    userAndSubscriptionPlanService.saveAll(allUserAndSubPlanOfUser);
                }
            }
        } else {
            // For a DEACTIVE GAKKEN_ID user, the external agreement is removed only when the
            // lookup by the same gakkenId in this company and service returns nothing.
            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID) && user.getStatus() == Constant.Status.DEACTIVE.getValue()) {
                User activeUser = userService.getByGakkenIdAndCompanyIdAndServiceAdminId(user.getGakkenId(), company.getId(), serviceAdmin.getId());
                if (activeUser == null) {
                    userHelper.deleteAgreementUserOnGakkenSide(user.getGakkenId(), serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
                }
            }

            List<UserAndContentGroup> userAndContentGroupList = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(company.getId(), serviceAdmin.getId(), user.getId());
            if (!userAndContentGroupList.isEmpty()) {
                userAndContentGroupService.deleteAll(userAndContentGroupList);
            }
            // INACTIVE is outside the ACTIVE and DEACTIVE sets that the detail, list and delete
            // lookups accept, so after this save the user no longer appears through those
            // endpoints.
            user.setStatus(Constant.Status.INACTIVE.getValue());
            userService.saveAndUpdate(user);
        }
        return responseUtil.successResponse("DELETE OK");
    }

    /**
     * API cancel user
     *
     * @param id
     * @param authUser
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName())")
    @RequestMapping(path = "/cancel/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> cancelUser(@PathVariable("id") Long id, @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        User user;
        // SERVICE_ADMIN callers, and COMPANY_ADMIN callers of a SINGLE_SERVICE company, may cancel
        // an ACTIVE user by id. The user must sit in their company and, when the caller has a
        // service admin id, in the same service. Any other caller cancels the account that
        // userHelper.getUser resolves from AuthUser, and the path id is not used.
        if (Constant.SystemRole.SERVICE_ADMIN.equals(authUser.getSystemRole()) ||
                Constant.SystemRole.COMPANY_ADMIN.equals(authUser.getSystemRole()) && CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
            user = userService.getByIdAndStatus(id, Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            if (!authUser.getCompanyId().equals(user.getCompanyId()) ||
                    (authUser.getServiceAdminId() != null && !authUser.getServiceAdminId().equals(user.getServiceAdminId()))) {
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
        } else {
            user = userHelper.getUser(authUser);
        }

        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), user.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        // GAKKEN_ID: the agreement removal is attempted and a failure only logged, then the helper
        // cancels and removes the remote account. For other account types a SERVICE_ADMIN caller
        // is refused before anything changes, so only single-service company admins and
        // self-service callers reach deleteUserBookend there.
        if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
            boolean isDeleteAgreementSuccess = userHelper.deleteAgreementUserOnGakkenSide(user.getGakkenId(), serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
            if (!isDeleteAgreementSuccess) {
                log.error("Cancel user - Delete agreement fail - gidpk " + user.getGakkenId());
            }
            userHelper.cancelUserAndDeleteUserBookend(user, company, authUser.getServiceAdminId());
        } else {
            if (authUser.getSystemRole().equals(Constant.SystemRole.SERVICE_ADMIN)) {
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
            userHelper.deleteUserBookend(user, company, authUser.getServiceAdminId());
        }

        // When the service shows subscription status, every plan row gets the same cancellation as
        // in deleteUser: CANCEL status, cancel flag, cleared upload status, NOT_UPLOAD for
        // GAKKEN_ID rows, and the first cancel date kept.
        if (serviceAdmin.isShowSubscriptionStatus()) {
            List<UserAndSubscriptionPlan> allUserAndSubPlanOfUser = userAndSubscriptionPlanService.getAllByUserId(user.getId());
            if (!allUserAndSubPlanOfUser.isEmpty()) {
                allUserAndSubPlanOfUser.forEach(usp -> {
                    if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID))
                        usp.setCancelProcess(CancelProcess.NOT_UPLOAD);
                    usp.setStatus(Constant.Status.CANCEL.getValue());
                    usp.setCancel(true);
                    usp.setUploadStatus(null);
                    if (usp.getCancelDate() == null) usp.setCancelDate(new Date());
                });
                userAndSubscriptionPlanService.saveAll(allUserAndSubPlanOfUser);
            }
        }

        // The CANCEL_USER_ACCOUNT template is required only for users with an email or a gakkenId.
        // A missing template then fails the request, after the cancellation above has already been
        // saved.
        CustomSentEmail customSentEmail = null;
        if (user.getEmail() != null || user.getGakkenId() != null) {
            customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(user.getCompanyId(), user.getServiceAdminId(), Constant.SentEmailType.CANCEL_USER_ACCOUNT.getValue());
            ValidatorUtil.notNull(customSentEmail, APIStatus.ERR_CUSTOM_SENT_EMAIL_NOT_FOUND);
        }
        // For a user with neither email nor gakkenId, the template stays null and is passed
        // through to the sender.
        sendEmailCancelAccount(user, serviceAdmin, customSentEmail);

        return responseUtil.successResponse("CANCEL OK");
    }

    /**
     * API update user
     *
     * @param userUpdateRequest
     * @param authUser
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName(), "
            + "T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(), "
            + " T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName())")
    @RequestMapping(path = "/update/{id}", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateUser(@RequestHeader("X-Access-Token") String accessToken, @PathVariable("id") Long id,
                                                      @RequestBody @Valid UserUpdateRequest userUpdateRequest,
                                                      @AuthSession AuthUser authUser) {
        // Only ACTIVE users can be updated.
        User user = userService.getByIdAndStatus(id, Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);

        // SYSTEM_ADMIN may not edit end users, service admins or other system admins, so it edits
        // itself and company admins. It may not send group or content-group changes.
        if (authUser.getSystemRole().equals(Constant.SystemRole.SYSTEM_ADMIN)) {
            if (user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel() ||
                    user.getRoleLevel() == Constant.SystemRole.SERVICE_ADMIN.getLevel() ||
                    (!authUser.getId().equals(id) && user.getRoleLevel() == Constant.SystemRole.SYSTEM_ADMIN.getLevel())) {
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
            if (userUpdateRequest.getContentGroupList() != null || userUpdateRequest.getUserGroupId() != null) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContentGroupIds and UserGroupId not request");
            }
        } else if (Constant.SystemRole.COMPANY_ADMIN.equals(authUser.getSystemRole()) && authUser.getServiceAdminId() == null) {
            if (user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel()
                    || user.getRoleLevel() == Constant.SystemRole.SYSTEM_ADMIN.getLevel()
                    || (!authUser.getId().equals(id) && user.getRoleLevel() == Constant.SystemRole.COMPANY_ADMIN.getLevel())
                    || !authUser.getCompanyId().equals(user.getCompanyId())) {
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
            if (userUpdateRequest.getContentGroupList() != null || userUpdateRequest.getUserGroupId() != null) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContentGroupIds and UserGroupId not request");
            }
        } else if (authUser.getSystemRole().equals(Constant.SystemRole.SERVICE_ADMIN)) {
            if (user.getRoleLevel() == Constant.SystemRole.COMPANY_ADMIN.getLevel() || user.getRoleLevel() == Constant.SystemRole.SYSTEM_ADMIN.getLevel() ||
                    (!authUser.getId().equals(id) && user.getRoleLevel() == Constant.SystemRole.SERVICE_ADMIN.getLevel()) || !authUser.getCompanyId().equals(user.getCompanyId()) ||
                    !authUser.getServiceAdminId().equals(user.getServiceAdminId())) {
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
        } else if (Constant.SystemRole.COMPANY_ADMIN.equals(authUser.getSystemRole()) && authUser.getServiceAdminId() != null) {
            if (user.getRoleLevel() == Constant.SystemRole.SYSTEM_ADMIN.getLevel() ||
                    (!authUser.getId().equals(id) && user.getRoleLevel() == Constant.SystemRole.COMPANY_ADMIN.getLevel()) ||
                    !authUser.getCompanyId().equals(user.getCompanyId())) {
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
        } else {
            if (!authUser.getId().equals(id)) {
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
            if (userUpdateRequest.getContentGroupList() != null || userUpdateRequest.getUserGroupId() != null) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContentGroupIds and UserGroupId not request");
            }
        }

        // A changed full name is split on the first run of whitespace into at most two parts and
        // rejoined with a single space. For example, "A   B  C" becomes "A B  C": only the first
        // gap is collapsed, and a single word is kept as is. Users with a gakkenId keep their
        // stored name.
        if (userUpdateRequest.getFullName() != null && !userUpdateRequest.getFullName().trim().isEmpty() &&
                !userUpdateRequest.getFullName().trim().equals(user.getFullName())) {
            String nameRequest = userUpdateRequest.getFullName().trim();
            String[] result = nameRequest.split("\\s+", 2);

            String firstName = "";
            String lastName = "";

            switch (result.length) {
                case 1:
                    lastName = result[0];
                    break;
                case 2:
                    lastName = result[0];
                    firstName = result[1];
                    break;
            }

            String fullName = lastName + (null == firstName || firstName.isEmpty() ? "" : " ") + firstName;
            if (user.getGakkenId() == null) {
                user.setFullName(fullName);
            }
            // When an end user edits its own GAKKEN_ID account with a new name, the service admin
            // and the Redis session of the X-Access-Token header must both exist, or the request
            // fails.
            if (authUser.getSystemRole().equals(Constant.SystemRole.END_USER) && user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel() && user.getGakkenId() != null) {
                ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), user.getCompanyId());
                ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
                RedisSession redisSession = redisSessionService.getByAccessToken(accessToken);
                ValidatorUtil.notNull(redisSession, APIStatus.ERR_BAD_REQUEST, "redisSession not found");
            }
        }

        // Language and mail subscription change only when a value is supplied and differs; a blank
        // language is ignored.
        if (userUpdateRequest.getLang() != null && !userUpdateRequest.getLang().trim().isEmpty() &&
                !userUpdateRequest.getLang().trim().equals(user.getLang())) {
            user.setLang(userUpdateRequest.getLang().trim());
        }

        if (userUpdateRequest.getIsSubscribeMail() != null && userUpdateRequest.getIsSubscribeMail() != user.isSubscribeMail()) {
            user.setSubscribeMail(userUpdateRequest.getIsSubscribeMail());
        }

        // System-admin records stop here. Only the name, language and mail-subscription changes
        // apply to them, and the account-status, param, login-type, contract and group steps below
        // never run for them.
        if (user.getRoleLevel() == Constant.SystemRole.SYSTEM_ADMIN.getLevel()) {
            userService.saveAndUpdate(user);
            return responseUtil.successResponse(user);
        }

        if (userUpdateRequest.getIsAccountStatus() != null && !userUpdateRequest.getIsAccountStatus().equals(user.isAccountStatus())) {
            user.setAccountStatus(userUpdateRequest.getIsAccountStatus());
        }

        // Each param is trimmed and set when present and different. An empty string clears the
        // param to "" rather than being ignored, unlike language and full name, where blank values
        // are skipped.
        if (userUpdateRequest.getParam01() != null && !userUpdateRequest.getParam01().trim().equals(user.getParam01())) {
            user.setParam01(userUpdateRequest.getParam01().trim());
        }
        if (userUpdateRequest.getParam02() != null && !userUpdateRequest.getParam02().trim().equals(user.getParam02())) {
            user.setParam02(userUpdateRequest.getParam02().trim());
        }
        if (userUpdateRequest.getParam03() != null && !userUpdateRequest.getParam03().trim().equals(user.getParam03())) {
            user.setParam03(userUpdateRequest.getParam03().trim());
        }
        if (userUpdateRequest.getParam04() != null && !userUpdateRequest.getParam04().trim().equals(user.getParam04())) {
            user.setParam04(userUpdateRequest.getParam04().trim());
        }
        if (userUpdateRequest.getParam05() != null && !userUpdateRequest.getParam05().trim().equals(user.getParam05())) {
            user.setParam05(userUpdateRequest.getParam05().trim());
        }
        // Switching the login type to NONE clears both contract dates. Switching to any other type
        // requires both contract strings in the same request, even if the user already has dates.
        if (userUpdateRequest.getLoginType() != null && user.getLoginType() != userUpdateRequest.getLoginType()) {
            user.setLoginType(userUpdateRequest.getLoginType());
            if (Constant.UserLoginType.NONE.getLevel() == user.getLoginType()) {
                user.setContractStart(null);
                user.setContractEnd(null);
            } else {
                if (userUpdateRequest.getContractStart() == null || userUpdateRequest.getContractStart().trim().isEmpty())
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractStart is null");
                if (userUpdateRequest.getContractEnd() == null || userUpdateRequest.getContractEnd().trim().isEmpty())
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractEnd is null");
            }
        }

        // For any non-NONE type, changed or not, each supplied date replaces the stored one
        // independently. The order check then compares the merged values, so a new start later
        // than the stored end is rejected.
        if (Constant.UserLoginType.NONE.getLevel() != user.getLoginType()) {
            if (userUpdateRequest.getContractStart() != null && !userUpdateRequest.getContractStart().trim().isEmpty()) {
                Date startTime = DateUtil.parseStringToDate(userUpdateRequest.getContractStart().trim(), dateFormat);
                user.setContractStart(startTime);
            }
            if (userUpdateRequest.getContractEnd() != null && !userUpdateRequest.getContractEnd().trim().isEmpty()) {
                Date endTime = DateUtil.presetToEndOfDate(DateUtil.parseStringToDate(userUpdateRequest.getContractEnd().trim(), dateFormat));
                user.setContractEnd(endTime);
            }
            if (user.getContractStart() != null && user.getContractEnd() != null && user.getContractStart().after(user.getContractEnd())) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractEnd must be after ContractStart");
            }
        }

        List<ContentGroupRe> contentGroupRes = new ArrayList<>();
        List<ContentGroup> contentGroupList = new ArrayList<>();
        // Company-admin records skip the rest. For every other role, the user's company, service
        // admin and both special content groups, FAVORITES and RECENTLY_READ, must exist, or the
        // request fails even when nothing group-related was asked.
        if (user.getRoleLevel() != Constant.SystemRole.COMPANY_ADMIN.getLevel()) {
            Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
            ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            ContentGroup favorites = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.FAVORITES.getValue());
            ValidatorUtil.notNull(favorites, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
            ContentGroup recentlyRead = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.RECENTLY_READ.getValue());
            ValidatorUtil.notNull(recentlyRead, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
            if (user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel()) {
                // Moving an end user to another group requires the current group and the target to
                // exist in the caller's scope, and the target's member count to be below its
                // maxUser. For example, a target with maxUser 5 and 5 members is refused.
                if (userUpdateRequest.getUserGroupId() != null && !user.getUserGroupId().equals(userUpdateRequest.getUserGroupId())) {
                    UserGroup userGroupIp = userGroupService.getByIdAndCompanyIdAndServiceAdminId(user.getUserGroupId(), authUser.getCompanyId(), authUser.getServiceAdminId());
                    ValidatorUtil.notNull(userGroupIp, APIStatus.ERR_USER_GROUP_NOT_FOUND);
                    UserGroup userGroup = userGroupService.getByIdAndCompanyIdAndServiceAdminId(userUpdateRequest.getUserGroupId(), authUser.getCompanyId(), authUser.getServiceAdminId());
                    ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
                    long totalUser = userService.countByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(), company.getId(), authUser.getServiceAdminId());
                    if (totalUser >= userGroup.getMaxUser())
                        throw new ApplicationException(APIStatus.ERR_USER_GROUP_IS_LIMITED);
                    // When the user's current group logs in by IP address, each of the user's
                    // Redis sessions that has a remote session id is closed on the content API,
                    // and then all tokens are deleted. Nothing happens when the company has no API
                    // key or the user has no sessions.
                    if (userGroupIp.getOptionLogin() == Constant.OptionLogin.LOGIN_BY_IP_ADDRESS.getValue()) {
                        List<RedisSession> redisSessionList = redisSessionService.getListRedisSessionByUserId(user.getId());
                        if (company.getApiKey() != null && !redisSessionList.isEmpty()) {
                            for (RedisSession session : redisSessionList) {
                                if (session.getBeSession() != null)
                                    apiService.closeSession(company.getApiKey(), session.getBeSession());
                            }
                            redisSessionService.deleteAllToken(redisSessionList);
                        }
                    }
                    user.setUserGroupId(userUpdateRequest.getUserGroupId());
                }

                List<UserAndContentGroup> userAndContentGroupList = new ArrayList<>();
                // Content-group changes come in one list, each item tagged with StatusUpdate ADD,
                // UPDATE or DELETE. The distinct ids are resolved first. If fewer groups come back
                // than list entries, because an id is unknown or listed twice, the request fails
                // before any subscription changes.
                if (userUpdateRequest.getContentGroupList() != null && !userUpdateRequest.getContentGroupList().isEmpty()) {
                    List<Long> contentGroupIds = userUpdateRequest.getContentGroupList().stream().map(UpdateSubscription::getContentGroupId).distinct().collect(Collectors.toList());
                    List<ContentGroup> contentGroupAll = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIds, company.getId(), serviceAdmin.getId());
                    if (contentGroupAll.size() != userUpdateRequest.getContentGroupList().size())
                        throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                    List<UpdateSubscription> addSubscriptions = userUpdateRequest.getContentGroupList().stream().filter(
                            subscription -> subscription.getStatus() == Constant.StatusUpdate.ADD.getLevel()
                    ).collect(Collectors.toList());
                    List<UpdateSubscription> updateSubscriptions = userUpdateRequest.getContentGroupList().stream().filter(
                            subscription -> subscription.getStatus() == Constant.StatusUpdate.UPDATE.getLevel()
                    ).collect(Collectors.toList());
                    List<UpdateSubscription> deleteSubscriptions = userUpdateRequest.getContentGroupList().stream().filter(
                            subscription -> subscription.getStatus() == Constant.StatusUpdate.DELETE.getLevel()
                    ).collect(Collectors.toList());

                    // The ADD entries are validated with the shared date format before any UPDATE
                    // or ADD work is done.
                    userAndContentGroupHelper.validate(addSubscriptions, dateFormat);
                    // UPDATE: the user's existing join rows for these ids are handed to the helper
                    // with the requests. The helper returns the accumulated list of rows to save,
                    // and the resolved groups are kept for the response.
                    if (!updateSubscriptions.isEmpty()) {
                        List<Long> _contentGroupIds = updateSubscriptions.stream().map(UpdateSubscription::getContentGroupId).collect(Collectors.toList());
                        List<ContentGroup> contentGroups = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(_contentGroupIds, company.getId(), serviceAdmin.getId());
                        contentGroupList.addAll(contentGroups);

                        List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService.getListByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), user.getId(), _contentGroupIds);
                        userAndContentGroupList = userAndContentGroupHelper.updateSubscription(updateSubscriptions, userAndContentGroups, userAndContentGroupList, dateFormat);
                    }
                    // ADD: ids for which the user already has a join row are dropped, so re-adding
                    // an existing subscription does not create a second row. The remaining groups
                    // go to the helper, which extends the same accumulator.
                    if (!addSubscriptions.isEmpty()) {
                        List<Long> _contentGroupIds = addSubscriptions.stream().map(UpdateSubscription::getContentGroupId).collect(Collectors.toList());
                        List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService.getListByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), user.getId(), _contentGroupIds);
                        if (!userAndContentGroups.isEmpty()) {
                            List<Long> ids = userAndContentGroups.stream().map(UserAndContentGroup::getContentGroupId).collect(Collectors.toList());
                            _contentGroupIds.removeAll(ids);
                        }
                        List<ContentGroup> contentGroups = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(_contentGroupIds, company.getId(), serviceAdmin.getId());
                        contentGroupList.addAll(contentGroups);
                        userAndContentGroupList = userAndContentGroupHelper.addSubscription(addSubscriptions, user, company, serviceAdmin.getId(), contentGroups, userAndContentGroupList, dateFormat);
                    }
                    // DELETE: each group is untagged on the content API first, then all join rows
                    // for those ids are removed in one call. Deleted groups do not appear in the
                    // response.
                    if (!deleteSubscriptions.isEmpty()) {
                        List<Long> _contentGroupIds = deleteSubscriptions.stream().map(UpdateSubscription::getContentGroupId).collect(Collectors.toList());
                        List<ContentGroup> groupsWillRemove = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(_contentGroupIds, company.getId(), serviceAdmin.getId());
                        for (ContentGroup contentGroup : groupsWillRemove) {
                            apiService.unTagNPUserToUserId(company.getApiKey(), contentGroup.getBeNPTagDataId(), user.getBeUserID());
                        }
                        userAndContentGroupService.deleteAllUserAndContentGroup(company.getId(), serviceAdmin.getId(), user.getId(), _contentGroupIds);
                    }
                }

                // The accumulated UPDATE and ADD rows are saved together, then paired with their
                // ContentGroup for the response; a row whose group was not loaded is left out.
                if (!userAndContentGroupList.isEmpty()) {
                    userAndContentGroupService.saveAndUpdateAll(userAndContentGroupList);
                    for (UserAndContentGroup userAndContentGroup : userAndContentGroupList) {
                        ContentGroup contentGroup = contentGroupList.stream().filter(
                                contentGroup1 -> contentGroup1.getId().equals(userAndContentGroup.getContentGroupId())
                        ).findFirst().orElse(null);
                        if (contentGroup == null) continue;
                        contentGroupRes.add(new ContentGroupRe(userAndContentGroup, contentGroup));
                    }
                }

                // When the request carried content-group changes, the helper re-checks the
                // FAVORITES and RECENTLY_READ groups for the user's current group, which already
                // reflects any move made above.
                if ((userUpdateRequest.getContentGroupList() != null && !userUpdateRequest.getContentGroupList().isEmpty()) ||
                        (userUpdateRequest.getUserGroupId() != null && !user.getUserGroupId().equals(userUpdateRequest.getUserGroupId()))) {
                    UserGroup userGroup = userGroupService.getById(user.getUserGroupId());
                    contentAndContentGroupHelper.checkContentFavoritesAndRecentlyRead(userGroup.getId(), user.getId(), company.getId(), serviceAdmin.getId(), favorites.getId(), recentlyRead.getId());
                }
            }
        }
        // One save at the end persists every field change made above. Join-row changes were
        // already written by their own service calls.
        userService.saveAndUpdate(user);
        return responseUtil.successResponse(new UserResponse(user, contentGroupRes, null, 0L));
    }

    /**
     * API ChangePassword
     *
     * @param changePassModel
     * @param authUser
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName())")
    @RequestMapping(path = "/change-password", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> changePassword(@Valid @RequestBody ChangePassModel changePassModel, @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        // The target defaults to the caller. A userId in the body lets an admin target someone
        // else, subject to the role checks below.
        long userId = authUser.getId();
        if (changePassModel.getUserId() != null) {
            userId = changePassModel.getUserId();
        }
        User user = userService.getByIdAndStatus(userId, Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);

        // When the target is an end user, the caller's service admin decides: GAKKEN_ID services
        // refuse all password changes, and an end user changing its own password also needs the
        // service's isChangePassword flag.
        if (user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel()) {
            ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }

            if (authUser.getSystemRole().equals(Constant.SystemRole.END_USER) && !serviceAdmin.isChangePassword()) {
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN, "You cannot change your password");
            }
        }

        // COMPANY_ADMIN of a single-service company: itself, plus end users and service admins of
        // its company. Other company types: itself and its company's service admins, never end
        // users. SERVICE_ADMIN: itself and end users of its company, but no other admin.
        // SYSTEM_ADMIN and END_USER: only themselves. System admins are always refused to company
        // and service admins.
        switch (authUser.getSystemRole()) {
            case COMPANY_ADMIN:
                if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                    if ((user.getRoleLevel() == Constant.SystemRole.COMPANY_ADMIN.getLevel() && !user.getId().equals(authUser.getId())) ||
                            (user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel() && !user.getCompanyId().equals(authUser.getCompanyId())) ||
                            user.getRoleLevel() == Constant.SystemRole.SYSTEM_ADMIN.getLevel() ||
                            (user.getRoleLevel() == Constant.SystemRole.SERVICE_ADMIN.getLevel() && !user.getCompanyId().equals(authUser.getCompanyId()))) {
                        throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                    }
                } else {
                    if ((user.getRoleLevel() == Constant.SystemRole.COMPANY_ADMIN.getLevel() && !user.getId().equals(authUser.getId()))
                            || user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel() || user.getRoleLevel() == Constant.SystemRole.SYSTEM_ADMIN.getLevel()
                            || (user.getRoleLevel() == Constant.SystemRole.SERVICE_ADMIN.getLevel() && !user.getCompanyId().equals(authUser.getCompanyId()))) {
                        throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                    }
                }
                break;
            case SERVICE_ADMIN:
                if ((user.getRoleLevel() == Constant.SystemRole.SERVICE_ADMIN.getLevel() && !user.getId().equals(authUser.getId())) || (user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel() && !user.getCompanyId().equals(authUser.getCompanyId())) || user.getRoleLevel() == Constant.SystemRole.SYSTEM_ADMIN.getLevel()
                        || user.getRoleLevel() == Constant.SystemRole.COMPANY_ADMIN.getLevel()) {
                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                }
                break;
            case SYSTEM_ADMIN:
            case END_USER:
                if (!user.getId().equals(authUser.getId()))
                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                break;
        }

        // Changing one's own password requires the current password, checked by appending the
        // stored salt in the same order used when encoding. Admins resetting someone else's
        // password skip this check.
        if (user.getId().equals(authUser.getId())) {
            if (changePassModel.getOldPass() == null || changePassModel.getOldPass().trim().isEmpty())
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Current password is null");
            if (!passwordEncoder.matches(changePassModel.getOldPass().concat(user.getPasswordSalt()), user.getPasswordHash())) {
                throw new ApplicationException(APIStatus.ERR_INVALID_PASSWORD);
            }
        }
        // New and confirmation must match, and the confirmation must not match the current hash,
        // so reusing the current password fails with ERR_CHANGE_PASSWORD.
        if (!changePassModel.getNewPass().equals(changePassModel.getConfirmPass()))
            throw new ApplicationException(APIStatus.ERR_PASSWORD_NOT_MATCH);

        if (passwordEncoder.matches(changePassModel.getConfirmPass().concat(user.getPasswordSalt()), user.getPasswordHash()))
            throw new ApplicationException(APIStatus.ERR_CHANGE_PASSWORD);

        // A fresh salt is generated on every change, and the hash is encoded over confirmation
        // plus salt.
        String salt = CommonUtil.generateSalt();
        String password = passwordEncoder.encode(changePassModel.getConfirmPass().concat(salt));
        user.setPasswordHash(password);
        user.setPasswordSalt(salt);
        userService.saveAndUpdate(user);
        // Because && binds tighter than ||, a notification goes out when the email is non-empty,
        // or when a gakkenId exists.
        if (user.getEmail() != null && !user.getEmail().isEmpty() || user.getGakkenId() != null) {
            emailSenderHelper.sendEmailChangePassword(user);
        }
        return responseUtil.successResponse(user);
    }

    /**
     * API resetPassword
     *
     * @param id
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName())")
    @RequestMapping(value = "/reset-password/{id}", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> resetPassword(@AuthSession AuthUser authUser,
                                                         @PathVariable("id") Long id) {
        User user = userService.getByIdAndStatus(id, Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);

        Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        // COMPANY_ADMIN of a single-service company is refused only when the target is neither a
        // service admin nor an end user and sits in another company. Other company types may reset
        // only service admins. SERVICE_ADMIN is refused only when the target is not an end user
        // and sits in another company. SYSTEM_ADMIN may reset only company admins.
        switch (authUser.getSystemRole()) {
            case COMPANY_ADMIN:
                if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                    if ((user.getRoleLevel() != Constant.SystemRole.SERVICE_ADMIN.getLevel()) && (user.getRoleLevel() != Constant.SystemRole.END_USER.getLevel() &&
                            !user.getCompanyId().equals(authUser.getCompanyId()))) {
                        throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                    }
                } else if (user.getRoleLevel() != Constant.SystemRole.SERVICE_ADMIN.getLevel()) {
                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                }
                break;
            case SERVICE_ADMIN:
                if (user.getRoleLevel() != Constant.SystemRole.END_USER.getLevel() && !user.getCompanyId().equals(authUser.getCompanyId())) {
                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                }
                break;
            case SYSTEM_ADMIN:
                if (user.getRoleLevel() != Constant.SystemRole.COMPANY_ADMIN.getLevel()) {
                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                }
                break;
        }
        // The password starts as a strict generated one. Callers without a service admin id keep
        // it; within a service, isStrictPassword false switches to generatePassword(false).
        String randomPassword = CommonUtil.generatePassword(true);
        CustomSentEmail customSentEmail = null;
        // Within a service: GAKKEN_ID end users cannot be reset, the FORGOT_PASSWORD template must
        // exist, and end users need an email and a non-USERNAME service, since the new password is
        // sent by email.
        if (authUser.getServiceAdminId() != null) {
            ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

            if (user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel()) {
                if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                }
            }

            customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.SentEmailType.FORGOT_PASSWORD.getValue());
            ValidatorUtil.notNull(customSentEmail, APIStatus.ERR_CUSTOM_SENT_EMAIL_NOT_FOUND);

            if (user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel()) {
                if (serviceAdmin.getAccountType().equals(AccountType.USERNAME) || user.getEmail() == null) {
                    throw new ApplicationException(APIStatus.ERR_EMAIL_NOT_FOUND);
                }
            }
            if (!serviceAdmin.isStrictPassword())
                randomPassword = CommonUtil.generatePassword(false);
        }
        // The stored hash is built from the MD5 form of the random password with the new salt
        // appended. A later changePassword by this user therefore matches only if oldPass is that
        // MD5 string, because it appends the salt to oldPass directly.
        user.setPasswordSalt(CommonUtil.generateSalt());
        String passwordHash;
        try {
            passwordHash = MD5hash.MD5Encrypt(randomPassword);
        } catch (NoSuchAlgorithmException e) {
            throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
        }
        String password = passwordEncoder.encode(passwordHash.concat(user.getPasswordSalt()));
        user.setPasswordHash(password);
        if (user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel()) {
        }
        userService.saveAndUpdate(user);
        String subject = null;
        String body = null;
        // A custom template's text is used only when it is not the default one. Japanese is
        // chosen, switching to English when the user's language is "en". Otherwise null subject
        // and body go to the sender, which receives the plain random password.
        if (customSentEmail != null && !customSentEmail.isDefault()) {
            subject = customSentEmail.getSubjectJa();
            body = customSentEmail.getBodyJa();
            if ("en".equals(user.getLang())) {
                subject = customSentEmail.getSubjectEn();
                body = customSentEmail.getBodyEn();
            }
        }
        emailSenderHelper.sendEmailForgotPassword(user, randomPassword, subject, body);
        return responseUtil.successResponse(user);
    }

    /**
     * API Change Email
     *
     * @param changeEmailRequest
     * @param id
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(), "
            + "T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName())")
    @RequestMapping(path = "/change-email/{id}", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> changeEmail(@Valid @RequestBody ChangeEmailRequest changeEmailRequest, @PathVariable("id") Long id,
                                                       @AuthSession AuthUser authUser) {
        // Only ACTIVE users with a company id can change email. The company is not null-checked
        // here: the end-user path checks it, and the final save is skipped when it is null.
        User user = userService.getByIdAndStatus(id, Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
        if (user.getCompanyId() == null) {
            throw new ApplicationException(APIStatus.ERR_USER_NOT_FOUND);
        }
        Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());

        // COMPANY_ADMIN of MULTIPLE_SERVICE or GAKKEN_SERVICE companies may change only service
        // admins; of SINGLE_SERVICE companies, service admins and end users. SERVICE_ADMIN may
        // change only end users, and SYSTEM_ADMIN only company admins. Any other role may change
        // only its own record.
        switch (authUser.getSystemRole()) {
            case COMPANY_ADMIN:
                if ((user.getRoleLevel() != Constant.SystemRole.SERVICE_ADMIN.getLevel() && (CompanyType.MULTIPLE_SERVICE.equals(company.getCompanyType()) ||
                        CompanyType.GAKKEN_SERVICE.equals(company.getCompanyType()))) || (user.getRoleLevel() != Constant.SystemRole.SERVICE_ADMIN.getLevel()
                        && user.getRoleLevel() != Constant.SystemRole.END_USER.getLevel() && CompanyType.SINGLE_SERVICE.equals(company.getCompanyType()))) {
                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                }
                break;
            case SERVICE_ADMIN:
                if (user.getRoleLevel() != Constant.SystemRole.END_USER.getLevel()) {
                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                }
                break;
            case SYSTEM_ADMIN:
                if (user.getRoleLevel() != Constant.SystemRole.COMPANY_ADMIN.getLevel()) {
                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                }
                break;
            default:
                if (!authUser.getId().equals(id)) {
                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                }
        }

        ServiceAdmin serviceAdmin = null;
        // When the trimmed value equals the current email, nothing changes and the current email
        // is returned.
        if (!changeEmailRequest.getNewEmail().trim().equals(user.getEmail())) {
            if (user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel()) {
                String username = changeEmailRequest.getNewEmail().trim();
                ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
                serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
                ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
                // For end users of a USERNAME service, or of an ALL service given a non-email
                // value, this endpoint renames the login username instead of setting an email.
                if (serviceAdmin.getAccountType().equals(AccountType.USERNAME) ||
                        serviceAdmin.getAccountType().equals(AccountType.ALL) && (!EmailUtil.isEmailFormat(username))) {
                    // A USERNAME-service user that already holds an email is refused a username
                    // change.
                    if (serviceAdmin.getAccountType().equals(AccountType.USERNAME) && user.getEmail() != null && !user.getEmail().trim().isEmpty()) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Cannot change username beacause of Google account");
                    }
                    // The username must pass format validation and be unused by active end users
                    // of the same company and service. On success the email is cleared, and the
                    // method returns early without sending a change email.
                    StringUtil.validFormatUserName(username);
                    User usernameExisted = userService.getActiveByUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(changeEmailRequest.getNewEmail(), user.getCompanyId(), user.getServiceAdminId(), Constant.SystemRole.END_USER.getLevel());
                    ValidatorUtil.mustNull(usernameExisted, APIStatus.ERR_USERNAME_ALREADY_EXISTED);
                    user.setUsername(username);
                    user.setEmail(null);
                    userService.saveAndUpdate(user);
                    return responseUtil.successResponse(user.getUsername());
                }
                // Otherwise, for end users, the new email must be unused by any active user of the
                // same service, and by any service-admin or company-admin account of the company:
                // three lookups, each failing with ERR_EMAIL_ALREADY_EXISTED.
                User userEmailExisted =
                        userService.getByEmailAndServiceAdminIdAndCompanyIdAndStatus(changeEmailRequest.getNewEmail().trim(), user.getServiceAdminId(), user.getCompanyId(), Constant.Status.ACTIVE);
                ValidatorUtil.mustNull(userEmailExisted, APIStatus.ERR_EMAIL_ALREADY_EXISTED);

                userEmailExisted =
                        userService.getByEmailAndCompanyIdAndRoleLevel(changeEmailRequest.getNewEmail().trim(), user.getCompanyId(), Constant.SystemRole.SERVICE_ADMIN.getLevel());
                ValidatorUtil.mustNull(userEmailExisted, APIStatus.ERR_EMAIL_ALREADY_EXISTED);

                userEmailExisted =
                        userService.getByEmailAndCompanyIdAndRoleLevel(changeEmailRequest.getNewEmail().trim(), user.getCompanyId(), Constant.SystemRole.COMPANY_ADMIN.getLevel());
                ValidatorUtil.mustNull(userEmailExisted, APIStatus.ERR_EMAIL_ALREADY_EXISTED);
            }
            String newEmail = changeEmailRequest.getNewEmail().trim();
            ValidatorUtil.validateEmail(newEmail);

            // A service admin's new email must be unused by every active user of the company and
            // by every ServiceAdmin entity there. It is mirrored onto the ServiceAdmin record,
            // saved after the user.
            if (user.getRoleLevel() == Constant.SystemRole.SERVICE_ADMIN.getLevel()) {
                List<User> usersEmailExisted = userService.getAllByEmailAndCompanyIdAndStatus(newEmail, company.getId(), Constant.Status.ACTIVE);
                if (usersEmailExisted != null && !usersEmailExisted.isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_EMAIL_ALREADY_EXISTED);
                }
                ServiceAdmin existServiceAdmin = serviceAdminService.getByEmailAndCompanyId(newEmail, company.getId());
                ValidatorUtil.mustNull(existServiceAdmin, APIStatus.ERR_EMAIL_ALREADY_EXISTED);

                serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), user.getCompanyId());
                serviceAdmin.setEmail(newEmail);
            }
            // A company admin's new email must be unused by any active user anywhere and by any
            // company. It is mirrored onto the Company record.
            if (user.getRoleLevel() == Constant.SystemRole.COMPANY_ADMIN.getLevel()) {
                List<User> usersEmailExisted = userService.getAllByEmailAndStatus(newEmail, Constant.Status.ACTIVE);
                if (usersEmailExisted != null && !usersEmailExisted.isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_EMAIL_ALREADY_EXISTED);
                }
                Company existedEmail = companyService.getByEmail(newEmail.trim());
                ValidatorUtil.mustNull(existedEmail, APIStatus.ERR_EMAIL_ALREADY_EXISTED);
                company.setEmail(newEmail);
            }
            // Setting an email clears the username, so the user now signs in by email. The saves
            // then run user first, then the service admin if one was loaded, then the company
            // whenever it is non-null, even if unchanged, before the notification goes out.
            user.setEmail(newEmail);
            user.setUsername(null);
            userService.saveAndUpdate(user);
            if (serviceAdmin != null) {
                serviceAdminService.save(serviceAdmin);
            }
            if (company != null) {
                companyService.saveAndUpdate(company);
            }
            emailSenderHelper.sendEmailChangeEmail(user);
        }
        return responseUtil.successResponse(user.getEmail());
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(value = "/export-csv-status", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getStatusExport(@AuthSession AuthUser authUser) {
        // The caller's USER export record is created on first use in DONE state and saved, so a
        // later exportUser call finds one instead of failing with "exportCSVFile is null".
        ExportCSVFile exportCSVFile =
                exportCSVFileService.getByCompanyIdAndServiceAdminIdAndType(authUser.getCompanyId(), authUser.getServiceAdminId(), Constant.ExportType.USER.getValue());
        if (exportCSVFile == null) {
            exportCSVFile = new ExportCSVFile();
            exportCSVFile.setCompanyId(authUser.getCompanyId());
            exportCSVFile.setServiceAdminId(authUser.getServiceAdminId());
            exportCSVFile.setType(Constant.ExportType.USER.getValue());
            exportCSVFile.setProcessStatus(Constant.StatusExport.DONE.getValue());
            exportCSVFileService.save(exportCSVFile);
        }

        return responseUtil.successResponse(exportCSVFile);
    }

    /**
     * Exports the service's users to a CSV file, or downloads a previously generated export file.
     *
     * @param response
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(value = "/export-csv", method = RequestMethod.GET)
    public ResponseEntity<?> exportUser(HttpServletResponse response, HttpServletRequest request,
                                        @AuthSession AuthUser authUser,
                                        @RequestParam(name = "process_status") int processStatus) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        ExportCSVFile exportCSVFile = exportCSVFileService.getByCompanyIdAndServiceAdminIdAndType(authUser.getCompanyId(), authUser.getServiceAdminId(), Constant.ExportType.USER.getValue());

        if (exportCSVFile == null) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "exportCSVFile is null");
        }

        // The export runs as a state machine on the ExportCSVFile record, and the caller must send
        // the status the record currently holds. A mismatch is rejected with the actual status in
        // the message. A matching PROCESS status falls through both branches and only returns the
        // record, which lets clients poll.
        if (exportCSVFile.getProcessStatus() != processStatus) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "processStatus is wrong => " + exportCSVFile.getProcessStatus());
        }

        if (processStatus == Constant.StatusExport.DONE.getValue()) {
            ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            // A page of size 1 is fetched only to learn the total. With size 1, getTotalPages()
            // equals the number of matching end users, so 3 users give 3 pages and go to the async
            // export with the record set to PROCESS, while 0 or 1 user is written straight into
            // this response.
            int size = 1;
            Page<User> userPage = userService.getPageByCompanyIdAndServiceAdminIdAndRoleLevelAndStatuses(
                    company.getId(), serviceAdmin.getId(), Constant.SystemRole.END_USER.getLevel(), 1, size,
                    Arrays.asList(Constant.Status.ACTIVE.getValue(), Constant.Status.DEACTIVE.getValue()));
            if (userPage.getTotalPages() > 1) {
                exportCSVFile.setProcessStatus(Constant.StatusExport.PROCESS.getValue());
                exportCSVFileService.save(exportCSVFile);
                // The async export receives the web app's real root path to write under, plus the
                // size-1 page.
                String servletPath = request.getServletContext().getRealPath("/");
                asyncService.exportUser(exportCSVFile, company, serviceAdmin, userPage, servletPath);
            } else {
                // headers are the CSV column titles, and headerMapping lists the
                // ExportUserResponse properties the bean writer reads, position by position, so
                // both arrays must keep the same length and order. MULTIPLE_SERVICE and
                // GAKKEN_SERVICE companies get group, date, status and subscription columns;
                // single-service companies get user-group and content-group reference codes.
                String[] headers;
                String[] headerMapping;
                switch (serviceAdmin.getAccountType()) {
                    case EMAIL:
                        if (CompanyType.MULTIPLE_SERVICE.equals(company.getCompanyType()) || CompanyType.GAKKEN_SERVICE.equals(company.getCompanyType())) {
                            headers = "user_id,full_name,email,group_name,created_date,account_status,subscriptions,status,param_01,param_02,param_03,param_04,param_05".split(",");
                            headerMapping = "userId,fullName,email,groupName,createdDate,accountStatus,subscriptions,status,param01,param02,param03,param04,param05".split(",");
                        } else {
                            headers = "user_id,full_name,email,user_group_ref_code,param_01,param_02,param_03,param_04,param_05,content_group_ref_code".split(",");
                            headerMapping = "userId,fullName,email,userGroupRefCode,param01,param02,param03,param04,param05,contentGroupRefCode".split(",");
                        }
                        break;
                    case USERNAME:
                        if (CompanyType.MULTIPLE_SERVICE.equals(company.getCompanyType()) || CompanyType.GAKKEN_SERVICE.equals(company.getCompanyType())) {
                            headers = "user_id,full_name,user_name,group_name,created_date,account_status,subscriptions,status,param_01,param_02,param_03,param_04,param_05".split(",");
                            headerMapping = "userId,fullName,username,groupName,createdDate,accountStatus,subscriptions,status,param01,param02,param03,param04,param05".split(",");
                        } else {
                            headers = "user_id,full_name,user_name,user_group_ref_code,param_01,param_02,param_03,param_04,param_05,content_group_ref_code".split(",");
                            headerMapping = "userId,fullName,username,userGroupRefCode,param01,param02,param03,param04,param05,contentGroupRefCode".split(",");
                        }
                        break;
                    case ALL:
                        if (CompanyType.MULTIPLE_SERVICE.equals(company.getCompanyType()) || CompanyType.GAKKEN_SERVICE.equals(company.getCompanyType())) {
                            headers = "user_id,full_name,email_or_user_name,group_name,created_date,account_status,subscriptions,status,param_01,param_02,param_03,param_04,param_05".split(",");
                            headerMapping = "userId,fullName,emailOrUsername,groupName,createdDate,accountStatus,subscriptions,status,param01,param02,param03,param04,param05".split(",");
                        } else {
                            headers = "user_id,full_name,email_or_user_name,user_group_ref_code,param_01,param_02,param_03,param_04,param_05,content_group_ref_code".split(",");
                            headerMapping = "userId,fullName,emailOrUsername,userGroupRefCode,param01,param02,param03,param04,param05,contentGroupRefCode".split(",");
                        }
                        break;
                    case GAKKEN_ID:
                        // GAKKEN_ID exports require a GAKKEN_SERVICE company. The gidpk column
                        // reads the username property, which createUser fills with the external
                        // id.
                        if (!CompanyType.GAKKEN_SERVICE.equals(company.getCompanyType())) {
                            throw new ApplicationException(APIStatus.ERR_COMPANY_TYPE_INVALID);
                        }
                        headers = "user_id,full_name,gidpk,group_name,created_date,account_status,subscriptions,status,param_01,param_02,param_03,param_04,param_05,is_subscribe_mail".split(",");
                        headerMapping = "userId,fullName,username,groupName,createdDate,accountStatus,subscriptions,status,param01,param02,param03,param04,param05,isSubscribeMail".split(",");
                        break;
                    default:
                        // OPEN_TYPE, and any other account type not listed, ends in
                        // IllegalStateException here, which reaches the client without the
                        // ApplicationException wrapping used elsewhere.
                        throw new IllegalStateException("Unexpected value: " + serviceAdmin.getAccountType());
                }

                // The file name carries the current epoch milliseconds, and the download headers
                // are set before any body byte is written.
                String csvFileName = "User_CSV_File_" + new Date().getTime() + ".csv";
                response.setContentType("text/csv");
                String headerKey = "Content-Disposition";
                String headerValue = String.format("attachment; filename=\"%s\"", csvFileName);
                response.setHeader(headerKey, headerValue);
                response.setHeader("Download-File", "true");

                try {
                    Writer writer = new OutputStreamWriter(response.getOutputStream(), StandardCharsets.UTF_8);
                    // A UTF-8 byte-order mark is written first, so readers that look for one
                    // decode the file as UTF-8.
                    writer.write('\ufeff');
                    ICsvBeanWriter csvWriter = new CsvBeanWriter(writer,
                            new CsvPreference.Builder(CsvPreference.STANDARD_PREFERENCE)
                                    .useEncoder(new DefaultCsvEncoder()).build());
                    csvWriter.writeHeader(headers);

                    List<User> userList = userPage.getContent();
                    if (!userList.isEmpty()) {

                        List<Long> userIds = userList.stream().map(User::getId).collect(Collectors.toList());
                        // Plan rows and user groups are loaded in batch queries and indexed by
                        // user id and group id. External names are resolved in bulk for GAKKEN_ID
                        // services, as in getUserPage.
                        List<UserAndSubscriptionPlan> userAndSubscriptionPlanOfAllUsers = userAndSubscriptionPlanService.getAllByUserIdIn(userIds);
                        Map<Long, List<UserAndSubscriptionPlan>> userAndSubscriptionPlanMap = userAndSubscriptionPlanOfAllUsers
                                .stream().collect(Collectors.groupingBy(UserAndSubscriptionPlan::getUserId));

                        List<Long> userGroupIds = userList.stream().map(User::getUserGroupId).distinct().collect(Collectors.toList());
                        List<UserGroup> userGroupList = userGroupService.getAllByIdInAndCompanyIdAndServiceAdminId(userGroupIds, company.getId(), serviceAdmin.getId());
                        Map<Long, UserGroup> userGroupMap = userGroupList.stream().collect(Collectors.toMap(UserGroup::getId, Function.identity()));
                        Map<String, GakkenUserResponse> gakkenUserResponseMapByGidpk = new HashMap<>();
                        if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                            List<String> gidpkList = userList.stream().filter(user -> StringUtil.isNotNullAndNotEmpty(user.getGakkenId())).map(User::getGakkenId).distinct().collect(Collectors.toList());
                            log.info("getBulkUser export user");
                            GakkenBulkUserResponse gakkenBulkUserResponse = gakkenIDLoginHelper.getBulkUser(gidpkList, serviceAdmin, company);
                            if (gakkenBulkUserResponse != null && gakkenBulkUserResponse.getGidList() != null && !gakkenBulkUserResponse.getGidList().isEmpty()) {
                                gakkenUserResponseMapByGidpk = gakkenBulkUserResponse.getGidList().stream().collect(Collectors.toMap(GakkenUserResponse::getGidpk, Function.identity()));
                            }
                        }

                        List<UserAndContentGroup> userAndContentGroups = null;
                        List<ContentGroup> contentGroups = null;
                        // Single-service companies take content groups from the first service
                        // admin the company lookup returns. That admin's join rows and groups feed
                        // the content_group_ref_code column.
                        if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                            List<ServiceAdmin> serviceAdminList = serviceAdminService.getByCompanyId(company.getId());
                            ValidatorUtil.notNullAndNotEmpty(serviceAdminList, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
                            userAndContentGroups = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserIdIn(company.getId(), serviceAdminList.get(0).getId(), userIds);
                            List<Long> contentGroupsIds = userAndContentGroups.stream().map(UserAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
                            contentGroups = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupsIds, company.getId(), serviceAdminList.get(0).getId());
                        }

                        for (User user : userList) {
                            UserGroup userGroup = userGroupMap.get(user.getUserGroupId());
                            // A user whose group is not found in this service is left out of the
                            // file.
                            if (userGroup == null) continue;
                            List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanMap.get(user.getId());
                            int subscriptions = userAndSubscriptionPlans != null ? userAndSubscriptionPlans.size() : 0;
                            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                                GakkenUserResponse gakkenUserResponse = user.getGakkenId() != null ? gakkenUserResponseMapByGidpk.get(user.getGakkenId()) : null;
                                String fullName = gakkenIDLoginHelper.getFullNameFromGakkenUserResponse(gakkenUserResponse);
                                // The fetched display name is set on the entity only so that
                                // ExportUserResponse picks it up; nothing here saves the entity.
                                user.setFullName(fullName);
                            }
                            ExportUserResponse exportUserResponse = new ExportUserResponse(user, userGroup, subscriptions);

                            if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                                List<UserAndContentGroup> userAndContentGroups1 = userAndContentGroups.stream().filter(x -> x.getUserId().equals(user.getId())).collect(Collectors.toList());
                                List<Long> contentGroups1Ids = userAndContentGroups1.stream().map(UserAndContentGroup::getContentGroupId).collect(Collectors.toList());
                                // Reference codes are joined with "/", so groups coded A and B
                                // give "A/B". The order follows the loaded contentGroups list, not
                                // the user's join rows.
                                exportUserResponse.setContentGroupRefCode(
                                        contentGroups.stream().filter(x -> contentGroups1Ids.contains(x.getId())).map(ContentGroup::getRefCode).collect(Collectors.joining("/")));
                            }
                            csvWriter.write(exportUserResponse, headerMapping);
                        }
                    }
                    // Closing the bean writer also closes the servlet output stream through the
                    // wrapped writer.
                    csvWriter.flush();
                    csvWriter.close();
                } catch (Exception e) {
                    log.error("Error export users by team: " + e.getMessage());
                    throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
                }
            }
        } else if (processStatus == Constant.StatusExport.DOWNLOAD.getValue()) {
            // The status returns to DONE before the download is attempted, so a new export can
            // start even when this download fails.
            exportCSVFile.setProcessStatus(Constant.StatusExport.DONE.getValue());
            exportCSVFileService.save(exportCSVFile);
            // A DOWNLOAD record without a file name means no file was recorded for the export; the
            // request fails with EXPORT_FILE_FAIL.
            if (exportCSVFile.getFileName() == null) {
                throw new ApplicationException(APIStatus.EXPORT_FILE_FAIL);
            }
            String pathDirectory = appConfig.uploadDirectory + appConfig.companyUploadFileDirectory;
            StringBuilder filePathBuilder = new StringBuilder().append(request.getServletContext().getRealPath("/")).append(pathDirectory);
            // appUtil.downloadFile is asked to place the named file under the servlet root plus
            // the configured upload directories. A false result fails the request with
            // ERR_FILE_NOT_FOND.
            boolean isDownloaded = appUtil.downloadFile(pathDirectory, filePathBuilder.toString(), exportCSVFile.getFileName(), false);
            if (isDownloaded) {
                filePathBuilder.append("/").append(exportCSVFile.getFileName());
                File file = new File(filePathBuilder.toString());
                try {
                    HttpHeaders respHeaders = new HttpHeaders();
                    MediaType mediaType = MediaType.parseMediaType("application/octet-stream");
                    respHeaders.setContentType(mediaType);
                    respHeaders.setContentLength(file.length());
                    // The file is sent as an octet-stream attachment under its stored name, with
                    // its length taken from the local file.
                    respHeaders.setContentDispositionFormData("attachment", exportCSVFile.getFileName());

                    InputStreamResource isr = new InputStreamResource(Files.newInputStream(file.toPath()));
                    return new ResponseEntity<>(isr, respHeaders, HttpStatus.OK);
                } catch (IOException e) {
                    log.error(e.getMessage());
                    throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
                } finally {
                    asyncService.deleteFile(file);
                    amazonS3Util.deleteFile(pathDirectory + "/" + exportCSVFile.getFileName(), false);
                    exportCSVFile.setFileName(null);
                    exportCSVFileService.save(exportCSVFile);
                }
            } else {
                throw new ApplicationException(APIStatus.ERR_FILE_NOT_FOND);
            }
        }

        // Reached after an async export was started or after a PROCESS poll, and returns the
        // record. On the direct path the CSV has already been written to the servlet response.
        return responseUtil.successResponse(exportCSVFile);
    }

    @RequestMapping(path = "/public/gakken-user-info", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getGakkenUserInfo(@RequestParam(name = "gakken_privileged_access_token") String gakkenPrivilegedAccessToken,
                                                             @RequestParam(name = "gakken_service_code") String gakkenServiceCode,
                                                             @RequestParam(name = "gidpk") String gidpk) {
        GakkenUserResponse gakkenUserResponse = null;
        // Has no PreAuthorize. It fetches the family list for the given gidpk from the external ID
        // service, using the service code and privileged token from the query string, and returns
        // the entry whose gidpk equals the requested one, or null data when none matches or the
        // list is empty.
        FamilyUserResponse familyUserResponse = gakkenIDLoginHelper.getFamilyUserResponse(gidpk, gakkenServiceCode, gakkenPrivilegedAccessToken);
        if (familyUserResponse != null && familyUserResponse.getFamilyList() != null && !familyUserResponse.getFamilyList().isEmpty()) {
            gakkenUserResponse = familyUserResponse.getFamilyList().stream().filter(x -> x.getGidpk().equals(gidpk)).findFirst().orElse(null);
        }
        return responseUtil.successResponse(gakkenUserResponse);
    }

    /**
     * Sends the account cancellation email.
     *
     * @param user
     * @param serviceAdmin
     * @param customSentEmail
     */
    @Async
    void sendEmailCancelAccount(User user, ServiceAdmin serviceAdmin, CustomSentEmail customSentEmail) {
        // The user's company must still be active, or ERR_COMPANY_NOT_FOUND is thrown before any
        // email is sent. The template may be null for users with neither email nor gakkenId.
        Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        emailSenderHelper.sendEmailCancelUserAccount(user, serviceAdmin, customSentEmail);
    }

    /**
     * Sends the subscription cancellation email.
     *
     * @param user
     * @param serviceAdmin
     * @param userAndSubscriptionPlan
     * @param transaction
     * @param customSentEmail
     */
    @Async
    void sendEmailCancelSubscription(User user, ServiceAdmin serviceAdmin, UserAndSubscriptionPlan userAndSubscriptionPlan,
                                     Transaction transaction, CustomSentEmail customSentEmail) {
        // Applies the same active-company check as sendEmailCancelAccount before passing the plan
        // row, transaction and template to the sender.
        Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        emailSenderHelper.sendEmailCancelSubscription(user, serviceAdmin, userAndSubscriptionPlan, transaction, customSentEmail);
    }
}
