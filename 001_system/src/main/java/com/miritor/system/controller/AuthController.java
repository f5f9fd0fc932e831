/*
 * Serves the /api/v1/auth endpoints that register end users, log in admins and end users by
 * password, by caller IP address, by an external ID provider, by Google and by Microsoft, and that
 * return the signed-in user's info, log out and reset passwords. Each login resolves a company and
 * service admin, finds or creates a User, checks lock and contract status and, for end and group
 * users, opens a session on the remote service behind apiService. It then saves a RedisSession
 * whose access token identifies later requests. Private helpers pick the IP-matched user group,
 * build group sessions, choose the client address, enforce contract dates and count daily forced
 * session evictions. Apart from injected collaborators and configuration the controller keeps no
 * fields, so per-request data lives only in local variables.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.bookend.api.model.AppAuthTokenResponse;
import com.miritor.system.bookend.api.model.BeSession;
import com.miritor.system.bookend.api.model.BeUserInfo;
import com.miritor.system.bookend.api.model.GetBookendUserIdResponse;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.CompanyType;
import com.miritor.system.common.enumManage.DomainType;
import com.miritor.system.common.enumManage.GoogleOption;
import com.miritor.system.common.enumManage.MicrosoftLoginOption;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.Constant.LoginType;
import com.miritor.system.common.util.Constant.SentEmailType;
import com.miritor.system.common.util.Constant.Status;
import com.miritor.system.common.util.Constant.SystemRole;
import com.miritor.system.common.util.Constant.UserLoginType;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.EmailUtil;
import com.miritor.system.common.util.MD5hash;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.AuInfoResponse;
import com.miritor.system.controller.model.reponse.AuthenticationModel;
import com.miritor.system.controller.model.reponse.CustomPair;
import com.miritor.system.controller.model.reponse.GakkenBulkUserResponse;
import com.miritor.system.controller.model.reponse.GakkenTokenResponse;
import com.miritor.system.controller.model.reponse.GakkenUserResponse;
import com.miritor.system.controller.model.reponse.GroupInfoResponse;
import com.miritor.system.controller.model.reponse.GroupLoginResponse;
import com.miritor.system.controller.model.reponse.LoginResponse;
import com.miritor.system.controller.model.reponse.TokenMicrosoftSSOModel;
import com.miritor.system.controller.model.reponse.UserInfoJwtTokenModel;
import com.miritor.system.controller.model.reponse.UserInfoMicrosoftSSOModel;
import com.miritor.system.controller.model.request.GakkenLoginRequest;
import com.miritor.system.controller.model.request.GroupLoginRequest;
import com.miritor.system.controller.model.request.LoginMicrosoftSSORequest;
import com.miritor.system.controller.model.request.LoginRequest;
import com.miritor.system.controller.model.request.RegisterUserRequest;
import com.miritor.system.controller.model.request.SocialLoginRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.CustomSentEmail;
import com.miritor.system.entity.ExceededSession;
import com.miritor.system.entity.PaymentSetting;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.helper.GakkenIDLoginHelper;
import com.miritor.system.helper.LoginHelper;
import com.miritor.system.helper.ServiceAdminHelper;
import com.miritor.system.helper.SocialHelper;
import com.miritor.system.helper.UserAndContentGroupHelper;
import com.miritor.system.helper.UserHelper;
import com.miritor.system.notification.helper.EmailSenderHelper;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.model.RedisVerifiedGakken;
import com.miritor.system.redis.service.RedisSessionService;
import com.miritor.system.redis.service.RedisVerifiedGakkenService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.custom_sent_email.CustomSentEmailService;
import com.miritor.system.service.exceeded_session.ExceededSessionService;
import com.miritor.system.service.payment_setting.PaymentSettingService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_content_group.UserAndContentGroupService;
import com.miritor.system.service.user_group.UserGroupService;
import com.miritor.system.service.user_group_content_group.UserGroupAndContentGroupService;

import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Spring REST controller whose responseUtil, used for every reply, comes from
 * AbstractBaseController. Failures are reported by throwing ApplicationException with an APIStatus
 * rather than by building an error body here.
 */
@RestController
@RequestMapping("/api/v1/auth")
public class AuthController extends AbstractBaseController {

	private static final Logger log = LoggerFactory.getLogger(AuthController.class);

	@Autowired
	private LoginHelper loginHelper;

	@Autowired
	private UserService userService;

	@Autowired
	private PasswordEncoder passwordEncoder;

	@Autowired
	private CompanyService companyService;

	/**
	 * Stores sessions keyed by access token; logout and the mobile branch of the ID-provider login
	 * read sessions back through it by that token.
	 */
	@Autowired
	private RedisSessionService redisSessionService;

	@Autowired
	private Environment env;

	@Autowired
	private UserGroupService userGroupService;

	@Autowired
	private APIService apiService;

	@Autowired
	private EmailSenderHelper emailSenderHelper;

	/**
	 * Comma-separated active Spring profiles. The ':' default makes it an empty string when the
	 * property is unset, so getIpAddress can split it without a null check.
	 */
	@Value("${spring.profiles.active:}")
	private String activeProfiles;

	@Autowired
	private AppUtil appUtil;

	@Autowired
	private AppConfig appConfig;

	@Autowired
	private CustomSentEmailService customSentEmailService;

	@Autowired
	private ServiceAdminService serviceAdminService;

	@Autowired
	private PaymentSettingService paymentSettingService;

	@Autowired
	private ServiceAdminHelper serviceAdminHelper;

	@Autowired
	private UserHelper userHelper;

	/**
	 * Used only by login to turn a user group's expiry period, counted in minutes, into
	 * milliseconds; the other login paths write 60000L inline.
	 */
	private static final int MILLISECONDS_PER_MINUTE = 60000;

	@Autowired
	private ExceededSessionService exceededSessionService;

	@Autowired
	private SocialHelper socialHelper;

	@Autowired
	private UserAndContentGroupService userAndContentGroupService;

	@Autowired
	private UserAndContentGroupHelper userAndContentGroupHelper;

	@Autowired
	private ContentGroupService contentGroupService;

	@Autowired
	private UserGroupAndContentGroupService userGroupAndContentGroupService;

	@Autowired
	private GakkenIDLoginHelper gakkenIDLoginHelper;

	@Autowired
	private RedisVerifiedGakkenService redisVerifiedGakkenService;

	/**
	 * Self-registration of an end user under the company and service admin found from the
	 * request's domain and path. It is allowed only when the service admin shows the register
	 * link. The identifier is validated by account type and checked for duplicates. Both the
	 * default group's cap and the service admin's cap are then enforced before the password is
	 * salted and encoded, the remote account is prepared through userHelper and the user is saved
	 * with a welcome mail.
	 */
	@RequestMapping(path = "/sign-up", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> signUp(@Valid @RequestBody RegisterUserRequest registerUserRequest) {
		// Domain and path are trimmed before lookup, so surrounding spaces in the request do not
		// cause a company-not-found error.
		CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(
				registerUserRequest.getDomain().trim(), registerUserRequest.getPath().trim());
		Company company = pair.getValue1();
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		ServiceAdmin serviceAdmin = pair.getValue2();
		ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
		// A service admin that hides the register link refuses sign-up even when every other check
		// would pass.
		if (!serviceAdmin.isShowLinkRegisterUser()) {
			throw new ApplicationException(APIStatus.ERR_NOT_ALLOW_REGISTER_USER);
		}
		// The request's email field carries either an email or a username. The account-type switch
		// below decides which, and isEmail selects the matching duplicate check.
		String email = registerUserRequest.getEmail().trim();
		String fullName = registerUserRequest.getFullName().trim();
		boolean isEmail = false;
		// USERNAME services require the username format and EMAIL services the email format. ALL
		// accepts either and inspects the value's format to decide. Any other account type, such
		// as the ID-provider one, is refused with ERR_FORBIDDEN before anything is stored.
		switch (serviceAdmin.getAccountType()) {
		case USERNAME:
			StringUtil.validFormatUserName(email);
			break;
		case EMAIL:
			ValidatorUtil.validateEmail(email);
			isEmail = true;
			break;
		case ALL:
			ValidatorUtil.validateEmailOrUsername(email);
			isEmail = EmailUtil.isEmailFormat(email);
			break;
		default:
			throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
		}
		// Email duplicates are searched across the whole company regardless of status, while
		// username duplicates are searched only among active users of this service admin.
		if (isEmail) {
			User existedEmail = userService.getByEmailAndCompanyId(email, company.getId());
			ValidatorUtil.mustNull(existedEmail, APIStatus.ERR_EMAIL_ALREADY_EXISTS);
		} else {
			User existedUsername = userService.getByUsernameAndServiceAdminIdAndCompanyIdAndStatus(email,
					serviceAdmin.getId(), company.getId(), Status.ACTIVE);
			ValidatorUtil.mustNull(existedUsername, APIStatus.ERR_USERNAME_ALREADY_EXISTED);
		}
		List<UserGroup> userGroups = userGroupService.getAllByCompanyIdAndServiceAdminIdAndIsDefault(company.getId(),
				serviceAdmin.getId(), true);
		// If several groups are flagged default, only the first returned is used. An empty list
		// becomes null, so notNull raises ERR_USER_GROUP_NOT_FOUND.
		UserGroup userGroup = (userGroups.isEmpty()) ? null : userGroups.get(0);
		ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
		long totalUser = userService.countByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(),
				company.getId(), serviceAdmin.getId());
		// The >= rejects once the group is full. With maxUser 50 and 50 members already counted,
		// the 51st sign-up fails with ERR_USER_GROUP_IS_LIMITED.
		if (totalUser >= userGroup.getMaxUser()) {
			throw new ApplicationException(APIStatus.ERR_USER_GROUP_IS_LIMITED);
		}

		// The second cap counts only END_USER accounts of this service admin, so admin accounts
		// never use up its maxUser.
		long totalUserService = userService.countByCompanyIdAndServiceAdminIdAndRoleLevel(company.getId(),
				serviceAdmin.getId(), SystemRole.END_USER.getLevel());

		if (totalUserService >= serviceAdmin.getMaxUser()) {
			throw new ApplicationException(APIStatus.ERR_USER_COMPANY_IS_LIMITED);
		}
		// The client's password hash is trimmed, a fresh salt is appended, and the result goes to
		// the PasswordEncoder. Login repeats the same trim-and-append before matches, so salt
		// handling here and there must stay in step.
		String salt = CommonUtil.generateSalt();
		String password = passwordEncoder.encode(registerUserRequest.getPasswordHash().trim().concat(salt));
		User user = new User();
		// Runs before the local fields are filled. The duplicate check further down reads
		// user.getBeUserID() after this call, so any remote user ID must be on the user by then.
		user = userHelper.createUserBookend(user, serviceAdmin, company, email, fullName);
		user.setPasswordSalt(salt);
		user.setPasswordHash(password);
		user.setCompanyId(company.getId());
		user.setServiceAdminId(serviceAdmin.getId());
		user.setUserGroupId(userGroup.getId());
		// New accounts are ACTIVE, which is the status the active-only login lookups require.
		user.setStatus(Status.ACTIVE.getValue());
		user.setRoleLevel(SystemRole.END_USER.getLevel());
		// Random per-user key that every later login passes to apiService.createSession together
		// with the group's staff API key.
		user.setKeyCreateSession(CommonUtil.generateUUID());
		// loginUserId is the name that login and createRedisSession send to the remote service;
		// login refuses end users whose loginUserId is empty.
		user.setLoginUserId(email);
		user.setSubscribeMail(false);
		// Stores the identifier in exactly one of username or email, following the same format
		// decision made during validation.
		switch (serviceAdmin.getAccountType()) {
		case USERNAME:
			user.setUsername(email);
			break;
		case EMAIL:
			user.setEmail(email);
			break;
		case ALL:
			if (EmailUtil.isEmailFormat(email)) {
				user.setEmail(email);
			} else {
				user.setUsername(email);
			}
			break;
		default:
			break;
		}
		user.setFullName(fullName);
		// New self-registered users default to Japanese; forgotPassword switches to English
		// templates only when lang is "en".
		user.setLang("ja");
		user.setLoginType(UserLoginType.NONE.getLevel());
		// accountStatus true means locked, since the login paths reject such users with
		// USER_HAS_BEEN_LOCKED, so new accounts start unlocked.
		user.setAccountStatus(false);
		// Rejects a second active local account tied to the same remote user ID within this
		// service admin.
		User existedUserWithNpUserId = userService.getByBeUserIDAndCompanyIdAndServiceAdminIdAndStatus(
				user.getBeUserID(), company.getId(), serviceAdmin.getId(), Status.ACTIVE);
		ValidatorUtil.mustNull(existedUserWithNpUserId, APIStatus.ERR_BE_USER_ID_EXISTED);
		userService.saveAndUpdate(user);
		// The welcome mail is sent only after the save and only when a well-formed email was
		// stored; username-only accounts get none.
		if (user.getEmail() != null && EmailUtil.isEmailFormat(user.getEmail())) {
			CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(
					company.getId(), serviceAdmin.getId(), SentEmailType.REGISTER_USER.getValue());
			emailSenderHelper.sendEmailAddAccount(user, customSentEmail);
		}
		return responseUtil.successResponse("ok");
	}

	/**
	 * Password login for system admins, company admins, service admins and end users. loginType
	 * chooses the lookup, and any value other than USER_TYPE, COMPANY_ADMIN or SERVICE_ADMIN is
	 * treated as a system-admin login on the configured default domain. After the salted password
	 * matches, end users get a remote session whose expiry drives the Redis session, while admins
	 * get an expiry from appConfig. Either way a new random UUID becomes the access token.
	 */
	@RequestMapping(path = "/login", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> login(@Valid @RequestBody LoginRequest loginRequest) {
		String path = null;
		RedisSession session = new RedisSession();
		User user = null;
		String email = loginRequest.getEmail().trim();
		String domain;
		// System admins are found by email and role only, with no company scope, and the domain
		// returned to the client is the configured default one.
		if (loginRequest.getLoginType() != LoginType.USER_TYPE.getValue()
				&& loginRequest.getLoginType() != LoginType.COMPANY_ADMIN.getValue()
				&& loginRequest.getLoginType() != LoginType.SERVICE_ADMIN.getValue()) {
			domain = env.getProperty("system-auth.default-domain");
			ValidatorUtil.validateEmail(email);
			user = userService.getActiveByEmailAndRoleLevel(email, SystemRole.SYSTEM_ADMIN.getLevel());
		} else {
			// Company-scoped logins need a non-blank domain; the trimmed value is also echoed back
			// in the response.
			if (loginRequest.getDomain() == null || loginRequest.getDomain().trim().isEmpty()) {
				throw new ApplicationException(APIStatus.ERR_DOMAIN_INVALID);
			}
			domain = loginRequest.getDomain().trim();
			Company company;
			if (loginRequest.getLoginType() == LoginType.COMPANY_ADMIN.getValue()
					|| loginRequest.getLoginType() == LoginType.SERVICE_ADMIN.getValue()) {
				// The COMPANY_ADMIN role is tried first, with SERVICE_ADMIN as the fallback, so an
				// email registered under both roles in one company logs in as company admin.
				company = companyService.findByDomainAndStatus(loginRequest.getDomain(), Status.ACTIVE.getValue());
				ValidatorUtil.notNull(company,APIStatus.ERR_COMPANY_NOT_FOUND);
				ValidatorUtil.validateEmail(email);
				user = userService.getByEmailAndCompanyIdAndRoleLevel(email, company.getId(),
						SystemRole.COMPANY_ADMIN.getLevel());
				if (user == null) {
					user = userService.getByEmailAndCompanyIdAndRoleLevel(email, company.getId(),
							SystemRole.SERVICE_ADMIN.getLevel());
				}
				if (user != null && !(user.getRoleLevel() == SystemRole.COMPANY_ADMIN.getLevel()
						|| user.getRoleLevel() == SystemRole.SERVICE_ADMIN.getLevel())) {
					throw new ApplicationException(APIStatus.ERR_USER_NOT_FOUND);
				}
				// A service admin account carries a serviceAdminId whose path is returned so the
				// client can route to that service. Accounts without one get a null path.
				if (user != null && user.getServiceAdminId() != null) {
					ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(),
							company.getId());
					ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
					path = serviceAdmin.getPath();
				}
			} else {
				// End users resolve company and service admin from domain plus path; a missing
				// path is sent as an empty string.
				CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain,
						loginRequest.getPath() != null ? loginRequest.getPath() : "");
				company = pair.getValue1();
				ServiceAdmin serviceAdmin = pair.getValue2();
				// The service admin id is put on the session at once, while the company id is set
				// after the branch for both admin and end-user logins.
				session.setServiceAdminId(serviceAdmin.getId());
				path = serviceAdmin.getPath();
				// The lookup follows signUp's account-type rules and finds only active END_USER
				// accounts. An unlisted account type leaves user null, which fails with
				// ERR_USER_NOT_FOUND below.
				switch (serviceAdmin.getAccountType()) {
				case USERNAME:
					StringUtil.validFormatUserName(email);
					user = userService.getActiveByUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(email,
							company.getId(), serviceAdmin.getId(), SystemRole.END_USER.getLevel());
					break;
				case EMAIL:
					ValidatorUtil.validateEmail(email);
					user = userService.getActiveByEmailAndCompanyIdAndServiceAdminIdAndRoleLevel(email,
							company.getId(), serviceAdmin.getId(), SystemRole.END_USER.getLevel());
					break;
				case ALL:
					ValidatorUtil.validateEmailOrUsername(email);
					user = userService.getActiveByEmailOrUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(email,
							company.getId(), serviceAdmin.getId(), SystemRole.END_USER.getLevel());
					break;
				default:
					break;
				}
			}
			session.setCompanyId(company.getId());
		}
		// One null check covers every branch, including the system-admin lookup.
		ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
		// Uses the same trim-then-append-salt input that signUp and forgotPassword encode; a
		// mismatch throws ERR_PASSWORD_NOT_MATCH.
		if (!passwordEncoder.matches(loginRequest.getPasswordHash().trim().concat(user.getPasswordSalt()),
				user.getPasswordHash())) {
			throw new ApplicationException(APIStatus.ERR_PASSWORD_NOT_MATCH);
		}
		// The lock is checked only after the password matches and only for end users, so locked
		// admins can still log in.
		if (SystemRole.END_USER.getLevel() == user.getRoleLevel() && user.isAccountStatus()) {
			throw new ApplicationException(APIStatus.USER_HAS_BEEN_LOCKED);
		}
		Date now = new Date();
		String expiredTokenTimeout = appConfig.expiredTokenTimeout;
		// The timeout is added straight to now.getTime(), so it is in milliseconds. A non-numeric
		// configuration value makes Integer.parseInt throw NumberFormatException.
		int defaultExpireTime = Integer.parseInt(expiredTokenTimeout);
		Calendar expirationDate = Calendar.getInstance();
		String exceededSessionMessage = null;
		boolean isDisplayMessageExceededSession = false;
		// End-user branch: the group, active company and service admin must all still exist, the
		// contract periods must cover now, and the remote service must accept the stored
		// credentials before a remote session is opened.
		if (user.getRoleLevel() == SystemRole.END_USER.getLevel()) {
			UserGroup userGroup = userGroupService.getByIdAndCompanyIdAndServiceAdminId(user.getUserGroupId(),
					user.getCompanyId(), user.getServiceAdminId());
			ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
			Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Status.ACTIVE.getValue());
			ValidatorUtil.notNull(company,APIStatus.ERR_COMPANY_NOT_FOUND);
			ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(),
					user.getCompanyId());
			ValidatorUtil.notNull(serviceAdmin,APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
			checkUserExpired(user, now, userGroup);
			String username = "";
			// The remote login name is loginUserId, so an account without one cannot log in and
			// fails with ERR_LOGIN_ID.
			if(user.getLoginUserId() == null || user.getLoginUserId().isEmpty()) {
				throw new ApplicationException(APIStatus.ERR_LOGIN_ID);
			}
			username = user.getLoginUserId();
			// The returned user info is not used. The remote session below is opened with the
			// group's staff API key and the user's keyCreateSession, not with this login's result.
			apiService.login(company.getApiKey(), username, user.getPasswordBookend());
			BeSession beSession = apiService.createSession(userGroup.getStaffApiKey(), user.getKeyCreateSession());
			session.setUserGroupId(user.getUserGroupId());
			session.setBeSession(beSession.getId());
			try {
				// The remote expiry must be exactly yyyy/MM/dd HH:mm:ss. It is parsed in the
				// server's default time zone, and any other format ends in ERR_BOOKEND.
				SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				Date beExpiredDate = dateTimeFormat.parse(beSession.getExpiryDate());
				log.info("beExpiredDate" + dateTimeFormat.format(beExpiredDate));
				// With keep-login the remote expiry is extended by twice the group's expiry
				// period. For expiryPeriodNumber 30 that is 30 × 60000 × 2 = 3,600,000 ms, one
				// hour past the remote expiry. Without keep-login the remote expiry is used
				// unchanged.
				long expirationTime = loginRequest.isKeepLogin()
						? beExpiredDate.getTime() + userGroup.getExpiryPeriodNumber() * MILLISECONDS_PER_MINUTE * 2
						: beExpiredDate.getTime();
				expirationDate.setTimeInMillis(expirationTime);
				// Only the extended keep-login time goes through convertToUTC; the plain remote
				// expiry is stored exactly as parsed. The Google, Microsoft and ID-provider logins
				// follow the same rule.
				session.setExpireDate(
						loginRequest.isKeepLogin() ? DateUtil.convertToUTC(expirationDate.getTime())
								: expirationDate.getTime());
				log.info("sessionExpireDate" + dateTimeFormat.format(session.getExpireDate()));
			} catch (ParseException e) {
				log.error("expire date wrong format yyyy/MM/dd HH:mm:ss => " + beSession.getExpiryDate());
				throw new ApplicationException(APIStatus.ERR_BOOKEND, "expire date wrong format yyyy/MM/dd HH:mm:ss");
			}
			log.info("be session id: " + beSession.getId());
			log.info("deletedOldestSession: " + beSession.getDeletedOldestSession());
			// The remote session reports whether it had to drop the user's oldest session.
			// handleExceededSession records that, and the configured warning is returned only when
			// detection and display are both on and a session was actually dropped.
			boolean resultHandleExceededSession = handleExceededSession(user, beSession.getDeletedOldestSession(),
					serviceAdmin);
			if (serviceAdmin.isDetectExceededSession() && serviceAdmin.isDisplayMessageExceededSession()
					&& resultHandleExceededSession) {
				exceededSessionMessage = serviceAdmin.getExceededSessionMessage();
				isDisplayMessageExceededSession = true;
			}
		} else {
			// Admin sessions last from now for the configured timeout, tripled with keep-login. A
			// timeout of 3,600,000 ms gives one hour, or three hours with keep-login, stored in
			// UTC.
			expirationDate
					.setTimeInMillis(now.getTime() + (loginRequest.isKeepLogin() ? defaultExpireTime * 3 : defaultExpireTime));
			session.setExpireDate(DateUtil.convertToUTC(expirationDate.getTime()));
		}
		// gen access token
		session.setAccessToken(CommonUtil.generateUUID());
		session.setUserId(user.getId());
		session.setLoginDate(DateUtil.convertToUTC(now));
		// AuthUser copies the user's ids, names, password hash, role and language into the
		// session. The final flag is the one the ID-provider login fills from isMobileApp, and it
		// is false here.
		session.setAuthUser(new AuthUser(user.getId(), user.getCompanyId(), user.getServiceAdminId(), user.getEmail(),
				user.getUsername(), user.getPasswordHash(), user.getFullName(),
				SystemRole.getEnum(user.getRoleLevel()).getName(), SystemRole.getEnum(user.getRoleLevel()),
				user.getLang(), user.getCardNumber(), false));
		// Saving comes last, so an earlier failure leaves no Redis session, even though a remote
		// session may already have been opened.
		redisSessionService.save(session);
		return responseUtil.successResponse(new LoginResponse(session, user, domain, path, exceededSessionMessage,
				isDisplayMessageExceededSession));
	}

	/**
	 * Returns profile data for the session's user, shaped by role. End users and group users may
	 * also get payment identifiers when their service admin shows subscription status. Group users
	 * get a GroupInfoResponse built from their user group, and every other role gets an
	 * AuInfoResponse. End users on the ID-provider account type have their full name refreshed
	 * from the provider.
	 */
	@RequestMapping(path = "/info", method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> getUserInfo(@AuthSession AuthUser authUser) {
		User user;
		String domain;
		String path = null;
		UserGroup userGroup = null;
		String tokenApiKey = null;
		String shopID = null;
		ServiceAdmin serviceAdmin = null;
		Company company = null;
		PaymentSetting paymentSetting = null;
		// First pass, for group and end users only: their service admin is loaded up front. If it
		// shows subscription status, an active payment setting must exist, or the request fails
		// with ERR_PAYMENT_SETTING_NOT_FOUND.
		if (authUser.getSystemRole().getLevel() == SystemRole.GROUP_USER.getLevel()
				|| (authUser.getSystemRole().getLevel() == SystemRole.END_USER.getLevel())) {
			serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(),
					authUser.getCompanyId());
			ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
			if (serviceAdmin.isShowSubscriptionStatus()) {
				paymentSetting = paymentSettingService.getActiveByCompanyIdAndServiceAdminId(authUser.getCompanyId(),
						serviceAdmin.getId());
				ValidatorUtil.notNull(paymentSetting, APIStatus.ERR_PAYMENT_SETTING_NOT_FOUND);
			}
		}
		// Second pass chooses user and domain. Company-bound roles load the active company and the
		// active user by the session's id, and the domain comes from the company.
		if (authUser.getSystemRole().getLevel() == SystemRole.END_USER.getLevel()
				|| authUser.getSystemRole().getLevel() == SystemRole.COMPANY_ADMIN.getLevel()
				|| authUser.getSystemRole().getLevel() == SystemRole.SERVICE_ADMIN.getLevel()) {
			company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Status.ACTIVE.getValue());
			ValidatorUtil.notNull(company,APIStatus.ERR_COMPANY_NOT_FOUND);
			user = userService.getByIdAndStatus(authUser.getId(), Status.ACTIVE.getValue());
			ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
			domain = company.getDomain();
			if (authUser.getSystemRole().getLevel() == SystemRole.SERVICE_ADMIN.getLevel()
					|| authUser.getSystemRole().getLevel() == SystemRole.END_USER.getLevel()) {
				// Service admins load their own service admin here because the first pass skipped
				// them; end users reuse the one already loaded.
				if (authUser.getSystemRole().getLevel() == SystemRole.SERVICE_ADMIN.getLevel()) {
					serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(),
							company.getId());
					ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
				}
				if (serviceAdmin != null) {
					path = serviceAdmin.getPath();
				}
				// paymentSetting is non-null only when the first pass loaded it, that is for end
				// users, so service admins never receive payment values.
				if (paymentSetting != null) {
					tokenApiKey = paymentSetting.getDraritoTokenApi();
					shopID = paymentSetting.getGmoShopId();
				}
			}
			// A company admin of a single-service company is tied to that one service admin and
			// receives its path.
			if (authUser.getSystemRole().getLevel() == SystemRole.COMPANY_ADMIN.getLevel()
					&& CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
				serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
				ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
				path = serviceAdmin.getPath();
				if (paymentSetting != null) {
					tokenApiKey = paymentSetting.getDraritoTokenApi();
					shopID = paymentSetting.getGmoShopId();
				}
			}
		} else if (authUser.getSystemRole().getLevel() == SystemRole.GROUP_USER.getLevel()) {
			// For a group user the session's id is the user group's id, as written by
			// createRedisSession. The group is therefore fetched by authUser.getId(), and then the
			// single user linked to it is loaded.
			company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Status.ACTIVE.getValue());
			ValidatorUtil.notNull(company,APIStatus.ERR_COMPANY_NOT_FOUND);
			userGroup = userGroupService.getByIdAndCompanyIdAndServiceAdminId(authUser.getId(),
					authUser.getCompanyId(), authUser.getServiceAdminId());
			ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
			// serviceAdmin was loaded and null-checked in the first pass, because GROUP_USER is
			// one of its two roles.
			user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(), company.getId(),
					serviceAdmin.getId());
			ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
			domain = company.getDomain();
			path = serviceAdmin.getPath();
			if (paymentSetting != null) {
				tokenApiKey = paymentSetting.getDraritoTokenApi();
				shopID = paymentSetting.getGmoShopId();
			}
		} else {
			// Any remaining role, such as a system admin, has no company, so the configured
			// default domain is returned.
			user = userService.getByIdAndStatus(authUser.getId(), Status.ACTIVE.getValue());
			ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
			domain = env.getProperty("system-auth.default-domain");
		}
		// userGroup is set only on the group-user branch, so this chooses the response type by
		// role.
		if (userGroup != null) {
			return responseUtil
					.successResponse(new GroupInfoResponse(userGroup, domain,
							authUser.getSystemRole().getLevel(), user, tokenApiKey, path, shopID));
		} else {
			AuInfoResponse auInfoResponse = new AuInfoResponse(user, domain, tokenApiKey, path, shopID);
			// Only end users of an ID-provider service with a stored provider id get their name
			// replaced by the provider's current name. If the bulk lookup returns nothing, the
			// stored name stays; ID-provider registration stores an empty name.
			if (user.getRoleLevel() == SystemRole.END_USER.getLevel()
					&& (serviceAdmin != null && serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID))
					&& StringUtil.isNotNullAndNotEmpty(user.getGakkenId())) {
				log.info("Get Bulk getUserInfo: " + user.getGakkenId());
				GakkenBulkUserResponse gakkenBulkUserResponse = gakkenIDLoginHelper
						.getBulkUser(Arrays.asList(user.getGakkenId()), serviceAdmin, company);
				if (gakkenBulkUserResponse != null && gakkenBulkUserResponse.getGidList() != null
						&& !gakkenBulkUserResponse.getGidList().isEmpty()) {
					GakkenUserResponse gakkenUserResponse = gakkenBulkUserResponse.getGidList().get(0);
					String fullName = gakkenIDLoginHelper.getFullNameFromGakkenUserResponse(gakkenUserResponse);
					auInfoResponse.setFullName(fullName);
				}
			}
			// company stays null only for the default-domain branch, which leaves companyType
			// unset.
			if (company != null) {
				auInfoResponse.setCompanyType(company.getCompanyType());
			}
			return responseUtil.successResponse(auInfoResponse);
		}
	}

	/**
	 * Ends the session named by the X-Access-Token header, failing with ERR_INVALID_TOKEN when
	 * none exists. Mobile-app sessions return Ok without deleting anything. For end users the
	 * remote session is closed with the company API key before the Redis token is deleted, so if
	 * that close throws, the token stays usable.
	 */
	@RequestMapping(path = "/logout", method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> logout(@RequestHeader("X-Access-Token") String accessToken) {
		RedisSession session = redisSessionService.getByAccessToken(accessToken);
		if (session == null) {
			throw new ApplicationException(APIStatus.ERR_INVALID_TOKEN);
		}
		if (session.isMobileApp()) {
			return responseUtil.successResponse("Ok");
		}
		if (session.getAuthUser().getSystemRole().getLevel() == SystemRole.END_USER.getLevel()) {
			Company company = companyService.getCompanyByIdAndStatus(session.getCompanyId(), Status.ACTIVE.getValue());
			ValidatorUtil.notNull(company,APIStatus.ERR_COMPANY_NOT_FOUND);
			userGroupService.getByIdAndCompanyIdAndServiceAdminId(session.getUserGroupId(),
					session.getAuthUser().getCompanyId(), session.getAuthUser().getServiceAdminId());
			apiService.closeSession(company.getApiKey(), session.getBeSession());
		}
		redisSessionService.deleteToken(session);
		return responseUtil.successResponse("Ok");
	}

	/**
	 * Logs in the shared user of the user group whose IP list matches the caller's address. It is
	 * refused for ID-provider services and for services with IP login turned off. The group's user
	 * must be unlocked and within contract, then createRedisSession opens the remote session and
	 * stores a GROUP_USER Redis session before the evicted-session warning is worked out.
	 */
	@RequestMapping(path = "/ip-address-login", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> ipAddressLogin(HttpServletRequest request,
			@RequestBody @Valid GroupLoginRequest groupLoginRequest) {
		Company company = null;
		ServiceAdmin serviceAdmin = null;
		CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(
				groupLoginRequest.getCompanyDomain(), groupLoginRequest.getPath());
		company = pair.getValue1();
		serviceAdmin = pair.getValue2();
		if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
			throw new ApplicationException(APIStatus.ERR_FORBIDDEN, "Cannot login");
		}
		if (!serviceAdmin.isLoginByIpAddress()) {
			throw new ApplicationException(APIStatus.IP_ADDRESS_NOT_FOUND);
		}

		// The address in the request body is used only under the local profile; otherwise
		// getIpAddress takes it from the HTTP request.
		String ipAddress = getIpAddress(groupLoginRequest.getClientIpAddress().trim(), request);
		System.out.println(ipAddress + " ipAddress");
		// Fails with IP_ADDRESS_NOT_FOUND when no group of this service admin lists a matching
		// address.
		UserGroup userGroup = checkUserGroup(company.getId(), serviceAdmin.getId(), ipAddress);

		// The user is looked up by group id, one user per IP group, and that user's credentials
		// are used for the remote login.
		User user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(), company.getId(),
				serviceAdmin.getId());
		ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
		// A locked group user blocks IP login for everyone whose address maps to that group.
		if (user.isAccountStatus()) {
			throw new ApplicationException(APIStatus.USER_HAS_BEEN_LOCKED);
		}
		Date now = new Date();
		// Both the user's and the group's contract periods are checked before any remote call.
		checkUserExpired(user, now, userGroup);
		RedisSession session = new RedisSession();
		// session is filled and saved inside createRedisSession. The same object is then returned
		// to the client, carrying its new access token.
		BeSession beSession = createRedisSession(user, userGroup, session, ipAddress, serviceAdmin);
		String exceededSessionMessage = null;
		boolean isDisplayMessageExceededSession = false;
		if (beSession != null) {
			log.info("DeletedOldestSession: " + beSession.getDeletedOldestSession());
			boolean resultHandleExceededSession = handleExceededSession(user, beSession.getDeletedOldestSession(),
					serviceAdmin);
			if (serviceAdmin.isDetectExceededSession() && serviceAdmin.isDisplayMessageExceededSession()
					&& resultHandleExceededSession) {
				exceededSessionMessage = serviceAdmin.getExceededSessionMessage();
				isDisplayMessageExceededSession = true;
			}
		}
		return responseUtil.successResponse(new GroupLoginResponse(session, userGroup, company.getDomain(),
				exceededSessionMessage, isDisplayMessageExceededSession));
	}

	/**
	 * Replaces a user's password with a random one and mails it. The domain is matched first as a
	 * company domain, then as the path of a full-domain service admin. loginType narrows the
	 * lookup by role, and without it the first user with that email in the company is taken.
	 * System admins are refused, as are end users of username-only services or without an email.
	 */
	@RequestMapping(path = "/forgot-password", method = RequestMethod.PUT)
	public ResponseEntity<RestAPIResponse> forgotPassword(@RequestParam(name = "email") String email,
			@RequestParam(name = "domain") String domain,
			@RequestParam(name = "service_path", defaultValue = "") String path,
			@RequestParam(name = "login_type", required = false) Integer loginType) {
		// The fallback lets a service admin on its own full domain be found through its path, and
		// then its active company.
		Company company = companyService.findExistedDomainByDomain(domain);
		if (company == null) {
			ServiceAdmin serviceAdmin = serviceAdminService.getByPathAndDomainType(domain, DomainType.FULL_DOMAIN);
			ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
			company = companyService.getCompanyByIdAndStatus(serviceAdmin.getCompanyId(), Status.ACTIVE.getValue());
			ValidatorUtil.notNull(company,APIStatus.ERR_COMPANY_NOT_FOUND);
		}
		ValidatorUtil.validateEmail(email.trim());
		User user = null;
		// A null login_type skips the switch; LoginType.getEnum is called only for a supplied
		// value.
		if (loginType != null) {
			int roleLevel = -1;
			switch (LoginType.getEnum(loginType)) {
			case SERVICE_ADMIN:
				roleLevel = SystemRole.SERVICE_ADMIN.getLevel();
				user = userService.getByEmailAndCompanyIdAndRoleLevel(email.trim(), company.getId(), roleLevel);
				break;
			case COMPANY_ADMIN:
				roleLevel = SystemRole.COMPANY_ADMIN.getLevel();
				user = userService.getByEmailAndCompanyIdAndRoleLevel(email.trim(), company.getId(), roleLevel);
				break;
			case USER_TYPE:
				// For USER_TYPE the company found above is discarded and re-resolved with the
				// service path, so end users are looked up inside one service admin and must be
				// active.
				company = null;
				ServiceAdmin serviceAdmin = null;
				CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
				company = pair.getValue1();
				serviceAdmin = pair.getValue2();
				roleLevel = SystemRole.END_USER.getLevel();
				user = userService.getActiveByEmailAndCompanyIdAndServiceAdminIdAndRoleLevel(email.trim(),
						company.getId(), serviceAdmin.getId(), roleLevel);
				break;
			// Other login types leave user null, which ends in ERR_USER_NOT_FOUND.
			default:
				break;
			}
		} else {
			user = userService.getByEmailAndCompanyId(email.trim(), company.getId());
		}
		ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
		// A system admin reached through the company-wide email lookup is reported as not found
		// rather than reset.
		if (user.getRoleLevel() == SystemRole.SYSTEM_ADMIN.getLevel()) {
			throw new ApplicationException(APIStatus.ERR_USER_NOT_FOUND);
		}
		// Users without a service admin, such as company admins, always get a strict password.
		// Others get a relaxed one when their service admin does not demand strict passwords.
		String randomPassword = CommonUtil.generatePassword(true);
		ServiceAdmin serviceAdmin = null;
		if (user.getServiceAdminId() != null) {
			serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
			ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
			// Only end users are refused here, when their service uses usernames or they have no
			// email to send the new password to.
			if (user.getRoleLevel() == SystemRole.END_USER.getLevel() && (serviceAdmin.getAccountType().equals(AccountType.USERNAME) || user.getEmail() == null)) {
				throw new ApplicationException(APIStatus.ERR_NOT_ALLOW_TO_ACCESS_API);
			}
			if (!serviceAdmin.isStrictPassword()) {
				randomPassword = CommonUtil.generatePassword(false);
			}
		}
		// The new password follows the same path a client login supplies: MD5 of the plain text,
		// then the fresh salt appended and encoded. Login's matches therefore succeeds when the
		// client submits the MD5 of the mailed password.
		user.setPasswordSalt(CommonUtil.generateSalt());
		String passwordHash;
		try {
			passwordHash = MD5hash.MD5Encrypt(randomPassword);
		} catch (NoSuchAlgorithmException e) {
			throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
		}
		String password = passwordEncoder.encode(passwordHash.concat(user.getPasswordSalt()));
		user.setPasswordHash(password);
		if (user.getRoleLevel() == SystemRole.END_USER.getLevel()) {
		}
		String subject = null;
		String body = null;
		// A service admin's FORGOT_PASSWORD template must exist. Its text is used only when it is
		// not the default template, in Japanese unless the user's lang is "en". Otherwise subject
		// and body stay null.
		if (serviceAdmin != null) {
			CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(
					company.getId(), serviceAdmin.getId(), Constant.SentEmailType.FORGOT_PASSWORD.getValue());
			ValidatorUtil.notNull(customSentEmail, APIStatus.ERR_CUSTOM_SENT_EMAIL_NOT_FOUND);

			if (!customSentEmail.isDefault()) {
				subject = customSentEmail.getSubjectJa();
				body = customSentEmail.getBodyJa();
				if ("en".equals(user.getLang())) {
					subject = customSentEmail.getSubjectEn();
					body = customSentEmail.getBodyEn();
				}
			}
		}
		// The save happens before the mail, so the old password stops working even if sending
		// fails.
		userService.saveAndUpdate(user);
		// Mail is sent only when a service admin was loaded or the user is a company admin.
		if(serviceAdmin!=null || user.getRoleLevel() == SystemRole.COMPANY_ADMIN.getLevel()) {
			emailSenderHelper.sendEmailForgotPassword(user, randomPassword, subject, body);
		}
		return responseUtil.successResponse("ok");
	}

	/**
	 * Same flow as ipAddressLogin, except the matched group must also have auto-login enabled;
	 * otherwise it fails with ERR_USER_GROUP_NOT_AUTO_LOGIN.
	 */
	@RequestMapping(path = "/ip-address-auto-login", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> ipAddressAutoLogin(HttpServletRequest request,
			@RequestBody @Valid GroupLoginRequest groupLoginRequest) {
		Company company = null;
		ServiceAdmin serviceAdmin = null;
		CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(
				groupLoginRequest.getCompanyDomain(), groupLoginRequest.getPath());
		company = pair.getValue1();
		serviceAdmin = pair.getValue2();
		if (!serviceAdmin.isLoginByIpAddress()) {
			throw new ApplicationException(APIStatus.IP_ADDRESS_NOT_FOUND);
		}
		String ipAddress = getIpAddress(groupLoginRequest.getClientIpAddress().trim(), request);
		// The group is found from the caller's address before the auto-login flag is read, so an
		// unmatched address fails with IP_ADDRESS_NOT_FOUND first.
		UserGroup userGroup = checkUserGroup(company.getId(), serviceAdmin.getId(), ipAddress);
		if (!userGroup.isAutoLogin()) {
			throw new ApplicationException(APIStatus.ERR_USER_GROUP_NOT_AUTO_LOGIN);
		}
		RedisSession session = new RedisSession();
		User user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(), company.getId(),
				serviceAdmin.getId());
		ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
		// The lock and contract checks run before createRedisSession, so a rejected user opens no
		// remote session.
		if (user.isAccountStatus()) {
			throw new ApplicationException(APIStatus.USER_HAS_BEEN_LOCKED);
		}
		Date now = new Date();
		checkUserExpired(user, now, userGroup);
		BeSession beSession = createRedisSession(user, userGroup, session, ipAddress, serviceAdmin);

		String exceededSessionMessage = null;
		boolean isDisplayMessageExceededSession = false;
		if (beSession != null) {
			log.info("DeletedOldestSession: " + beSession.getDeletedOldestSession());
			boolean resultHandleExceededSession = handleExceededSession(user, beSession.getDeletedOldestSession(),
					serviceAdmin);
			if (serviceAdmin.isDetectExceededSession() && serviceAdmin.isDisplayMessageExceededSession()
					&& resultHandleExceededSession) {
				exceededSessionMessage = serviceAdmin.getExceededSessionMessage();
				isDisplayMessageExceededSession = true;
			}
		}
		return responseUtil.successResponse(new GroupLoginResponse(session, userGroup, company.getDomain(),
				exceededSessionMessage, isDisplayMessageExceededSession));
	}

	/**
	 * Logs in with an authorization code from the external ID provider. The code is exchanged for
	 * tokens, or on the terms-accepted retry, tokens cached by the first attempt are reused. The
	 * provider's user is fetched, and an unknown user is refused, parked in Redis until the terms
	 * are accepted, or registered with a provider agreement and a remote account. A remote session
	 * follows. Web clients get the provider access token as their session token; mobile clients
	 * get the remote user id plus an app auth token.
	 */
	@RequestMapping(path = "/gakken-id-login", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> gakkenIDLogin(@Valid @RequestBody GakkenLoginRequest gakkenLoginRequest) {
		Company company = null;
		ServiceAdmin serviceAdmin = null;
		CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(
				gakkenLoginRequest.getDomain(), gakkenLoginRequest.getPath());
		company = pair.getValue1();
		serviceAdmin = pair.getValue2();
		// Only services of the ID-provider account type accept this endpoint; all others get
		// ERR_FORBIDDEN.
		if (!serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
			throw new ApplicationException(APIStatus.ERR_FORBIDDEN, "Cannot login");
		}
		RedisVerifiedGakken redisVerifiedGakken = null;
		String accessToken = null;
		String refreshToken = null;
		Date expiredDate = null;
		// On the second call, after the user has accepted the terms, the tokens cached by the
		// first call are looked up by authorization code so the code need not be exchanged again.
		// An entry without an access token is ignored.
		if (gakkenLoginRequest.getIsAcceptTermsAndCondition() != null
				&& gakkenLoginRequest.getIsAcceptTermsAndCondition()) {
			redisVerifiedGakken = redisVerifiedGakkenService.getByAuthorizeCode(gakkenLoginRequest.getAuthorizeCode());
			if (redisVerifiedGakken != null && redisVerifiedGakken.getAccessToken() != null) {
				accessToken = redisVerifiedGakken.getAccessToken();
				refreshToken = redisVerifiedGakken.getRefreshToken();
				expiredDate = redisVerifiedGakken.getExpiredDate();
			} else {
				redisVerifiedGakken = null;
			}
		}
		if (redisVerifiedGakken == null) {
			// Token exchange uses the service admin's own service code and secret key, so each
			// service admin acts as a separate client of the provider.
			GakkenTokenResponse gakkenTokenResponse = gakkenIDLoginHelper.getToken(
					gakkenLoginRequest.getAuthorizeCode(), gakkenLoginRequest.getRedirectUrl(),
					serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenSecretKey());
			if (gakkenTokenResponse == null) {
				throw new ApplicationException(APIStatus.ERR_AUTHORIZE_CODE_INVALID);
			}
			accessToken = gakkenTokenResponse.getAccessToken();
			refreshToken = gakkenTokenResponse.getRefreshToken();
			long time = Long.parseLong(gakkenTokenResponse.getExpiresIn());
			// expiresIn is in seconds, and the expiry is moved 10 s early. For expiresIn "3600":
			// now + 3,600,000 − 10,000 ms = now + 3,590,000 ms, stored in UTC. A non-numeric value
			// makes Long.parseLong throw.
			expiredDate = DateUtil.convertToUTC(new Date((new Date().getTime()) + (time) * 1000 - 10000L));
		} else {
			// The cached entry is used once and deleted as soon as its tokens are taken.
			redisVerifiedGakkenService.delete(redisVerifiedGakken);
		}
		GakkenUserResponse gakkenUserResponse = gakkenIDLoginHelper.getUserInfo(accessToken,
				serviceAdmin.getGakkenServiceCode());
		// A failed user-info call is reported as an invalid authorization code, the same status as
		// a failed exchange.
		if (gakkenUserResponse == null) {
			throw new ApplicationException(APIStatus.ERR_AUTHORIZE_CODE_INVALID);
		}
		// child account
		if (gakkenUserResponse.getMemberFlg() == 1) {
			throw new ApplicationException(APIStatus.ERR_CHILD_ACCOUNT);
		}
		log.info(gakkenUserResponse.toString());
		// The first non-blank of the three addresses is taken. If the first two are blank, the
		// third is taken as it is, and only a null third fails with ERR_NO_EMAIL.
		String email = "";
		if (gakkenUserResponse.getMailaddress_1() != null && !gakkenUserResponse.getMailaddress_1().trim().isEmpty()) {
			email = gakkenUserResponse.getMailaddress_1();
		} else if (gakkenUserResponse.getMailaddress_2() != null
				&& !gakkenUserResponse.getMailaddress_2().trim().isEmpty()) {
			email = gakkenUserResponse.getMailaddress_2();
		} else {
			email = gakkenUserResponse.getMailaddress_3();
		}
		if (email == null) {
			throw new ApplicationException(APIStatus.ERR_NO_EMAIL);
		}
		// Local users are matched by the provider's gidpk within this company and service admin.
		User user = userService.getByGakkenIdAndCompanyIdAndServiceAdminId(gakkenUserResponse.getGidpk(),
				company.getId(), serviceAdmin.getId());
		if (user == null) {
			// Unknown users are refused unless the service admin auto-registers provider accounts
			// at login.
			if (!serviceAdmin.isAutoRegisterGakkenAccountAtLogin()) {
				throw new ApplicationException(APIStatus.ERR_NOT_REGISTER_GAKKEN_MEMBER);
			}
			// A first-time user who has not yet accepted the terms has the provider tokens cached
			// under the gidpk, reusing any entry for that gidpk so repeat attempts overwrite it.
			// The call then fails with ERR_NOT_REGISTER so the client can show the terms and retry
			// with the same code.
			if (gakkenLoginRequest.getIsAcceptTermsAndCondition() == null
					|| !gakkenLoginRequest.getIsAcceptTermsAndCondition()) {
				RedisVerifiedGakken verifiedGakken = redisVerifiedGakkenService
						.getByGidpk(gakkenUserResponse.getGidpk());
				if (verifiedGakken == null) {
					verifiedGakken = new RedisVerifiedGakken();
				}
				verifiedGakken.setAuthorizeCode(gakkenLoginRequest.getAuthorizeCode().trim());
				verifiedGakken.setGidpk(gakkenUserResponse.getGidpk());
				verifiedGakken.setAccessToken(accessToken);
				verifiedGakken.setRefreshToken(refreshToken);
				verifiedGakken.setExpiredDate(expiredDate);
				redisVerifiedGakkenService.save(verifiedGakken);
				throw new ApplicationException(APIStatus.ERR_NOT_REGISTER);
			}

			// Registration guards: no active local user may already use the gidpk as login id, a
			// default group must exist, and the group and service caps apply exactly as in signUp.
			User existedLoginUserId = userService.getByLoginUserIdAndServiceAdminIdAndCompanyIdAndStatus(
					gakkenUserResponse.getGidpk(), serviceAdmin.getId(), company.getId(), Status.ACTIVE);
			ValidatorUtil.mustNull(existedLoginUserId, APIStatus.ERR_LOGIN_ID_ALREADY_EXISTED);
			List<UserGroup> userGroups = userGroupService
					.getAllByCompanyIdAndServiceAdminIdAndIsDefault(company.getId(), serviceAdmin.getId(), true);
			UserGroup userGroup = (userGroups.isEmpty()) ? null : userGroups.get(0);
			ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
			long totalUser = userService.countByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(),
					company.getId(), serviceAdmin.getId());
			if (totalUser >= userGroup.getMaxUser()) {
				throw new ApplicationException(APIStatus.ERR_USER_GROUP_IS_LIMITED);
			}
			long totalUserCompany = userService.countByCompanyIdAndServiceAdminIdAndRoleLevel(company.getId(),
					serviceAdmin.getId(), SystemRole.END_USER.getLevel());
			if (totalUserCompany >= serviceAdmin.getMaxUser()) {
				throw new ApplicationException(APIStatus.ERR_USER_COMPANY_IS_LIMITED);
			}
			// call api check member
			String checkRegister = gakkenIDLoginHelper.executeAgreementGetApi(gakkenUserResponse.getGidpk(),
					serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
			if (checkRegister == null) {
				throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Cannot register GakkenId 1");
			}
			if (!checkRegister.contains(serviceAdmin.getGakkenServiceCode())) {
				// call api register to service
				gakkenIDLoginHelper.executeAgreementPostApi(gakkenUserResponse.getGidpk(),
						serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken(),
						serviceAdmin.isSetWithDrawLock());
				checkRegister = gakkenIDLoginHelper.executeAgreementGetApi(gakkenUserResponse.getGidpk(),
						serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
				if (checkRegister == null || !checkRegister.contains(serviceAdmin.getGakkenServiceCode())) {
					throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Cannot register GakkenId 2");
				}
				// call api use to service
				boolean isRegister = gakkenIDLoginHelper.executeAgreementPutApi(gakkenUserResponse.getGidpk(),
						serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken(),
						serviceAdmin.isSetWithDrawLock());
				if (!isRegister) {
					throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "isRegister fail");
				}
			} else {
				// call api use to service
				boolean isRegister = gakkenIDLoginHelper.executeAgreementPutApi(gakkenUserResponse.getGidpk(),
						serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken(),
						serviceAdmin.isSetWithDrawLock());
				if (!isRegister) {
					throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "isRegister fail");
				}
			}

			// Earlier local accounts with the same gidpk in this company, split by status, decide
			// how the remote account is obtained.
			List<User> userListInCompany = userService.getByGakkenIdAndCompanyIdAndStatus(
					gakkenUserResponse.getGidpk(), company.getId(), Status.ACTIVE);
			User existedUserBefore = userListInCompany.isEmpty() ? null : userListInCompany.get(0);
			List<User> deActiveUserList = userService.getByGakkenIdAndCompanyIdAndStatus(gakkenUserResponse.getGidpk(),
					company.getId(), Status.DEACTIVE);
			List<User> deletedUserList = userService.getByGakkenIdAndCompanyIdAndStatus(gakkenUserResponse.getGidpk(),
					company.getId(), Status.INACTIVE);

			// The local password is random rather than taken from user input, so these accounts
			// sign in through the provider flow.
			String salt = CommonUtil.generateSalt();
			String password = passwordEncoder.encode(
					CommonUtil.generatePassword(serviceAdmin.isStrictPassword()).trim().concat(salt));
			// Builds "last first" with a space only when a first name is present; an empty first
			// name gives the last name alone.
			String fullName = (gakkenUserResponse.getLastname()
					+ ((gakkenUserResponse.getFirstname() == null || gakkenUserResponse.getFirstname().isEmpty()) ? ""
							: " ")
					+ gakkenUserResponse.getFirstname());

			user = new User();
			// With no active account for this gidpk in the company, a remote user is created. If
			// creation fails with the remote-service status and a deactivated or, failing that,
			// deleted predecessor exists, the code logs in remotely with the predecessor's stored
			// password. It keeps that remote id only if it equals the predecessor's; anything else
			// rethrows or fails with ERR_BAD_REQUEST.
			if (existedUserBefore == null) {
				try {
                    String passwordBookend = passwordEncoder.encode(CommonUtil.generatePassword(true).concat(CommonUtil.generateSalt()));
                    BeUserInfo beUserInfo = apiService.createUser(company.getApiKey(),gakkenUserResponse.getGidpk(), passwordBookend, fullName);
                    user.setBeUserID(beUserInfo.getId());
                    user.setPasswordBookend(passwordBookend);
				} catch (ApplicationException applicationException) {
					User deletedOrDeActiveLatestUser = deActiveUserList.isEmpty() ? null : deActiveUserList.get(0);
					if (deletedOrDeActiveLatestUser == null) {
						deletedOrDeActiveLatestUser = deletedUserList.isEmpty() ? null : deletedUserList.get(0);
					}
					if ((applicationException.getApiStatus().getCode() == APIStatus.ERR_BOOKEND.getCode())
							&& (deletedOrDeActiveLatestUser != null)) {
						BeUserInfo beUserInfo = apiService.login(company.getApiKey(), gakkenUserResponse.getGidpk(),
								deletedOrDeActiveLatestUser.getPasswordBookend());
						if (beUserInfo == null || beUserInfo.getId() == null) {
							throw new ApplicationException(APIStatus.ERR_BAD_REQUEST,
									"Can't get userInfo from bookend - error password bookend");
						}
						if (!beUserInfo.getId().trim().equals(deletedOrDeActiveLatestUser.getBeUserID())) {
							throw new ApplicationException(APIStatus.ERR_BAD_REQUEST,
									"Can't get userInfo from bookend - error beUserId");
						}
						user.setBeUserID(beUserInfo.getId());
						user.setPasswordBookend(deletedOrDeActiveLatestUser.getPasswordBookend());
					} else {
						throw applicationException;
					}
				}
			} else {
				// An active account with this gidpk already exists elsewhere in the company, so
				// its remote user and remote password are shared.
				user.setBeUserID(existedUserBefore.getBeUserID());
				user.setPasswordBookend(existedUserBefore.getPasswordBookend());
			}
			user.setCompanyId(company.getId());
			user.setServiceAdminId(serviceAdmin.getId());
			user.setUserGroupId(userGroup.getId());
			user.setStatus(Status.ACTIVE.getValue());
			user.setPasswordSalt(salt);
			user.setRoleLevel(SystemRole.END_USER.getLevel());
			user.setPasswordHash(password);
			user.setKeyCreateSession(CommonUtil.generateUUID());
			// Login id and username are both the gidpk, and the remote login below sends username.
			user.setLoginUserId(gakkenUserResponse.getGidpk());
			user.setUsername(gakkenUserResponse.getGidpk());
			// The stored full name is empty; getUserInfo fills the displayed name from the
			// provider instead.
			user.setFullName("");
			user.setLang("ja");
			user.setLoginType(UserLoginType.NONE.getLevel());
			user.setGakkenId(gakkenUserResponse.getGidpk());
			user.setAccountStatus(false);
			// Mail subscription is copied only when the request states it, otherwise the User
			// default applies.
			if (gakkenLoginRequest.getIsSubscribeMail() != null) {
				user.setSubscribeMail(gakkenLoginRequest.getIsSubscribeMail());
			}
			// Rejects the registration when an active account in this service admin already holds
			// the same remote user id.
			User existedUserWithNpUserId = userService.getByBeUserIDAndCompanyIdAndServiceAdminIdAndStatus(
					user.getBeUserID(), company.getId(), serviceAdmin.getId(), Status.ACTIVE);
			ValidatorUtil.mustNull(existedUserWithNpUserId, APIStatus.ERR_LOGIN_ID_ALREADY_EXISTED);

			userService.saveAndUpdate(user);

			CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(
					company.getId(), serviceAdmin.getId(), SentEmailType.REGISTER_USER.getValue());
			emailSenderHelper.sendEmailAddAccount(user, customSentEmail);
		}

		// Existing users are refused when locked; newly registered ones were just created
		// unlocked.
		if (user.isAccountStatus()) {
			throw new ApplicationException(APIStatus.USER_HAS_BEEN_LOCKED);
		}
		userService.saveAndUpdate(user);

		Date now = new Date();
		// The user's own group is re-read so its contract, staff API key and expiry period apply
		// to both new and existing users.
		UserGroup userGroup = userGroupService.getByIdAndCompanyIdAndServiceAdminId(user.getUserGroupId(),
				user.getCompanyId(), user.getServiceAdminId());
		ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
		checkUserExpired(user, now, userGroup);

		// call api to get session
		BeUserInfo beUserInfo = apiService.login(company.getApiKey(), user.getUsername(), user.getPasswordBookend());
		// The remote login sends username, which registration set to the gidpk, with the stored
		// remote password.
		ValidatorUtil.notNull(beUserInfo, APIStatus.ERR_BOOKEND, "Can't Login on bookend");
		BeSession beSession = apiService.createSession(userGroup.getStaffApiKey(), user.getKeyCreateSession());
		AppAuthTokenResponse appAuthTokenResponse = null;
		GetBookendUserIdResponse getBookendUserIdResponse = null;
		LoginResponse loginResponse = null;
		RedisSession session = new RedisSession();
		session.setCompanyId(company.getId());
		session.setServiceAdminId(serviceAdmin.getId());
		session.setUserGroupId(user.getUserGroupId());
		session.setUserId(user.getId());
		session.setLoginDate(DateUtil.convertToUTC(now));
		session.setBeSession(beSession.getId());
		try {
			Calendar expirationDate = Calendar.getInstance();
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date beExpiredDate = dateTimeFormat.parse(beSession.getExpiryDate());
			// Same keep-login extension and UTC rule as the password login.
			long expirationTime = gakkenLoginRequest.isKeepLogin()
					? beExpiredDate.getTime() + userGroup.getExpiryPeriodNumber() * 60000L * 2L
					: beExpiredDate.getTime();
					expirationDate.setTimeInMillis(expirationTime);
					session.setExpireDate(
							gakkenLoginRequest.isKeepLogin() ? DateUtil.convertToUTC(expirationDate.getTime())
									: expirationDate.getTime());
					log.info("sessionExpireDate" + dateTimeFormat.format(session.getExpireDate()));
		} catch (ParseException e) {
			log.error("expire date wrong format yyyy/MM/dd HH:mm:ss => " + beSession.getExpiryDate());
			throw new ApplicationException(APIStatus.ERR_BOOKEND, "expire date wrong format yyyy/MM/dd HH:mm:ss");
		}
		// Mobile clients: every Redis session stored under the remote user id is deleted and that
		// id becomes the access token, so each remote user has one mobile session at a time. The
		// app auth token goes back in the response.
		if (gakkenLoginRequest.getIsMobileApp()) {
			appAuthTokenResponse = apiService.getAppAuthToken(company.getBeLoginName(), company.getBePassword(),
					user.getBeUserID(), user.getUsername());
			getBookendUserIdResponse = userHelper.getOrCreateBookendUserId(company.getBeLoginName(),
					company.getBePassword(), user.getBeUserID());
			List<RedisSession> sessionList = redisSessionService.getAllByAccessToken(getBookendUserIdResponse.getUserId());
			if(session != null && !sessionList.isEmpty()) {
				redisSessionService.deleteAllToken(sessionList);
			}
			session.setAccessToken(getBookendUserIdResponse.getUserId());
			session.setMobileApp(true);
		} else {
			// Web clients use the provider access token itself as the session token, and the
			// session also keeps the provider refresh token and expiry.
			session.setAccessToken(accessToken);
			session.setAccessTokenGakken(accessToken);
			session.setExpiredDateGakken(expiredDate);
			session.setRefreshTokenGakken(refreshToken);
			session.setMobileApp(false);
		}
		session.setAuthUser(new AuthUser(user.getId(), user.getCompanyId(), user.getServiceAdminId(), user.getEmail(),
				user.getUsername(), user.getPasswordHash(), user.getFullName(),
				SystemRole.getEnum(user.getRoleLevel()).getName(), SystemRole.getEnum(user.getRoleLevel()),
				user.getLang(), user.getCardNumber(), gakkenLoginRequest.getIsMobileApp()));
		// The session is saved before eviction counting, so a failure there still leaves the user
		// logged in.
		redisSessionService.save(session);
		String exceededSessionMessage = null;
		boolean isDisplayMessageExceededSession = false;
		if (beSession != null) {
			log.info("DeletedOldestSession: " + beSession.getDeletedOldestSession());
			boolean resultHandleExceededSession = handleExceededSession(user, beSession.getDeletedOldestSession(),
					serviceAdmin);
			if (serviceAdmin.isDetectExceededSession() && serviceAdmin.isDisplayMessageExceededSession()
					&& resultHandleExceededSession) {
				exceededSessionMessage = serviceAdmin.getExceededSessionMessage();
				isDisplayMessageExceededSession = true;
			}
		}
		loginResponse = new LoginResponse(session, user, company.getDomain(), serviceAdmin.getPath(),
				exceededSessionMessage, isDisplayMessageExceededSession);
		// appAuthTokenResponse is set only on the mobile branch, so web responses carry no app
		// token.
		if (appAuthTokenResponse != null) {
			loginResponse.setAppMobileAuthToken(appAuthTokenResponse.getToken());
		}
		return responseUtil.successResponse(loginResponse);
	}

	/**
	 * Google sign-in for end users. It is refused for ID-provider services and when the Google
	 * option is NONE. The authorization code is exchanged for a Google profile. An active end user
	 * with that email logs in, while an unknown email is refused under LOGIN and registered under
	 * LOGIN_REGISTER. The remote and Redis sessions are then built as in login, the Google id is
	 * stored if missing, and new accounts get a welcome mail.
	 */
	@RequestMapping(path = "/social-login", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> socialLogin(@Valid @RequestBody SocialLoginRequest socialLoginRequest) {
		Company company = null;
		ServiceAdmin serviceAdmin = null;
		CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(
				socialLoginRequest.getDomain(), socialLoginRequest.getPath());
		company = pair.getValue1();
		serviceAdmin = pair.getValue2();
		if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
			throw new ApplicationException(APIStatus.ERR_FORBIDDEN, "Cannot login");
		}
		if (serviceAdmin.getGoogleOption().equals(GoogleOption.NONE)) {
			throw new ApplicationException(APIStatus.ERR_USER_NOT_FOUND);
		}
		// The service admin's own Google client id and secret are used with the trimmed code and
		// redirect URL.
		AuthenticationModel authenticationModel = socialHelper.sigInByGoogle(serviceAdmin.getGoogleId(),
				serviceAdmin.getGoogleSecretKey(), socialLoginRequest.getAuthorizeCode().trim(),
				socialLoginRequest.getRedirectUrl().trim());
		// A missing profile or email skips to the final ERR_USER_NOT_FOUND.
		if (authenticationModel!= null && (authenticationModel.getEmail() != null)) {
			User user = userService.getActiveByEmailAndCompanyIdAndServiceAdminIdAndRoleLevel(
					authenticationModel.getEmail(), company.getId(), serviceAdmin.getId(),
					SystemRole.END_USER.getLevel());
			boolean isCreateAccount = (user == null);
			if (isCreateAccount) {
				if (serviceAdmin.getGoogleOption().equals(GoogleOption.LOGIN)) {
					throw new ApplicationException(APIStatus.ERR_USER_NOT_FOUND);
				}
				// Registration refuses an email held by any active company admin or service admin,
				// or used as an active login id in this service admin, then applies the same group
				// and service caps as signUp.
				if (serviceAdmin.getGoogleOption().equals(GoogleOption.LOGIN_REGISTER)) {
					User existedEmail = userService.getFirstByEmailAndRoleLevelAndStatus(authenticationModel.getEmail(),
							SystemRole.COMPANY_ADMIN, Status.ACTIVE);
					ValidatorUtil.mustNull(existedEmail, APIStatus.ERR_EMAIL_ALREADY_EXISTS);
					existedEmail = userService.getFirstByEmailAndRoleLevelAndStatus(authenticationModel.getEmail(),
							SystemRole.SERVICE_ADMIN, Status.ACTIVE);
					ValidatorUtil.mustNull(existedEmail, APIStatus.ERR_EMAIL_ALREADY_EXISTS);
					User existedLoginUserId = userService.getByLoginUserIdAndServiceAdminIdAndCompanyIdAndStatus(authenticationModel.getEmail(), serviceAdmin.getId(), company.getId(), Status.ACTIVE);
					ValidatorUtil.mustNull(existedLoginUserId, APIStatus.ERR_LOGIN_ID_ALREADY_EXISTED);
					List<UserGroup> userGroups = userGroupService.getAllByCompanyIdAndServiceAdminIdAndIsDefault(
							company.getId(), serviceAdmin.getId(), true);
					UserGroup userGroup = (userGroups.isEmpty()) ? null : userGroups.get(0);
					ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
					long totalUser = userService.countByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(),
							company.getId(), serviceAdmin.getId());
					if (totalUser >= userGroup.getMaxUser()) {
						throw new ApplicationException(APIStatus.ERR_USER_GROUP_IS_LIMITED);
					}
					long totalUserCompany = userService.countByCompanyIdAndServiceAdminIdAndRoleLevel(company.getId(),
							serviceAdmin.getId(), SystemRole.END_USER.getLevel());
					if (totalUserCompany >= serviceAdmin.getMaxUser()) {
						throw new ApplicationException(APIStatus.ERR_USER_COMPANY_IS_LIMITED);
					}
					String email = authenticationModel.getEmail().trim();
					// Active and deleted end-user accounts with this login id in the company
					// decide whether the remote user is reused, recovered or newly created.
					List<User> activeUserListInCompany = userService
							.getAllByLoginUserIdAndCompanyIdAndRoleLevelAndStatus(email, company.getId(),
									SystemRole.END_USER, Status.ACTIVE);
					List<User> deletedUserListInCompany = userService
							.getAllByLoginUserIdAndCompanyIdAndRoleLevelAndStatus(email, company.getId(),
									SystemRole.END_USER, Status.INACTIVE);
					User firstActiveUserInCompany = activeUserListInCompany.isEmpty() ? null : activeUserListInCompany.get(0);
					String salt = CommonUtil.generateSalt();
					String password = passwordEncoder.encode(
							CommonUtil.generatePassword(serviceAdmin.isStrictPassword()).trim().concat(salt));
					// Full name is "last first" joined by one space.
					String fullName = (authenticationModel.getLastName() + " " + authenticationModel.getFirstName());
					user = new User();
					// No active account with this login id: a remote user is created. If that
					// fails with the remote-service status and a deleted account exists, its
					// remote user is recovered through a remote login with the old password. The
					// remote id must match and must not be held by an active account in this
					// service admin.
					if (firstActiveUserInCompany == null) {
						try {
                            String passwordBookend = passwordEncoder.encode(CommonUtil.generatePassword(true).concat(CommonUtil.generateSalt()));
                            BeUserInfo beUserInfo = apiService.createUser(company.getApiKey(),email, passwordBookend, fullName);
                            user.setBeUserID(beUserInfo.getId());
                            user.setPasswordBookend(passwordBookend);
						} catch (ApplicationException applicationException) {
							User lastedDeletedUserInCompany = deletedUserListInCompany.isEmpty() ? null : deletedUserListInCompany.get(0);
							if ((applicationException.getApiStatus().getCode() == APIStatus.ERR_BOOKEND.getCode())
									&& (lastedDeletedUserInCompany != null)) {
								// get userInfo but password is old bookendPassword
								BeUserInfo beUserInfo = apiService.login(company.getApiKey(), email, lastedDeletedUserInCompany.getPasswordBookend());
								if (beUserInfo == null || beUserInfo.getId() == null) {
									throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Can't get userInfo from bookend - error password bookend");
								}
								if (!beUserInfo.getId().trim().equals(lastedDeletedUserInCompany.getBeUserID())) {
									throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Can't get userInfo from bookend - error beUserId");
								}
								User existedUserWithNpUserId = userService.getByBeUserIDAndCompanyIdAndServiceAdminIdAndStatus(
										beUserInfo.getId(), company.getId(), serviceAdmin.getId(), Status.ACTIVE);
								ValidatorUtil.mustNull(existedUserWithNpUserId, APIStatus.ERR_LOGIN_ID_ALREADY_EXISTED);
								user.setBeUserID(beUserInfo.getId());
								user.setPasswordBookend(lastedDeletedUserInCompany.getPasswordBookend());
							} else {
								// create userInfo fail
								throw applicationException;
							}
						}
					}
					else {
						// Reuses the active account's remote user unless an active account in this
						// service admin already holds it.
						User existedUserWithNpUserId = userService.getByBeUserIDAndCompanyIdAndServiceAdminIdAndStatus(
								firstActiveUserInCompany.getBeUserID(), company.getId(), serviceAdmin.getId(), Status.ACTIVE);
						ValidatorUtil.mustNull(existedUserWithNpUserId, APIStatus.ERR_LOGIN_ID_ALREADY_EXISTED);
						user.setBeUserID(firstActiveUserInCompany.getBeUserID());
						user.setPasswordBookend(firstActiveUserInCompany.getPasswordBookend());
					}
					user.setCompanyId(company.getId());
					user.setServiceAdminId(serviceAdmin.getId());
					user.setUserGroupId(userGroup.getId());
					user.setStatus(Status.ACTIVE.getValue());
					user.setPasswordSalt(salt);
					user.setRoleLevel(SystemRole.END_USER.getLevel());
					user.setPasswordHash(password);
					user.setKeyCreateSession(CommonUtil.generateUUID());
					user.setEmail(email);
					user.setLoginUserId(email);
					user.setFullName(fullName);
					user.setLang("ja");
					user.setLoginType(UserLoginType.NONE.getLevel());
					user.setGoogleId(authenticationModel.getGoogleId());
					user.setAccountStatus(false);

					// Final guard against two active local users in this service admin sharing one
					// remote user id.
					User existedUserWithNpUserId = userService.getByBeUserIDAndCompanyIdAndServiceAdminIdAndStatus(
							user.getBeUserID(), company.getId(), serviceAdmin.getId(), Status.ACTIVE);
					ValidatorUtil.mustNull(existedUserWithNpUserId, APIStatus.ERR_LOGIN_ID_ALREADY_EXISTED);

					userService.saveAndUpdate(user);
				}
			} else if(user.isAccountStatus()) {
				// Existing users are refused when locked.
				throw new ApplicationException(APIStatus.USER_HAS_BEEN_LOCKED);
			}
			Date now = new Date();
			Calendar expirationDate = Calendar.getInstance();
			RedisSession session = new RedisSession();
			session.setCompanyId(company.getId());
			session.setServiceAdminId(serviceAdmin.getId());
			// Built after any registration so the new user's group id is present; the contract
			// check follows before the remote login.
			UserGroup userGroup = userGroupService.getByIdAndCompanyIdAndServiceAdminId(user.getUserGroupId(),
					user.getCompanyId(), user.getServiceAdminId());
			ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
			checkUserExpired(user, now, userGroup);
			// The remote login name is loginUserId, which Google registration sets to the email.
			String username = user.getLoginUserId();
			apiService.login(company.getApiKey(), username, user.getPasswordBookend());
			BeSession beSession = apiService.createSession(userGroup.getStaffApiKey(), user.getKeyCreateSession());
			session.setUserGroupId(user.getUserGroupId());
			session.setBeSession(beSession.getId());
			try {
				SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				Date beExpiredDate = dateTimeFormat.parse(beSession.getExpiryDate());
				log.info("beExpiredDate" + dateTimeFormat.format(beExpiredDate));
				// Same keep-login extension and UTC rule as the password login.
				long expirationTime = socialLoginRequest.isKeepLogin()
						? beExpiredDate.getTime() + userGroup.getExpiryPeriodNumber() * 60000L * 2L
						: beExpiredDate.getTime();
				expirationDate.setTimeInMillis(expirationTime);
				session.setExpireDate(
						socialLoginRequest.isKeepLogin() ? DateUtil.convertToUTC(expirationDate.getTime())
								: expirationDate.getTime());
				log.info("sessionExpireDate" + dateTimeFormat.format(session.getExpireDate()));
			} catch (ParseException e) {
				log.error("expire date wrong format yyyy/MM/dd HH:mm:ss => " + beSession.getExpiryDate());
				throw new ApplicationException(APIStatus.ERR_BOOKEND, "expire date wrong format yyyy/MM/dd HH:mm:ss");
			}
			// gen access token
			session.setAccessToken(CommonUtil.generateUUID());
			session.setUserId(user.getId());
			session.setLoginDate(DateUtil.convertToUTC(now));
			session.setAuthUser(new AuthUser(user.getId(), user.getCompanyId(), user.getServiceAdminId(),
					user.getEmail(), user.getUsername(), user.getPasswordHash(), user.getFullName(),
					SystemRole.getEnum(user.getRoleLevel()).getName(), SystemRole.getEnum(user.getRoleLevel()),
					user.getLang(), user.getCardNumber(), false));
			// A user first matched by email gets the Google id attached on the first Google login.
			if (user.getGoogleId() == null) {
				user.setGoogleId(authenticationModel.getGoogleId());
				userService.saveAndUpdate(user);
			}
			redisSessionService.save(session);
			// Only accounts created by this call get the welcome mail.
			if (isCreateAccount) {
				if (user.getEmail() != null) {
					CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(
							company.getId(), serviceAdmin.getId(), SentEmailType.REGISTER_USER.getValue());
					emailSenderHelper.sendEmailAddAccount(user, customSentEmail);
				}
			}
			String exceededSessionMessage = null;
			boolean isDisplayMessageExceededSession = false;
			if (beSession != null) {
				log.info("DeletedOldestSession: " + beSession.getDeletedOldestSession());
				boolean resultHandleExceededSession = handleExceededSession(user, beSession.getDeletedOldestSession(),
						serviceAdmin);
				if (serviceAdmin.isDetectExceededSession() && serviceAdmin.isDisplayMessageExceededSession()
						&& resultHandleExceededSession) {
					exceededSessionMessage = serviceAdmin.getExceededSessionMessage();
					isDisplayMessageExceededSession = true;
				}
			}
			return responseUtil.successResponse(new LoginResponse(session, user, company.getDomain(),
					serviceAdmin.getPath(), exceededSessionMessage, isDisplayMessageExceededSession));
        }
		// Reached only when the Google profile or its email was missing.
		throw new ApplicationException(APIStatus.ERR_USER_NOT_FOUND);
	}

	/**
	 * Microsoft sign-in with PKCE. The client's code verifier arrives base64url-encoded and is
	 * decoded before the token request. Both an access token and an ID token are required, and the
	 * userinfo subject must equal the ID-token subject. The email comes from userinfo, then the ID
	 * token, then the Graph API. Under LOGIN an unmatched user is retried with other emails before
	 * being refused. Under LOGIN_REGISTER the account is created as in socialLogin, using the ID
	 * token's name.
	 */
	@RequestMapping(path = "/microsoft-sso-login", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> loginMicrosoftSSO(@Valid @RequestBody LoginMicrosoftSSORequest loginMicrosoftSSORequest) {
		Company company = null;
		ServiceAdmin serviceAdmin = null;
		CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(
				loginMicrosoftSSORequest.getDomain(), loginMicrosoftSSORequest.getPath());
		company = pair.getValue1();
		serviceAdmin = pair.getValue2();
		if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
			throw new ApplicationException(APIStatus.ERR_FORBIDDEN, "Cannot login");
		}
		if (serviceAdmin.getMicrosoftLoginOption().equals(MicrosoftLoginOption.NONE)) {
			log.info("err-option");
			throw new ApplicationException(APIStatus.ERR_USER_NOT_FOUND);
		}
		Base64.Decoder decoder = Base64.getUrlDecoder();
		// Base64.getUrlDecoder rejects malformed input with IllegalArgumentException before any
		// token request is made.
		String codeVerifier = new String(decoder.decode(loginMicrosoftSSORequest.getCodeVerifier().trim()));
		TokenMicrosoftSSOModel tokenMicrosoftSSOModel = socialHelper.requestTokenMicrosoftSSO(
				loginMicrosoftSSORequest.getAuthorizeCode(), codeVerifier,
				loginMicrosoftSSORequest.getRedirectUrl(),serviceAdmin.getClientIdMicrosoftSso(),
				loginMicrosoftSSORequest.getDomain());
		if (tokenMicrosoftSSOModel != null && tokenMicrosoftSSOModel.getAccessToken() != null 
				&& tokenMicrosoftSSOModel.getIdToken() != null) {
			UserInfoMicrosoftSSOModel userInfoMicrosoftSSOModel = socialHelper.requestUserInfoMicrosoftSSO(tokenMicrosoftSSOModel.getAccessToken());
			if (userInfoMicrosoftSSOModel != null && userInfoMicrosoftSSOModel.getSub() != null){
				UserInfoJwtTokenModel userInfoJwtTokenModel = socialHelper.decodeJwtToken(tokenMicrosoftSSOModel.getIdToken().trim());
				if (userInfoJwtTokenModel != null && userInfoJwtTokenModel.getSub() != null){
					// The ID token's name is required for every login, not only registration; a
					// null name fails with ERR_MICROSOFT_NAME_EMPTY.
					String name = userInfoJwtTokenModel.getName() != null ? userInfoJwtTokenModel.getName().trim() : null;
					ValidatorUtil.notNull(name, APIStatus.ERR_MICROSOFT_NAME_EMPTY);
					String email = userInfoMicrosoftSSOModel.getEmail();
					boolean isLoginAlias = false;
					log.info("email Microsoft: "+email);
					// isLoginAlias marks that the email did not come from userinfo; it is only
					// logged.
					if (email == null) {
						email = userInfoJwtTokenModel.getEmail();
						if (email == null){
							email = socialHelper.getEmailFromGraphMicrosoftSSO(tokenMicrosoftSSOModel.getAccessToken());
						}
						ValidatorUtil.notNull(email,APIStatus.ERR_TOKEN);
						isLoginAlias=true;
					}
					String subUserInfo = userInfoMicrosoftSSOModel.getSub().trim();
					// Userinfo and ID token must describe the same subject, otherwise the request
					// fails with ERR_TOKEN.
					if (!userInfoJwtTokenModel.getSub().trim().equals(subUserInfo)) {
						throw new ApplicationException(APIStatus.ERR_TOKEN);
					}
					User user = userService.getActiveByEmailAndCompanyIdAndServiceAdminIdAndRoleLevel(
							email,company.getId(), serviceAdmin.getId(),
							SystemRole.END_USER.getLevel());
					// Under LOGIN only, a user not found by the first email is looked up again
					// with the ID token's email and then with the Graph email. Any retry that
					// yields no email fails with ERR_TOKEN.
					if(user == null && serviceAdmin.getMicrosoftLoginOption().equals(MicrosoftLoginOption.LOGIN)) {
						email = userInfoJwtTokenModel.getEmail();
						ValidatorUtil.notNull(email,APIStatus.ERR_TOKEN);
						isLoginAlias=true;
						user = userService.getActiveByEmailAndCompanyIdAndServiceAdminIdAndRoleLevel(
								email,company.getId(), serviceAdmin.getId(),SystemRole.END_USER.getLevel());
					}
					if (user == null && serviceAdmin.getMicrosoftLoginOption().equals(MicrosoftLoginOption.LOGIN)){
						email = socialHelper.getEmailFromGraphMicrosoftSSO(tokenMicrosoftSSOModel.getAccessToken());
						if (email == null){
							email = socialHelper.getEmailFromGraphMicrosoftSSO(tokenMicrosoftSSOModel.getAccessToken());
						}
						ValidatorUtil.notNull(email,APIStatus.ERR_TOKEN);
						isLoginAlias=true;
						user = userService.getActiveByEmailAndCompanyIdAndServiceAdminIdAndRoleLevel(
								email,company.getId(), serviceAdmin.getId(),SystemRole.END_USER.getLevel());
					}
					if (user == null && serviceAdmin.getMicrosoftLoginOption().equals(MicrosoftLoginOption.LOGIN)){
						email = socialHelper.getEmailFromGraphMicrosoftSSO(tokenMicrosoftSSOModel.getAccessToken());
						ValidatorUtil.notNull(email,APIStatus.ERR_TOKEN);
						user = userService.getActiveByEmailAndCompanyIdAndServiceAdminIdAndRoleLevel(
								email,company.getId(), serviceAdmin.getId(),SystemRole.END_USER.getLevel());
					}
					log.info("Login "+(isLoginAlias ? "Alias" : "Microsoft"));
					// isCreatedUser also controls the welcome mail later on.
					boolean isCreatedUser = user == null;
					if (isCreatedUser){
						if (serviceAdmin.getMicrosoftLoginOption().equals(MicrosoftLoginOption.LOGIN)) {
							log.info("err-option-login");
							throw new ApplicationException(APIStatus.ERR_USER_NOT_FOUND);
						}
						// Registration guards match socialLogin: no active admin with this email,
						// no active login id in this service admin, a default group, and both user
						// caps.
						if (serviceAdmin.getMicrosoftLoginOption().equals(MicrosoftLoginOption.LOGIN_REGISTER)) {
							User existedEmail = userService.getFirstByEmailAndRoleLevelAndStatus(email,
									SystemRole.COMPANY_ADMIN, Status.ACTIVE);
							ValidatorUtil.mustNull(existedEmail, APIStatus.ERR_EMAIL_ALREADY_EXISTS);
							existedEmail = userService.getFirstByEmailAndRoleLevelAndStatus(email,
									SystemRole.SERVICE_ADMIN, Status.ACTIVE);
							ValidatorUtil.mustNull(existedEmail, APIStatus.ERR_EMAIL_ALREADY_EXISTS);
							User existedLoginUserId = userService.getByLoginUserIdAndServiceAdminIdAndCompanyIdAndStatus(email, serviceAdmin.getId(), company.getId(), Status.ACTIVE);
							ValidatorUtil.mustNull(existedLoginUserId, APIStatus.ERR_LOGIN_ID_ALREADY_EXISTED);
							List<UserGroup> userGroups = userGroupService.getAllByCompanyIdAndServiceAdminIdAndIsDefault(company.getId(),
									serviceAdmin.getId(), true);
							UserGroup userGroup = (userGroups.isEmpty()) ? null : userGroups.get(0);
							ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
							long totalUser = userService.countByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(),
									company.getId(), serviceAdmin.getId());
							if (totalUser >= userGroup.getMaxUser()) {
								throw new ApplicationException(APIStatus.ERR_USER_GROUP_IS_LIMITED);
							}
							long totalUserServiceAdmin = userService.countByCompanyIdAndServiceAdminIdAndRoleLevel(company.getId(),
									serviceAdmin.getId(), SystemRole.END_USER.getLevel());
							if (totalUserServiceAdmin >= serviceAdmin.getMaxUser()) {
								throw new ApplicationException(APIStatus.ERR_USER_COMPANY_IS_LIMITED);
							}
							List<User> activeUserListInCompany = userService
									.getAllByLoginUserIdAndCompanyIdAndRoleLevelAndStatus(email, company.getId(),
											SystemRole.END_USER, Status.ACTIVE);
							List<User> deletedUserListInCompany = userService
									.getAllByLoginUserIdAndCompanyIdAndRoleLevelAndStatus(email, company.getId(),
											SystemRole.END_USER, Status.INACTIVE);
							User firstActiveUserInCompany = activeUserListInCompany.isEmpty() ? null : activeUserListInCompany.get(0);
							String salt = CommonUtil.generateSalt();
							String password = passwordEncoder.encode(
									CommonUtil.generatePassword(serviceAdmin.isStrictPassword()).trim().concat(salt));
							// The display name comes from the ID token's name checked above.
							String fullName = name;
							user = new User();
							// Remote user creation, or recovery from the latest deleted account,
							// follows the same rules as socialLogin.
							if (firstActiveUserInCompany == null) {
								try {
                                    String passwordBookend = passwordEncoder.encode(CommonUtil.generatePassword(true).concat(CommonUtil.generateSalt()));
                                    BeUserInfo beUserInfo = apiService.createUser(company.getApiKey(),email, passwordBookend, fullName);
                                    user.setBeUserID(beUserInfo.getId());
                                    user.setPasswordBookend(passwordBookend);
								} catch (ApplicationException applicationException) {
									User lastedDeletedUserInCompany = deletedUserListInCompany.isEmpty() ? null : deletedUserListInCompany.get(0);
									if ((applicationException.getApiStatus().getCode() == APIStatus.ERR_BOOKEND.getCode())
											&& (lastedDeletedUserInCompany != null)) {
										// get userInfo but password is old bookendPassword
										BeUserInfo beUserInfo = apiService.login(company.getApiKey(), email, lastedDeletedUserInCompany.getPasswordBookend());
										if (beUserInfo == null || beUserInfo.getId() == null) {
											throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Can't get userInfo from bookend - error password bookend");
										}
										if (!beUserInfo.getId().trim().equals(lastedDeletedUserInCompany.getBeUserID())) {
											throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Can't get userInfo from bookend - error beUserId");
										}
										user.setBeUserID(beUserInfo.getId());
										user.setPasswordBookend(lastedDeletedUserInCompany.getPasswordBookend());
									} else {
										// create userInfo fail
										throw applicationException;
									}
								}
							}
							else {
								user.setBeUserID(firstActiveUserInCompany.getBeUserID());
								user.setPasswordBookend(firstActiveUserInCompany.getPasswordBookend());
							}
							user.setCompanyId(company.getId());
							user.setServiceAdminId(serviceAdmin.getId());
							user.setUserGroupId(userGroup.getId());
							user.setStatus(Status.ACTIVE.getValue());
							user.setPasswordSalt(salt);
							user.setRoleLevel(SystemRole.END_USER.getLevel());
							user.setPasswordHash(password);
							user.setEmail(email);
							user.setFullName(fullName);
							user.setLang("ja");
							user.setLoginType(UserLoginType.NONE.getLevel());
							// The userinfo subject is stored on new accounts; existing accounts
							// get it below only when theirs is null.
							user.setMicrosoftSsoId(userInfoMicrosoftSSOModel.getSub());
							user.setAccountStatus(false);
							user.setKeyCreateSession(CommonUtil.generateUUID());
							user.setLoginUserId(email);
							User existedUserWithNpUserId = userService.getByBeUserIDAndCompanyIdAndServiceAdminIdAndStatus(
									user.getBeUserID(), company.getId(), serviceAdmin.getId(), Status.ACTIVE);
							ValidatorUtil.mustNull(existedUserWithNpUserId, APIStatus.ERR_LOGIN_ID_ALREADY_EXISTED);
							userService.saveAndUpdate(user);
							log.info("user id: "+user.getId());
						}
					}
					else if(user.isAccountStatus()) {
						throw new ApplicationException(APIStatus.USER_HAS_BEEN_LOCKED);
					}
					Date now = new Date();
					UserGroup userGroup = userGroupService.getByIdAndCompanyIdAndServiceAdminId(user.getUserGroupId(),
							user.getCompanyId(), user.getServiceAdminId());
					ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
					checkUserExpired(user, now, userGroup);
					// The remote login uses loginUserId, which registration sets to the email.
					apiService.login(company.getApiKey(), user.getLoginUserId(), user.getPasswordBookend());
					BeSession beSession = apiService.createSession(userGroup.getStaffApiKey(), user.getKeyCreateSession());
					RedisSession session = new RedisSession();
					session.setCompanyId(company.getId());
					session.setServiceAdminId(serviceAdmin.getId());
					session.setUserGroupId(user.getUserGroupId());
					session.setBeSession(beSession.getId());
					session.setAccessToken(CommonUtil.generateUUID());
					session.setUserId(user.getId());
					session.setLoginDate(DateUtil.convertToUTC(now));
					session.setAuthUser(new AuthUser(user.getId(), user.getCompanyId(), user.getServiceAdminId(),
							user.getEmail(), user.getUsername(), user.getPasswordHash(), user.getFullName(),
							SystemRole.getEnum(user.getRoleLevel()).getName(), SystemRole.getEnum(user.getRoleLevel()),
							user.getLang(), user.getCardNumber(), false));
					// Same keep-login extension and UTC rule as the password login.
					try{
						Calendar expirationDate = Calendar.getInstance();
						SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Date beExpiredDate = dateTimeFormat.parse(beSession.getExpiryDate());
						log.info("beExpiredDate" + dateTimeFormat.format(beExpiredDate));
						long expirationTime = loginMicrosoftSSORequest.isKeepLogin()
								? beExpiredDate.getTime() + userGroup.getExpiryPeriodNumber() * 60000L * 2L
								: beExpiredDate.getTime();
						expirationDate.setTimeInMillis(expirationTime);
						session.setExpireDate(
								loginMicrosoftSSORequest.isKeepLogin() ? DateUtil.convertToUTC(expirationDate.getTime())
										: expirationDate.getTime());
						log.info("sessionExpireDate" + dateTimeFormat.format(session.getExpireDate()));
					} catch (ParseException e) {
						log.error("expire date wrong format yyyy/MM/dd HH:mm:ss => " + beSession.getExpiryDate());
						throw new ApplicationException(APIStatus.ERR_BOOKEND, "expire date wrong format yyyy/MM/dd HH:mm:ss");
					}
					// Saved before the subject update and the mail, so a failure after this point
					// leaves the session in place.
					redisSessionService.save(session);

					if(user.getMicrosoftSsoId() == null) {
						user.setMicrosoftSsoId(userInfoMicrosoftSSOModel.getSub().trim());
						userService.saveAndUpdate(user);
					}
					if (isCreatedUser){
						if(user.getEmail() != null){
							CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), SentEmailType.REGISTER_USER.getValue());
							emailSenderHelper.sendEmailAddAccount(user, customSentEmail);
						}
					}
					String exceededSessionMessage = null;
					boolean isDisplayMessageExceededSession = false;
					if (beSession != null) {
						log.info("DeletedOldestSession: " + beSession.getDeletedOldestSession());
						boolean resultHandleExceededSession = handleExceededSession(user,
								beSession.getDeletedOldestSession(), serviceAdmin);
						if (serviceAdmin.isDetectExceededSession() && serviceAdmin.isDisplayMessageExceededSession()
								&& resultHandleExceededSession) {
							exceededSessionMessage = serviceAdmin.getExceededSessionMessage();
							isDisplayMessageExceededSession = true;
						}
					}
					return responseUtil.successResponse(new LoginResponse(session, user, company.getDomain(),
							serviceAdmin.getPath(), exceededSessionMessage, isDisplayMessageExceededSession));
				}else{
					throw new ApplicationException(APIStatus.ERR_TOKEN);
				}

			}else{
				log.info("err-info");
				throw new ApplicationException(APIStatus.ERR_TOKEN);
			}
		}else{
			log.info("err-token");
			throw new ApplicationException(APIStatus.ERR_TOKEN);
		}
	}

	/**
	 * Finds the user group whose comma-separated IP list has an entry matching the given address.
	 */
	private UserGroup checkUserGroup(Long companyId, Long serviceAdminId, String ipAddress) {
		// Only groups with an IP list are considered; each list is split on commas and each entry
		// is tested against the caller's address with ValidatorUtil.checkSubnet.
		UserGroup foundGroup = null;
		List<UserGroup> userGroups = userGroupService.getAllByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
		List<UserGroup> userGroupList = userGroups.stream()
				.filter(group -> group.getIpAddress() != null)
				.collect(Collectors.toList());
		for (UserGroup group : userGroupList) {
			String[] ipAddressList = group.getIpAddress().split(",");
			for (String ipAddress1 : ipAddressList) {
				log.info("ip address" + ipAddress + " " + ipAddress1);
				boolean isIpSubnet = ValidatorUtil.checkSubnet(ipAddress, ipAddress1);
				if (isIpSubnet) {
					foundGroup = group;
					break;
				}
			}
		}
		// No matching entry in any group fails with IP_ADDRESS_NOT_FOUND, so callers always
		// receive a non-null group.
		if (foundGroup == null) {
			throw new ApplicationException(APIStatus.IP_ADDRESS_NOT_FOUND);
		}
		return foundGroup;
	}

	/**
	 * Opens a bookend session for the group's user and stores a group-user session in Redis.
	 */
	private BeSession createRedisSession(User user, UserGroup userGroup, RedisSession session, String ipAddress,
			ServiceAdmin serviceAdmin) {
		// The remote login uses the group user's loginUserId and stored remote password; a null
		// loginUserId fails with ERR_LOGIN_ID before any remote call.
		String nameLogin = user.getLoginUserId();
		ValidatorUtil.notNull(nameLogin, APIStatus.ERR_LOGIN_ID);
		Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Status.ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		apiService.login(company.getApiKey(), nameLogin, user.getPasswordBookend());
		BeSession beSession = apiService.createSession(userGroup.getStaffApiKey(), user.getKeyCreateSession());
		Date now = new Date();
		try {
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date beExpiredDate = dateTimeFormat.parse(beSession.getExpiryDate());
			log.info("beExpiredDate" + dateTimeFormat.format(beExpiredDate));
			// The remote expiry is stored as parsed, with no keep-login extension and no UTC
			// conversion.
			session.setExpireDate(beExpiredDate);
		} catch (ParseException e) {
			log.error("expire date wrong format yyyy/MM/dd HH:mm:ss => " + beSession.getExpiryDate());
			throw new ApplicationException(APIStatus.ERR_BOOKEND, "expire date wrong format yyyy/MM/dd HH:mm:ss");
		}
		session.setServiceAdminId(serviceAdmin.getId());
		session.setBeSession(beSession.getId());
		session.setAccessToken(CommonUtil.generateUUID());
		session.setLoginDate(DateUtil.convertToUTC(now));
		session.setUserId(user.getId());
		session.setUserGroupId(userGroup.getId());
		// The company comes from the user group rather than from the caller.
		session.setCompanyId(userGroup.getCompanyId());
		session.setIpAddress(ipAddress);
		// The AuthUser id is the user group's id, not the user's, and the role is GROUP_USER;
		// getUserInfo relies on this to fetch the group by authUser.getId(). The name is the
		// group's name, and the password hash and language are null.
		session.setAuthUser(new AuthUser(userGroup.getId(), userGroup.getCompanyId(), serviceAdmin.getId(),
				user.getEmail(), user.getUsername(), null, userGroup.getName(), SystemRole.GROUP_USER.getName(),
				SystemRole.GROUP_USER, null, user.getCardNumber(), false));

		// The session is saved here, so callers only read it afterwards to build their response.
		redisSessionService.save(session);
		return beSession;
	}

	/**
	 * Outside the "local" profile the client address is taken from the request instead of the given one.
	 */
	private String getIpAddress(String ip, HttpServletRequest request) {
		String ipAddress = ip;

		boolean islocal = false;
		// Example: "dev,local" contains local, so the request-body address is used. "" splits into
		// one empty entry, which is not local, and "dev, local" yields " local", which does not
		// match either.
		String[] arrActiveProfiles = activeProfiles.split(",");
		for (String profileName : arrActiveProfiles) {
			if ("local".equals(profileName)) {
				islocal = true;
				break;
			}
		}
		if (!islocal) {
			// Outside the local profile the address comes from
			// appUtil.getClientIpAddress(request), whatever the request body said.
			ipAddress = appUtil.getClientIpAddress(request);
			if (ip.equals(ipAddress)) {
				ipAddress = ip;
			}
		}
		return ipAddress;
	}

	/**
	 * Rejects users and groups with a contract period that does not include now.
	 */
	private void checkUserExpired(User user, Date now, UserGroup userGroup) {
		// Enforced only when loginType is LOGIN and both dates are set; a contract with a missing
		// start or end is not checked. Bounds are inclusive, so now equal to contractEnd still
		// passes, and one millisecond later fails with USER_EXPIRED.
		if (user.getLoginType() == UserLoginType.LOGIN.getLevel()) {
			if (user.getContractStart() != null && user.getContractEnd() != null) {
				if (user.getContractStart().getTime() > now.getTime()
						|| user.getContractEnd().getTime() < now.getTime()) {
					throw new ApplicationException(APIStatus.USER_EXPIRED);
				}
			}
		}
		// The group's contract follows the same rules and is checked even when the user's own
		// contract passed.
		if (UserLoginType.LOGIN.getLevel() == userGroup.getLoginType()) {
			if (userGroup.getContractStart() != null && userGroup.getContractEnd() != null) {
				if (userGroup.getContractStart().getTime() > now.getTime()
						|| userGroup.getContractEnd().getTime() < now.getTime()) {
					throw new ApplicationException(APIStatus.USER_EXPIRED);
				}
			}
		}
	}

	/**
	 * Records one forced eviction when the remote service reports that it dropped the user's
	 * oldest session and the service admin has detection on, and returns whether it recorded one.
	 * A null flag counts as false. Counts are kept per user, company, service admin and calendar
	 * day.
	 */
	public boolean handleExceededSession(User endUser, Boolean isDeletedOldestSession, ServiceAdmin serviceAdmin) {
		Date now = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The day key is formatted in the server's default time zone, so logins at 23:59 and 00:01
		// are counted in different rows.
		String today = simpleDateFormat.format(now);

		boolean isHandleExceededSession = isDeletedOldestSession != null && isDeletedOldestSession
				&& serviceAdmin.isDetectExceededSession();
		if (isHandleExceededSession) {

			ExceededSession exceededSession = exceededSessionService
					.getByUserIdAndCompanyIdAndServiceAdminIdAndDate(endUser.getId(),
							endUser.getCompanyId(), serviceAdmin.getId(), today);
			if (exceededSession != null) {
				// A second eviction on the same day raises the stored amount from 1 to 2.
				exceededSession.setAmountExceededSession(exceededSession.getAmountExceededSession() + 1);
			} else {
				exceededSession = new ExceededSession();
				exceededSession.setUserId(endUser.getId());
				exceededSession.setCompanyId(endUser.getCompanyId());
				exceededSession.setServiceAdminId(serviceAdmin.getId());
				exceededSession.setAmountExceededSession(1);
				// The full timestamp is stored, while lookups use the yyyy-MM-dd day string.
				exceededSession.setDate(now);
			}
			exceededSessionService.save(exceededSession);
		}
		return isHandleExceededSession;
	}
}
