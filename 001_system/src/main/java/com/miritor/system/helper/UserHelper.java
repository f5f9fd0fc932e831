/*
 * Manages User records and keeps them in step with a remote user system reached through apiService
 * and an agreement service reached through gakkenIDLoginHelper. The admin creation methods salt
 * and encode the request password, fill in a fresh User and persist it through userService. The
 * ServiceAdmin account type (EMAIL, USERNAME, ALL or GAKKEN_ID) decides which lookup, duplicate
 * check or remote account path runs. The removal methods first untag the user from its content
 * groups remotely and then change the stored status. getAllContentGroupsBelongToUser merges direct
 * and user-group content-group links whose contract dates cover the current time.
 */
package com.miritor.system.helper;

import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.bookend.api.model.BeUserInfo;
import com.miritor.system.bookend.api.model.GetBookendUserIdResponse;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.EmailUtil;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.FamilyUserResponse;
import com.miritor.system.controller.model.reponse.GakkenUserResponse;
import com.miritor.system.controller.model.request.CompanyRequest;
import com.miritor.system.controller.model.request.ServiceAdminRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndContentGroup;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.entity.UserGroupAndContentGroup;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_content_group.UserAndContentGroupService;
import com.miritor.system.service.user_group.UserGroupService;
import com.miritor.system.service.user_group_content_group.UserGroupAndContentGroupService;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * Spring injects every field below, and the class keeps no state of its own beyond these services,
 * so each call depends on its arguments, the services and the current time.
 */
@Component
public class UserHelper {

  @Autowired
  CompanyService companyService;

  @Autowired
  UserService userService;

  /**
   * Each stored hash is the encoding of the password with a per-user salt appended, and the salt
   * is kept separately in passwordSalt, so a later check must append that stored salt to the
   * entered password before matching.
   */
  @Autowired
  PasswordEncoder passwordEncoder;

  @Autowired
  ContentGroupService contentGroupService;

  @Autowired
  UserAndContentGroupService userAndContentGroupService;

  /**
   * Remote user service used for account creation, login, untagging and id lookup, keyed by the
   * company's API key or by a login name and password pair.
   */
  @Autowired
  APIService apiService;

  @Autowired
  UserGroupService userGroupService;

  @Autowired
  ServiceAdminService serviceAdminService;

  /**
   * Provides the family-user lookup, the agreement delete and put calls, and the registration
   * check used by the GAKKEN_ID paths.
   */
  @Autowired
  GakkenIDLoginHelper gakkenIDLoginHelper;

  @Autowired
  private UserGroupAndContentGroupService userGroupAndContentGroupService;

  public User createUserSingleService(CompanyRequest companyRequest, Company company, Long serviceAdminId) {

    // The format check runs before anything is built, so a bad email throws
    // ERR_INVALID_EMAIL_FORMAT and nothing is saved.
    boolean isEmailFormat = EmailUtil.isEmailFormat(companyRequest.getEmailUser().trim());
    if (!isEmailFormat) {
      throw new ApplicationException(APIStatus.ERR_INVALID_EMAIL_FORMAT);
    }

    // hash password
    User user = new User();
    // A fresh salt is generated for each user and appended to the trimmed password before
    // encoding, so any leading or trailing spaces in the chosen password are dropped.
    String salt = CommonUtil.generateSalt();
    String password = passwordEncoder.encode(companyRequest.getPasswordHash().trim().concat(salt));
    user.setCompanyId(company.getId());
    user.setStatus(Constant.Status.ACTIVE.getValue());
    user.setPasswordSalt(salt);
    user.setRoleLevel(Constant.SystemRole.COMPANY_ADMIN.getLevel());
    user.setPasswordHash(password);
    user.setEmail(companyRequest.getEmailUser().toLowerCase().trim());
    user.setLoginType(Constant.UserLoginType.NONE.getLevel());
    user.setFullName(companyRequest.getFullName().trim());
    user.setServiceAdminId(serviceAdminId);
    // A null or blank lang falls back to 'ja'; otherwise the trimmed value is kept, so '  en '
    // becomes 'en'.
    if (companyRequest.getLang() != null && !companyRequest.getLang().trim().isEmpty()) {
      user.setLang(companyRequest.getLang().trim());
    } else {
      user.setLang("ja");
    }

    userService.saveAndUpdate(user);

    return user;
  }

  /**
   * Follows the same steps as createUserSingleService but never sets serviceAdminId, so the new
   * admin is tied only to the company.
   */
  public User createUser(CompanyRequest companyRequest, Company company) {

    boolean isEmailFormat = EmailUtil.isEmailFormat(companyRequest.getEmailUser().trim());
    if (!isEmailFormat) {
      throw new ApplicationException(APIStatus.ERR_INVALID_EMAIL_FORMAT);
    }

    // hash password
    User user = new User();
    String salt = CommonUtil.generateSalt();
    String password = passwordEncoder.encode(companyRequest.getPasswordHash().trim().concat(salt));
    user.setCompanyId(company.getId());
    user.setStatus(Constant.Status.ACTIVE.getValue());
    user.setPasswordSalt(salt);
    user.setRoleLevel(Constant.SystemRole.COMPANY_ADMIN.getLevel());
    user.setPasswordHash(password);
    user.setEmail(companyRequest.getEmailUser().toLowerCase().trim());
    user.setLoginType(Constant.UserLoginType.NONE.getLevel());
    user.setFullName(companyRequest.getFullName().trim());
    if (companyRequest.getLang() != null && !companyRequest.getLang().trim().isEmpty()) {
      user.setLang(companyRequest.getLang().trim());
    } else {
      user.setLang("ja");
    }

    userService.saveAndUpdate(user);

    return user;
  }

  /**
   * Creates an active SERVICE_ADMIN user for the given company id and service admin id. Unlike the
   * two company-admin builders, it performs no email format check, so any check on the address has
   * to happen in the caller.
   */
  public User createUser(ServiceAdminRequest serviceAdminRequest, Long serviceAdminId, Long companyId) {
    User user = new User();
    String salt = CommonUtil.generateSalt();
    String password = passwordEncoder.encode(serviceAdminRequest.getPasswordHash().trim().concat(salt));
    user.setCompanyId(companyId);
    user.setStatus(Constant.Status.ACTIVE.getValue());
    user.setPasswordSalt(salt);
    user.setRoleLevel(Constant.SystemRole.SERVICE_ADMIN.getLevel());
    user.setPasswordHash(password);
    user.setEmail(serviceAdminRequest.getEmailUser().toLowerCase().trim());
    user.setLoginType(Constant.UserLoginType.NONE.getLevel());
    user.setFullName(serviceAdminRequest.getFullName().trim());
    user.setServiceAdminId(serviceAdminId);

    if (serviceAdminRequest.getLang() != null && !serviceAdminRequest.getLang().trim().isEmpty()) {
      user.setLang(serviceAdminRequest.getLang().trim());
    } else {
      user.setLang("ja");
    }

    userService.saveAndUpdate(user);

    return user;
  }

  /**
   * Soft-deletes an end user in three steps. It first requires the user's group and the service
   * admin to exist in the company, then removes the user's tag from each matching content group in
   * the remote system and deletes the local user and content-group links, and finally marks the
   * user INACTIVE. Both existence checks run first, so a missing group or service admin throws
   * before any remote call or status change.
   */
  public void deleteUserBookend(User user, Company company, Long serviceAdminId) {

    UserGroup userGroup = userGroupService.getById(user.getUserGroupId());
    ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);

    // check if any shared groups have resources assigned to, then unassign them
    ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(serviceAdminId, company.getId());
    ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

    // Links are scoped by company, service admin and user, so links under other service admins of
    // the same company are neither untagged nor deleted.
    List<UserAndContentGroup> userAndContentGroupList = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(company.getId(), serviceAdminId, user.getId());
    if (!userAndContentGroupList.isEmpty()) {
      List<Long> contentGroupIds = userAndContentGroupList.stream()
          .map(UserAndContentGroup::getContentGroupId)
          .collect(Collectors.toList());
      // Only ids that resolve to a content-group-type group of this company and service admin are
      // untagged remotely, yet deleteAll below removes every fetched link, including links whose
      // ids did not resolve.
      List<ContentGroup> contentGroupList =
          contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIds, company.getId(), serviceAdminId);
        for (ContentGroup contentGroup : contentGroupList) {
          // Each untag is a separate remote call. If one throws, the later groups stay tagged and
          // the local delete and status save below are not reached.
          apiService.unTagNPUserToUserId(company.getApiKey(), contentGroup.getBeNPTagDataId(), user.getBeUserID());
        }
      userAndContentGroupService.deleteAll(userAndContentGroupList);
    }

    // update the status of the user to INACTIVE
    user.setStatus(Constant.Status.INACTIVE.getValue());
    userService.saveAndUpdate(user);
  }

  /**
   * Runs the same checks and remote untagging as deleteUserBookend but keeps the local user and
   * content-group links. It sets DEACTIVE instead of INACTIVE, so the assignments stay stored
   * after cancellation.
   */
  public void cancelUserAndDeleteUserBookend(User user, Company company, Long serviceAdminId) {

    UserGroup userGroup = userGroupService.getById(user.getUserGroupId());
    ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);

    // check if any shared groups have resources assigned to, then unassign them
    ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(serviceAdminId, company.getId());
    ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

    List<UserAndContentGroup> userAndContentGroupList = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(company.getId(), serviceAdminId, user.getId());
    if (!userAndContentGroupList.isEmpty()) {
      List<Long> contentGroupIds = userAndContentGroupList.stream()
              .map(UserAndContentGroup::getContentGroupId)
              .collect(Collectors.toList());
      List<ContentGroup> contentGroupList =
              contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIds, company.getId(), serviceAdminId);
      for (ContentGroup contentGroup : contentGroupList) {
        apiService.unTagNPUserToUserId(company.getApiKey(), contentGroup.getBeNPTagDataId(), user.getBeUserID());
      }
    }

    // update the status of the user to DEACTIVE
    user.setStatus(Constant.Status.DEACTIVE.getValue());
    userService.saveAndUpdate(user);
  }

  /**
   * Resolves the stored User from the caller's role. For END_USER it looks up an ACTIVE user by
   * the auth id. For GROUP_USER it treats the auth id as a user-group id within the company and
   * service admin, with no status filter in this call. Any other role leaves user null, which ends
   * in ERR_USER_NOT_FOUND just like a missing record.
   */
  public User getUser(AuthUser authUser) {
    User user = null;
    if (authUser.getSystemRole().equals(Constant.SystemRole.END_USER)) {
      user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
    }
    else if (authUser.getSystemRole().equals(Constant.SystemRole.GROUP_USER)) {
      user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(authUser.getId(), authUser.getCompanyId(),
          authUser.getServiceAdminId());
    }

    ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
    return user;
  }

  public User getUserForServiceIsEmailOrUsernameOrGakkenId(@NotNull Company company, @NotNull ServiceAdmin serviceAdmin, @NotBlank String emailOrUsernameOrGakkenId) {
    User user;
    switch (serviceAdmin.getAccountType()) {
      case EMAIL:
        user = userService.getActiveByEmailAndCompanyIdAndServiceAdminIdAndRoleLevel(emailOrUsernameOrGakkenId,
            company.getId(), serviceAdmin.getId(), Constant.SystemRole.END_USER.getLevel());
        break;
      case USERNAME:
        user = userService.getActiveByUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(emailOrUsernameOrGakkenId,
            company.getId(), serviceAdmin.getId(), Constant.SystemRole.END_USER.getLevel());
        break;
      case ALL:
        if (EmailUtil.isEmailFormat(emailOrUsernameOrGakkenId)) {
          user = userService.getActiveByEmailAndCompanyIdAndServiceAdminIdAndRoleLevel(emailOrUsernameOrGakkenId,
              company.getId(), serviceAdmin.getId(), Constant.SystemRole.END_USER.getLevel());
        } else {
          user = userService.getActiveByUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(emailOrUsernameOrGakkenId,
              company.getId(), serviceAdmin.getId(), Constant.SystemRole.END_USER.getLevel());
        }
        break;
      case GAKKEN_ID:
        user = userService.getByGakkenIdAndCompanyIdAndServiceAdminId(emailOrUsernameOrGakkenId, company.getId(), serviceAdmin.getId());
        break;
      default:
        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Service admin is not type of email or username or gakken");
    }
    return user;
  }

  /**
   * Takes the first family member whose gidpk equals the given one and builds the name last name
   * first. A space is added only when the first name is non-empty: last 'A' and first 'B' give 'A
   * B', a missing first name gives 'A', and a missing last name with first 'B' gives ' B'. The
   * method returns null when the response, the list or a matching member is absent.
   */
  public String getFullNameFromApiFamilyUser(String gidpk, String gakkenServiceCode, String gakkenPrivilegedAccessToken) {
    String fullName = null;
    FamilyUserResponse familyUserResponse = gakkenIDLoginHelper.getFamilyUserResponse(gidpk, gakkenServiceCode, gakkenPrivilegedAccessToken);
    if (familyUserResponse != null
            && familyUserResponse.getFamilyList() != null
            && !familyUserResponse.getFamilyList().isEmpty()) {
      GakkenUserResponse gakkenUserResponse = familyUserResponse.getFamilyList().stream()
              .filter(x -> x.getGidpk().equals(gidpk))
              .findFirst()
              .orElse(null);
      if (gakkenUserResponse != null) {
        String space = StringUtil.isNotNullAndNotEmpty(gakkenUserResponse.getFirstname()) ? " ": "";
        String lastName = gakkenUserResponse.getLastname() != null ? gakkenUserResponse.getLastname() : "";
        String firstName = gakkenUserResponse.getFirstname() != null ? gakkenUserResponse.getFirstname() : "";
        fullName = lastName + space + firstName;
      }
    }
    return fullName;
  }

  /**
   * Returns the result of the agreement delete call as is; no local record is changed here.
   */
  public boolean deleteAgreementUserOnGakkenSide(String gidpk, String gakkenServiceCode, String gakkenPrivilegedAccessToken) {
    boolean isDeleteSuccess = gakkenIDLoginHelper.executeAgreementDeleteApi(gidpk, gakkenServiceCode, gakkenPrivilegedAccessToken);
    return isDeleteSuccess;
  }

  /**
   * Sends the agreement put call with its last argument false and returns its result; no local
   * state is touched.
   */
  public boolean cancelAgreementUserOnGakkenSide(String gidpk, String gakkenServiceCode, String gakkenPrivilegedAccessToken) {
    boolean isCancelWithDraw = gakkenIDLoginHelper.executeAgreementPutApi(gidpk, gakkenServiceCode, gakkenPrivilegedAccessToken, false);
    return isCancelWithDraw;
  }

  /**
   * Returns normally when the identifier suits the account type and no ACTIVE user of the same
   * service admin and company already holds it; otherwise a validator throws. Under ALL, input in
   * email format is checked only for duplicates, while any other input must also pass the username
   * format rule. GAKKEN_ID checks existence through a query that is given no status, and any other
   * type performs no check at all.
   */
  public void checkDuplicateUsernameOrEmailOrGakkenId(String emailOrUsernameOrGakkenId, ServiceAdmin serviceAdmin) {
    switch (serviceAdmin.getAccountType()) {
      case EMAIL:
        ValidatorUtil.validateEmail(emailOrUsernameOrGakkenId);

        User existedEmail = userService.getByEmailAndServiceAdminIdAndCompanyIdAndStatus(emailOrUsernameOrGakkenId, serviceAdmin.getId(), serviceAdmin.getCompanyId(), Constant.Status.ACTIVE);
        ValidatorUtil.mustNull(existedEmail, APIStatus.ERR_EMAIL_ALREADY_EXISTS);
        break;
      case USERNAME:
        StringUtil.validFormatUserName(emailOrUsernameOrGakkenId);

        User existedUsername = userService.getByUsernameAndServiceAdminIdAndCompanyIdAndStatus(emailOrUsernameOrGakkenId, serviceAdmin.getId(), serviceAdmin.getCompanyId(), Constant.Status.ACTIVE);
        ValidatorUtil.mustNull(existedUsername, APIStatus.ERR_USERNAME_ALREADY_EXISTED);
        break;
      case ALL:
        if (EmailUtil.isEmailFormat(emailOrUsernameOrGakkenId)) {
          User existedEmail2 = userService.getByEmailAndServiceAdminIdAndCompanyIdAndStatus(emailOrUsernameOrGakkenId, serviceAdmin.getId(), serviceAdmin.getCompanyId(), Constant.Status.ACTIVE);
          ValidatorUtil.mustNull(existedEmail2, APIStatus.ERR_EMAIL_ALREADY_EXISTS);
        } else {
          StringUtil.validFormatUserName(emailOrUsernameOrGakkenId);

          User existedUsername2 = userService.getByUsernameAndServiceAdminIdAndCompanyIdAndStatus(emailOrUsernameOrGakkenId, serviceAdmin.getId(), serviceAdmin.getCompanyId(), Constant.Status.ACTIVE);
          ValidatorUtil.mustNull(existedUsername2, APIStatus.ERR_USERNAME_ALREADY_EXISTED);
        }
        break;
      case GAKKEN_ID:
        User existedGakkenIdUser = userService.getByGakkenIdAndCompanyIdAndServiceAdminId(emailOrUsernameOrGakkenId, serviceAdmin.getCompanyId(), serviceAdmin.getId());
        ValidatorUtil.mustNull(existedGakkenIdUser, APIStatus.GAKKEN_ID_ALREADY_EXIST);
        break;
      default:
        break;
    }
  }

  /**
   * Sets beUserID and passwordBookend on the given user, or on a new one when it is null, and
   * returns it without saving. For EMAIL, USERNAME and ALL it reuses the remote credentials of an
   * ACTIVE END_USER in the company with the same login id. Otherwise it creates a remote account
   * and, if that creation fails, falls back to an INACTIVE user's stored credentials. GAKKEN_ID
   * first requires confirmed registration and then follows the same pattern keyed by gakken id.
   * Any other type returns the user untouched.
   */
  public User createUserBookend(User user, ServiceAdmin serviceAdmin, Company company, String emailOrUsernameOrGakkenId, String fullName) {

    if (user == null) {
      user = new User();
    }

    switch (serviceAdmin.getAccountType()) {
      case EMAIL:
      case USERNAME:
      case ALL:
        // Both lists are read before the try so the catch block can use the deleted-user list. The
        // lookup is scoped to the company and not the service admin, so a login id already active
        // under another service admin of the same company reuses that remote account.
        List<User> activeUserListInCompany = userService.getAllByLoginUserIdAndCompanyIdAndRoleLevelAndStatus(
            emailOrUsernameOrGakkenId, company.getId(), Constant.SystemRole.END_USER, Constant.Status.ACTIVE);
        List<User> deletedUserListInCompany = userService.getAllByLoginUserIdAndCompanyIdAndRoleLevelAndStatus(
            emailOrUsernameOrGakkenId, company.getId(), Constant.SystemRole.END_USER, Constant.Status.INACTIVE);

        User firstActiveUserInCompany = activeUserListInCompany.isEmpty() ? null : activeUserListInCompany.get(0);
        if (firstActiveUserInCompany == null) {
          try {
            // A random password plus salt is encoded, and that encoded string becomes the remote
            // password and is stored as passwordBookend, so later recovery logins can send it
            // again unchanged.
            String passwordBookend = passwordEncoder.encode(CommonUtil.generatePassword(true).concat(CommonUtil.generateSalt()));
            BeUserInfo beUserInfo = apiService.createUser(company.getApiKey(), emailOrUsernameOrGakkenId, passwordBookend, fullName);
            user.setBeUserID(beUserInfo.getId());
            user.setPasswordBookend(passwordBookend);
          } catch (ApplicationException applicationException) {
            // The first INACTIVE row is the one whose credentials are tried. Recovery happens only
            // when the failure is ERR_BOOKEND and such a row exists; any other
            // ApplicationException is rethrown unchanged.
            User lastedDeletedUserInCompany = deletedUserListInCompany.isEmpty() ? null : deletedUserListInCompany.get(0);
            if (applicationException.getApiStatus().getCode() == APIStatus.ERR_BOOKEND.getCode()
                && lastedDeletedUserInCompany != null) {
              // existed user in bookend system (this case occur when user was existed, then user was deleted in our MP (status in DB =  Deleted)
              // -> this user need login bookend to get beUserId
              BeUserInfo beUserInfo = apiService.login(company.getApiKey(), emailOrUsernameOrGakkenId, lastedDeletedUserInCompany.getPasswordBookend());
              if ((beUserInfo != null) && (beUserInfo.getId() != null)) {
                // check validate beUserId by compare with the user that might be deleted
                if (!beUserInfo.getId().trim().equals(lastedDeletedUserInCompany.getBeUserID())) {
                  throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Can't get userInfo from bookend - error beUserId");
                }
                user.setBeUserID(beUserInfo.getId());
                user.setPasswordBookend(lastedDeletedUserInCompany.getPasswordBookend());
              } else {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Can't get userInfo from bookend - error password bookend");
              }
            } else {
              throw applicationException;
            }
          } catch (Exception e) {
            throw new ApplicationException(APIStatus.ERR_BOOKEND);
          }
        } else { // if pass through all above cases, user is already existed in our MP system
          // in this case, beUserId and its password Bookend must exist
          user.setBeUserID(firstActiveUserInCompany.getBeUserID());
          user.setPasswordBookend(firstActiveUserInCompany.getPasswordBookend());
        }
        break;
      case GAKKEN_ID:
          // Registration must be confirmed first; without it the method throws ERR_BAD_REQUEST and
          // no remote account is created or looked up.
          boolean isSuccessRegisterOnGakken = gakkenIDLoginHelper
              .checkRegister(emailOrUsernameOrGakkenId, serviceAdmin);
          if (!isSuccessRegisterOnGakken) {
              throw new ApplicationException(APIStatus.ERR_BAD_REQUEST , "haven't agreed with agreement");
          }
          // Unlike the other branch, these lookups carry no role filter. Three status lists are
          // read: ACTIVE for direct reuse, then DEACTIVE and INACTIVE for recovery.
          List<User> userListInCompany = userService.getByGakkenIdAndCompanyIdAndStatus(emailOrUsernameOrGakkenId,
              company.getId(), Constant.Status.ACTIVE);
          User existedUserBefore = userListInCompany.isEmpty() ? null : userListInCompany.get(0);
          List<User> deActiveUserList = userService.getByGakkenIdAndCompanyIdAndStatus(emailOrUsernameOrGakkenId, company.getId(), Constant.Status.DEACTIVE);
          List<User> deletedUserList = userService.getByGakkenIdAndCompanyIdAndStatus(emailOrUsernameOrGakkenId, company.getId(), Constant.Status.INACTIVE);

          if (existedUserBefore == null) {
            try {
              String passwordBookend = passwordEncoder
                      .encode(CommonUtil.generatePassword(true).concat(CommonUtil.generateSalt()));
              // The gakken id is passed as both the login name and the display name; the fullName
              // argument plays no part in this branch.
              BeUserInfo beUserInfo = apiService.createUser(company.getApiKey(), emailOrUsernameOrGakkenId, passwordBookend, emailOrUsernameOrGakkenId);
              user.setBeUserID(beUserInfo.getId());
              user.setPasswordBookend(passwordBookend);
            } catch (ApplicationException applicationException) {
              // Recovery prefers the first DEACTIVE user and falls back to the first INACTIVE one,
              // so a cancelled user's credentials are tried ahead of a deleted user's when both
              // exist.
              User deletedOrDeActiveLatestUser = deActiveUserList.isEmpty() ? null : deActiveUserList.get(0);
              if (deletedOrDeActiveLatestUser == null) {
                deletedOrDeActiveLatestUser = deletedUserList.isEmpty() ? null : deletedUserList.get(0);
              }
              if (applicationException.getApiStatus().getCode() == APIStatus.ERR_BOOKEND.getCode()
                      && deletedOrDeActiveLatestUser != null) {
                // existed user in bookend system (this case occur when user was existed, then user was deleted in our MP (status in DB =  Deleted)
                // -> this user need login bookend to get beUserId
                BeUserInfo beUserInfo = apiService.login(company.getApiKey(), emailOrUsernameOrGakkenId, deletedOrDeActiveLatestUser.getPasswordBookend());
                if ((beUserInfo != null) && (beUserInfo.getId() != null)) {
                  // check validate beUserId by compare with the user that might be deleted
                  if (!beUserInfo.getId().trim().equals(deletedOrDeActiveLatestUser.getBeUserID())) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Can't get userInfo from bookend - error beUserId");
                  }
                  user.setBeUserID(beUserInfo.getId());
                  user.setPasswordBookend(deletedOrDeActiveLatestUser.getPasswordBookend());
                } else {
                  throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Can't get userInfo from bookend - error password bookend");
                }
              } else {
                throw applicationException;
              }
            } catch (Exception e) {
              throw new ApplicationException(APIStatus.ERR_BOOKEND);
            }
          } else { // if pass through all above cases, user is already existed in our MP system
            // in this case, beUserId and its password Bookend must exist
            user.setBeUserID(existedUserBefore.getBeUserID());
            user.setPasswordBookend(existedUserBefore.getPasswordBookend());
          }
        break;
      default:
        break;
    }

    return user;
  }

  /**
   * Returns true only when the family list contains a member with this gidpk whose withdrawal flag
   * is not 1. A null response, a null or empty list, or no matching member all give false.
   */
  public boolean isRegisterOnGakkenSide(String gidpk, String gakkenServiceCode, String gakkenPrivilegedAccessToken) {
    FamilyUserResponse familyUserResponse = gakkenIDLoginHelper.getFamilyUserResponse(gidpk, gakkenServiceCode, gakkenPrivilegedAccessToken);
    if(familyUserResponse == null
        || familyUserResponse.getFamilyList() == null
        || familyUserResponse.getFamilyList().isEmpty()) {
      return false;
    }
    GakkenUserResponse gakkenUserResponse = familyUserResponse.getFamilyList().stream()
        .filter(x -> x.getGidpk().equals(gidpk))
        .findFirst()
        .orElse(null);
    // gakkenUserResponse = null when no family member matches the gidpk
    if (gakkenUserResponse == null
        // withdrawerFlag = 1 -> unregister agreement
        || gakkenUserResponse.getWithdrawalFlg() == 1) {
      return false;
    }
    return true;
  }

  /**
   * Merges the content-group ids linked directly to the user with those linked to the user's
   * group, keeping a link only when its contract window covers the current time. The result has no
   * duplicates and keeps first-seen order, with direct links first.
   */
  public List<Long> getAllContentGroupsBelongToUser(Long userId, Long userGroupId, Long companyId, Long serviceAdminId){
    // A single timestamp serves both filters, so both lists are judged against the same instant.
    Date now = new Date();

    // Get all contents that are assigned to the user
    List<UserAndContentGroup> userAndContentGroupList = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(companyId, serviceAdminId, userId);
    // A link is dropped only when both dates are set and now falls outside them, and the bounds
    // are inclusive, so a start or end equal to now is kept. A start one day ahead with an end
    // thirty days ahead is dropped, while a null start with an end last year is kept.
    userAndContentGroupList.removeIf(userAndContentGroup -> {
        return userAndContentGroup.getContractStart() != null && userAndContentGroup.getContractEnd() != null
                && (userAndContentGroup.getContractStart().getTime() > now.getTime() || userAndContentGroup.getContractEnd().getTime() < now.getTime());
    });

    // Get all contents of the user group
    List<UserGroupAndContentGroup> userGroupAndContentGroupList = userGroupAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserGroupId(companyId, serviceAdminId, userGroupId);
    userGroupAndContentGroupList.removeIf(userGroupAndContentGroup -> {
        return userGroupAndContentGroup.getContractStart() != null && userGroupAndContentGroup.getContractEnd() != null
                && (userGroupAndContentGroup.getContractStart().getTime() > now.getTime() || userGroupAndContentGroup.getContractEnd().getTime() < now.getTime());
    });

    List<Long> userContentGroupIdList = userAndContentGroupList.stream()
        .map(UserAndContentGroup::getContentGroupId)
        .collect(Collectors.toList());

    userContentGroupIdList.addAll(userGroupAndContentGroupList.stream()
        .map(UserGroupAndContentGroup::getContentGroupId)
        .collect(Collectors.toList()));

    // distinct keeps the first occurrence, so an id found in both sources appears once, at its
    // direct-link position.
    userContentGroupIdList = userContentGroupIdList.stream().distinct().collect(Collectors.toList());

    return userContentGroupIdList;
  }

  /**
   * First asks apiService for the user id with the last argument false. Only when that id comes
   * back null or empty, or the status is 82012, does it repeat the call with true, and that second
   * response must carry status 82000 or 82001 or ERR_BOOKEND is thrown with the remote status
   * description. In every case the final id must be non-empty.
   */
  public GetBookendUserIdResponse getOrCreateBookendUserId(String companyBeLoginName, String companyBePassword, String npUserId) {

    // First, try to get the user from bookend system
    GetBookendUserIdResponse bookendUserIdResponse = apiService.getUserId(companyBeLoginName, companyBePassword, npUserId, false);

    // If the userId is empty or the status is 82012, request again with creation enabled
    if (StringUtil.isNullOrEmpty(bookendUserIdResponse.getUserId()) || bookendUserIdResponse.getStatus() == 82012) {
      bookendUserIdResponse = apiService.getUserId(companyBeLoginName, companyBePassword, npUserId, true);
      // The status check applies only to the second call, so a first response with a non-empty id
      // and any status other than 82012 is returned without a status check.
      if (bookendUserIdResponse.getStatus() != 82000 && bookendUserIdResponse.getStatus() != 82001) {
        throw new ApplicationException(APIStatus.ERR_BOOKEND, bookendUserIdResponse.getStatusDescription());
      }
    }

    // Validate the userId is not empty
    ValidatorUtil.notNullAndNotEmpty(bookendUserIdResponse.getUserId(), APIStatus.ERR_BOOKEND, bookendUserIdResponse.getStatusDescription());

    return bookendUserIdResponse;
  }

}
