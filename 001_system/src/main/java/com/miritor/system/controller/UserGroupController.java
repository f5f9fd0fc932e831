/*
 * Serves REST endpoints under /api/v1/user-group that let a service or company admin create, view,
 * page, list, update and deactivate user groups, and read a group's live session count. Every
 * handler first loads the caller's active company and checks the caller against it through the
 * company helper, then looks groups up by the company id and service admin id from the session.
 * Create and update also keep an external staff account and its API key in step with the group
 * through the API service, and manage the group's content-group subscriptions through helper and
 * service classes. A group's IP addresses are stored as one comma-joined string and split back
 * into a list for responses.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.bookend.api.model.Staff;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.ContentGroupRe;
import com.miritor.system.controller.model.reponse.PagingResponse;
import com.miritor.system.controller.model.reponse.UserGroupResponse;
import com.miritor.system.controller.model.request.UpdateSubscription;
import com.miritor.system.controller.model.request.UserGroupRequest;
import com.miritor.system.controller.model.request.UserGroupUpdate;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.entity.UserGroupAndContentGroup;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.ContentAndContentGroupHelper;
import com.miritor.system.helper.UserAndContentGroupHelper;
import com.miritor.system.helper.UserGroupAndContentGroupHelper;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.service.RedisSessionService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_group.UserGroupService;
import com.miritor.system.service.user_group_content_group.UserGroupAndContentGroupService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every handler here carries the same PreAuthorize rule, which admits only callers holding the
 * SERVICE_ADMIN or COMPANY_ADMIN role name.
 */
@RestController
@RequestMapping(path = "/api/v1/user-group")
public class UserGroupController extends AbstractBaseController {

	/**
	 * Pattern for every contract and subscription date this controller parses, year/month/day
	 * separated by slashes; it is also handed to the subscription validator, so both sides read
	 * dates the same way.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

	@Autowired
	private UserGroupService userGroupService;
	@Autowired
	private CompanyService companyService;
	@Autowired
	private PasswordEncoder passwordEncoder;
	@Autowired
	private UserService userService;
	@Autowired
	private APIService apiService;
	@Autowired
	private ContentGroupService contentGroupService;
	@Autowired
	private UserGroupAndContentGroupHelper userGroupAndContentGroupHelper;
	@Autowired
	private UserGroupAndContentGroupService userGroupAndContentGroupService;
	@Autowired
	private RedisSessionService redisSessionService;
	@Autowired
	private AppConfig appConfig;

	@Autowired
	private ContentAndContentGroupHelper contentAndContentGroupHelper;
	@Autowired
	private UserAndContentGroupHelper userAndContentGroupHelper;
	/**
	 * Seat count for IP-address groups: create forces maxUser to this value, and update rejects
	 * any other maxUser for groups that do not use ID/password login.
	 */
	private static final int MAX_USER_IP_ADDRESS = 1;
	@Autowired
	private ServiceAdminService serviceAdminService;

	@Autowired
	private CompanyHelper companyHelper;

	/**
	 * Creates a group in this order: company, role and service-admin checks; name uniqueness;
	 * subscription validation; contract dates; login option and seat budget; then the external
	 * staff and API key; then the local save and subscriptions. All the rejections come before the
	 * external calls, so a request refused by validation leaves no staff account behind.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/add", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> createUserGroup(@Valid @RequestBody UserGroupRequest userGroupRequest,
			@AuthSession AuthUser authUser) {
		// Only an ACTIVE company is accepted; a missing one is rejected with ERR_COMPANY_NOT_FOUND
		// before any other lookup.
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(),
				Constant.Status.ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

		companyHelper.checkAuthUserForRoleService(authUser, company);

		// The service admin is looked up by its own id and the company id, so an admin id from
		// another company is not found.
		ServiceAdmin serviceAdmin = this.serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(),
				company.getId());
		ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

		// Service admins of OPEN_TYPE are refused with ERR_FORBIDDEN; every other account type
		// falls through to the default case and continues.
		switch (serviceAdmin.getAccountType()) {
		case OPEN_TYPE:// 当該サービス管理者は利用許可がない(利用登録前)
			throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
		default:// 通常登録済みの場合
			break;
		}

		// The name is trimmed and passed through StringUtil.toHalfNumber before both the duplicate
		// check and storage, so the check compares exactly the form that gets saved.
		String name = StringUtil.toHalfNumber(userGroupRequest.getName().trim());
		UserGroup exitedUserGroupName = userGroupService.getByNameAndCompanyIdAndServiceAdminId(name, company.getId(),
				serviceAdmin.getId());
		// A group with the same name under the same company and service admin makes the request
		// fail with ERR_NAME_USER_GROUP_EXISTED.
		ValidatorUtil.mustNull(exitedUserGroupName, APIStatus.ERR_NAME_USER_GROUP_EXISTED);

		// Starts empty so that a request with no content groups skips validation here and the
		// subscription step after saving.
		List<ContentGroup> contentGroupList = new ArrayList<>();
		if (userGroupRequest.getContentGroupList() != null && !userGroupRequest.getContentGroupList().isEmpty()) {
			contentGroupList = userGroupAndContentGroupHelper.validateSubscription(userGroupRequest.getContentGroupList(),
					company, serviceAdmin.getId());
		}
		Date startTime = null;
		Date endTime = null;
		Constant.UserLoginType.getEnum(userGroupRequest.getLoginType());
		// Contract dates are demanded only when the login type is not NONE. The end date is moved
		// to the end of its day, so a contract that starts and ends on the same day passes,
		// because its start is not after the end-of-day value.
		if(Constant.UserLoginType.NONE.getLevel()!=userGroupRequest.getLoginType()){
			if (userGroupRequest.getContractStart()==null || userGroupRequest.getContractStart().trim().isEmpty()) {
				throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractStart is null");
			}
			if (userGroupRequest.getContractEnd()==null || userGroupRequest.getContractEnd().trim().isEmpty()) {
				throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractEnd is null");
			}
			startTime = DateUtil.parseStringToDate(userGroupRequest.getContractStart().trim(), dateFormat);
			endTime = DateUtil.presetToEndOfDate(DateUtil.parseStringToDate(userGroupRequest.getContractEnd().trim(), dateFormat));

			if (startTime.after(endTime)) {
				throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractEnd must be after ContractStart ");
			}
		}


		UserGroup userGroup = new UserGroup();
		String ipAddress = null;
		boolean isAutoLogin=false;
		// Read from the request here and passed both to the API key creation and to the saved
		// entity.
		int expiryPeriodNumber = userGroupRequest.getExpiryPeriodNumber();
		int maxUser;
		// Fetched once and used twice: for the IP conflict check of the IP branch and for the seat
		// total below.
		List<UserGroup> userGroupList = userGroupService.getAllByCompanyIdAndServiceAdminId(company.getId(),
				serviceAdmin.getId());
		// IP-login groups need a service admin that allows IP login, a non-empty address list, an
		// explicit auto-login flag and at most 10 addresses; their seats are fixed at
		// MAX_USER_IP_ADDRESS.
		if (userGroupRequest.getOptionLogin() == Constant.OptionLogin.LOGIN_BY_IP_ADDRESS.getValue()) {// Login ip
																										// adress
			if (!serviceAdmin.isLoginByIpAddress())
				throw new ApplicationException(APIStatus.CANNOT_ADD_USER_GROUP_IP_ADDRESS);

			if (userGroupRequest.getIpAddress().isEmpty()) {
				throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "IpAddress request");
			}
			if (userGroupRequest.getIsAutoLogin()==null) {
				throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Auto login request");
			}
			maxUser =MAX_USER_IP_ADDRESS;
			isAutoLogin=userGroupRequest.getIsAutoLogin();
			List<String> newIpAddressList = new ArrayList<>();
			String ipAddressString = null;

			if(userGroupRequest.getIpAddress().size()>10){
				throw new ApplicationException(APIStatus.MAXIMUM_NUMBER_IP_ADDRESS);
			}
			// Only groups that already hold IP addresses are compared. Each requested address is
			// replaced by whatever checkIpAddressExisted returns for it.
			List<UserGroup> userGroups=userGroupList.stream().filter(group -> group.getIpAddress()!=null).collect(Collectors.toList());
			for (String ipAddress1: userGroupRequest.getIpAddress()) {
				ipAddress1=userGroupAndContentGroupHelper.checkIpAddressExisted(ipAddress1,userGroups);
				newIpAddressList.add(ipAddress1);
			}
			// Duplicates are dropped after the helper runs, then the addresses are trimmed and
			// joined with commas; for example, requested addresses x, y, x are stored as "x,y".
			newIpAddressList=newIpAddressList.stream().distinct().collect(Collectors.toList());
			ipAddressString=newIpAddressList.stream().map(String::trim).collect(Collectors.joining(","));
			ipAddress = ipAddressString;
			userGroup.setIpAddress(ipAddress);
		} else {
			// For any option other than IP login, the seat count comes straight from the request.
			maxUser = userGroupRequest.getMaxUser();

		}
		// Seat budget: the maxUser values of all non-default groups plus the new group's seats
		// must not exceed the service admin's maxUser. For example, with an admin limit of 100 and
		// existing groups of 60 and 30, a request for 15 (total 105) is rejected, while a request
		// for 10 (total 100) passes.
		int totalMaxUser = userGroupList.stream().filter(x -> !x.isDefault()).map(UserGroup::getMaxUser).reduce(0,
				Integer::sum);
		if (serviceAdmin.getMaxUser() < totalMaxUser + (maxUser)) {
			throw new ApplicationException(APIStatus.ERR_USER_IS_LIMITED);
		}

		userGroup.setOptionLogin(userGroupRequest.getOptionLogin());

		// With no groups yet, findMaxId yields null and the prefix uses 0.
		Long maxId = userGroupService.findMaxId();
		maxId = maxId == null ? 0 : maxId;
		// The prefix joins the company id and the current max group id; company 7 with max id 12
		// gives "com7ug12". createStaff receives it twice, and the API key is then created from
		// the staff's returned login id and default password, with the IP string, which is null
		// for non-IP groups.
		String loginIdPrefix = "com" + company.getId() + "ug" + maxId;
		// Add staff
		Staff staff = apiService.createStaff(company.getApiKey(), loginIdPrefix,
				company.getStaffRoleId(), loginIdPrefix, company.getBeWebsiteHost(), maxUser);

		// Add api key
		String apiKey = apiService.createAPIKey(staff.getLoginId(), staff.getDefaultPassword(), ipAddress,
				userGroupRequest.getSession(), expiryPeriodNumber);

		// The staff id, role, login id, default password and API key from the external calls are
		// stored on the group, because update and delete address the same staff and key through
		// them.
		userGroup.setCompanyId(authUser.getCompanyId());
		userGroup.setServiceAdminId(serviceAdmin.getId());
		userGroup.setMaxUser(maxUser);
		userGroup.setSession(userGroupRequest.getSession());
		userGroup.setName(name);
		userGroup.setStatus(Constant.Status.ACTIVE.getValue());
		userGroup.setDefault(false);
		// The reference code is generated per group and is not checked here against existing
		// groups.
		userGroup.setRefCode(CommonUtil.generateCode());
		userGroup.setExpiryPeriodNumber(expiryPeriodNumber);
		userGroup.setAutoLogin(isAutoLogin);
		userGroup.setStaffId(staff.getId());
		userGroup.setStaffRoleId(staff.getStaffRoleId());
		userGroup.setStaffLoginId(staff.getLoginId());
		userGroup.setStaffPassword(staff.getDefaultPassword());
		userGroup.setStaffApiKey(apiKey);
		userGroup.setLoginType(userGroupRequest.getLoginType());
		// Contract dates are set only when the login type required them; for NONE both stay unset.
		if (startTime != null) {
			userGroup.setContractStart(startTime);
			userGroup.setContractEnd(endTime);
		}
		
		// Subscriptions are written only after the group has been saved, and only when validation
		// returned content groups.
		userGroupService.saveAndUpdate(userGroup);
		if (!contentGroupList.isEmpty()) {
			userGroupAndContentGroupHelper.addSubscriptionForUserGroup(contentGroupList,
					userGroup, company, serviceAdmin.getId(), userGroupRequest.getContentGroupList());
		}
		// The stored comma string is split back into a list; groups without IP addresses get null.
		List<String> ipAddressList = null;
		if (userGroup.getIpAddress() != null) {
			ipAddressList = Arrays.asList(userGroup.getIpAddress().split(","));
		}
		// The create response carries the validated content groups but no subscription details and
		// no user count.
		UserGroupResponse userGroupResponse = new UserGroupResponse(userGroup, ipAddressList, contentGroupList, null,
				null);
		return responseUtil.successResponse(userGroupResponse);
	}

	/**
	 * Returns one group with its subscription list and the number of its users. Because the lookup
	 * uses the session's company and service admin, an id that belongs to another admin yields
	 * ERR_USER_GROUP_NOT_FOUND.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/detail/{id}", method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> getUserGroupDetail(@PathVariable(name = "id") Long id,
			@AuthSession AuthUser authUser) {
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(),
				Constant.Status.ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

		companyHelper.checkAuthUserForRoleService(authUser, company);

		UserGroup userGroup = userGroupService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(),
				authUser.getServiceAdminId());
		ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);

		// Subscriptions and users are both filtered by the same group, company and service admin
		// ids; only the users' count reaches the response.
		List<ContentGroupRe> contentGroupRes = userGroupAndContentGroupService.getListSubscription(userGroup.getId(),
				authUser.getCompanyId(), authUser.getServiceAdminId());
		List<User> users = userService.getAllByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(),
				authUser.getCompanyId(), authUser.getServiceAdminId());
		List<String> ipAddressList=null;
		if(userGroup.getIpAddress()!=null){
			ipAddressList=Arrays.asList(userGroup.getIpAddress().split(","));
		}
		UserGroupResponse userGroupResponse = new UserGroupResponse(userGroup, ipAddressList, null, contentGroupRes,
				users.size());

		return responseUtil.successResponse(userGroupResponse);
	}

	/**
	 * Pages the caller's groups. The defaults are page 1, size 5, isAsc false and an empty search
	 * key; how these become a query is left to the user group service.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/page", method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> getUserGroupList(
			@RequestParam(name = "page", required = false, defaultValue = "1") int page,
			@RequestParam(name = "size", required = false, defaultValue = "5") int size,
			@RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
			@RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
			@AuthSession AuthUser authUser) {
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(),
				Constant.Status.ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

		companyHelper.checkAuthUserForRoleService(authUser, company);

		Page<UserGroup> userGroupList = userGroupService.getUserGroupsByCompanyIdAndServiceAdminId(
				authUser.getCompanyId(), authUser.getServiceAdminId(), page, size, isAsc, searchKey);
		List<UserGroupResponse> userGroupResponses = new ArrayList<>();
		// All END_USER-level users of the service admin are loaded in one query and counted per
		// group in memory by matching each user's group id. With G groups on the page and U users,
		// this makes G×U comparisons. An empty page skips the user query entirely.
		if (!userGroupList.isEmpty()) {
			List<User> users = this.userService.getAllByCompanyIdAndServiceAdminIdAndRoleLevel(
					authUser.getCompanyId(), authUser.getServiceAdminId(), Constant.SystemRole.END_USER.getLevel());
			for (UserGroup userGroup : userGroupList) {
				List<User> userList = new ArrayList<>();
				for (User user : users) {
					if (userGroup.getId().equals(user.getUserGroupId())) {
						userList.add(user);
					}
				}
				// Page rows carry only the group and its user count, with no IP list and no
				// subscriptions.
				UserGroupResponse userGroupResponse = new UserGroupResponse(userGroup, null, null, null, userList.size());
				userGroupResponses.add(userGroupResponse);
			}
		}
		// The paging fields are copied unchanged from the Page returned by the service.
		PagingResponse response = new PagingResponse();
		response.setContent(userGroupResponses);
		response.setTotalElements(userGroupList.getTotalElements());
		response.setNumberOfElements(userGroupList.getNumberOfElements());
		response.setPageNumber(userGroupList.getNumber());
		response.setPageSize(userGroupList.getSize());
		response.setTotalPages(userGroupList.getTotalPages());

		return responseUtil.successResponse(response);
	}

	/**
	 * Partial update: a null or blank field leaves the stored value as it is. The order is:
	 * checks, name and role, seats or IP settings, expiry, login type and contract dates,
	 * subscriptions, session limit, then the external staff and API key, and finally the local
	 * save.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/update/{id}", method = RequestMethod.PUT)
	public ResponseEntity<RestAPIResponse> updateUserGroup(@PathVariable(name = "id") Long id,
			@Valid @RequestBody UserGroupUpdate userGroupUpdate, @AuthSession AuthUser authUser) {
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(),
				Constant.Status.ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

		companyHelper.checkAuthUserForRoleService(authUser, company);

		// The new name is normalized before the comparison and duplicate check further down.
		userGroupUpdate.setName(StringUtil.toHalfNumber(userGroupUpdate.getName()));

		ServiceAdmin serviceAdmin = this.serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(),
				company.getId());
		ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

		// As in create, OPEN_TYPE service admins may not change groups.
		switch (serviceAdmin.getAccountType()) {
		case OPEN_TYPE:// 当該サービス管理者は利用許可がない(利用登録前)
			throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
		default:// 通常登録済みの場合
			break;
		}

		UserGroup userGroup = userGroupService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(),
				authUser.getServiceAdminId());
		ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);

		// Both the favorites and the recently-read content groups must exist before anything
		// changes; their ids are used at the end, when each member's favorites and recently-read
		// entries are rechecked after subscription changes.
		ContentGroup favorites = this.contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(),
				serviceAdmin.getId(), Constant.TypeContentGroup.FAVORITES.getValue());
		ValidatorUtil.notNull(favorites, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
		ContentGroup recentlyRead = this.contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(),
				serviceAdmin.getId(), Constant.TypeContentGroup.RECENTLY_READ.getValue());
		ValidatorUtil.notNull(recentlyRead, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);

		// A rename happens only when the trimmed name is non-blank and differs from the current
		// one, and only then is uniqueness checked.
		if (userGroupUpdate.getName() != null && !userGroupUpdate.getName().trim().isEmpty() && !userGroupUpdate.getName().trim().equals(userGroup.getName())) {
			UserGroup exitedUserGroupName = userGroupService.getByNameAndCompanyIdAndServiceAdminId(
					userGroupUpdate.getName().trim(), company.getId(), serviceAdmin.getId());
			ValidatorUtil.mustNull(exitedUserGroupName, APIStatus.ERR_NAME_USER_GROUP_EXISTED);
			userGroup.setName(userGroupUpdate.getName().trim());
		}

		DateUtil.presetToStartOfDate(new Date());

		// The staff role id is replaced only by a non-blank value that differs from the current
		// one.
		if (userGroupUpdate.getStaffRoleId() !=null && !userGroupUpdate.getStaffRoleId().trim().isEmpty() && !userGroupUpdate.getStaffRoleId().trim().equals(userGroup.getStaffRoleId())) {
			userGroup.setStaffRoleId(userGroupUpdate.getStaffRoleId().trim());
		}
		//Check login id and pass
		if(userGroup.getOptionLogin()==Constant.OptionLogin.LOGIN_BY_ID_PASSWORD.getValue()){
			if(userGroupUpdate.getMaxUser()!=null){
				long totalUser=this.userService.countByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(),company.getId(),serviceAdmin.getId());
				if (userGroupUpdate.getMaxUser()<totalUser) {
					throw new ApplicationException(APIStatus.ERR_USER_HAS_EXCEEDED);
				}
				List<UserGroup> userGroupList = userGroupService.getAllByCompanyIdAndServiceAdminId(company.getId(),
						serviceAdmin.getId());
				userGroupList=userGroupList.stream().filter(x -> !x.isDefault()).collect(Collectors.toList());
				int totalMaxUser = userGroupList.stream().map(UserGroup::getMaxUser).reduce(0, Integer::sum);
				int userMax =totalMaxUser-userGroup.getMaxUser()+userGroupUpdate.getMaxUser();
				if (serviceAdmin.getMaxUser() < userMax) {
					throw new ApplicationException(APIStatus.ERR_USER_IS_LIMITED);
				}
				userGroup.setMaxUser(userGroupUpdate.getMaxUser());
			}
		}else{
			// Groups with any other login option may only keep maxUser at MAX_USER_IP_ADDRESS.
			if(userGroupUpdate.getMaxUser()!=null && userGroupUpdate.getMaxUser()!=MAX_USER_IP_ADDRESS){
				throw new ApplicationException(APIStatus.DEFAULT_MAX_USER);
			}
			// Auto-login changes only when the request states it explicitly.
			if(userGroupUpdate.getIsAutoLogin()!=null){
				userGroup.setAutoLogin(userGroupUpdate.getIsAutoLogin());
			}
			// A non-empty list replaces all stored addresses, with the same 10-address limit as
			// create.
			if(!userGroupUpdate.getIpAddress().isEmpty()){
				List<String> newIpAddressList = new ArrayList<>();
				if(userGroupUpdate.getIpAddress().size()>10){
					throw new ApplicationException(APIStatus.MAXIMUM_NUMBER_IP_ADDRESS);
				}
				List<UserGroup> userGroups=userGroupService.getAllByCompanyIdAndServiceAdminId(company.getId(),serviceAdmin.getId());
				// This group is left out of the comparison, so re-sending its own addresses is not
				// treated as a conflict with another group.
				List<UserGroup>   userGroupList=userGroups.stream()
						.filter(group -> group.getIpAddress() != null
									&& !group.getId().equals(userGroup.getId())
						)
						.collect(Collectors.toList());
				for (String ipAddress: userGroupUpdate.getIpAddress()) {
					ipAddress=userGroupAndContentGroupHelper.checkIpAddressExisted(ipAddress,userGroupList);
					newIpAddressList.add(ipAddress);
				}
				// The addresses are made distinct, trimmed and comma-joined, the same way as in
				// create.
				newIpAddressList=newIpAddressList.stream().distinct().collect(Collectors.toList());
				String ipAddressString=newIpAddressList.stream().map(String::trim).collect(Collectors.joining(","));
				userGroup.setIpAddress(ipAddressString);
			}
		}
		// A missing expiry period keeps the stored value; the stored value is still sent to the
		// API key update below.
		if(userGroupUpdate.getExpiryPeriodNumber()!=null){
			userGroup.setExpiryPeriodNumber(userGroupUpdate.getExpiryPeriodNumber());
		}
		// A change of login type to NONE clears both contract dates. A change to any other type
		// requires both dates in the same request; the block below then parses them.
		if(userGroupUpdate.getLoginType()!=null && userGroup.getLoginType() != userGroupUpdate.getLoginType()){
			userGroup.setLoginType(userGroupUpdate.getLoginType());
			if(Constant.UserLoginType.NONE.getLevel()==userGroup.getLoginType()) {
				userGroup.setContractStart(null);
				userGroup.setContractEnd(null);
			}else {
				if (userGroupUpdate.getContractStart()==null || userGroupUpdate.getContractStart().trim().isEmpty()) {
					throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractStart is null");
				}
				if (userGroupUpdate.getContractEnd()==null || userGroupUpdate.getContractEnd().trim().isEmpty()) {
					throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractEnd is null");
				}
			}
		}
		// For any group whose login type is not NONE, each supplied date overwrites the stored
		// one, with the end moved to the end of its day. The order check then runs on the merged
		// values, so sending only an end date earlier than the stored start is rejected.
		if(Constant.UserLoginType.NONE.getLevel()!=userGroup.getLoginType()) {
			if (userGroupUpdate.getContractStart()!=null && !userGroupUpdate.getContractStart().trim().isEmpty()) {

				Date startTime = DateUtil.parseStringToDate(userGroupUpdate.getContractStart().trim(), dateFormat);
				userGroup.setContractStart(startTime);
			}
			if (userGroupUpdate.getContractEnd() != null && !userGroupUpdate.getContractEnd().trim().isEmpty()) {
				Date endTime = DateUtil
						.presetToEndOfDate(DateUtil.parseStringToDate(userGroupUpdate.getContractEnd().trim(), dateFormat));
				userGroup.setContractEnd(endTime);
			}
			if (userGroup.getContractStart()!=null && userGroup.getContractEnd()!=null && userGroup.getContractStart().after(userGroup.getContractEnd())) {
				throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractEnd must be after ContractStart");
			}
		}

		List<UserGroupAndContentGroup> userGroupAndContentGroupList = new ArrayList<>();
		List<ContentGroup> contentGroupList = new ArrayList<>();
		// Every referenced content group id, taken once each, must be an existing content group of
		// this service admin, or ERR_CONTENT_GROUP_NOT_FOUND is raised. For example, ids 3, 3 and
		// 5 become 3 and 5, and both must be found. Each entry's status then routes it to add,
		// update or delete; entries with any other status are not acted on.
		if (userGroupUpdate.getContentGroupList() != null && !userGroupUpdate.getContentGroupList().isEmpty()) {
			List<Long> contentGroupIds = userGroupUpdate.getContentGroupList().stream()
					.map(UpdateSubscription::getContentGroupId).distinct().collect(Collectors.toList());

			List<ContentGroup> contentGroupAll = contentGroupService
					.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIds, company.getId(),
							serviceAdmin.getId());
			if (contentGroupAll.size() != contentGroupIds.size()) {
				throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
			}

			List<UpdateSubscription> addSubscriptions = userGroupUpdate.getContentGroupList().stream()
					.filter(subscription -> subscription.getStatus() == Constant.StatusUpdate.ADD.getLevel())
					.collect(Collectors.toList());
			List<UpdateSubscription> updateSubscriptions = userGroupUpdate.getContentGroupList().stream()
					.filter(subscription -> subscription.getStatus() == Constant.StatusUpdate.UPDATE.getLevel())
					.collect(Collectors.toList());
			List<UpdateSubscription> deleteSubscriptions = userGroupUpdate.getContentGroupList().stream()
					.filter(subscription -> subscription.getStatus() == Constant.StatusUpdate.DELETE.getLevel())
					.collect(Collectors.toList());

			// Only the add entries go through the date validation, using this controller's date
			// format.
			userAndContentGroupHelper.validate(addSubscriptions, dateFormat);

			// For update entries, the existing link rows of this group are fetched and handed to
			// the helper, which returns the accumulated list of rows to save. The matching content
			// groups are added to the response.
			if (!updateSubscriptions.isEmpty()) {
				List<Long> _contentGroupIds = updateSubscriptions.stream().map(UpdateSubscription::getContentGroupId)
						.collect(Collectors.toList());
				List<ContentGroup> contentGroups = contentGroupService
						.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(_contentGroupIds,
								company.getId(), serviceAdmin.getId());
				contentGroupList.addAll(contentGroups);
				List<UserGroupAndContentGroup> userGroupAndContentGroups = userGroupAndContentGroupService
						.getAllByCompanyIdAndServiceAdminIdAndContentGroupIdInAndUserGroupId(company.getId(),
								serviceAdmin.getId(), _contentGroupIds, userGroup.getId());

				userGroupAndContentGroupList = userGroupAndContentGroupHelper.updateSubscription(updateSubscriptions,
						userGroupAndContentGroups, userGroupAndContentGroupList);
			}

			// Ids this group is already linked to are removed before adding, so re-sending an
			// existing subscription as an add does not create a second link. Only the remaining
			// content groups reach the helper and the response.
			if (!addSubscriptions.isEmpty()) {
				List<Long> _contentGroupIds = addSubscriptions.stream().map(UpdateSubscription::getContentGroupId)
						.distinct().collect(Collectors.toList());
				List<UserGroupAndContentGroup> userGroupAndContentGroups = userGroupAndContentGroupService
						.getAllByCompanyIdAndServiceAdminIdAndContentGroupIdInAndUserGroupId(company.getId(),
								serviceAdmin.getId(), _contentGroupIds, userGroup.getId());
				if (!userGroupAndContentGroups.isEmpty()) {
					List<Long> ids = userGroupAndContentGroups.stream()
							.map(UserGroupAndContentGroup::getContentGroupId).collect(Collectors.toList());
					_contentGroupIds.removeAll(ids);
				}
				List<ContentGroup> contentGroups = contentGroupService
						.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(_contentGroupIds,
								company.getId(), serviceAdmin.getId());
				contentGroupList.addAll(contentGroups);
				userGroupAndContentGroupList = userGroupAndContentGroupHelper.addSubscription(addSubscriptions,
						contentGroups, userGroup, company, serviceAdmin.getId(), userGroupAndContentGroupList);
			}

			// For each removed subscription, the group's external staff is first untagged from the
			// content group's tag data, and then the link rows are deleted.
			if (!deleteSubscriptions.isEmpty()) {
				List<Long> _contentGroupIds = deleteSubscriptions.stream().map(UpdateSubscription::getContentGroupId)
						.collect(Collectors.toList());

				List<ContentGroup> groupsWillRemove = contentGroupService
						.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(_contentGroupIds,
								company.getId(), serviceAdmin.getId());
					for (ContentGroup contentGroup : groupsWillRemove) {
						apiService.unTagNPUserToStaffId(company.getApiKey(), contentGroup.getBeNPTagDataId(),
								userGroup.getStaffId());
					}

				userGroupAndContentGroupService.deleteAllUserGroupAndContentGroup(company.getId(),
						serviceAdmin.getId(), userGroup.getId(), _contentGroupIds);
			}
			// Link rows from both the update and the add steps are saved together, after the
			// deletions.
			userGroupAndContentGroupService.saveAndUpdateAll(userGroupAndContentGroupList);
			// Every member of the group has its favorites and recently-read entries rechecked
			// against the changed subscriptions.
			List<User> userList = this.userService.getAllUserByCompanyIdAndServiceAdminIdAndUserGroupId(
					company.getId(), serviceAdmin.getId(), userGroup.getId());
			if (!userList.isEmpty()) {
				for (User user : userList) {
					this.contentAndContentGroupHelper.checkContentFavoritesAndRecentlyRead(userGroup.getId(),
							user.getId(), company.getId(), serviceAdmin.getId(), favorites.getId(), recentlyRead.getId());
				}
			}
		}
		// The new session limit is stored. If the group already has more stored sessions than the
		// limit, all of them are closed externally and their tokens deleted, not just the excess.
		// For example, with a limit of 2, three sessions are all closed, while two sessions are
		// left alone.
		if (userGroupUpdate.getSession() != null) {
			userGroup.setSession(userGroupUpdate.getSession());
			List<RedisSession> redisSessionList = redisSessionService
					.getByCompanyIdAndUserGroupId(company.getId(), userGroup.getId());
			if (redisSessionList.size() > userGroupUpdate.getSession()) {
				for (RedisSession session : redisSessionList) {
					apiService.closeSession(userGroup.getStaffApiKey(), session.getBeSession());
				}
				redisSessionService.deleteAllToken(redisSessionList);
			}
		}

		// The external staff and API key receive the merged values before the local save, so a
		// failing external call leaves the stored group unchanged.
		apiService.updateStaff(company.getApiKey(), userGroup.getStaffId(), company.getBeWebsiteHost(),
				company.getStaffRoleId(), userGroup.getName(), userGroup.getMaxUser());
		apiService.updateAPIKey(userGroup.getStaffApiKey(), null, null, userGroup.getSession(),
				userGroup.getExpiryPeriodNumber(), userGroup.getStaffLoginId(), userGroup.getStaffPassword());

		userGroupService.saveAndUpdate(userGroup);

		List<String> ipAddressList=null;
		if(userGroup.getIpAddress()!=null){
			ipAddressList=Arrays.asList(userGroup.getIpAddress().split(","));
		}

		// Members are counted again for the response; the content-group list holds only the groups
		// touched by update and add entries.
		List<User> users = this.userService.getAllByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(),
				authUser.getCompanyId(), authUser.getServiceAdminId());
		return responseUtil.successResponse(new UserGroupResponse(userGroup, ipAddressList, contentGroupList, null, users.size()));
	}

	/**
	 * Soft-deletes a group. It refuses the default group and any group that still has users. It
	 * then untags the staff from each subscribed content group, deletes the link rows, deletes the
	 * external staff and finally marks the group INACTIVE instead of removing the row.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/delete/{id}", method = RequestMethod.DELETE)
	public ResponseEntity<RestAPIResponse> deleteUserGroup(@PathVariable(name = "id") Long id,
			@AuthSession AuthUser authUser) {
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(),
				Constant.Status.ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

		companyHelper.checkAuthUserForRoleService(authUser, company);

		ServiceAdmin serviceAdmin = this.serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(),
				company.getId());
		ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

		UserGroup userGroup = userGroupService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(),
				authUser.getServiceAdminId());
		ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);

		// Default groups can never be deleted.
		if (userGroup.isDefault()) {
			throw new ApplicationException(APIStatus.ERR_USER_GROUP_CANNOT_DELETE);
		}
		// A group with any remaining user is refused with the same error as the default group.
		List<User> userList = userService.getAllUserByCompanyIdAndServiceAdminIdAndUserGroupId(
				authUser.getCompanyId(), authUser.getServiceAdminId(), id);
		if (!userList.isEmpty()) {
			throw new ApplicationException(APIStatus.ERR_USER_GROUP_CANNOT_DELETE);
		}

		List<UserGroupAndContentGroup> userGroupAndContentGroupList = userGroupAndContentGroupService
				.getAllByCompanyIdAndServiceAdminIdAndUserGroupId(company.getId(), serviceAdmin.getId(),
						userGroup.getId());
		// With no subscriptions, the untagging and link deletion are skipped, but the staff
		// deletion still runs.
		if (!userGroupAndContentGroupList.isEmpty()) {
			List<Long> contentGroupIds = userGroupAndContentGroupList.stream()
					.map(UserGroupAndContentGroup::getContentGroupId).collect(Collectors.toList());

			List<ContentGroup> contentGroups = contentGroupService
					.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIds, company.getId(),
							serviceAdmin.getId());

			contentGroups.forEach(contentGroup -> apiService.unTagNPUserToStaffId(company.getApiKey(),
					contentGroup.getBeNPTagDataId(), userGroup.getStaffId()));

			userGroupAndContentGroupService.deleteAll(userGroupAndContentGroupList);
		}
		// The external staff is deleted before the local status change, so a failure there leaves
		// the group ACTIVE.
		apiService.deleteStaff(company.getApiKey(), company.getBeWebsiteHost(), userGroup.getStaffId());

		userGroup.setStatus(Constant.Status.INACTIVE.getValue());
		userGroupService.saveAndUpdate(userGroup);

		return responseUtil.successResponse("Delete Ok");
	}


	/**
	 * Lists every group of the caller without paging, each with its subscribed content groups. The
	 * links and content groups are fetched in two bulk queries rather than one per group.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/list", method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> getAllUserGroup(@AuthSession AuthUser authUser) {
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(),
				Constant.Status.ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

		companyHelper.checkAuthUserForRoleService(authUser, company);

		List<UserGroup> userGroupList = userGroupService.getAllByCompanyIdAndServiceAdminId(authUser.getCompanyId(),
				authUser.getServiceAdminId());
		List<Long> userGroupIds = userGroupList.stream().map(UserGroup::getId).collect(Collectors.toList());
		List<UserGroupAndContentGroup> uGAndCGs = userGroupAndContentGroupService
				.getAllByCompanyIdAndServiceAdminIdAndUserGroupIdIn(authUser.getCompanyId(),
						authUser.getServiceAdminId(), userGroupIds);
		List<Long> contentGroupIds = uGAndCGs.stream().map(UserGroupAndContentGroup::getContentGroupId)
				.collect(Collectors.toList());
		List<ContentGroup> contentGroups = contentGroupService
				.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIds,
						authUser.getCompanyId(), authUser.getServiceAdminId());

		List<UserGroupResponse> userGroupResponses = new ArrayList<>();
		userGroupList.forEach(userGroup -> {
			List<ContentGroup> contentGroupList = new ArrayList<>();
			// For each group, every link is compared with every content group, and a content group
			// is attached only when the link points to it and belongs to this group. The cost is
			// groups × links × content groups comparisons.
			uGAndCGs.forEach(uGAndCG -> contentGroups.forEach(contentGroup -> {
				if (contentGroup.getId().equals(uGAndCG.getContentGroupId())
						&& uGAndCG.getUserGroupId().equals(userGroup.getId())) {
					contentGroupList.add(contentGroup);
				}
			}));
			UserGroupResponse userGroupResponse = new UserGroupResponse(userGroup, null, contentGroupList, null, null);
			userGroupResponses.add(userGroupResponse);
		});
		return responseUtil.successResponse(userGroupResponses);
	}

	/**
	 * Reports how many stored sessions a group has. The scoped group lookup runs first, so only
	 * groups of the caller's company and service admin can be queried.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/total-session/{id}", method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> getTotalSession(@PathVariable(name = "id") Long id,
			@AuthSession AuthUser authUser) {
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(),
				Constant.Status.ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

		companyHelper.checkAuthUserForRoleService(authUser, company);

		UserGroup userGroup = userGroupService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(),
				authUser.getServiceAdminId());
		ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
		// The session lookup uses only the group id; the earlier scoped lookup is what limits
		// access.
		List<RedisSession> redisSessionList = this.redisSessionService
				.getListRedisSessionByUserGroupId(userGroup.getId());
		return responseUtil.successResponse(redisSessionList.size());
	}
}
