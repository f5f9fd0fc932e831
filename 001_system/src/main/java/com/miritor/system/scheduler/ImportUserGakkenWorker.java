/*
 * Imports pending gakken user records held in Redis, up to 100 per run, into users and their
 * subscription plans, grouped by service admin. For a gakken id with no user under that admin it
 * checks group and admin user limits, creates or reuses a bookend account and saves a new end
 * user; for an existing user it refreshes card data and the full name. Each record's contracts
 * then replace the user's subscription plans, and the record is marked ACTIVE, or ERROR if any
 * step throws. Once an admin has no pending record left, that admin's users missing from the Redis
 * data are set INACTIVE and the Redis data is cleared.
 */
package com.miritor.system.scheduler;

import com.miritor.system.bookend.api.APIService;
import com.miritor.system.bookend.api.model.BeUserInfo;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.SubscriptionTerm;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.PaymentSetting;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionPlan;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.helper.UserAndContentGroupHelper;
import com.miritor.system.payment_gateway.gmo.GmoCardService;
import com.miritor.system.payment_gateway.gmo.SearchCardResponse;
import com.miritor.system.redis.model.RedisContractUserGakken;
import com.miritor.system.redis.model.RedisUserGakken;
import com.miritor.system.redis.service.RedisContractUserGakkenService;
import com.miritor.system.redis.service.RedisUserGakkenService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.payment_setting.PaymentSettingService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.subscription_plan.SubscriptionPlanService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_content_group.UserAndContentGroupService;
import com.miritor.system.service.user_group.UserGroupService;
import com.miritor.system.service.user_group_content_group.UserGroupAndContentGroupService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

@Component
public class ImportUserGakkenWorker extends JobWorker {
    private static final Logger log = LoggerFactory.getLogger(ImportUserGakkenWorker.class);

    @Autowired
    private RedisUserGakkenService redisUserGakkenService;

    @Autowired
    private RedisContractUserGakkenService redisContractUserGakkenService;

    @Autowired
    private UserService userService;

    @Autowired
    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;

    @Autowired
    private UserGroupService userGroupService;

    @Autowired
    private ServiceAdminService serviceAdminService;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private UserGroupAndContentGroupService userGroupAndContentGroupService;

    @Autowired
    private UserAndContentGroupHelper userAndContentGroupHelper;

    @Autowired
    private ContentGroupService contentGroupService;

    @Autowired
    private APIService apiService;

    @Autowired
    private UserAndContentGroupService userAndContentGroupService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private SubscriptionPlanService subscriptionPlanService;

    @Autowired
    private GmoCardService gmoCardService;

    @Autowired
    private PaymentSettingService paymentSettingService;

    @Override
    public void doWork() {
        // At most 100 PENDING records are taken per run; the rest stay pending for later runs,
        // which also delays the cleanup step below.
        List<RedisUserGakken> redisUserGakkens = redisUserGakkenService.getSizeByStatusImport(Constant.StatusImport.PENDING.getValue(), 100);
        if (redisUserGakkens.isEmpty()) return;
        List<Long> companyIds = redisUserGakkens.stream().map(RedisUserGakken::getCompanyId).distinct().collect(Collectors.toList());
        // Only ACTIVE companies are loaded, so a record whose company is inactive or missing fails
        // the notNull check when a new user has to be created.
        List<Company> companies = companyService.getAllByIdsAndStatus(companyIds, Constant.Status.ACTIVE.getValue());
        Map<Long, Company> companyMap = companies.stream().collect(Collectors.toMap(Company::getId, Function.identity()));
        List<Long> serviceAdminIds = redisUserGakkens.stream().map(RedisUserGakken::getServiceAdminId).distinct().collect(Collectors.toList());
        // Records are grouped by service admin id, and each group is imported and then checked for
        // cleanup on its own.
        Map<Long, List<RedisUserGakken>> redisUserGakkenMap = redisUserGakkens.stream().collect(Collectors.groupingBy(RedisUserGakken::getServiceAdminId, Collectors.toList()));
        // get service admin
        List<ServiceAdmin> serviceAdmins = serviceAdminService.getByIdIn(serviceAdminIds);
        Map<Long, ServiceAdmin> serviceAdminMap = serviceAdmins.stream().collect(Collectors.toMap(ServiceAdmin::getId, Function.identity()));
        // get payment setting
        List<PaymentSetting> paymentSettings = paymentSettingService.getByServiceAdminIdIn(serviceAdminIds);
        // Keyed by service admin id; toMap throws IllegalStateException if one admin has two
        // payment settings, which happens before any record is processed.
        Map<Long, PaymentSetting> paymentSettingMap = paymentSettings.stream().collect(Collectors.toMap(PaymentSetting::getServiceAdminId, Function.identity()));
        redisUserGakkenMap.forEach((serviceAdminId, redisUserGakkensEach) -> {
            List<String> gakkenIds = redisUserGakkensEach.stream().map(RedisUserGakken::getGakkenId).collect(Collectors.toList());
            List<User> usersExist = userService.getByGakkenIdInAndServiceAdminId(gakkenIds, serviceAdminId);
            // This toMap runs outside the per-record try, so two existing users with the same
            // gakken id under one admin abort the import for the whole run.
            Map<String, User> usersExistMap = usersExist.stream().collect(Collectors.toMap(User::getGakkenId, Function.identity()));
            // Plans are cached by item id across all records of this admin group, so each item is
            // queried at most once per group.
            Map<String, SubscriptionPlan> subscriptionPlanMap = new HashMap<>();
            redisUserGakkensEach.forEach(redisUserGakken -> {
                // Any exception for one record, including the ApplicationExceptions thrown by the
                // checks, only marks that record ERROR; the loop moves on to the next record.
                try {
                    User user = usersExistMap.get(redisUserGakken.getGakkenId());
                    if (user == null) {
                        Company company = companyMap.get(redisUserGakken.getCompanyId());
                        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
                        ServiceAdmin serviceAdmin = serviceAdminMap.get(redisUserGakken.getServiceAdminId());
                        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
                        List<UserGroup> userGroups = userGroupService.getAllByCompanyIdAndServiceAdminIdAndIsDefault(company.getId(),
                                serviceAdmin.getId(), true);
                        // The first default group of the company and admin receives the new user;
                        // with no default group the record fails with ERR_USER_GROUP_NOT_FOUND.
                        UserGroup userGroup = !userGroups.isEmpty() ? userGroups.get(0) : null;
                        ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
                        // check max total user
                        // get total User
                        long totalUser = userService.countByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(),
                                company.getId(),
                                serviceAdmin.getId()
                        );
                        // Group capacity check: with a maxUser of 50 and 50 users already counted
                        // in the group, the record is rejected.
                        if (totalUser >= userGroup.getMaxUser()) {
                            throw new ApplicationException(APIStatus.ERR_USER_GROUP_IS_LIMITED);
                        }
                        long totalUserCompany = userService.countByCompanyIdAndServiceAdminIdAndRoleLevel(company.getId(),
                                serviceAdmin.getId(),
                                Constant.SystemRole.END_USER.getLevel()
                        );
                        // Second cap, counted over every END_USER of the company under this admin
                        // rather than one group.
                        if (totalUserCompany >= serviceAdmin.getMaxUser()) {
                            throw new ApplicationException(APIStatus.ERR_USER_COMPANY_IS_LIMITED);
                        }
                        String userName = redisUserGakken.getGakkenId();
                        User existedLoginUserId = userService.getByLoginUserIdAndServiceAdminIdAndCompanyIdAndStatus(
                                redisUserGakken.getGakkenId(),
                                serviceAdmin.getId(),
                                company.getId(),
                                Constant.Status.ACTIVE
                        );
                        // The gakken id doubles as login id and must not already belong to an
                        // active user of this company and admin.
                        ValidatorUtil.mustNull(existedLoginUserId, APIStatus.ERR_LOGIN_ID_ALREADY_EXISTED);
                        List<User> userListInCompany = userService.getByGakkenIdAndCompanyIdAndStatus(redisUserGakken.getGakkenId(),
                                company.getId(),
                                Constant.Status.ACTIVE
                        );
                        // An active user with the same gakken id in the same company supplies the
                        // bookend account, so no new one is created.
                        User existedUserBefore = userListInCompany.isEmpty() ? null : userListInCompany.get(0);
                        List<User> deActiveUserList = userService.getByGakkenIdAndCompanyIdAndStatus(redisUserGakken.getGakkenId(),
                                company.getId(),
                                Constant.Status.DEACTIVE
                        );
                        // Deactivated and inactive users with this gakken id are loaded up front;
                        // they only serve the fallback when bookend account creation fails.
                        List<User> deletedUserList = userService.getByGakkenIdAndCompanyIdAndStatus(redisUserGakken.getGakkenId(),
                                company.getId(),
                                Constant.Status.INACTIVE
                        );
                        String salt = CommonUtil.generateSalt();
                        // The login password is a generated one, trimmed and followed by the salt
                        // before encoding; only its hash and the salt are kept on the user.
                        String password = passwordEncoder.encode(
                                CommonUtil.generatePassword(serviceAdmin.isStrictPassword()).trim().concat(
                                        salt)
                        );
                        String fullName = redisUserGakken.getNickName();
                        user = new User();
                        // create the bookend user or reuse the bookend account of an existing user
                        if (existedUserBefore == null) {
                            try {
                                // A separate random bookend password is encoded and stored on the
                                // user, because later imports log in to bookend with it when
                                // reusing the account.
                                String passwordBookend = passwordEncoder.encode(CommonUtil.generatePassword(true).concat(CommonUtil.generateSalt()));
                                BeUserInfo beUserInfo = apiService.createUser(company.getApiKey(),
                                        redisUserGakken.getGakkenId(),
                                        passwordBookend,
                                        fullName
                                );
                                user.setBeUserID(beUserInfo.getId());
                                user.setPasswordBookend(passwordBookend);
                            } catch (ApplicationException applicationException) {
                                // Fallback order: the first deactivated user is preferred, and the
                                // first inactive user is used only when there is no deactivated
                                // one.
                                User deletedOrDeActiveLatestUser = deActiveUserList.isEmpty() ? null : deActiveUserList.get(0);
                                if (deletedOrDeActiveLatestUser == null) {
                                    deletedOrDeActiveLatestUser = deletedUserList.isEmpty() ? null : deletedUserList.get
                                            (0);
                                }
                                // init beUserID if in bookend or get password from previous user data
                                if (applicationException.getApiStatus().getCode() == APIStatus.ERR_BOOKEND.getCode() &&
                                        deletedOrDeActiveLatestUser != null) {
                                    // init beUserID
                                    BeUserInfo beUserInfo = apiService.login(company.getApiKey(),
                                            redisUserGakken.getGakkenId(),
                                            deletedOrDeActiveLatestUser.getPasswordBookend()
                                    );
                                    // Only an ERR_BOOKEND failure with a previous user leads here;
                                    // logging in with that user's stored bookend password must
                                    // return an account id.
                                    if (beUserInfo == null || beUserInfo.getId() == null) {
                                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST,
                                                "Can't get userInfo from bookend - error password bookend"
                                        );
                                    }
                                    // The trimmed id from bookend must equal the previous user's
                                    // stored beUserID, so the account is only reused when it
                                    // matches the old record.
                                    if (!beUserInfo.getId().trim().equals(deletedOrDeActiveLatestUser.getBeUserID())) {
                                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST,
                                                "Can't get userInfo from bookend - error beUserId"
                                        );
                                    }
                                    user.setBeUserID(beUserInfo.getId());
                                    user.setPasswordBookend(deletedOrDeActiveLatestUser.getPasswordBookend());
                                } else {
                                    // Any other bookend error, or ERR_BOOKEND with no previous
                                    // user, is rethrown and the outer catch marks the record
                                    // ERROR.
                                    throw applicationException;
                                }
                            }
                        } else {
                            // Reusing the active user's bookend id and password keeps both users
                            // tied to the same bookend account.
                            user.setBeUserID(existedUserBefore.getBeUserID());
                            user.setPasswordBookend(existedUserBefore.getPasswordBookend());
                        }
                        user.setCompanyId(company.getId());
                        user.setServiceAdminId(serviceAdmin.getId());
                        user.setUserGroupId(userGroup.getId());
                        user.setStatus(Constant.Status.ACTIVE.getValue());
                        user.setPasswordSalt(salt);
                        user.setRoleLevel(Constant.SystemRole.END_USER.getLevel());
                        user.setPasswordHash(password);
                        user.setUsername(userName);
                        user.setFullName(fullName);
                        // Each new user gets a fresh UUID as session key.
                        user.setKeyCreateSession(CommonUtil.generateUUID());
                        user.setLoginUserId(redisUserGakken.getGakkenId());
                        user.setLang("ja");
                        user.setLoginType(Constant.UserLoginType.NONE.getLevel());
                        user.setGakkenId(redisUserGakken.getGakkenId());
                        // The new user starts with a false account status, Japanese language and
                        // mail subscription turned on.
                        user.setAccountStatus(false);
                        // Card data is set only when the record has a gmo id and the admin uses
                        // GMO; otherwise the card fields of the new user stay unset.
                        updateGmoId(user, redisUserGakken.getGmoId(), paymentSettingMap.get(serviceAdminId));
                        user.setSubscribeMail(true);

                        // check end user
                        User existedUserWithNpUserId = userService.getByBeUserIDAndCompanyIdAndServiceAdminIdAndStatus(user.getBeUserID(),
                                company.getId(),
                                serviceAdmin.getId(),
                                Constant.Status.ACTIVE
                        );
                        // No active user of this company and admin may already hold the same
                        // bookend id; this can fail after the bookend account was created or
                        // reused above.
                        ValidatorUtil.mustNull(existedUserWithNpUserId, APIStatus.ERR_LOGIN_ID_ALREADY_EXISTED);
                        // The plan rows built below read user.getId(), so this save comes before
                        // the contracts are processed.
                        userService.saveAndUpdate(user);
                    } else {
                        // For an existing user the card data is refreshed and the full name is
                        // updated only when the nickname differs.
                        updateGmoId(user, redisUserGakken.getGmoId(), paymentSettingMap.get(serviceAdminId));
                        String fullName = redisUserGakken.getNickName();
                        // A null nickname throws NullPointerException here, which the outer catch
                        // turns into an ERROR status for the record.
                        if (!fullName.equals(user.getFullName())) {
                            Company company = companyMap.get(redisUserGakken.getCompanyId());
                            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
                            user.setFullName(fullName);
                        }
                        userService.saveAndUpdate(user);
                        log.info("Importimg");
                    }
                    // update redis import
                    redisUserGakken.setStatusImport(Constant.StatusImport.ACTIVE.getValue());
                    // The record is marked ACTIVE before its contracts are handled; an exception
                    // later in this block still switches it to ERROR in the catch.
                    redisUserGakkenService.save(redisUserGakken);
                    // keep only the contract with the latest period date per item
                    List<RedisContractUserGakken> redisContractUserGakkens = redisContractUserGakkenService.getAllByMemberId(redisUserGakken.getMemberId());
                    log.info("getMemberId " + redisUserGakken.getMemberId());
                    // One contract is kept per item id, the one with the later period date; for
                    // item A with periods ending in March and May only the May contract stays, and
                    // on equal dates the second one met is kept.
                    redisContractUserGakkens = new ArrayList<>(redisContractUserGakkens.stream().collect(Collectors.toMap(
                            RedisContractUserGakken::getItemId,
                            Function.identity(),
                            (p1, p2) -> p1.getPeriodDate().after(p2.getPeriodDate()) ? p1 : p2
                    )).values());

                    // replace the subscription plans of the user
                    if (!redisContractUserGakkens.isEmpty()) {
                        // All existing plans of the user are deleted before the new ones are
                        // written; with no contracts at all the user's current plans are left as
                        // they are.
                        userAndSubscriptionPlanService.deleteByUserId(user.getId());
                        List<String> itemIds = redisContractUserGakkens.stream().map(RedisContractUserGakken::getItemId).distinct().collect(Collectors.toList());
                        // Item ids already cached by an earlier record of this admin group are not
                        // queried again.
                        itemIds.removeIf(subscriptionPlanMap::containsKey);
                        if (!itemIds.isEmpty()) {
                            List<SubscriptionPlan> subscriptionPlans = subscriptionPlanService.getByItemIdInAndServiceAdminId(itemIds, serviceAdminId);
                            subscriptionPlans.forEach(subscriptionPlan -> {
                                SubscriptionPlan plan = subscriptionPlanMap.put(subscriptionPlan.getItemId(), subscriptionPlan);
                            });
                        }
                        User finalUser = user;
                        redisContractUserGakkens.forEach(redisContractUserGakken -> {
                            SubscriptionPlan subscriptionPlan = subscriptionPlanMap.get(redisContractUserGakken.getItemId());
                            // A contract whose item id has no subscription plan under this admin
                            // is skipped and produces no plan row.
                            if (subscriptionPlan == null)
                                return;
                            // The total price is parsed from a string, so a non-numeric or null
                            // value throws and marks the record ERROR after the old plans were
                            // already deleted. The term is always 30 days with no free term, and
                            // the row starts with its notify flag false.
                            UserAndSubscriptionPlan newUserAndSubscriptionPlan = UserAndSubscriptionPlan.builder()
                                    .companyId(finalUser.getCompanyId())
                                    .serviceAdminId(finalUser.getServiceAdminId())
                                    .subscriptionPlanId(subscriptionPlan.getId())
                                    .userId(finalUser.getId())
                                    .price(Double.parseDouble(redisContractUserGakken.getTotalPrice()))
                                    .orderId(null)
                                    .status(Constant.Status.ACTIVE.getValue())
                                    .isCancel(redisContractUserGakken.isCancelSubscription())
                                    .notifyBeforeRenewal(subscriptionPlan.getNotifyBeforeRenewal())
                                    .expiredDate(redisContractUserGakken.getPeriodDate())
                                    .cancelDate(redisContractUserGakken.getCancelDate() != null ? redisContractUserGakken.getCancelDate() : null)
                                    .subscriptionName(subscriptionPlan.getName())
                                    .subscriptionTerm(SubscriptionTerm.BY_DAYS)
                                    .duration(30)
                                    .numberFreeTerm(0)
                                    .isSendNotify(false)
                                    .build();
                            userAndSubscriptionPlanService.save(newUserAndSubscriptionPlan);
                        });
                    }
                } catch (Exception ex) {
                    // update error
                    redisUserGakken.setStatusImport(Constant.StatusImport.ERROR.getValue());
                    // The ERROR status is saved so the record leaves the PENDING set and is not
                    // picked up again by the next run.
                    redisUserGakkenService.save(redisUserGakken);
                }
            });

            // once nothing is pending, deactivate users missing from the import and clear the imported data
            RedisUserGakken redisUserGakken = redisUserGakkenService.getFirstByStatusImportAndServiceAdminId(Constant.StatusImport.PENDING.getValue(),
                    serviceAdminId
            );
            // Cleanup runs only when no PENDING record of this admin is left, so an admin with
            // more than 100 pending records is cleaned up in a later run.
            if (redisUserGakken == null) {
                // Records marked ERROR are still in this list, so their gakken ids count as
                // present and their users are not deactivated.
                List<RedisUserGakken> redisUserGakkensDe = redisUserGakkenService.getByServiceAdminId(serviceAdminId);
                if (!redisUserGakkensDe.isEmpty()) {
                    List<String> gakkenIdsDe = redisUserGakkensDe.stream().map(RedisUserGakken::getGakkenId).collect(Collectors.toList());
                    // Users of this admin whose gakken id is absent from the Redis data are the
                    // ones set INACTIVE here.
                    List<User> users = userService.getByGakkenIdNotInAndServiceAdminId(gakkenIdsDe, serviceAdminId);
                    if (!users.isEmpty()) {
                        users.forEach(user -> {
                            Company company = companyMap.get(user.getCompanyId());
                            if (company == null) {
                                company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
                            }
                            user.setStatus(Constant.Status.INACTIVE.getValue());
                        });
                        List<Long> userIds = users.stream().map(User::getId).collect(Collectors.toList());
                        userService.saveAll(users);
                        // The users are saved as INACTIVE first, then all their content group
                        // links are removed by user id.
                        userAndContentGroupService.deleteByUserIdIn(userIds);
                    }
                    // Every contract record in Redis is deleted here, not only those of this
                    // admin's members, while only this admin's user records are deleted next.
                    redisContractUserGakkenService.deleteAll(redisContractUserGakkenService.getAll());
                    redisUserGakkenService.deleteAll(redisUserGakkensDe);
                }
            }
        });
    }

    /**
     * Sets GMO card fields on the user only when the gmo id is not blank and the admin's payment
     * setting uses the GMO gateway; otherwise the user is left unchanged.
     */
    private void updateGmoId(User user, String gmoId, PaymentSetting paymentSetting) {
        if (gmoId != null && !gmoId.trim().isEmpty() &&
                paymentSetting != null &&
                paymentSetting.getPaymentGateway().equals(PaymentGateway.GMO)
        ) {
            List<SearchCardResponse> searchCardResponses = gmoCardService.searchCard(paymentSetting.getClientId(),
                    paymentSetting.getClientSecret(),
                    gmoId
            );
            if (!searchCardResponses.isEmpty()) {
                // The first card whose delete flag is the string "0" is used; if no card matches,
                // the account id and card fields keep their previous values.
                SearchCardResponse searchCardResponse = searchCardResponses.stream()
                        .filter(x -> x.getDeleteFlag() != null && x.getDeleteFlag().equals("0"))
                        .findFirst()
                        .orElse(null);
                if (searchCardResponse != null) {
                    user.setAccountId(gmoId);
                    user.setCardId(searchCardResponse.getCardSeq());
                    user.setCardNumber(searchCardResponse.getCardNo());
                }
            }
        }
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
