/*
 * Serves notification endpoints: admin-only create, update and delete, plus two public reads for a
 * single notification and for a page of them. Each admin endpoint first loads the caller's
 * company, requiring it to be active, and runs the role check. It then works only on notifications
 * whose company id and service admin id match the session. Each public endpoint resolves a company
 * and service admin in one of two ways. With an X-Access-Token, it follows the Redis session to an
 * active user, then to that user's active company and service admin. Without a token, it uses the
 * domain and path parameters. It then decides access from the service admin's notification switch
 * and the user's role level.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.enumManage.CompanyType;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.Constant.Status;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.CustomPair;
import com.miritor.system.controller.model.reponse.NotificationResponse;
import com.miritor.system.controller.model.request.AddNotificationRequest;
import com.miritor.system.controller.model.request.UpdateNotificationRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Notification;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.ServiceAdminHelper;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.service.RedisSessionService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.notification.NotificationService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.user.UserService;

import java.util.ArrayList;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/notification")
public class NotificationController extends AbstractBaseController {
  @Autowired
  private NotificationService notificationService;

  @Autowired
  private ServiceAdminService serviceAdminService;

  @Autowired
  private CompanyService companyService;

  @Autowired
  private ServiceAdminHelper serviceAdminHelper;

  @Autowired
  private RedisSessionService redisSessionService;

  @Autowired
  private UserService userService;

  @Autowired
  private CompanyHelper companyHelper;

  /**
   * This API used for creating new notification.
   */
  @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN"
      + ".getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
  @RequestMapping(path = "/add",
      method = RequestMethod.POST)
  public ResponseEntity<RestAPIResponse> addNotification(
      @Valid @RequestBody AddNotificationRequest addNotificationRequest,
      @AuthSession AuthUser authUser) {
    // The company lookup requires ACTIVE status, so an inactive company is reported the same way
    // as a missing one, with ERR_COMPANY_NOT_FOUND.
    Company company =
        companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Status.ACTIVE.getValue());
    ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
    // The role check runs after the null check because it receives the loaded company.
    companyHelper.checkAuthUserForRoleService(authUser, company);

    Notification notification = new Notification();
    // Ownership comes from the session, not the request, so a new notification always belongs to
    // the caller's own company and service admin.
    notification.setCompanyId(authUser.getCompanyId());
    notification.setServiceAdminId(authUser.getServiceAdminId());
    // The title is trimmed with no null check, so this line requires the request to carry a
    // non-null title.
    notification.setTitle(addNotificationRequest.getTitle().trim());
    // Body is optional; when it is absent, the entity's body is left unset rather than set to an
    // empty string.
    if (addNotificationRequest.getBody() != null) {
      notification.setBody(addNotificationRequest.getBody().trim());
    }
    notificationService.save(notification);

    NotificationResponse notificationResponse = new NotificationResponse();
    notificationResponse.setId(notification.getId());
    notificationResponse.setTitle(notification.getTitle());
    notificationResponse.setBody(notification.getBody());
    return responseUtil.successResponse(notificationResponse);
  }

  /**
   * This API used for updating a notification.
   */
  @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN"
      + ".getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
  @RequestMapping(path = "/update/{id}",
      method = RequestMethod.PUT)
  public ResponseEntity<RestAPIResponse> updateNotification(@PathVariable("id") Long id,
      @Valid @RequestBody UpdateNotificationRequest updateNotificationRequest,
      @AuthSession AuthUser authUser) {
    Company company =
        companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Status.ACTIVE.getValue());
    ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
    companyHelper.checkAuthUserForRoleService(authUser, company);

    // The lookup is filtered by the caller's company and service admin as well as the id. An id
    // owned by another admin yields null and is reported as ERR_NOTIFICATION_NOT_FOUND rather than
    // as forbidden.
    Notification notification = notificationService
        .getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(),
            authUser.getServiceAdminId());
    ValidatorUtil.notNull(notification, APIStatus.ERR_NOTIFICATION_NOT_FOUND);

    // A blank title leaves the stored title unchanged, so "   " keeps the old value. The body
    // check below only tests for null, so a body of "   " is trimmed to "" and clears the stored
    // body.
    if (updateNotificationRequest.getTitle() != null && !updateNotificationRequest.getTitle()
        .trim().isEmpty()) {
      notification.setTitle(updateNotificationRequest.getTitle().trim());
    }
    if (updateNotificationRequest.getBody() != null) {
      notification.setBody(updateNotificationRequest.getBody().trim());
    }
    notificationService.save(notification);

    NotificationResponse notificationResponse = new NotificationResponse();
    notificationResponse.setId(notification.getId());
    notificationResponse.setTitle(notification.getTitle());
    notificationResponse.setBody(notification.getBody());
    return responseUtil.successResponse(notificationResponse);
  }

  /**
   * This API used for deleting a notification.
   */
  @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN"
      + ".getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
  @RequestMapping(path = "/delete/{id}",
      method = RequestMethod.DELETE)
  public ResponseEntity<RestAPIResponse> deleteNotification(@PathVariable("id") Long id,
      @AuthSession AuthUser authUser) {
    Company company =
        companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Status.ACTIVE.getValue());
    ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
    companyHelper.checkAuthUserForRoleService(authUser, company);

    // Delete uses the same scoped lookup as update, so an admin can only remove notifications of
    // their own company and service admin.
    Notification notification = notificationService
        .getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(),
            authUser.getServiceAdminId());
    ValidatorUtil.notNull(notification, APIStatus.ERR_NOTIFICATION_NOT_FOUND);

    notificationService.delete(notification);
    return responseUtil.successResponse("OK");
  }

  /**
   * This API used for getting notification details.
   */
  @RequestMapping(path = "/public/detail/{id}",
      method = RequestMethod.GET)
  public ResponseEntity<RestAPIResponse> getDetailNotification(@PathVariable("id") Long id, @RequestParam(
      name = "domain", required = false, defaultValue = "")
      String domain,
      @RequestParam(name = "path", required = false,
          defaultValue = "") String path, @RequestHeader(name = "X-Access-Token", required = false,
      defaultValue = "") String accessToken) {
    // These start as null. On the tokenless branch, user stays null, and the access check below
    // uses that to recognise an anonymous caller.
    Company company = null;
    ServiceAdmin serviceAdmin = null;
    User user = null;
    // The header defaults to "", so a missing or blank token takes the domain and path branch
    // instead.
    if (accessToken != null && !accessToken.trim().isEmpty()) {
      RedisSession redisSession = redisSessionService.findAndValidate(accessToken.trim(), null);
      ValidatorUtil.notNull(redisSession, APIStatus.ERR_INVALID_TOKEN);

      // The session's user must still be active. A valid token for a deactivated user fails with
      // ERR_USER_NOT_FOUND.
      user = userService.getByIdAndStatus(redisSession.getUserId(), Status.ACTIVE.getValue());
      ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);

      company =
          companyService.getCompanyByIdAndStatus(user.getCompanyId(), Status.ACTIVE.getValue());
      ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

      // The service admin is looked up within the user's own company, so a mismatched pair fails
      // with ERR_SERVICE_ADMIN_NOT_FOUND.
      serviceAdmin =
          serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
      ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
    } else {
      // Domain and path both default to "". Whatever the helper does with them, this branch reads
      // both values of the pair without a null check.
      CustomPair<Company, ServiceAdmin> customPair =
          serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
      company = customPair.getValue1();
      serviceAdmin = customPair.getValue2();
    }

    // Forbidden only when notifications are off and the caller is anonymous or an end user. For
    // example, with notifications off, a null user is rejected, while a service admin user passes
    // and can still read the detail.
    if (!serviceAdmin.isNotificationOn() && (user == null || (user != null && user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel()))) {
      throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
    }

    // The notification must belong to the resolved company and service admin, so an id from
    // another tenant is reported as not found.
    Notification notification = notificationService
        .getByIdAndCompanyIdAndServiceAdminId(id, company.getId(), serviceAdmin.getId());
    ValidatorUtil.notNull(notification, APIStatus.ERR_NOTIFICATION_NOT_FOUND);

    NotificationResponse notificationResponse = new NotificationResponse();
    notificationResponse.setId(notification.getId());
    notificationResponse.setTitle(notification.getTitle());
    notificationResponse.setBody(notification.getBody());
    // Unlike the admin endpoints, the detail response also carries the creation date.
    notificationResponse.setCreatedDate(notification.getCreatedDate());
    return responseUtil.successResponse(notificationResponse);
  }

  /**
   * This API get paging notifications.
   */
  @RequestMapping(path = "/public/page",
      method = RequestMethod.GET)
  public ResponseEntity<RestAPIResponse> getPagingNotification(
      @RequestParam(name = "page", required = false, defaultValue = "1") int page,
      @RequestParam(name = "size", required = false, defaultValue = "10")
          int size,
      @RequestParam(name = "is_asc", required = false, defaultValue = "false") boolean isAsc,
      @RequestParam(name = "search_key", required = false,
          defaultValue = "") String searchKey,
      @RequestParam(name = "domain", required = false,
          defaultValue = "") String domain,
      @RequestParam(name = "path", required = false,
          defaultValue = "") String path,
      @RequestHeader(name = "X-Access-Token", required = false,
          defaultValue = "") String accessToken) {
    // page is 1-based, as the default of "1" and the page - 1 passed to PageRequest below show.
    validatePageSize(page, size);

    Company company = null;
    ServiceAdmin serviceAdmin = null;
    User user = null;
    if (accessToken != null && !accessToken.trim().isEmpty()) {
      RedisSession redisSession = redisSessionService.findAndValidate(accessToken.trim(), null);
      ValidatorUtil.notNull(redisSession, APIStatus.ERR_INVALID_TOKEN);

      user = userService.getByIdAndStatus(redisSession.getUserId(), Status.ACTIVE.getValue());
      ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);

      company =
          companyService.getCompanyByIdAndStatus(user.getCompanyId(), Status.ACTIVE.getValue());
      ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

      // Token callers must be an end user or a service admin, or a company admin of a
      // SINGLE_SERVICE company; any other role level is forbidden before the service admin is
      // loaded.
      if (!(user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel() || user.getRoleLevel() == Constant.SystemRole.SERVICE_ADMIN.getLevel()
          || ((CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) && user.getRoleLevel() == Constant.SystemRole.COMPANY_ADMIN
          .getLevel()))) {
        throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
      }

      serviceAdmin =
          serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
      ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
    } else {
      CustomPair<Company, ServiceAdmin> customPair =
          serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
      company = customPair.getValue1();
      serviceAdmin = customPair.getValue2();
    }

    // This empty page is the default result when listing is not allowed, so those callers get zero
    // items rather than an error. For example, page=2 and size=10 give PageRequest index 1 with a
    // total of 0.
    Page<NotificationResponse> notificationResponsePage =
        new PageImpl(new ArrayList<>(), PageRequest.of(page - 1, size), 0);
    // The && binds tighter than ||, so the query runs in three cases: notifications are on and the
    // caller is anonymous or an end user; the caller is a service admin; or the caller is a
    // company admin of a non-null SINGLE_SERVICE company. An end user with notifications off gets
    // the empty page here, whereas the detail endpoint throws ERR_FORBIDDEN.
    if ((serviceAdmin.isNotificationOn() && (user == null || (user != null && user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel()))) || (user != null && user.getRoleLevel() == Constant.SystemRole.SERVICE_ADMIN.getLevel())
        || (user != null && user.getRoleLevel() == Constant.SystemRole.COMPANY_ADMIN.getLevel()) && company != null && CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
      Page<Notification> notificationPage = notificationService
          .getPagingNotification(page, size, isAsc, searchKey, serviceAdmin.getId(),
              company.getId());
      // map converts each entity with the NotificationResponse constructor and keeps the page
      // number, size and total of the queried page.
      notificationResponsePage = notificationPage.map(NotificationResponse::new);
    }
    return responseUtil.successResponse(notificationResponsePage);
  }
}
