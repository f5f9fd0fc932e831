/*
 * Imports user records staged in Redis as RedisUserData and applies each one to the user store and
 * the Bookend side through APIService. Under a Redis lock it takes up to 300 ACTIVE records and
 * marks them pending. It then creates, updates or deletes one end user per record, saving the
 * record as INACTIVE on success or ERROR with a message. Next it finalizes each in-progress
 * CSV_USER ImportCSVFile whose records are all finished, which covers totals, S3 cleanup, an error
 * report and DONE status. Last, it deletes the staged records of every file already DONE, so
 * records finished in this run can close and be purged in the same call.
 */
package com.miritor.system.scheduler;

import com.miritor.system.amazon.s3.AmazonS3Util;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.EmailUtil;
import com.miritor.system.common.util.MD5hash;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ImportCSVFile;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndContentGroup;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.helper.GakkenIDLoginHelper;
import com.miritor.system.helper.UserAndContentGroupHelper;
import com.miritor.system.helper.UserAndSubscriptionPlanHelper;
import com.miritor.system.helper.UserHelper;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.model.RedisUserData;
import com.miritor.system.redis.service.RedisLockService;
import com.miritor.system.redis.service.RedisSessionService;
import com.miritor.system.redis.service.RedisUserService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.import_csv_file.ImportCSVFileService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_content_group.UserAndContentGroupService;
import com.miritor.system.service.user_group.UserGroupService;
import com.miritor.system.service.user_group_content_group.UserGroupAndContentGroupService;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

@Component
public class ImportUserWorker extends JobWorker {
  private final static Logger log = LoggerFactory.getLogger(ImportUserWorker.class);
  /**
   * Parses per-content-group start and end values, which are eight digits of year, month and day
   * with no separators.
   */
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

  /**
   * Every collaborator below is assigned only by the constructor and never reassigned in this
   * class.
   */
  private RedisUserService redisUserService;
  private UserService userService;
  private CompanyService companyService;
  private ImportCSVFileService importCSVFileService;
  private AppConfig appConfig;
  private AmazonS3Util amazonS3Util;
  private ServletContext servletContext;
  private APIService apiService;
  private PasswordEncoder passwordEncoder;
  private UserGroupService userGroupService;
  private UserHelper userHelper;
  private UserAndContentGroupService userAndContentGroupService;
  private ContentGroupService contentGroupService;
  private RedisSessionService redisSessionService;
  private RedisLockService redisLockService;
  private UserGroupAndContentGroupService userGroupAndContentGroupService;
  private UserAndContentGroupHelper userAndContentGroupHelper;
  private ServiceAdminService serviceAdminService;
  private UserAndSubscriptionPlanHelper userAndSubscriptionPlanHelper;
  private GakkenIDLoginHelper gakkenIDLoginHelper;

  /**
   * Resolved from configuration and used only to build the Redis lock key in doWork.
   */
  @Value("${spring.redis.data.user-data}")
  private String userData;

  @Autowired
  public ImportUserWorker(RedisUserService redisUserService, CompanyService companyService, UserService userService,
                          ImportCSVFileService importCSVFileService, AppConfig appConfig,
                          AmazonS3Util amazonS3Util, ServletContext servletContext, APIService apiService,
                          PasswordEncoder passwordEncoder, UserGroupService userGroupService, UserHelper userHelper,
                          UserAndContentGroupService userAndContentGroupService, ContentGroupService contentGroupService,
                          RedisSessionService redisSessionService, RedisLockService redisLockService,
                          UserGroupAndContentGroupService userGroupAndContentGroupService, UserAndContentGroupHelper userAndContentGroupHelper,
                          ServiceAdminService serviceAdminService, UserAndSubscriptionPlanHelper userAndSubscriptionPlanHelper,
                          GakkenIDLoginHelper gakkenIDLoginHelper) {
    this.redisUserService = redisUserService;
    this.companyService = companyService;
    this.importCSVFileService = importCSVFileService;
    this.appConfig = appConfig;
    this.amazonS3Util = amazonS3Util;
    this.servletContext = servletContext;
    this.apiService = apiService;
    this.userService = userService;
    this.passwordEncoder = passwordEncoder;
    this.userGroupService = userGroupService;
    this.userHelper = userHelper;
    this.userAndContentGroupService = userAndContentGroupService;
    this.contentGroupService = contentGroupService;
    this.redisSessionService = redisSessionService;
    this.redisLockService = redisLockService;
    this.userGroupAndContentGroupService = userGroupAndContentGroupService;
    this.userAndContentGroupHelper = userAndContentGroupHelper;
    this.serviceAdminService = serviceAdminService;
    this.userAndSubscriptionPlanHelper = userAndSubscriptionPlanHelper;
    this.gakkenIDLoginHelper = gakkenIDLoginHelper;
  }

  /**
   * Each record runs inside its own try block, so one failing record is marked ERROR and the loop
   * moves on. Companies and service admins are loaded once per batch and looked up in memory for
   * every record.
   */
  @Override
  public void doWork() {
    // All workers that build the same key share one lock, which covers only the selection of the
    // batch.
    String key = "lock_" + userData;
    boolean isLock;
    // Retries tryLock with no pause until it succeeds, so this thread waits for as long as another
    // holder keeps the lock.
    do {
      isLock = redisLockService.tryLock(key);
    } while (!isLock);
    long startTimeS = System.currentTimeMillis();
    // Reads at most 300 records whose import status is ACTIVE; the rest stay queued for later
    // runs.
    List<RedisUserData> redisUserDataList = redisUserService.getListByStatusAndSize(Constant.StatusImport.ACTIVE.getValue(), 300);
    // Timing is logged only when the batch is non-empty, so idle runs produce no log lines.
    boolean isLog = !redisUserDataList.isEmpty();
    if (isLog) {
      log.info("RedisUserData size: " + redisUserDataList.size());
    }
    // Empty defaults let the loop below run zero times when nothing was fetched.
    List<Company> companyList = new ArrayList<>();
    List<ServiceAdmin> serviceAdminList = new ArrayList<>();
    if (!redisUserDataList.isEmpty()) {
      // Runs while the lock is still held, so fetching the batch and calling updatePendingRecord
      // on it happen as one step with respect to other lock holders.
      redisUserService.updatePendingRecord(redisUserDataList);
      // Distinct ids give one query per batch instead of one per record. Only ACTIVE companies are
      // loaded, so a record whose company is inactive fails at the null check below with
      // ERR_COMPANY_NOT_FOUND.
      List<Long> companyIds = redisUserDataList.stream().map(RedisUserData::getCompanyId).distinct().collect(Collectors.toList());
      companyList = companyService.getAllByIdsAndStatus(companyIds, Constant.Status.ACTIVE.getValue());
      List<Long> serviceAdminIds = redisUserDataList.stream().map(RedisUserData::getServiceAdminId).distinct().collect(Collectors.toList());
      serviceAdminList = serviceAdminService.getByIdIn(serviceAdminIds);
    }
    // Released before the per-record work, so the slow API calls below run outside the lock.
    redisLockService.unlock(key);
    for (RedisUserData redisUserData : redisUserDataList) {
      long startTime = System.currentTimeMillis();
      try {
        Company company = companyList.stream().filter(c -> c.getId().equals(redisUserData.getCompanyId())).findFirst().orElse(null);
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        ServiceAdmin serviceAdmin = serviceAdminList.stream().filter(c -> c.getId().equals(redisUserData.getServiceAdminId())).findFirst().orElse(null);
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        User user = null;
        // A non-empty BE user id means the record targets an existing active user, which must
        // exist or ERR_USER_NOT_FOUND is raised. In that case the email column is read as a new
        // login value.
        if (redisUserData.getBeUserId() != null && !redisUserData.getBeUserId().isEmpty()) {
          user = userService.getByBeUserIDAndCompanyIdAndServiceAdminIdAndStatus(redisUserData.getBeUserId(), company.getId(), serviceAdmin.getId(), Constant.Status.ACTIVE);
          ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
          if (redisUserData.getEmail() != null && !redisUserData.getEmail().isEmpty()) {
            // Only the ALL account type is renamed here, with a duplicate check. For other types
            // the email column is applied later, in the switch on account type.
            switch (serviceAdmin.getAccountType()) {
              case ALL:
                // The current login is the email, or the username when the email is null. That way
                // the comparison below sees whichever one the user signs in with.
                String emailUser = user.getEmail() != null ? user.getEmail() : user.getUsername();
                if (EmailUtil.isEmailFormat(redisUserData.getEmail().trim())) {
                  if (!emailUser.equals(redisUserData.getEmail().trim())) {
                    User userExist = userService.getByEmailAndServiceAdminIdAndCompanyIdAndStatus(redisUserData.getEmail().trim(), serviceAdmin.getId(), company.getId(), Constant.Status.ACTIVE);
                    ValidatorUtil.mustNull(userExist, APIStatus.ERR_EMAIL_ALREADY_EXISTS);
                    user.setEmail(redisUserData.getEmail().trim());
                    user.setUsername(null);
                  }
                } else {
                  if (!emailUser.equals(redisUserData.getEmail().trim())) {
                    User userExist = userService.getActiveByUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(redisUserData.getEmail().trim(), company.getId(), serviceAdmin.getId(), Constant.SystemRole.END_USER.getLevel());
                    ValidatorUtil.mustNull(userExist, APIStatus.ERR_USER_NAME_ALREADY_EXISTS);
                    user.setEmail(null);
                    user.setUsername(redisUserData.getEmail().trim());
                  }
                }
                break;
            }
          }
        } else {
          // With no BE user id, the email column is the login key and is matched the way the
          // account type defines logins. A null result means a new user will be created. The
          // GAKKEN_ID lookup has no status or role filter.
          switch (serviceAdmin.getAccountType()) {
            case ALL:
              user = userService.getActiveByEmailOrUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(redisUserData.getEmail(), company.getId(), serviceAdmin.getId(), Constant.SystemRole.END_USER.getLevel());
              break;
            case EMAIL:
              user = userService.getActiveByEmailAndCompanyIdAndServiceAdminIdAndRoleLevel(redisUserData.getEmail(), company.getId(), serviceAdmin.getId(), Constant.SystemRole.END_USER.getLevel());
              break;
            case USERNAME:
              user = userService.getActiveByUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(redisUserData.getEmail(), company.getId(), serviceAdmin.getId(), Constant.SystemRole.END_USER.getLevel());
              break;
            case GAKKEN_ID:
              user = userService.getByGakkenIdAndCompanyIdAndServiceAdminId(redisUserData.getEmail(), company.getId(), serviceAdmin.getId());
              break;
          }
        }
        // Only the exact uppercase flag Y deletes. When no matching user exists, nothing is done
        // and the record still ends as INACTIVE.
        if ("Y".equals(redisUserData.getDeleteUser())) {
          if (user != null) {
            // Removes the user on the Bookend side first, then cancels every active subscription
            // plan for that user id.
            userHelper.deleteUserBookend(user, company, serviceAdmin.getId());
            userAndSubscriptionPlanHelper.cancelAllActiveSubscriptionPlanOfUser(Arrays.asList(user.getId()), serviceAdmin);
            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
              // For GAKKEN_ID services, users sharing the same gakken id with DEACTIVE status are
              // collected. Their content-group links are deleted and deleteUserList is called for
              // them with INACTIVE status. After that, the agreement is deleted on the Gakken
              // side.
              List<User> cancelUsersGakken = userService.getByGakkenIdAndServiceAdminIdAndCompanyIdAndStatusAndRoleLevel(user.getGakkenId(), serviceAdmin.getId(), company.getId(), Constant.Status.DEACTIVE.getValue(), Constant.SystemRole.END_USER.getLevel());
              List<Long> userIds = cancelUsersGakken.stream().map(User::getId).collect(Collectors.toList());
              if (!userIds.isEmpty()) {
                List<UserAndContentGroup> allUserAndContentGroup = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserIdIn(company.getId(), serviceAdmin.getId(), userIds);
                if (!allUserAndContentGroup.isEmpty()) {
                  userAndContentGroupService.deleteAll(allUserAndContentGroup);
                }
                userService.deleteUserList(userIds, Constant.Status.INACTIVE.getValue());
              }
              userHelper.deleteAgreementUserOnGakkenSide(user.getGakkenId(), serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
            }
          }
        } else {
          // Every create or update needs a user group resolved by reference code within the same
          // company and service admin.
          UserGroup userGroup = userGroupService.getByRefCodeAndCompanyIdAndServiceAdminId(redisUserData.getUserGroupRefCode(), company.getId(), serviceAdmin.getId());
          ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
          // A fresh salt is made for every record. passwordHash stays empty unless a branch below
          // sets it.
          String password = redisUserData.getPassword();
          String salt = CommonUtil.generateSalt();
          String passwordHash = "";
          // Outside GAKKEN_ID, a blank password skips validation here. For an update that keeps
          // the stored hash, while for a create it is rejected later with ERR_PASSWORD.
          if (!serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
            if (password != null && !password.trim().isEmpty()) {
              String pattern;
              // Strict mode needs a trimmed length of 8 to 32, and the pattern adds at least one
              // uppercase letter, one lowercase letter and one digit. For example, Abcdefg1
              // passes, but abcdefg1 has no uppercase letter and raises
              // ERR_PASSWORD_INVALID_FORMAT.
              if (serviceAdmin.isStrictPassword()) {
                if (password.trim().length() < 8) {
                  throw new ApplicationException(APIStatus.ERR_MIN_LENGTH_PASSWORD);
                }
                if (password.trim().length() > 32) {
                  throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_PASSWORD);
                }
                pattern = "^(?=.*?\\p{Lu})(?=.*?\\p{Ll})(?=.*?\\d).{8,32}.*$";
              } else {
                if (password.trim().length() < 4) {
                  throw new ApplicationException(APIStatus.ERR_MIN_LENGTH_PASSWORD_WEAK);
                }
                if (password.trim().length() > 16) {
                  throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_PASSWORD_WEAK);
                }
                pattern = "(?=\\S+$).{4,16}";
              }
              // Checks run on the trimmed value, while the hash below is computed from the
              // password as read.
              boolean isPassword = password.trim().matches(pattern);
              if (!isPassword) {
                throw new ApplicationException(APIStatus.ERR_PASSWORD_INVALID_FORMAT);
              }
            }
          } else {
            // For GAKKEN_ID, an existing user gets an empty password so the update branch keeps
            // its stored hash. A new user gets a generated password that follows the service
            // admin's strictness.
            password = (user != null ? "" : CommonUtil.generatePassword(serviceAdmin.isStrictPassword()));
          }
          // Fixed here, before the create branch assigns user, so later steps can still tell a
          // create from an update.
          boolean isUpdate = user != null;
          if (!isUpdate) {
            // A new GAKKEN_ID user must already be registered on the Gakken side with this service
            // code; otherwise ERR_NOT_REGISTER_GAKKEN_MEMBER is raised.
            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
              boolean isRegisterOnGakkenSide = userHelper.isRegisterOnGakkenSide(redisUserData.getEmail(), serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
              if (!isRegisterOnGakkenSide) {
                throw new ApplicationException(APIStatus.ERR_NOT_REGISTER_GAKKEN_MEMBER);
              }
            } else {
              if (password == null || password.trim().isEmpty()) {
                throw new ApplicationException(APIStatus.ERR_PASSWORD);
              }
            }
            // The stored hash is the encoder's output over the MD5 of the password joined with the
            // salt. That salt is saved beside it on the user.
            String md5Encrypt = MD5hash.MD5Encrypt(password);
            passwordHash = passwordEncoder.encode(md5Encrypt.concat(salt));

            // Three duplicate checks run before any capacity check: active login user id, then
            // username, email or gakken id through the helper.
            User existedLoginUserId = userService.getByLoginUserIdAndServiceAdminIdAndCompanyIdAndStatus(redisUserData.getEmail(), serviceAdmin.getId(), company.getId(), Constant.Status.ACTIVE);
            ValidatorUtil.mustNull(existedLoginUserId, APIStatus.ERR_LOGIN_ID_ALREADY_EXISTED);
            userHelper.checkDuplicateUsernameOrEmailOrGakkenId(redisUserData.getEmail(), serviceAdmin);
            // A count at or above the limit rejects the record. For example, a group with maxUser
            // 50 and 50 members fails with ERR_USER_GROUP_IS_LIMITED. The service-wide END_USER
            // count is then checked against the service admin's maxUser.
            long totalUser = userService.countByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(), company.getId(), serviceAdmin.getId());
            if (totalUser >= userGroup.getMaxUser()) {
              throw new ApplicationException(APIStatus.ERR_USER_GROUP_IS_LIMITED);
            }
            long totalUserCompany = userService.countByCompanyIdAndServiceAdminIdAndRoleLevel(company.getId(), serviceAdmin.getId(), Constant.SystemRole.END_USER.getLevel());
            if (totalUserCompany >= serviceAdmin.getMaxUser()) {
              throw new ApplicationException(APIStatus.ERR_USER_SERVICE_IS_LIMITED);
            }
            String fullName = redisUserData.getFullName() != null ? redisUserData.getFullName().trim() : "";
            user = new User();
            // The user is created on the Bookend side first. Its returned BE user id must not
            // already belong to an active user of this company and service.
            user = userHelper.createUserBookend(user, serviceAdmin, company, redisUserData.getEmail(), fullName);
            User existedUserWithNpUserId = userService.getByBeUserIDAndCompanyIdAndServiceAdminIdAndStatus(user.getBeUserID(), company.getId(), serviceAdmin.getId(), Constant.Status.ACTIVE);
            ValidatorUtil.mustNull(existedUserWithNpUserId, APIStatus.ERR_BE_USER_ID_EXISTED);

            // Defaults for every new user: Japanese language, account status false, ACTIVE,
            // END_USER role, login user id equal to the email column, a new session key, and no
            // mail subscription.
            user.setLang("ja");
            user.setAccountStatus(false);
            user.setStatus(Constant.Status.ACTIVE.getValue());
            user.setRoleLevel(Constant.SystemRole.END_USER.getLevel());
            user.setCompanyId(redisUserData.getCompanyId());
            user.setServiceAdminId(redisUserData.getServiceAdminId());
            user.setLoginUserId(redisUserData.getEmail());
            user.setKeyCreateSession(CommonUtil.generateUUID());
            user.setSubscribeMail(false);
          } else {
            // A supplied password is rehashed with the new salt. Otherwise the old hash and old
            // salt are kept together, because the old hash was built from the old salt.
            if (password != null && !password.isEmpty()) {
              String md5Encrypt = MD5hash.MD5Encrypt(password);
              passwordHash = passwordEncoder.encode(md5Encrypt.concat(salt));
            } else {
              passwordHash = user.getPasswordHash();
              salt = user.getPasswordSalt();
            }
            // Stays null unless the untag step below runs; the retag step reads it later.
            List<ContentGroup> contentGroupList = null;
//          Untag the user's current content groups when the user group changes or new content groups are given
            if (!user.getUserGroupId().equals(userGroup.getId())
              || (redisUserData.getContentGroupRefCode() != null && !redisUserData.getContentGroupRefCode().trim().isEmpty())) {
//            get all contentgroup from usercontentgroup of company
              List<UserAndContentGroup> userAndContentGroupList = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(company.getId(), serviceAdmin.getId(), user.getId());
              // Every content-type group the user is linked to is untagged on the Bookend side.
              // The database links are deleted only when new ref codes are supplied.
              if (!userAndContentGroupList.isEmpty()) {
//              unTag content group for user
                List<Long> contentGroupIds = userAndContentGroupList.stream().map(UserAndContentGroup::getContentGroupId).collect(Collectors.toList());
                contentGroupList = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIds, company.getId(), serviceAdmin.getId());
                if (!contentGroupList.isEmpty()) {
                  for (ContentGroup contentGroup : contentGroupList) {
                    apiService.unTagNPUserToUserId(company.getApiKey(), contentGroup.getBeNPTagDataId(), user.getBeUserID());
                  }
                }
                // When only the user group changes, the links stay in the database. The same
                // groups are tagged again further down, so they end up untagged and then retagged.
                if (redisUserData.getContentGroupRefCode() != null && !redisUserData.getContentGroupRefCode().trim().isEmpty()) {
                  if (!userAndContentGroupList.isEmpty()) {
                    userAndContentGroupService.deleteAll(userAndContentGroupList);
                  }
                }
              }
            }
            // Moving to another group checks the target group's capacity with the same at-or-above
            // rule used for new users.
            if (!user.getUserGroupId().equals(userGroup.getId())) {
              long totalUser = userService.countByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(), company.getId(), serviceAdmin.getId());
              if (totalUser >= userGroup.getMaxUser()) {
                throw new ApplicationException(APIStatus.ERR_USER_GROUP_IS_LIMITED);
              }
              UserGroup userGroupOld = userGroupService.getByIdAndCompanyIdAndServiceAdminId(user.getUserGroupId(), company.getId(), serviceAdmin.getId());
              ValidatorUtil.notNull(userGroupOld, APIStatus.ERR_USER_GROUP_NOT_FOUND);
              // If the old group used IP-address login, each of the user's Bookend sessions is
              // closed and their Redis tokens are deleted. The user then has to sign in again
              // under the new group.
              if (userGroupOld.getOptionLogin() == Constant.OptionLogin.LOGIN_BY_IP_ADDRESS.getValue()) {
                List<RedisSession> redisSessionList = redisSessionService.getListRedisSessionByUserId(user.getId());
                if (!redisSessionList.isEmpty()) {
                  for (RedisSession session : redisSessionList) {
                    apiService.closeSession(company.getApiKey(), session.getBeSession());
                  }
                  redisSessionService.deleteAllToken(redisSessionList);
                }
              }
            }
            // With no new ref codes, the groups untagged above are tagged again. This branch only
            // does work when the user group changed.
            if (redisUserData.getContentGroupRefCode() == null || redisUserData.getContentGroupRefCode().trim().isEmpty()) {
              if (contentGroupList != null && !contentGroupList.isEmpty()) {
                for (ContentGroup contentGroup : contentGroupList) {
                  apiService.tagDataIdToNpUserId(company.getApiKey(), contentGroup.getBeNPTagDataId(), user.getBeUserID());
                }
              }
            }
          }
          // A subscription type other than NONE on the record brings its own contract dates.
          // Otherwise the group's login type and dates apply if the group's type is not NONE. If
          // both are NONE, the contract dates are cleared.
          int subscriptionType = redisUserData.getSubscriptionType();

          if (redisUserData.getSubscriptionType() != Constant.UserLoginType.NONE.getLevel()) {
            user.setContractStart(redisUserData.getSubscriptionStart());
            user.setContractEnd(redisUserData.getSubscriptionEnd());
          } else {
            if (userGroup.getLoginType() != Constant.UserLoginType.NONE.getLevel()) {
              subscriptionType = userGroup.getLoginType();
              user.setContractStart(userGroup.getContractStart());
              user.setContractEnd(userGroup.getContractEnd());
            } else {
              user.setContractStart(null);
              user.setContractEnd(null);
            }
          }

          user.setLoginType(subscriptionType);
          // New users always get their login field set from the email column, but updates only
          // when that column is non-empty. For ALL, an email-format value goes to email and
          // anything else to username. GAKKEN_ID writes the same value to both gakken id and
          // username.
          if (!isUpdate || (redisUserData.getEmail() != null && !redisUserData.getEmail().isEmpty())) {
            switch (serviceAdmin.getAccountType()) {
              case ALL:
                if (EmailUtil.isEmailFormat(redisUserData.getEmail())) {
                  user.setEmail(redisUserData.getEmail());
                } else {
                  user.setUsername(redisUserData.getEmail());
                }
                break;
              case EMAIL:
                user.setEmail(redisUserData.getEmail());
                break;
              case USERNAME:
                user.setUsername(redisUserData.getEmail());
                break;
              case GAKKEN_ID:
                user.setGakkenId(redisUserData.getEmail());
                user.setUsername(redisUserData.getEmail());
                break;
            }
          }
          user.setUserGroupId(userGroup.getId());
          user.setPasswordSalt(salt);
          user.setPasswordHash(passwordHash);
          // GAKKEN_ID users always get an empty full name, whatever the record holds.
          if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
            user.setFullName("");
          } else {
            user.setFullName(redisUserData.getFullName() != null ? redisUserData.getFullName().trim() : "");
          }

          // Each param field is overwritten only when the record value is non-null, so null keeps
          // the stored value and an empty string clears it.
          if (redisUserData.getParam01() != null) {
            user.setParam01(redisUserData.getParam01().trim());
          }
          if (redisUserData.getParam02() != null) {
            user.setParam02(redisUserData.getParam02().trim());
          }
          if (redisUserData.getParam03() != null) {
            user.setParam03(redisUserData.getParam03().trim());
          }
          if (redisUserData.getParam04() != null) {
            user.setParam04(redisUserData.getParam04().trim());
          }
          if (redisUserData.getParam05() != null) {
            user.setParam05(redisUserData.getParam05().trim());
          }
          // Saved before the links are built, since each link reads user.getId().
          userService.saveAndUpdate(user);
          List<UserAndContentGroup> userAndContentGroupList = new ArrayList<>();
//            Tag user to ContentGroup on Bookend
          if (redisUserData.getContentGroupRefCode() != null && !redisUserData.getContentGroupRefCode().trim().isEmpty()
            && !redisUserData.getContentGroupRefCode().trim().equalsIgnoreCase("NONE")) {
            // Ref codes, starts and ends are split on slashes and matched by position. For
            // example, codes A/B/C with only two start entries leave C without a start, so C gets
            // no contract dates.
            String[] contentGroupRefCodes = redisUserData.getContentGroupRefCode() != null ? redisUserData.getContentGroupRefCode().split("/") : new String[0];
            String[] contentGroupStarts = redisUserData.getContentGroupStart() != null ? redisUserData.getContentGroupStart().split("/") : new String[0];
            String[] contentGroupEnds = redisUserData.getContentGroupEnd() != null ? redisUserData.getContentGroupEnd().split("/") : new String[0];
            for (int i = 0; i < contentGroupRefCodes.length; i++) {
              UserAndContentGroup userAndContentGroup = new UserAndContentGroup();
              try {
                // An unknown ref code is skipped with no link and no error.
                ContentGroup contentGroup = contentGroupService.getAllByRefCodeAndCompanyIdAndServiceAdminIdAndType(contentGroupRefCodes[i].trim(), company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.CONTENT_GROUP.getValue());
                if (contentGroup == null) {
                  continue;
                }

                userAndContentGroup.setUserId(user.getId());
                userAndContentGroup.setCompanyId(company.getId());
                userAndContentGroup.setContentGroupId(contentGroup.getId());
                userAndContentGroup.setServiceAdminId(serviceAdmin.getId());
                String groupStart = "";
                if (i <= contentGroupStarts.length - 1) {
                  groupStart = contentGroupStarts[i];
                }

                String groupEnd = "";
                if (i <= contentGroupEnds.length - 1) {
                  groupEnd = contentGroupEnds[i];
                }

                // Dates are set only when both start and end are present. The end date is moved to
                // the end of that day.
                if (!groupStart.isEmpty() && !groupEnd.isEmpty()) {
                  userAndContentGroup.setContractStart(dateFormat.parse(groupStart.trim()));
                  userAndContentGroup.setContractEnd(DateUtil.presetToEndOfDate(dateFormat.parse(groupEnd.trim())));
                }

                apiService.tagDataIdToNpUserId(company.getApiKey(), contentGroup.getBeNPTagDataId(), user.getBeUserID());
              } catch (Exception ex) {
                if (ex instanceof ApplicationException) {
                  throw (ApplicationException) ex;
                }
                throw new RuntimeException(ex);
              }
              userAndContentGroupList.add(userAndContentGroup);
            }
          } else {
            if (!isUpdate && ((redisUserData.getContentGroupRefCode() != null && redisUserData.getContentGroupRefCode().trim().isEmpty()))) {
            }
          }
          // All collected links for this record are saved in one call after every tag succeeded.
          userAndContentGroupService.saveAndUpdateAll(userAndContentGroupList);
        }
        // INACTIVE marks a successfully processed record; the summary step counts it as a success.
        redisUserData.setStatus(Constant.StatusImport.INACTIVE.getValue());
      } catch (ApplicationException ex) {
        redisUserData.setStatus(Constant.StatusImport.ERROR.getValue());
        // The message defaults to the Japanese description. It switches to the other description
        // when the user who started the import exists and their language is not ja.
        int code = (ex.getApiStatus()).getCode();
        APIStatus apiStatus = APIStatus.getEnum(code);
        String errorMessages = apiStatus.getJaDescription();
        User userAdmin = userService.getByIdAndCompanyIdAndServiceAdminId(redisUserData.getUserId(), redisUserData.getCompanyId(), redisUserData.getServiceAdminId());
        if (userAdmin != null && !"ja".equals(userAdmin.getLang())) {
          errorMessages = apiStatus.getDescription();
        }
        // Only these statuses store the localized description; every other ApplicationException
        // stores its own message text.
        switch (apiStatus) {
          case ERR_BOOKEND:
          case ERR_COMPANY_NOT_FOUND:
          case ERR_EMAIL_ALREADY_EXISTS:
          case ERR_USER_GROUP_NOT_FOUND:
          case ERR_USER_GROUP_IS_LIMITED:
          case ERR_PASSWORD:
          case ERR_PASSWORD_INVALID_FORMAT:
          case ERR_MAX_LENGTH_PASSWORD:
          case ERR_MIN_LENGTH_PASSWORD:
          case ERR_MAX_LENGTH_PASSWORD_WEAK:
          case ERR_MIN_LENGTH_PASSWORD_WEAK:
          case GAKKEN_ID_ALREADY_EXIST:
          case ERR_BE_USER_ID_EXISTED:
          case ERR_GAKKEN_ID_NOT_EXIST:
          case ERR_NOT_REGISTER_GAKKEN_MEMBER:
            redisUserData.setErrorMessages(errorMessages);
            break;
          default:
            redisUserData.setErrorMessages(ex.getMessage());
            break;
        }
      } catch (Exception ex) {
        redisUserData.setStatus(Constant.StatusImport.ERROR.getValue());
        redisUserData.setErrorMessages(ex.getMessage());
      }
      // Saved on every path, so each fetched record leaves the pending state as INACTIVE or ERROR.
      redisUserService.save(redisUserData);
      long elapsedTime = System.currentTimeMillis() - startTime;
      log.info("Total elapsed handling each user data record in milliseconds: " + elapsedTime);
    }
    // Considers only active CSV_USER files that are still in progress and not flagged as an
    // upgrade version. A file's name serves as the importing id of its records.
    List<ImportCSVFile> importCSVFileList = importCSVFileService.getAllByStatusAndProcessStatusAndTypeAndIsUpgradeVersion(
      Constant.Status.ACTIVE.getValue(), Constant.processStatus.ON_PROCESS.getValue(), Constant.type.CSV_USER.getValue(), false);
    if (!importCSVFileList.isEmpty()) {
      List<String> importingIds = importCSVFileList.stream().map(ImportCSVFile::getName).distinct().collect(Collectors.toList());
      for (String importingId : importingIds) {
        List<RedisUserData> groupingRecords = redisUserService.getListRedisUSerDataByImportingId(importingId);
        if (groupingRecords != null && !groupingRecords.isEmpty()) {
          long totalSuccess = groupingRecords.stream().filter(redisUserData -> redisUserData.getStatus() == Constant.StatusImport.INACTIVE.getValue()).count();
          long totalError = groupingRecords.stream().filter(redisUserData -> redisUserData.getStatus() == Constant.StatusImport.ERROR.getValue()).count();
          long totalActive = groupingRecords.stream().filter(redisUserData -> redisUserData.getStatus() == Constant.StatusImport.ACTIVE.getValue()).count();
          long totalPending = groupingRecords.stream().filter(redisUserData -> redisUserData.getStatus() == Constant.StatusImport.PENDING.getValue()).count();
          long totalDone = totalSuccess + totalError;
          // A file is finalized only when none of its records remain ACTIVE or PENDING; otherwise
          // a later run checks again.
          if (totalActive == 0 && totalPending == 0) {
            ImportCSVFile importCSVFile = importCSVFileService.getByNameAndType(importingId, Constant.type.CSV_USER.getValue());
            // A null total content marks a file not yet finalized, so each file is finalized at
            // most once.
            if (importCSVFile != null && importCSVFile.getTotalContent() == null) {
              // Only ERROR records that have a message are listed, sorted by email with nulls
              // last. For example, 10 records with 7 INACTIVE and 3 ERROR with messages give
              // totalContent 10 and errorNumber 3.
              List<RedisUserData> errorList = groupingRecords.stream().filter(redisUserData -> redisUserData.getStatus() == Constant.StatusImport.ERROR.getValue() && redisUserData.getErrorMessages() != null).sorted(Comparator.comparing(RedisUserData::getEmail, Comparator.nullsLast(Comparator.naturalOrder()))).collect(Collectors.toList());
              importCSVFile.setTotalContent(totalDone);
              log.info("DONE importId - " + importingId + ", errorList - " + errorList.size());
              importCSVFile.setErrorNumber((long) errorList.size());
              importCSVFile.setProcessStatus(Constant.processStatus.DONE.getValue());
              importCSVFile.setCompletionDate(DateUtil.convertToUTC(new Date()));

              // Remove upload file on S3
              String pathDirectory = appConfig.uploadDirectory + appConfig.companyUploadFileDirectory;
              StringBuilder filePathBuilder = new StringBuilder();
              filePathBuilder.append(pathDirectory).append("/").append(importCSVFile.getName());
              boolean isDeleted = amazonS3Util.deleteFile(filePathBuilder.toString(), false);
              log.info("Upload File " + importCSVFile.getName() + " is deleted: " + isDeleted);

              // An error report is built only when errors exist and the file has no error file
              // name yet.
              if (!errorList.isEmpty() && importCSVFile.getErrorFileName() == null) {
                try {
                  // Written under the servlet context's real path as a random UUID name with a txt
                  // extension, one line per error reading email, colon, message, in UTF-8.
                  String name = UUID.randomUUID().toString() + ".txt";
                  StringBuilder fileErrorPathBuilder = new StringBuilder();
                  fileErrorPathBuilder.append(appConfig.uploadDirectory).append(appConfig.companyFileErrorDirectory).append("/").append(name);

                  String newErrorFilePath = servletContext.getRealPath("/") + fileErrorPathBuilder.toString();
                  File errorFile = new File(newErrorFilePath);
                  if (!errorFile.exists()) {
                    errorFile.getParentFile().mkdirs();
                  }
                  PrintWriter writer = new PrintWriter(errorFile, "UTF-8");
                  errorList.forEach(error -> writer.println(error.getEmail() + " : " + error.getErrorMessages()));
                  writer.close();

                  // The S3 key is the same relative path used locally. Only a successful upload
                  // records the error file name and removes the local copy, so a failed upload
                  // leaves both the local file and a null error file name.
                  boolean isUploaded = amazonS3Util.uploadFile(newErrorFilePath, fileErrorPathBuilder.toString(), false);
                  log.info("Error File " + errorFile.getName() + " is uploaded: " + isUploaded);
                  if (isUploaded) {
                    importCSVFile.setErrorFileName(errorFile.getName());
                    if (errorFile.exists()) {
                      errorFile.delete();
                    }
                  }
                } catch (IOException e) {
                  e.printStackTrace();
                  log.info(e.getMessage());
                }
              }
              importCSVFileService.saveAndUpdate(importCSVFile);
            }
          }
        }
      }
    }

    // Gathers importing ids from finished records and purges every staged record of each file
    // already DONE. For files still open, the finished records stay.
    List<RedisUserData> redisUserDataDoneList = redisUserService.getListInactiveAndError();
    if (redisUserDataDoneList != null && !redisUserDataDoneList.isEmpty()) {
      List<String> importingIds = redisUserDataDoneList.stream().map(RedisUserData::getImportingId).distinct().collect(Collectors.toList());
      List<ImportCSVFile> importCSVFiles = importCSVFileService.getAllByNamesAndType(importingIds, Constant.type.CSV_USER.getValue());
      List<String> names = importCSVFiles.stream().filter(uploadFile -> uploadFile.getProcessStatus() == Constant.processStatus.DONE.getValue()).map(ImportCSVFile::getName).distinct().collect(Collectors.toList());
      for (String importId : names) {
        List<RedisUserData> deleteList = redisUserService.getListRedisUSerDataByImportingId(importId);
        if (deleteList != null && !deleteList.isEmpty()) {
          log.info("importId - " + importId + " - delete - " + deleteList.size());
          redisUserService.deleteAll(deleteList);
        }
      }
    }
    // Covers the whole run, including lock waiting, record handling, finalization and purging.
    long endTimeS = System.currentTimeMillis();
    if (isLog) {
      log.info("duration RedisUserData: " + (endTimeS - startTimeS));
    }
  }

  @Override
  public Boolean isQueueEmpty() {
    return null;
  }

  @Override
  public String getJobName() {
    return null;
  }

  @Override
  public JobType getJobType() {
    return null;
  }
}
