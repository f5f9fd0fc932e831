/*
 * Exposes REST endpoints under /api/v1/client that let an outside caller, identified by a company
 * API key and a service id, create, read, update and delete end users and manage their
 * content-group links. Every handler follows the same path: it resolves the Company from the key,
 * then the ACTIVE ServiceAdmin of that company, and usually then the User through userHelper. When
 * a lookup returns null, the handler fails with a specific APIStatus. Creating a user also
 * provisions or reuses an account on the bookend side through apiService, and for GAKKEN_ID
 * services it first registers the agreement through gakkenIDLoginHelper. Any ApplicationException
 * raised inside a handler is rethrown as ClientApplicationException, while a
 * ConstraintViolationException becomes a 400 response built by handleConstraintViolationException.
 */
package com.miritor.system.controller;

import com.miritor.system.bookend.api.APIService;
import com.miritor.system.bookend.api.model.BeUserInfo;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.CancelProcess;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.exception.ClientApplicationException;
import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.EmailUtil;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.client_reponse.ContentGroupResponse;
import com.miritor.system.controller.model.client_reponse.UserContentGroupResponse;
import com.miritor.system.controller.model.client_reponse.UserGroupResponse;
import com.miritor.system.controller.model.client_reponse.UserResponse;
import com.miritor.system.controller.model.client_request.AddClientRequest;
import com.miritor.system.controller.model.client_request.ClientRequest;
import com.miritor.system.controller.model.client_request.UpdateClientRequest;
import com.miritor.system.controller.model.client_request.UpdateUserContentGroup;
import com.miritor.system.controller.model.reponse.ContentGroupRe;
import com.miritor.system.controller.model.reponse.GakkenBulkUserResponse;
import com.miritor.system.controller.model.reponse.GakkenUserResponse;
import com.miritor.system.controller.model.request.Subscription;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.CustomSentEmail;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndContentGroup;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.helper.ContentAndContentGroupHelper;
import com.miritor.system.helper.GakkenIDLoginHelper;
import com.miritor.system.helper.UserAndContentGroupHelper;
import com.miritor.system.helper.UserGroupAndContentGroupHelper;
import com.miritor.system.helper.UserHelper;
import com.miritor.system.notification.helper.EmailSenderHelper;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.service.RedisSessionService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.custom_sent_email.CustomSentEmailService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_content_group.UserAndContentGroupService;
import com.miritor.system.service.user_group.UserGroupService;
import com.miritor.system.service.user_group_content_group.UserGroupAndContentGroupService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Valid;

import org.hibernate.validator.internal.engine.path.PathImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every handler builds its response through responseUtil, which this class does not declare, so it
 * is inherited from AbstractBaseController.
 */
@RestController
@RequestMapping(value = "/api/v1/client")
public class ClientController extends AbstractBaseController {
    private static final Logger log = LoggerFactory.getLogger(ClientController.class);
    /**
     * Subscription dates arrive as eight-digit year-month-day strings; addUser and updateUser
     * parse them with this one shared instance.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    @Autowired
    UserService userService;

    @Autowired
    CompanyService companyService;

    @Autowired
    UserHelper userHelper;

    /**
     * Hashes the client password joined with the per-user salt, and also hashes the random
     * password used for the bookend account.
     */
    @Autowired
    PasswordEncoder passwordEncoder;

    /**
     * Reaches the bookend side; here it creates and logs in bookend users, closes their sessions
     * and removes a user's content-group tags.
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
     * Holds per-user sessions that updateUser closes and deletes when a user leaves a group whose
     * option login is by IP address.
     */
    @Autowired
    private RedisSessionService redisSessionService;
    /**
     * Supplies the REGISTER_USER mail template, which addUser must find before it creates any
     * account that will be mailed.
     */
    @Autowired
    private CustomSentEmailService customSentEmailService;

    /**
     * Turns the requested subscriptions into UserAndContentGroup rows for updateUserContentGroup
     * to save.
     */
    @Autowired
    UserAndContentGroupHelper userAndContentGroupHelper;

    @Autowired
    UserGroupAndContentGroupHelper userGroupAndContentGroupHelper;
    @Autowired
    UserGroupAndContentGroupService userGroupAndContentGroupService;

    @Autowired
    ServiceAdminService serviceAdminService;
    /**
     * Runs the agreement GET, POST and PUT calls and the bulk user lookup for services whose
     * account type is GAKKEN_ID.
     */
    @Autowired
    private GakkenIDLoginHelper gakkenIDLoginHelper;
    /**
     * Gives access to the user's subscription plan links, which deleteUser marks as cancelled.
     */
    @Autowired
    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;
    // CLIENT API
    @RequestMapping(path = "/user/add", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> addUser(@Valid @RequestBody AddClientRequest addClient) {
        // Creates an end user in the group named by groupIdRef. The steps run in order: validate
        // the type, the quotas and the uniqueness of the login id for the service's account type;
        // fix the contract window; get a bookend user id and password; save the User; send the
        // registration mail. All the quota and uniqueness checks run before any agreement or
        // bookend call. Only the beUserID uniqueness check and the save come after the bookend
        // user exists.
        try {
            // A missing or blank subscriptionType counts as none. The value is trimmed and
            // lower-cased, so " LOGIN " is accepted as login.
            String type = "none";
            if (addClient.getSubscriptionType() != null && !addClient.getSubscriptionType().trim().isEmpty()) {
                type = addClient.getSubscriptionType().trim().toLowerCase();
            }
            // Only login and none are allowed after normalising; any other value, for example
            // "trial", fails with ERR_TYPE_INVALID.
            if (!"login".equals(type) && !"none".equals(type)) {
                throw new ApplicationException(APIStatus.ERR_TYPE_INVALID);
            }
            // Maps the text type to the numeric login level that is stored on the user; it may
            // still be replaced by the group's login type below.
            int subscriptionType = Constant.UserLoginType.NONE.getLevel();
            if ("login".equals(type)) {
                subscriptionType = Constant.UserLoginType.LOGIN.getLevel();
            }
            // The company is found by its trimmed API key, so surrounding spaces in the request do
            // not matter.
            Company company = companyService.getByApiKey(addClient.getBookendApiKey().trim());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
            // Only a service admin that belongs to this company and has ACTIVE status counts;
            // otherwise the request fails with ERR_SERVICE_ADMIN_NOT_FOUND.
            ServiceAdmin serviceAdmin = serviceAdminService.getByServiceIdRefAndCompanyIdAndStatus(addClient.getServiceId(), company.getId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            // The target group is looked up by its reference code and must belong to both this
            // company and this service admin.
            UserGroup userGroup = userGroupService.getByRefCodeAndCompanyIdAndServiceAdminId(addClient.getGroupIdRef().trim(), company.getId(), serviceAdmin.getId());
            ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
            // Group quota. With maxUser 10 and 10 users already counted, 10 >= 10 rejects the
            // request, so the group can never grow past maxUser through this path.
            long totalUser = userService.countByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(), company.getId(), serviceAdmin.getId());
            if (totalUser >= userGroup.getMaxUser()) {
                throw new ApplicationException(APIStatus.ERR_USER_GROUP_IS_LIMITED);
            }
            // The service-wide quota counts only END_USER rows, so admin accounts do not use up
            // the service's maxUser.
            long totalUserService = userService.countByCompanyIdAndServiceAdminIdAndRoleLevel(company.getId(), serviceAdmin.getId(), Constant.SystemRole.END_USER.getLevel());
            if (totalUserService >= serviceAdmin.getMaxUser()) {
                throw new ApplicationException(APIStatus.ERR_USER_SERVICE_IS_LIMITED);
            }
            // One trimmed value serves as login id, email, username or GAKKEN_ID, depending on the
            // service's account type.
            String emailOrUsernameOrGakkenId = addClient.getEmailOrUsername().trim();//userId

            // An ACTIVE user with the same login id in this company and service blocks creation,
            // whatever the account type.
            User existedLoginUserId = userService.getByLoginUserIdAndServiceAdminIdAndCompanyIdAndStatus(emailOrUsernameOrGakkenId, serviceAdmin.getId(), company.getId(), Constant.Status.ACTIVE);
            ValidatorUtil.mustNull(existedLoginUserId, APIStatus.ERR_LOGIN_ID_ALREADY_EXISTED);

            // The account type decides how the id is validated and which uniqueness checks apply;
            // a type outside the four handled cases is a bad request.
            switch (serviceAdmin.getAccountType()) {
                case EMAIL:
                    // EMAIL services require the id to pass validateEmail before any email lookup
                    // runs.
                    ValidatorUtil.validateEmail(emailOrUsernameOrGakkenId);
                    User existedEmail = userService.getByEmailAndServiceAdminIdAndCompanyIdAndStatus(emailOrUsernameOrGakkenId, serviceAdmin.getId(), company.getId(), Constant.Status.ACTIVE);
                    ValidatorUtil.mustNull(existedEmail, APIStatus.ERR_EMAIL_ALREADY_EXISTS);

                    //check business rules
                    User userByEmailAndRoleLevelCompanyAdmin = userService.getFirstByEmailAndRoleLevelAndStatus(emailOrUsernameOrGakkenId, Constant.SystemRole.COMPANY_ADMIN, Constant.Status.ACTIVE);
                    // The email also may not belong to any ACTIVE company admin or service admin.
                    // These two lookups take no company or service id, so the check reaches beyond
                    // this company.
                    ValidatorUtil.mustNull(userByEmailAndRoleLevelCompanyAdmin, APIStatus.ERR_EMAIL_ALREADY_EXISTS);
                    User userByEmailAndRoleLevelServiceAdmin = userService.getFirstByEmailAndRoleLevelAndStatus(emailOrUsernameOrGakkenId, Constant.SystemRole.SERVICE_ADMIN, Constant.Status.ACTIVE);
                    ValidatorUtil.mustNull(userByEmailAndRoleLevelServiceAdmin, APIStatus.ERR_EMAIL_ALREADY_EXISTS);
                    break;
                case USERNAME:
                    // The username format is checked by StringUtil before the uniqueness lookup,
                    // so a badly formed name fails before the lookup.
                    StringUtil.validFormatUserName(emailOrUsernameOrGakkenId);
                    User existedUsername = userService.getByUsernameAndServiceAdminIdAndCompanyIdAndStatus(emailOrUsernameOrGakkenId, serviceAdmin.getId(), company.getId(), Constant.Status.ACTIVE);
                    ValidatorUtil.mustNull(existedUsername, APIStatus.ERR_USERNAME_ALREADY_EXISTED);
                    break;

                case ALL:
                    // ALL accepts either form: an id in email format gets the same checks as
                    // EMAIL, and any other id gets the username checks.
                    if (EmailUtil.isEmailFormat(emailOrUsernameOrGakkenId)) {
                        User existedEmailAll = userService.getByEmailAndServiceAdminIdAndCompanyIdAndStatus(emailOrUsernameOrGakkenId, serviceAdmin.getId(), company.getId(), Constant.Status.ACTIVE);
                        ValidatorUtil.mustNull(existedEmailAll, APIStatus.ERR_EMAIL_ALREADY_EXISTS);

                        //check business rules
                        User userByEmailAndRoleLevelCompanyAdminAll = userService.getFirstByEmailAndRoleLevelAndStatus(emailOrUsernameOrGakkenId, Constant.SystemRole.COMPANY_ADMIN, Constant.Status.ACTIVE);
                        ValidatorUtil.mustNull(userByEmailAndRoleLevelCompanyAdminAll, APIStatus.ERR_EMAIL_ALREADY_EXISTS);
                        User userByEmailAndRoleLevelServiceAdminAll = userService.getFirstByEmailAndRoleLevelAndStatus(emailOrUsernameOrGakkenId, Constant.SystemRole.SERVICE_ADMIN, Constant.Status.ACTIVE);
                        ValidatorUtil.mustNull(userByEmailAndRoleLevelServiceAdminAll, APIStatus.ERR_EMAIL_ALREADY_EXISTS);
                    } else {
                        StringUtil.validFormatUserName(emailOrUsernameOrGakkenId);
                        User existedUsernameAll = userService.getByUsernameAndServiceAdminIdAndCompanyIdAndStatus(emailOrUsernameOrGakkenId, serviceAdmin.getId(), company.getId(), Constant.Status.ACTIVE);
                        ValidatorUtil.mustNull(existedUsernameAll, APIStatus.ERR_USERNAME_ALREADY_EXISTED);
                    }
                    break;

                case GAKKEN_ID:
                    //check gakken_id exists in company
                    User existedGakkenIdUser = userService.getByGakkenIdAndCompanyIdAndServiceAdminId(emailOrUsernameOrGakkenId, company.getId(), serviceAdmin.getId());
                    // For GAKKEN_ID, the id must not already exist in this company and service.
                    // The lookup passes no status, so inactive records also block it.
                    ValidatorUtil.mustNull(existedGakkenIdUser, APIStatus.ERR_LOGIN_ID_ALREADY_EXISTED);
                    break;
                default:
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Service admin is not type of email or username or gakken");
            }
            // check subscriptionType
            Date startTime = null;
            Date endTime = null;
            // With type none, the user takes over the group's login type and contract window
            // unless the group itself is none. In that case both dates stay null and are not set
            // on the user.
            if (Constant.UserLoginType.NONE.getLevel() == subscriptionType) {
                if (Constant.UserLoginType.NONE.getLevel() != userGroup.getLoginType()) {
                    startTime = userGroup.getContractStart();
                    endTime = userGroup.getContractEnd();
                    subscriptionType = userGroup.getLoginType();
                }
            } else {
                // With type login, both dates are required. The end date goes through
                // DateUtil.presetToEndOfDate before the comparison, and only a start strictly
                // after the end is rejected, so equal values pass.
                if (addClient.getSubscriptionStart() == null || addClient.getSubscriptionStart().trim().isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractStart is null");
                }
                if (addClient.getSubscriptionEnd() == null || addClient.getSubscriptionEnd().trim().isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractEnd is null");
                }
                startTime = DateUtil.parseStringToDate(addClient.getSubscriptionStart().trim(), dateFormat);
                endTime = DateUtil.presetToEndOfDate(DateUtil.parseStringToDate(addClient.getSubscriptionEnd().trim(), dateFormat));
                if (startTime.after(endTime)) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, " SubscriptionEnd must be after SubscriptionStart");
                }

            }
            //password and full name must not be null unless account type is gakken id
            if (!serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                // Every account type except GAKKEN_ID needs a password and a full name of at least
                // two characters after trimming; "A" fails and "Al" passes.
                if (addClient.getPasswordHash() == null || addClient.getPasswordHash().trim().isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Password is null or empty");
                }
                if (addClient.getFullName() == null || addClient.getFullName().trim().isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Full name is null or empty");
                }
                if (addClient.getFullName() != null && addClient.getFullName().trim().length() < 2) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Full name length must be greater 1");
                }
            }

            // Each user gets a fresh salt. The stored hash is passwordEncoder applied to the
            // password followed by the salt, and updateUser repeats this with the stored salt.
            String salt = CommonUtil.generateSalt();
            // GAKKEN_ID users may leave out the password. A generated one is hashed instead, so
            // the concat below never sees null.
            String passwordHash = addClient.getPasswordHash() != null && !addClient.getPasswordHash().trim().isEmpty() ? addClient.getPasswordHash().trim() : CommonUtil.generatePassword(false);
            String password = passwordEncoder.encode(passwordHash.concat(salt));

            // GAKKEN_ID requests may leave out the name, so a missing name becomes an empty string
            // rather than null.
            String fullName = addClient.getFullName() != null ? addClient.getFullName().trim() : "";
            User user = new User();
            CustomSentEmail customSentEmail = null;
            // Picks the accounts that will be mailed: an email-format id under EMAIL or ALL, or
            // any GAKKEN_ID. The mail condition after the save selects the same users, so
            // customSentEmail is non-null whenever it is passed to the sender.
            if ((EmailUtil.isEmailFormat(emailOrUsernameOrGakkenId) && (serviceAdmin.getAccountType().equals(AccountType.EMAIL) || serviceAdmin.getAccountType().equals(AccountType.ALL)))
                    || serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.SentEmailType.REGISTER_USER.getValue());
                ValidatorUtil.notNull(customSentEmail, APIStatus.ERR_CUSTOM_SENT_EMAIL_NOT_FOUND);
            }

            // GAKKEN_ID flow. Confirm the id is registered on that side, make sure an agreement
            // for the service code exists (posting one and reading again if it is missing),
            // confirm it with a PUT, then reuse or create the bookend user.
            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                //call API check user register on gakken
                boolean isRegisterGakkenSide = userHelper.isRegisterOnGakkenSide(emailOrUsernameOrGakkenId, serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
                if (!isRegisterGakkenSide) {
                    throw new ApplicationException(APIStatus.ERR_NOT_REGISTER_GAKKEN_MEMBER);
                }

                //register agreement automatic with serviceCode of company
                String checkRegister = gakkenIDLoginHelper.executeAgreementGetApi(emailOrUsernameOrGakkenId, serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
                // A null GET result is treated as a failure. Otherwise the response text is
                // searched for the service code to decide whether the agreement already exists.
                if (checkRegister == null) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "haven't agreed with agreement"); // error api or error token
                }
                //not register agreement
                if (!checkRegister.contains(serviceAdmin.getGakkenServiceCode())) {
                    // register
                    gakkenIDLoginHelper.executeAgreementPostApi(emailOrUsernameOrGakkenId, serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken(), serviceAdmin.isSetWithDrawLock());
                    //check register
                    checkRegister = gakkenIDLoginHelper.executeAgreementGetApi(emailOrUsernameOrGakkenId, serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
                    // After the POST, the re-read must now contain the service code; the PUT is
                    // sent only then, and a false result from the PUT aborts the request.
                    if (checkRegister == null || !checkRegister.contains(serviceAdmin.getGakkenServiceCode())) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "register agreement fail");
                    } else {
                        boolean isRegister = gakkenIDLoginHelper.executeAgreementPutApi(emailOrUsernameOrGakkenId, serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken(), serviceAdmin.isSetWithDrawLock());
                        if (!isRegister) {
                            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "isRegister fail");
                        }
                    }
                } else {
                    // has been registered
                    boolean isRegister = gakkenIDLoginHelper.executeAgreementPutApi(emailOrUsernameOrGakkenId, serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken(), serviceAdmin.isSetWithDrawLock());
                    // When the agreement already exists, the PUT confirmation alone decides
                    // whether registration may go on.
                    if (!isRegister) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "isRegister fail");
                    }
                }
                // get user active company with gakkenId
                List<User> userListInCompany = userService.getByGakkenIdAndCompanyIdAndStatus(emailOrUsernameOrGakkenId, company.getId(), Constant.Status.ACTIVE);
                User existedUserBefore = userListInCompany.isEmpty() ? null : userListInCompany.get(0);
                List<User> deActiveUserList = userService.getByGakkenIdAndCompanyIdAndStatus(emailOrUsernameOrGakkenId, company.getId(), Constant.Status.DEACTIVE);
                List<User> deletedUserList = userService.getByGakkenIdAndCompanyIdAndStatus(emailOrUsernameOrGakkenId, company.getId(), Constant.Status.INACTIVE);
                if (existedUserBefore == null) {
                    //never in company
                    try {
                        String passwordBookend = passwordEncoder.encode(CommonUtil.generatePassword(true).concat(CommonUtil.generateSalt()));
                        BeUserInfo beUserInfo = apiService.createUser(company.getApiKey(), emailOrUsernameOrGakkenId, passwordBookend, emailOrUsernameOrGakkenId);
                        user.setBeUserID(beUserInfo.getId());
                        user.setPasswordBookend(passwordBookend);
                    } catch (ApplicationException applicationException) {
                        //check is existed user in bookend
                        User deletedOrDeActiveLatestUser = deActiveUserList.isEmpty() ? null : deActiveUserList.get(0);
                        if (deletedOrDeActiveLatestUser == null) {
                            deletedOrDeActiveLatestUser = deletedUserList.isEmpty() ? null : deletedUserList.get(0);
                        }

                        if (applicationException.getApiStatus().getCode() == APIStatus.ERR_BOOKEND.getCode() && deletedOrDeActiveLatestUser != null) {
                            BeUserInfo beUserInfo = apiService.login(company.getApiKey(), emailOrUsernameOrGakkenId, deletedOrDeActiveLatestUser.getPasswordBookend());
                            if (beUserInfo == null || beUserInfo.getId() == null) {
                                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Can't get userInfo from bookend - error password bookend");
                            }
                            if (beUserInfo.getId().trim().equals(deletedOrDeActiveLatestUser.getBeUserID())) {
                                user.setBeUserID(beUserInfo.getId());
                                user.setPasswordBookend(deletedOrDeActiveLatestUser.getPasswordBookend());
                            } else {
                                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Can't get userInfo from bookend - error beUserId");
                            }
                        } else {
                            throw applicationException;
                        }
                    }
                } else {
                    //exist is active in company -> copy beuserId and password bookend
                    user.setBeUserID(existedUserBefore.getBeUserID());
                    user.setPasswordBookend(existedUserBefore.getPasswordBookend());
                }
            } else {
                //check have activate user
                List<User> activeUserListInCompany = userService.getAllByLoginUserIdAndCompanyIdAndRoleLevelAndStatus(emailOrUsernameOrGakkenId, company.getId(), Constant.SystemRole.END_USER, Constant.Status.ACTIVE);
                //4. register bookend
                // exits deleted user of company -> get beUser up -> copy beUserId and password bookend
                List<User> deletedUserListInCompany = userService.getAllByLoginUserIdAndCompanyIdAndRoleLevelAndStatus(emailOrUsernameOrGakkenId, company.getId(), Constant.SystemRole.END_USER, Constant.Status.INACTIVE);
                // Same scheme for email and username accounts, keyed by login id among END_USER
                // rows of the company. An ACTIVE user is copied; otherwise a bookend user is
                // created under the full name, and on ERR_BOOKEND only the first INACTIVE record
                // (not DEACTIVE) is tried as a fallback.
                User firstActiveUserInCompany = activeUserListInCompany.isEmpty() ? null : activeUserListInCompany.get(0);
                if (firstActiveUserInCompany == null) {
                    //never in company
                    try {
                        String passwordBookend = passwordEncoder.encode(CommonUtil.generatePassword(true).concat(CommonUtil.generateSalt()));
                        // create user on bookend
                        BeUserInfo beUserInfo = apiService.createUser(company.getApiKey(), emailOrUsernameOrGakkenId, passwordBookend, fullName);
                        user.setBeUserID(beUserInfo.getId());
                        user.setPasswordBookend(passwordBookend);
                    } catch (ApplicationException applicationException) {
                        User lastedDeletedUserInCompany = deletedUserListInCompany.isEmpty() ? null : deletedUserListInCompany.get(0);
                        // The fallback is taken only when the bookend error code matches
                        // ERR_BOOKEND and an INACTIVE record exists; for instance, a network
                        // failure with a different status is rethrown unchanged.
                        if (applicationException.getApiStatus().getCode() == APIStatus.ERR_BOOKEND.getCode() && lastedDeletedUserInCompany != null) {
                            BeUserInfo beUserInfo = apiService.login(company.getApiKey(), emailOrUsernameOrGakkenId, lastedDeletedUserInCompany.getPasswordBookend());
                            if (beUserInfo == null || beUserInfo.getId() == null) {
                                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Can't get userInfo from bookend - error password bookend");
                            }
                            // The login must return the very id stored on the old record; a
                            // different id means the stored password reached another bookend user,
                            // and the request is refused.
                            if (beUserInfo.getId().trim().equals(lastedDeletedUserInCompany.getBeUserID())) {
                                user.setBeUserID(beUserInfo.getId());
                                user.setPasswordBookend(lastedDeletedUserInCompany.getPasswordBookend());
                            } else {
                                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Can't get userInfo from bookend - error beUserId");
                            }
                        } else {
                            throw applicationException;
                        }
                    }
                } else {
                    //exist is active in company -> copy beuserId and password bookend
                    user.setBeUserID(firstActiveUserInCompany.getBeUserID());
                    user.setPasswordBookend(firstActiveUserInCompany.getPasswordBookend());
                }
            }

            // check existed bookendId before insert to DB; otherwise maybe db have many bookendId same
            //check userId bookend have existed in DB
            User existedUserWithNpUserId = userService.getByBeUserIDAndCompanyIdAndServiceAdminIdAndStatus(user.getBeUserID(), company.getId(), serviceAdmin.getId(), Constant.Status.ACTIVE);
            // Because bookend identities are shared inside a company, this is the point that keeps
            // one ACTIVE user per beUserID within a single service.
            ValidatorUtil.mustNull(existedUserWithNpUserId, APIStatus.ERR_LOGIN_ID_ALREADY_EXISTED);

            // From here on the User is filled in. roleLevel END_USER is what the service-wide
            // quota above counts, so the next request sees this user in its total.
            user.setCompanyId(company.getId());
            user.setServiceAdminId(serviceAdmin.getId());
            user.setUserGroupId(userGroup.getId());
            user.setStatus(Constant.Status.ACTIVE.getValue());
            user.setPasswordHash(password);
            user.setPasswordSalt(salt);
            user.setRoleLevel(Constant.SystemRole.END_USER.getLevel());
            user.setKeyCreateSession(CommonUtil.generateUUID());
            // loginUserId always holds the raw id, and the switch below also copies it into the
            // field that matches the account type.
            user.setLoginUserId(emailOrUsernameOrGakkenId);

            // Mirrors the validation switch. ALL stores an email or a username depending on the
            // format, and GAKKEN_ID fills username with the same value as well.
            switch (serviceAdmin.getAccountType()) {
                case EMAIL:
                    user.setEmail(emailOrUsernameOrGakkenId);
                    break;
                case USERNAME:
                    user.setUsername(emailOrUsernameOrGakkenId);
                    break;
                case ALL:
                    if (EmailUtil.isEmailFormat(emailOrUsernameOrGakkenId)) {
                        user.setEmail(emailOrUsernameOrGakkenId);
                    } else {
                        user.setUsername(emailOrUsernameOrGakkenId);
                    }
                    break;
                case GAKKEN_ID:
                    user.setGakkenId(emailOrUsernameOrGakkenId);
                    //username not null and unique (business logic may be invalid) -> set same emailOrUsernameOrGakkenId
                    user.setUsername(emailOrUsernameOrGakkenId);
                    break;
                default:
                    break;
            }
            // GAKKEN_ID users are stored with an empty full name; getUserDetail fills the name in
            // the response from the bulk user lookup instead.
            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                user.setFullName("");
            } else {
                user.setFullName(fullName);
            }
            // Every new user starts with language ja, with account status and mail subscription
            // set off.
            user.setLang("ja");
            // This is either the requested login level or the level taken from the group when the
            // request said none.
            user.setLoginType(subscriptionType);
            // Dates are set only when known, so a none user in a none group keeps the User
            // defaults for both.
            if (startTime != null) {
                user.setContractStart(startTime);
            }
            if (endTime != null) {
                user.setContractEnd(endTime);
            }
            // Free params are stored trimmed; null leaves them unset, while an empty string is
            // stored as empty.
            if (addClient.getParam01() != null) {
                user.setParam01(addClient.getParam01().trim());
            }
            if (addClient.getParam02() != null) {
                user.setParam02(addClient.getParam02().trim());
            }
            if (addClient.getParam03() != null) {
                user.setParam03(addClient.getParam03().trim());
            }
            if (addClient.getParam04() != null) {
                user.setParam04(addClient.getParam04().trim());
            }
            if (addClient.getParam05() != null) {
                user.setParam05(addClient.getParam05().trim());
            }
            user.setAccountStatus(Boolean.FALSE);
            user.setSubscribeMail(Boolean.FALSE);
            // The user is saved before mail is sent. The REGISTER_USER mail template was
            // checked before any account was created.
            userService.saveAndUpdate(user);

            //5. send email to User - when user has an email or account type is gakken id
            if ((user.getEmail() != null && EmailUtil.isEmailFormat(user.getEmail()))
                    || serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)
            ) {
                // The mail reuses the template looked up earlier, so sending needs no further
                // lookup after the save.
                emailSenderHelper.sendEmailAddAccount(user, customSentEmail);
            }
            //6. response
            return responseUtil.successResponse(new UserResponse(user, userGroup.getName(), emailOrUsernameOrGakkenId));

        } catch (ApplicationException applicationException) {
            // Each handler turns ApplicationException into ClientApplicationException with the
            // same status and message. This covers the checks above and failures reported by
            // apiService and the helpers.
            throw new ClientApplicationException(applicationException.getApiStatus(), applicationException.getMessage());
        } catch (ConstraintViolationException constraintViolationException) {
            // A constraint violation raised during the call becomes a 400 response instead of an
            // exception.
            return handleConstraintViolationException(constraintViolationException);
        }
    }

    @RequestMapping(path = "/user/get", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getUserDetail(
            @RequestParam(name = "bookend_api_key") String bookendApiKey,
            @RequestParam(name = "email_or_username") String emailOrUsername,
            @RequestParam(name = "service_id") String serviceId) {
        // Finds a user by trimmed id for the service's account type and returns it with its group
        // name. For GAKKEN_ID, the full name in the response comes from a bulk user lookup rather
        // than the stored value.
        try {
            Company company = companyService.getByApiKey(bookendApiKey.trim());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
            ServiceAdmin serviceAdmin = serviceAdminService.getByServiceIdRefAndCompanyIdAndStatus(serviceId.trim(), company.getId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            String emailOrUsernameOrGakkenId = emailOrUsername.trim();
            User user = userHelper.getUserForServiceIsEmailOrUsernameOrGakkenId(company, serviceAdmin, emailOrUsernameOrGakkenId);
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            // The user's group must still exist under this company and service; otherwise the call
            // fails with ERR_USER_GROUP_NOT_FOUND even though the user was found.
            UserGroup userGroup = userGroupService.getByIdAndCompanyIdAndServiceAdminId(user.getUserGroupId(), company.getId(), serviceAdmin.getId());
            ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
            UserResponse userResponse = new UserResponse(user, userGroup.getName(), emailOrUsername.trim());
            // Only users with a non-empty GAKKEN_ID trigger the lookup, with a one-element list. A
            // null or empty result keeps the stored name in the response.
            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID) && StringUtil.isNotNullAndNotEmpty(user.getGakkenId())) {
                log.info("getBulkUser client getUserDetail " + user.getGakkenId());
                GakkenBulkUserResponse gakkenBulkUserResponse = gakkenIDLoginHelper.getBulkUser(Arrays.asList(user.getGakkenId()), serviceAdmin, company);
                if (gakkenBulkUserResponse != null && gakkenBulkUserResponse.getGidList() != null && !gakkenBulkUserResponse.getGidList().isEmpty()) {
                    GakkenUserResponse gakkenUserResponse = gakkenBulkUserResponse.getGidList().get(0);
                    String lastName = gakkenUserResponse.getLastname() != null ? gakkenUserResponse.getLastname().trim() : "";
                    String firstName = gakkenUserResponse.getFirstname() != null ? gakkenUserResponse.getFirstname().trim() : "";
                    // The name is the last name, a space, then the first name. The space appears
                    // only when the raw first name is non-empty: last "A" and first "B" give "A
                    // B", and last "A" with no first name gives "A".
                    String space = StringUtil.isNotNullAndNotEmpty(gakkenUserResponse.getFirstname()) ? " " : "";
                    String fullName = lastName + space + firstName;
                    // Only the response carries this name; the stored User is not changed or saved
                    // here.
                    userResponse.setFullName(fullName);
                }
            }
            return responseUtil.successResponse(userResponse);
        } catch (ApplicationException applicationException) {
            throw new ClientApplicationException(applicationException.getApiStatus(), applicationException.getMessage());
        } catch (ConstraintViolationException constraintViolationException) {
            return handleConstraintViolationException(constraintViolationException);
        }
    }

    @RequestMapping(path = "/user/delete", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteUser(@RequestBody @Valid ClientRequest deleteClient) {
        // Removes a user. For GAKKEN_ID services, it withdraws the agreement and then cancels and
        // deletes through userHelper; otherwise only the bookend delete helper runs. If the
        // service shows subscription status, every plan link of the user is then marked cancelled.
        try {
            Company company = companyService.getByApiKey(deleteClient.getBookendApiKey().trim());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
            ServiceAdmin serviceAdmin = serviceAdminService.getByServiceIdRefAndCompanyIdAndStatus(deleteClient.getServiceId().trim(), company.getId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            String emailOrUsernameOrGakkenId = deleteClient.getEmailOrUsername().trim();

            User user = userHelper.getUserForServiceIsEmailOrUsernameOrGakkenId(company, serviceAdmin, emailOrUsernameOrGakkenId);
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            // check account type
            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                // call gakken withdraw api
                boolean isWithdrawSuccess = userHelper.deleteAgreementUserOnGakkenSide(user.getGakkenId(), serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
                // A failed withdrawal is only logged with the id; the delete goes on regardless.
                if (!isWithdrawSuccess) {
                    log.error("Cancel user - Delete agreement fail - gidpk " + user.getGakkenId());
                }
                userHelper.cancelUserAndDeleteUserBookend(user, company, serviceAdmin.getId());
            } else {
                userHelper.deleteUserBookend(user, company, serviceAdmin.getId());
            }
            // cancel all subscription plans of user
            if (serviceAdmin.isShowSubscriptionStatus()) {
                //get all userAndSubPlan of user, isShowSubscription is true
                List<UserAndSubscriptionPlan> allUserAndSubPlanOfUser = userAndSubscriptionPlanService.getAllByUserId(user.getId());
                // All plan links are changed in memory and written in one saveAll. A cancelDate
                // that is already set is kept, and a missing one is set to now.
                if (!allUserAndSubPlanOfUser.isEmpty()) {
                    allUserAndSubPlanOfUser.forEach(usp -> {
                        if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                            // Only GAKKEN_ID services mark the cancel process NOT_UPLOAD, while
                            // uploadStatus is cleared for every link.
                            usp.setCancelProcess(CancelProcess.NOT_UPLOAD);
                        }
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
            return responseUtil.successResponse("User is deleted");
        } catch (ApplicationException applicationException) {
            throw new ClientApplicationException(applicationException.getApiStatus(), applicationException.getMessage());
        } catch (ConstraintViolationException constraintViolationException) {
            return handleConstraintViolationException(constraintViolationException);
        }
    }

    @RequestMapping(path = "/user/update", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateUser(
            @RequestBody @Valid UpdateClientRequest updateClient
    ) {
        // Applies to the found user only the fields present in the request, in this order: name,
        // password, params, login type, contract dates, group. saveAndUpdate is called once at the
        // end, after every check has passed.
        try {
            Company company = companyService.getByApiKey(updateClient.getBookendApiKey().trim());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
            ServiceAdmin serviceAdmin = serviceAdminService.getByServiceIdRefAndCompanyIdAndStatus(updateClient.getServiceId().trim(), company.getId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            String emailOrUsernameOrGakkenId = updateClient.getEmailOrUsername().trim();

            User user = userHelper.getUserForServiceIsEmailOrUsernameOrGakkenId(company, serviceAdmin, emailOrUsernameOrGakkenId);
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            //update fullName
            if (!serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID) && updateClient.getFullName() != null && !updateClient.getFullName().trim().isEmpty() && !(updateClient.getFullName().trim()).equals(user.getFullName())) {
                if (updateClient.getFullName().trim().length() < 2) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Full name length must be greater 1");
                }
                user.setFullName(updateClient.getFullName().trim());
            }

            //update password
            if (updateClient.getPasswordHash() != null && !updateClient.getPasswordHash().trim().isEmpty()) {
                String password = passwordEncoder.encode(updateClient.getPasswordHash().trim().concat(user.getPasswordSalt()));
                user.setPasswordHash(password);
            }

            //update userParams
            if (updateClient.getParam01() != null && !updateClient.getParam01().trim().equals(user.getParam01())) {
                user.setParam01(updateClient.getParam01().trim());
            }
            if (updateClient.getParam02() != null && !updateClient.getParam02().trim().equals(user.getParam02())) {
                user.setParam02(updateClient.getParam02().trim());
            }
            if (updateClient.getParam03() != null && !updateClient.getParam03().trim().equals(user.getParam03())) {
                user.setParam03(updateClient.getParam03().trim());
            }
            if (updateClient.getParam04() != null && !updateClient.getParam04().trim().equals(user.getParam04())) {
                user.setParam04(updateClient.getParam04().trim());
            }
            if (updateClient.getParam05() != null && !updateClient.getParam05().trim().equals(user.getParam05())) {
                user.setParam05(updateClient.getParam05().trim());
            }

            //update user login type
            if (updateClient.getSubscriptionType() != null && !updateClient.getSubscriptionType().trim().isEmpty()) {
                String type = updateClient.getSubscriptionType().trim().toLowerCase();
                if (!"login".equals(type) && !"none".equals(type)) {
                    throw new ApplicationException(APIStatus.ERR_TYPE_INVALID);
                }
                int subscriptionType = Constant.UserLoginType.NONE.getLevel();
                if ("login".equals(type)) {
                    subscriptionType = Constant.UserLoginType.LOGIN.getLevel();
                }
                if (user.getLoginType() != subscriptionType) {
                    user.setLoginType(subscriptionType);
                    if (Constant.UserLoginType.NONE.getLevel() == user.getLoginType()) {
                        user.setContractStart(null);
                        user.setContractEnd(null);
                    } else {
                        if (updateClient.getSubscriptionStart() == null || updateClient.getSubscriptionStart().trim().isEmpty()) {
                            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractStart is null");
                        }
                        if (updateClient.getSubscriptionEnd() == null || updateClient.getSubscriptionEnd().trim().isEmpty()) {
                            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractEnd is null");
                        }
                    }
                }
            }

            // update contractTime
            if (Constant.UserLoginType.NONE.getLevel() != user.getLoginType()) {
                if (updateClient.getSubscriptionStart() != null && !updateClient.getSubscriptionStart().trim().isEmpty()) {
                    Date startTime = DateUtil.parseStringToDate(updateClient.getSubscriptionStart().trim(), dateFormat);
                    user.setContractStart(startTime);
                }
                if (updateClient.getSubscriptionEnd() != null && !updateClient.getSubscriptionEnd().trim().isEmpty()) {
                    Date endTime = DateUtil.presetToEndOfDate(DateUtil.parseStringToDate(updateClient.getSubscriptionEnd().trim(), dateFormat));
                    user.setContractEnd(endTime);
                }
                if (user.getContractStart() != null && user.getContractEnd() != null && user.getContractStart().after(user.getContractEnd())) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractEnd must be after ContractStart");
                }
            }

            //update userGroupIdRef

            UserGroup userGroup = null;
            // A blank groupIdRef keeps the current group, and an unknown ref gives
            // ERR_USER_GROUP_NOT_FOUND.
            if (updateClient.getGroupIdRef() != null && !updateClient.getGroupIdRef().trim().isEmpty()) {
                userGroup = userGroupService.getByRefCodeAndCompanyIdAndServiceAdminId(updateClient.getGroupIdRef().trim(), company.getId(), serviceAdmin.getId());
            } else {
                userGroup = userGroupService.getByIdAndCompanyIdAndServiceAdminId(user.getUserGroupId(), company.getId(), serviceAdmin.getId());
            }
            ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
            // Change user group - check max user of the new user group and, if the old group logs in by IP, close all sessions of the user
            if (!user.getUserGroupId().equals(userGroup.getId())) {  // change user_group
                // The current group is loaded to read its option login. The quota counts users
                // already in the target group, so a full target group blocks the move before any
                // session is touched.
                UserGroup userGroupIp = userGroupService.getByIdAndCompanyIdAndServiceAdminId(user.getUserGroupId(), company.getId(), serviceAdmin.getId());
                ValidatorUtil.notNull(userGroupIp, APIStatus.ERR_USER_GROUP_NOT_FOUND);
                long totalUser = userService.countByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(), company.getId(), serviceAdmin.getId());
                if (totalUser >= userGroup.getMaxUser()) {
                    throw new ApplicationException(APIStatus.ERR_USER_GROUP_IS_LIMITED);
                }
                // check option login of usergroup
                if (userGroupIp.getOptionLogin() == Constant.OptionLogin.LOGIN_BY_IP_ADDRESS.getValue()) {
                    // close and delete all sessions of user
                    List<RedisSession> redisSessionList = redisSessionService.getListRedisSessionByUserId(user.getId());
                    // Each stored session is closed on the bookend side through its beSession,
                    // then all Redis tokens of the user are removed in one call.
                    if (!redisSessionList.isEmpty()) {
                        for (RedisSession session : redisSessionList) {
                            apiService.closeSession(company.getApiKey(), session.getBeSession());
                        }
                        redisSessionService.deleteAllToken(redisSessionList);
                    }
                }
                // The group id changes only after the quota and session steps have succeeded.
                user.setUserGroupId(userGroup.getId());
            }
            userService.saveAndUpdate(user);
            //response user updated
            return responseUtil.successResponse(new UserResponse(user, userGroup.getName(), updateClient.getEmailOrUsername().trim()));
        } catch (ApplicationException applicationException) {
            throw new ClientApplicationException(applicationException.getApiStatus(), applicationException.getMessage());
        } catch (ConstraintViolationException constraintViolationException) {
            return handleConstraintViolationException(constraintViolationException);
        }
    }

    @RequestMapping(path = "/user/content-group/update", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> updateUserContentGroup(
            @RequestBody @Valid UpdateUserContentGroup updateUserContentGroup
    ) {
        // Adds, updates or removes the user's content-group links from one list. Entries with
        // isDelete true are removed and all others are added or updated; null entries and blank
        // refs are ignored. The response lists only the links that were added or updated.
        try {
            //check company exists
            Company company = companyService.getByApiKey(updateUserContentGroup.getBookendApiKey().trim());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
            //check service admin
            ServiceAdmin serviceAdmin = serviceAdminService.getByServiceIdRefAndCompanyIdAndStatus(updateUserContentGroup.getServiceId().trim(), company.getId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            //check user
            String emailOrUsernameOrGakkenId = updateUserContentGroup.getEmailOrUsername().trim();

            User user = userHelper.getUserForServiceIsEmailOrUsernameOrGakkenId(company, serviceAdmin, emailOrUsernameOrGakkenId);
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            List<ContentGroupRe> contentGroupRes = new ArrayList<>();
            if (updateUserContentGroup.getContentGroups() != null && !updateUserContentGroup.getContentGroups().isEmpty()) {
                // add and update
                List<Subscription> subscriptions = updateUserContentGroup.getContentGroups().stream().filter(
                        subscription -> subscription != null && subscription.getContentGroupIdRef() != null && !subscription.getContentGroupIdRef().trim().isEmpty() && (subscription.getIsDelete() == null || !subscription.getIsDelete())
                ).collect(Collectors.toList());
                // Refs are deduplicated for the lookup, but the count compared below is of kept
                // subscriptions. Sending the same ref twice therefore makes the counts differ
                // whenever each ref matches a single group.
                List<String> updateAndAddContentGroupIdRef = subscriptions
                        .stream().map(Subscription::getContentGroupIdRef).distinct().collect(Collectors.toList());
                if (updateAndAddContentGroupIdRef.size() > 0) {
                    // Only groups of type CONTENT_GROUP in this company and service count. One
                    // unknown ref fails the whole request before any add, update or delete.
                    List<ContentGroup> contentGroupList = contentGroupService.getAllByRefCodeInAndCompanyIdAndServiceAdminIdAndType(updateAndAddContentGroupIdRef, company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.CONTENT_GROUP.getValue());
                    if (contentGroupList.size() != subscriptions.size()) {
                        throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                    }
                    // The helper builds the rows to save from the subscriptions and the matched
                    // groups. Each saved row is then paired with its group by id for the response,
                    // and a row with no match is skipped.
                    List<UserAndContentGroup> userAndContentGroupList = userAndContentGroupHelper.addAndUpdateUserContentGroup(subscriptions, user, company, serviceAdmin, contentGroupList);
                    if (!userAndContentGroupList.isEmpty()) {
                        userAndContentGroupService.saveAndUpdateAll(userAndContentGroupList);
                        for (UserAndContentGroup userAndContentGroup : userAndContentGroupList) {
                            ContentGroup contentGroup = contentGroupList.stream()
                                    .filter(contentGroup1 -> contentGroup1.getId().equals(userAndContentGroup.getContentGroupId()))
                                    .findFirst().orElse(null);
                            if (contentGroup == null) continue;
                            contentGroupRes.add(new ContentGroupRe(userAndContentGroup, contentGroup));
                        }
                    }
                }
                // delete
                List<Subscription> deleteSubscriptions = updateUserContentGroup.getContentGroups().stream()
                        .filter(subscription -> subscription != null && subscription.getContentGroupIdRef() != null && !subscription.getContentGroupIdRef().trim().isEmpty() && subscription.getIsDelete() != null && subscription.getIsDelete())
                        .collect(Collectors.toList());
                // Deletes are resolved the same way, but unknown refs are dropped without an
                // error. For each group found, the user is untagged on the bookend side first, and
                // then the local links are removed by group id.
                if (!deleteSubscriptions.isEmpty()) {
                    List<String> deleteContentGroupIdRef = deleteSubscriptions.stream().map(Subscription::getContentGroupIdRef).distinct().collect(Collectors.toList());
                    List<ContentGroup> contentGroupDelete = contentGroupService.getAllByRefCodeInAndCompanyIdAndServiceAdminIdAndType(deleteContentGroupIdRef, company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.CONTENT_GROUP.getValue());
                    if (!contentGroupDelete.isEmpty()) {
                        for (ContentGroup contentGroup : contentGroupDelete) {
                            apiService.unTagNPUserToUserId(company.getApiKey(), contentGroup.getBeNPTagDataId(), user.getBeUserID());
                        }
                        List<Long> _contentGroupIds = contentGroupDelete.stream().map(ContentGroup::getId).distinct().collect(Collectors.toList());
                        userAndContentGroupService.deleteAllUserAndContentGroup(company.getId(), serviceAdmin.getId(), user.getId(), _contentGroupIds);
                    }
                }
            }
            // The response echoes the trimmed id together with the added or updated links only; an
            // update list with nothing in it still succeeds.
            return responseUtil.successResponse(new UserContentGroupResponse(updateUserContentGroup.getEmailOrUsername().trim(), contentGroupRes));
        } catch (ApplicationException applicationException) {
            throw new ClientApplicationException(applicationException.getApiStatus(), applicationException.getMessage());
        } catch (ConstraintViolationException constraintViolationException) {
            return handleConstraintViolationException(constraintViolationException);
        }
    }

    @RequestMapping(path = "/user/content-group/get", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getUserContentGroup(
            @RequestParam(name = "bookend_api_key") String bookendApiKey,
            @RequestParam(name = "email_or_username") String emailOrUsername,
            @RequestParam(name = "service_id") String serviceId) {
        // Lists the user's content-group links joined with their groups. A link whose group is not
        // a content group of this service is skipped.
        try {
            Company company = companyService.getByApiKey(bookendApiKey.trim());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
            ServiceAdmin serviceAdmin = serviceAdminService.getByServiceIdRefAndCompanyIdAndStatus(serviceId.trim(), company.getId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            String emailOrUsernameOrGakkenId = emailOrUsername.trim();
            User user = userHelper.getUserForServiceIsEmailOrUsernameOrGakkenId(company, serviceAdmin, emailOrUsernameOrGakkenId);
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            List<ContentGroupRe> contentGroupList = new ArrayList<>();
            List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(company.getId(), serviceAdmin.getId(), user.getId());
            if (!userAndContentGroups.isEmpty()) {
                List<Long> contentGroupIds = userAndContentGroups.stream().map(UserAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
                List<ContentGroup> contentGroups = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIds, company.getId(), serviceAdmin.getId());
                // Collectors.toMap throws IllegalStateException on a repeated key; the ids passed
                // to the lookup were deduplicated.
                Map<Long, ContentGroup> contentGroupMapById = contentGroups.stream().collect(Collectors.toMap(ContentGroup::getId, Function.identity()));
                for (UserAndContentGroup userAndContentGroup : userAndContentGroups) {
                    ContentGroup contentGroup = contentGroupMapById.get(userAndContentGroup.getContentGroupId());
                    if (contentGroup == null) continue;
                    contentGroupList.add(new ContentGroupRe(userAndContentGroup, contentGroup));
                }
            }
            // Unlike updateUserContentGroup, this response echoes the id as it was received,
            // without trimming.
            return responseUtil.successResponse(new UserContentGroupResponse(emailOrUsername, contentGroupList));
        } catch (ApplicationException applicationException) {
            throw new ClientApplicationException(applicationException.getApiStatus(), applicationException.getMessage());
        } catch (ConstraintViolationException constraintViolationException) {
            return handleConstraintViolationException(constraintViolationException);
        }
    }

    @RequestMapping(path = "/content-group/get-list", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getContentGroupList(
            @RequestParam(name = "bookend_api_key") String bookendApiKey,
            @RequestParam(name = "service_id") String serviceId
    ) {
        // Returns every CONTENT_GROUP-type group of the service, mapped one to one into
        // ContentGroupResponse; an empty list is still a success.
        try {
            //check company exists
            Company company = companyService.getByApiKey(bookendApiKey.trim());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
            //check service admin
            ServiceAdmin serviceAdmin = serviceAdminService.getByServiceIdRefAndCompanyIdAndStatus(serviceId.trim(), company.getId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            // getAll contentGroupList
            List<ContentGroup> contentGroups = contentGroupService.getAllByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.CONTENT_GROUP.getValue());
            List<ContentGroupResponse> contentGroupResponseList = contentGroups.stream().map(ContentGroupResponse::new).collect(Collectors.toList());
            return responseUtil.successResponse(contentGroupResponseList);
        } catch (ApplicationException applicationException) {
            throw new ClientApplicationException(applicationException.getApiStatus(), applicationException.getMessage());
        } catch (ConstraintViolationException constraintViolationException) {
            return handleConstraintViolationException(constraintViolationException);
        }
    }

    @RequestMapping(path = "/user-group/get-list", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getUserGroupList(
            @RequestParam(name = "bookend_api_key") String bookendApiKey,
            @RequestParam(name = "service_id") String serviceIdRef
    ) {
        // Returns all user groups of the company's service as UserGroupResponse objects, including
        // an empty list.
        try {
            Company company = companyService.getByApiKey(bookendApiKey.trim());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

            ServiceAdmin serviceAdmin = serviceAdminService.getByServiceIdRefAndCompanyIdAndStatus(serviceIdRef.trim(), company.getId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

            List<UserGroup> userGroups = userGroupService.getAllByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
            List<UserGroupResponse> userGroupResponses = userGroups.stream().map(UserGroupResponse::new).collect(Collectors.toList());
            return responseUtil.successResponse(userGroupResponses);
        } catch (ApplicationException applicationException) {
            throw new ClientApplicationException(applicationException.getApiStatus(), applicationException.getMessage());
        } catch (ConstraintViolationException constraintViolationException) {
            return handleConstraintViolationException(constraintViolationException);
        }
    }

    /**
     * Joins every violation message into one string for an ERR_BAD_PARAMS 400 response. The first
     * {fieldName} placeholder in each message is replaced by the leaf name of the property path,
     * and each message is followed by "; ". For example, "{fieldName} is required" on serviceId
     * gives "serviceId is required; ".
     */
    public ResponseEntity<RestAPIResponse> handleConstraintViolationException(ConstraintViolationException constraintViolationException) {
        // The opening brace is escaped because replaceFirst treats its first argument as a regular
        // expression.
        String FIELD_NAME_PATTERN = "\\{fieldName}";
        StringBuilder sb = new StringBuilder();
        Set<ConstraintViolation<?>> constraintViolations = constraintViolationException.getConstraintViolations();
        for (ConstraintViolation constraintViolation : constraintViolations) {
            // A null message adds an empty entry, so the output still gets a "; " for that
            // violation.
            String message = "";
            if (constraintViolation.getMessage() != null) {
                message = constraintViolation.getMessage();
                // The cast works only when the path is Hibernate Validator's PathImpl; otherwise
                // it throws ClassCastException. Only the last node of a nested path is used, so
                // contentGroups[0].contentGroupIdRef gives contentGroupIdRef.
                String fieldName = ((PathImpl) constraintViolation.getPropertyPath()).getLeafNode().getName();

                message = message.replaceFirst(FIELD_NAME_PATTERN, fieldName);
            }
            sb.append(message).append("; ");
        }
        // The trailing "; " after the last message is left in the text sent back.
        return responseUtil.buildResponse(APIStatus.ERR_BAD_PARAMS, sb.toString(), HttpStatus.BAD_REQUEST);
    }
}
