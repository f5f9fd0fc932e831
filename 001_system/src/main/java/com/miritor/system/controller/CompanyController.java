/*
 * REST endpoints under /api/v1/company let callers create, page, view, delete and update
 * companies, and check payment-gateway credentials, with each endpoint limited to certain roles by
 * @PreAuthorize. For a single-service company, creation builds the company, one service admin and
 * a long chain of default settings, each keyed by the company id and the service admin id. The
 * other two company types get only a company and its user. An update loads the Company, checks for
 * duplicate domain and name, copies each non-blank request field onto it and saves once. When the
 * domain changes, it first removes the company's Redis sessions and closes the backend sessions of
 * end users and group users.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.CompanyType;
import com.miritor.system.common.enumManage.DomainType;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.CompanyDetailResponse;
import com.miritor.system.controller.model.request.CompanyModelUpdate;
import com.miritor.system.controller.model.request.CompanyRequest;
import com.miritor.system.controller.model.request.SingleServiceAdminCreateRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Body;
import com.miritor.system.entity.Button;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.CustomLogin;
import com.miritor.system.entity.Footer;
import com.miritor.system.entity.Header;
import com.miritor.system.entity.Input;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.SearchBoxTabHelper;
import com.miritor.system.helper.ServiceAdminHelper;
import com.miritor.system.helper.UserHelper;
import com.miritor.system.notification.helper.EmailSenderHelper;
import com.miritor.system.payment_gateway.gmo.GmoCardHelper;
import com.miritor.system.payment_gateway.drarito.DraritoCardHelper;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.service.RedisSessionService;
import com.miritor.system.service.banner.BannerService;
import com.miritor.system.service.body.BodyService;
import com.miritor.system.service.button.ButtonService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_detail_param.ContentDetailParamService;
import com.miritor.system.service.content_search_result.ContentSearchResultService;
import com.miritor.system.service.content_search_result_setting.ContentSearchResultSettingService;
import com.miritor.system.service.custom_login.CustomLoginService;
import com.miritor.system.service.footer.FooterService;
import com.miritor.system.service.header.HeaderService;
import com.miritor.system.service.input.InputService;
import com.miritor.system.service.layout_setting.LayoutSettingService;
import com.miritor.system.service.link.LinkService;
import com.miritor.system.service.page_title.PageTitleService;
import com.miritor.system.service.relative_button.RelativeButtonService;
import com.miritor.system.service.search_box.SearchBoxService;
import com.miritor.system.service.search_box_tab.SearchBoxTabService;
import com.miritor.system.service.search_result_setting.SearchResultSettingService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.tab.TabService;
import com.miritor.system.service.tab_setting.TabSettingService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_group.UserGroupService;

import java.time.ZoneId;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.validation.Valid;
import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/company")
public class CompanyController extends AbstractBaseController {

	@Autowired
    CompanyService companyService;

	@Autowired
    UserService userService;

	@Autowired
    UserHelper userHelper;

	@Autowired
    CompanyHelper companyHelper;

	@Autowired
    AppConfig appConfig;

	@Autowired
    AppUtil appUtil;

	@Autowired
    SearchBoxTabHelper searchBoxTabHelper;

	@Autowired
	private SearchResultSettingService searchResultSettingService;

	@Autowired
	private TabService tabService;

	@Autowired
	private SearchBoxTabService searchBoxTabService;

	@Autowired
	private SearchBoxService searchBoxService;

	@Autowired
	private ContentSearchResultService contentSearchResultService;

	@Autowired
	private PageTitleService pageTitleService;

	@Autowired
	private ContentDetailParamService contentDetailParamService;

	@Autowired
	private UserGroupService userGroupService;

	@Autowired
	private ContentService contentService;

	@Autowired
	HeaderService headerService;

	@Autowired
	BodyService bodyService;

	@Autowired
	InputService inputService;

	@Autowired
	ButtonService buttonService;

	@Autowired
	TabSettingService tabSettingService;

	@Autowired
	ContentSearchResultSettingService contentSearchResultSettingService;

	@Autowired
	FooterService footerService;


	@Autowired
	LinkService linkService;

	@Autowired
	RelativeButtonService relativeButtonService;

    @Autowired
    private EmailSenderHelper emailSenderHelper;

    /**
     * Used only when an update changes the domain, to find and delete the company's stored
     * sessions.
     */
    @Autowired
	private RedisSessionService redisSessionService;

    /**
     * Backend API client, used only in doDeleteSession to close backend sessions.
     */
    @Autowired
	private APIService apiService;

    @Autowired
	private LayoutSettingService layoutSettingService;

    @Autowired
	private CustomLoginService customLoginService;

    @Autowired
	private BannerService bannerService;

    /**
     * Drarito card helper, used only by checkApiSettingDrarito to test credentials sent in the
     * request.
     */
    @Autowired
	private DraritoCardHelper cardHelper;

    /**
     * GMO card helper, used only by checkApiSettingGmo.
     */
    @Autowired
	private GmoCardHelper gmoCardHelper;

    @Autowired
	private ServiceAdminService serviceAdminService;

    @Autowired
	private ServiceAdminHelper serviceAdminHelper;

    /**
     * System admins only. The company type decides how much is built: a single-service company
     * gets its service admin, user, content group, user group and every default page setting,
     * while the other two types get only a company and a user.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName())")
	@RequestMapping(path = "/add", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> createCompany(@Valid @RequestBody CompanyRequest companyRequest) {
		CompanyDetailResponse response = null;
		// Switching on a null enum would throw a NullPointerException, so a missing type is
		// reported as a bad request instead.
		if (Objects.isNull(companyRequest.getCompanyType())) {
			throw new ApplicationException(APIStatus.ERR_BAD_REQUEST,
					"Company type is null");
		}
		switch (companyRequest.getCompanyType()) {
			case SINGLE_SERVICE:
				// The single-service branch cannot run without the nested service admin request,
				// because every setting below is built from it.
				if (Objects.isNull(companyRequest.getServiceAdminRequest())) {
					throw new ApplicationException(APIStatus.ERR_BAD_REQUEST,
							"service admin request not null");
				}
				SingleServiceAdminCreateRequest serviceAdminRequest = companyRequest.getServiceAdminRequest();
				// Validation runs before anything is created, so a rejected request leaves no
				// company behind.
				serviceAdminHelper.validateSingleServiceAdminRequest(serviceAdminRequest);
				Company company = companyHelper.createCompany(companyRequest);
				// The service admin needs the saved company, and every later step needs both
				// company.getId() and serviceAdmin.getId(), so these two creations must come
				// first.
				ServiceAdmin serviceAdmin = serviceAdminHelper.createSingleServiceAdmin(serviceAdminRequest, company);
				// Payment settings exist only when the request asks to show subscription status.
				if (serviceAdminRequest.getIsShowSubscriptionStatus()) {
					serviceAdminHelper.createPaymentSettingForSingleService(serviceAdminRequest, serviceAdmin);
				}
				// Terms and conditions are created only for that one account type.
				if (serviceAdminRequest.getAccountType().equals(AccountType.GAKKEN_ID)) {
					serviceAdminHelper.createGakkenTermsAndCondition(serviceAdmin);
				}
				// The order matters: the content group needs the user, and the user group needs
				// both the content group and the user.
				User userCompany = userHelper.createUserSingleService(companyRequest, company, serviceAdmin.getId());
				ContentGroup contentGroup = serviceAdminHelper.createContentGroupForSingleService(serviceAdminRequest, company, serviceAdmin.getId(), userCompany);
				serviceAdminHelper.createUserGroupForSingleService(serviceAdminRequest, company, serviceAdmin.getId(), contentGroup, userCompany);
				serviceAdminHelper.createPageTitle(company, serviceAdmin.getId());
				serviceAdminHelper.createBanner(company, serviceAdmin.getId());
				serviceAdminHelper.createLayoutSetting(company, serviceAdmin.getId());

				// Default login-page labels come from the account type: USERNAME gives "Username",
				// EMAIL gives "E-mail", and any other type gives "E-mail or username".
				CustomLogin customLogin = new CustomLogin();
				customLogin.setCompanyId(company.getId());
				customLogin.setServiceAdminId(serviceAdmin.getId());

				// Custom Login Page
				customLogin.setTitleOfEmailField(serviceAdmin.getAccountType().equals(AccountType.USERNAME) ? "Username"
						: serviceAdmin.getAccountType().equals(AccountType.EMAIL) ?
						"E-mail" :  "E-mail or username");
				customLogin.setTitleOfPasswordField("Password");
				customLoginService.saveAndUpdate(customLogin);


				// header
				Header header = new Header();
				header.setCompanyId(company.getId());
				header.setServiceAdminId(serviceAdmin.getId());
				header.setStatus(Constant.Status.ACTIVE.getValue());
				headerService.saveAndUpdate(header);

				// input
				Input input = new Input();
				input.setCompanyId(company.getId());
				input.setServiceAdminId(serviceAdmin.getId());
				input.setStatus(Constant.Status.ACTIVE.getValue());
				inputService.saveAndUpdate(input);

				// body
				Body body = new Body();
				body.setCompanyId(company.getId());
				body.setServiceAdminId(serviceAdmin.getId());
				body.setStatus(Constant.Status.ACTIVE.getValue());
				bodyService.saveAndUpdate(body);

				//footer
				Footer footer = new Footer();
				footer.setCompanyId(company.getId());
				footer.setServiceAdminId(serviceAdmin.getId());
				footer.setStatus(Constant.Status.ACTIVE.getValue());
				footerService.saveAndUpdate(footer);

				// seo setting
				serviceAdminHelper.createSeoSettings(company.getId(), serviceAdmin.getId());

				// tab setting
				serviceAdminHelper.createTabSetting(company, serviceAdmin.getId());

				// content search result setting
				Button buttonViewBook = serviceAdminHelper.createContentSearchResultSetting(company, serviceAdmin.getId());

				// search result setting
				serviceAdminHelper.createSearchResultSetting(company, buttonViewBook, serviceAdmin.getId());

				//Search Box Tab
				searchBoxTabHelper.createTab(company, serviceAdmin.getId().longValue());

				// Sort Field
				serviceAdminHelper.createSortField(company, serviceAdmin.getId());

				// Watermark
				serviceAdminHelper.createWatermark(company.getId(), serviceAdmin.getId());

				// custom sent email
				serviceAdminHelper.createCustomSentEmail(company.getId(), serviceAdmin.getId());

				// Hashtag setting
				serviceAdminHelper.createHashTagSetting(serviceAdmin);

				// The response pairs the new company with the user created for it.
				response = new CompanyDetailResponse(company, userCompany);
				break;
			// Both of these types take the short path: a company and its user, with no service
			// admin or default settings.
			case MULTIPLE_SERVICE:
			case GAKKEN_SERVICE:
				company = companyHelper.createCompany(companyRequest);
				User user = userHelper.createUser(companyRequest, company);
				response = new CompanyDetailResponse(company, user);
				break;
		}
		return responseUtil.successResponse(response);
	}

	/**
	 * System admins only. Pages are 1-based with 5 rows by default; search_key defaults to empty
	 * and sort=false is passed on as isAsc=false. Page and size are checked before the query runs.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName())")
	@RequestMapping(path = "/page", method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> getPageCompany(
			@RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
			@RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
			@RequestParam(name = "page", required = false, defaultValue = "1") int page,
			@RequestParam(name = "size", required = false, defaultValue = "5") int size) {
		validatePageSize(page, size);
		Page<Company> companyPage = companyService.getListCompanyPaging(searchKey, page, size, isAsc);
		return responseUtil.successResponse(companyPage);
	}

	/**
	 * Both system admins and company admins may call this.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/detail/{id}", method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> getCompanyDetail(@PathVariable("id") Long id,
														   @AuthSession AuthUser authUser) {
		// The permission check returns the id that is actually used, and the lookup below uses
		// that result, not the raw path value.
		id = companyHelper.checkPermissionCompany(id, authUser);
		Company company = companyHelper.getCompanyById(id);
		User user = userService.getUserCompany(company.getId());
		// A company with no linked company user is reported as ERR_USER_NOT_FOUND, not as an empty
		// detail.
		ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
		return responseUtil.successResponse(new CompanyDetailResponse(company, user));
	}

	/**
	 * System admins only. The company's related data is removed first, then the company row itself
	 * is kept and marked INACTIVE rather than deleted.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName())")
	@RequestMapping(path = "/delete/{id}", method = RequestMethod.DELETE)
	public ResponseEntity<RestAPIResponse> deleteCompany(@PathVariable("id") Long id) {
		Company company = companyHelper.getCompanyById(id);
		companyHelper.doDeleteAllDataCompany(company);
		company.setStatus(Constant.Status.INACTIVE.getValue());
		companyService.saveAndUpdate(company);
		return responseUtil.successResponse("OK");
	}

	/**
	 * Service, company and system admins may test Drarito credentials. Each parameter is declared
	 * with a 100-character maximum.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName())")
	@RequestMapping(path = "/check-api-setting-drarito", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> checkApiSettingDrarito(
			@RequestParam(name = "drarito_token_api") @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters") String tokenApiKey,
			@RequestParam(name = "merchant_ccid") @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters") String merchantCcid,
			@RequestParam(name = "merchant_secret_key") @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters") String merchantSecretKey) {
		// Any failed check of the Drarito credentials becomes ERR_DRARITO_API_SETTING. Nothing
		// is stored by this endpoint.
		boolean checkApiInfoSetting = cardHelper.checkApiInfoSetting(tokenApiKey, merchantCcid, merchantSecretKey);
		if (!checkApiInfoSetting) {
			throw new ApplicationException(APIStatus.ERR_DRARITO_API_SETTING);
		}
		return responseUtil.successResponse("Success");
	}

	/**
	 * Same contract as the Drarito check, but with four GMO site and shop credentials. A false
	 * result from the helper becomes ERR_GMO_API_SETTING, and success returns "Success".
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName())")
    @RequestMapping(path = "/check-api-setting-gmo", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> checkApiSettingGmo(
            @RequestParam(name = "site_id") @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters") String siteID,
            @RequestParam(name = "site_pass") @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters") String sitePass,
            @RequestParam(name = "shop_id") @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters") String shopID,
            @RequestParam(name = "shop_pass") @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters") String shopPass) {
            boolean checkApiInfoSetting = gmoCardHelper.checkSettingInfo(siteID, sitePass, shopID, shopPass);
        if (!checkApiInfoSetting) {
            throw new ApplicationException(APIStatus.ERR_GMO_API_SETTING);
        }
        return responseUtil.successResponse("Success");
    }

	/**
	 * Partial update: any field that is null or blank is left unchanged. isChangeDomain records
	 * whether the domain really changed, so the single-service update can react to it.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/update/{id}", method = RequestMethod.PUT)
	public ResponseEntity<RestAPIResponse> updateCompany(@PathVariable("id") Long id,
									  @RequestBody @Valid CompanyModelUpdate companyModelUpdate,
									  @AuthSession AuthUser authUser) {
		boolean isChangeDomain = false;
		// A company admin may update only their own company. A mismatched path id is forbidden,
		// and the session's company id is then used.
		if (Constant.SystemRole.COMPANY_ADMIN.equals(authUser.getSystemRole())) {
			if (!authUser.getCompanyId().equals(id)) {
				throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
			}
			id = authUser.getCompanyId();
			// Company admins may not touch owner id, API key, backend login, password or either
			// host. Any non-null value, even an empty string, is rejected with ERR_INVALID_ROLE.
			if (companyModelUpdate.getOwnerId() != null || companyModelUpdate.getApiKey() != null
					|| companyModelUpdate.getBeLoginName() != null || companyModelUpdate.getBePassword() != null
					|| companyModelUpdate.getBeViewerHost() != null || companyModelUpdate.getBeWebsiteHost() != null) {
				throw new ApplicationException(APIStatus.ERR_INVALID_ROLE);
			}
		} else {
			// Any role other than company admin must supply an explicit id.
			if (id == null) {
				throw new ApplicationException(APIStatus.ERR_BAD_PARAMS);
			}
		}

		Company company = companyHelper.getCompanyById(id);

		ServiceAdmin serviceAdmin = null;
		// The service admin is loaded only for a single-service company whose request carries
		// service admin data. There must be exactly one: zero gives ERR_SERVICE_ADMIN_NOT_FOUND
		// and more than one gives ERR_COMPANY_TYPE_INVALID.
		if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType()) && companyModelUpdate.getServiceAdminRequest() != null) {
			List<ServiceAdmin> serviceAdminList = serviceAdminService.getByCompanyId(company.getId());
			if (serviceAdminList.isEmpty()) {
				throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
			}
			if (serviceAdminList.size() > 1) {
				throw new ApplicationException(APIStatus.ERR_COMPANY_TYPE_INVALID);
			}
			serviceAdmin = serviceAdminList.get(0);
		}

		// check domain duplicate
		if (!(companyModelUpdate.getDomain() == null
				|| companyModelUpdate.getDomain().trim().isEmpty()
				|| StringUtil.replace(companyModelUpdate.getDomain().trim()).equals(company.getDomain()))) {
			String domain = StringUtil.replace(companyModelUpdate.getDomain().trim());
			Company existedDomain = companyService.findExistedDomainByDomain(domain);
			// A match found on this same company is allowed; a match on any other company is
			// rejected.
			if (!(existedDomain == null || company.getId().equals(existedDomain.getId()))) {
				throw new ApplicationException(APIStatus.ERR_DOMAIN_ALREADY_EXISTED);
			}
			// For a single-service company, the domain must also not already be used as a
			// FULL_DOMAIN path by a service admin.
			if(CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
				ServiceAdmin existedPath = serviceAdminService.getByPathAndDomainType(domain, DomainType.FULL_DOMAIN);
				ValidatorUtil.mustNull(existedPath, APIStatus.ERR_DOMAIN_ALREADY_EXISTED);
			}
		}


		// validate Email
		if (!(companyModelUpdate.getEmail() == null
				|| companyModelUpdate.getEmail().trim().isEmpty()
				|| companyModelUpdate.getEmail().trim().equals(company.getEmail()))) {
			ValidatorUtil.validateEmail(companyModelUpdate.getEmail().trim());
			company.setEmail(companyModelUpdate.getEmail().trim());
		}

		// check exist name
		if (!(companyModelUpdate.getName() == null
				|| companyModelUpdate.getName().trim().isEmpty()
				|| companyModelUpdate.getName().trim().equals(company.getName()))) {

			Company existedName = companyService.findCompanyByName(companyModelUpdate.getName().trim());
			if (!(existedName == null || company.getId().equals(existedName.getId()))) {
				throw new ApplicationException(APIStatus.ERR_NAME_ALREADY_EXISTED);
			}
			//Nếu ko bị trùng tên update
			company.setName(companyModelUpdate.getName().trim());
		}

		//validate website host
		if (!(companyModelUpdate.getBeWebsiteHost() == null
				|| companyModelUpdate.getBeWebsiteHost().trim().isEmpty())) {
			company.setBeWebsiteHost(StringUtil.replace(companyModelUpdate.getBeWebsiteHost().trim()));
		}

		//validate viewer host
		if (!(companyModelUpdate.getBeViewerHost() == null
				|| companyModelUpdate.getBeViewerHost().trim().isEmpty())) {
			company.setBeViewerHost(StringUtil.replace(companyModelUpdate.getBeViewerHost().trim()));
		}

		//validate owner Id
		if (!(companyModelUpdate.getOwnerId() == null
				|| companyModelUpdate.getOwnerId().trim().isEmpty())) {
			// The digit check runs on the untrimmed value, so "123" passes but " 123" is rejected,
			// even though the trimmed value is what gets stored.
			if (!companyModelUpdate.getOwnerId().matches("[0-9]+")) {
				throw new ApplicationException(APIStatus.ERR_BAD_REQUEST,
						"OwnerId invalid format");
			}
			company.setOwnerId(companyModelUpdate.getOwnerId().trim());
		}

		//validate apiKey
		if (!(companyModelUpdate.getApiKey() == null
				|| companyModelUpdate.getApiKey().trim().isEmpty())) {
			company.setApiKey(companyModelUpdate.getApiKey().trim());
		}

		//validate beLoginName
		if (!(companyModelUpdate.getBeLoginName() == null
				|| companyModelUpdate.getBeLoginName().trim().isEmpty())) {
			company.setBeLoginName(companyModelUpdate.getBeLoginName().trim());
		}

		//validate bePassword
		if (!(companyModelUpdate.getBePassword() == null
				|| companyModelUpdate.getBePassword().trim().isEmpty())) {
			company.setBePassword(companyModelUpdate.getBePassword().trim());
		}

		//validate time zone
		if (!(companyModelUpdate.getTimeZone() == null
				|| companyModelUpdate.getTimeZone().trim().isEmpty())) {
			// ZoneId.of only parses the id here. For example, "Asia/Tokyo" is accepted and
			// "Mars/Base" throws, which becomes ERR_ZONE_ID. The string itself is what gets
			// stored.
			try {
				ZoneId.of(companyModelUpdate.getTimeZone().trim());
			} catch (Exception e) {
				throw new ApplicationException(APIStatus.ERR_ZONE_ID);
			}
			company.setTimeZone(companyModelUpdate.getTimeZone().trim());
		}

		//validate domain
		if (!(companyModelUpdate.getDomain() == null
				|| companyModelUpdate.getDomain().trim().isEmpty()
				|| StringUtil.replace(companyModelUpdate.getDomain().trim()).equals(company.getDomain()))) {
			company.setDomain(StringUtil.replace(companyModelUpdate.getDomain().trim()));
			isChangeDomain = true;

			// Every stored session of the company is affected. Only sessions at the end-user or
			// group-user level also have their backend sessions closed.
			List<RedisSession> redisSessionList = redisSessionService.getListRedisSessionByCompanyId(company.getId());
			// end user or group user
			List<RedisSession> redisSessionLevel3and4 = redisSessionList
					.stream()
					.filter(redisSession -> redisSession.getAuthUser().getSystemRole().getLevel() == Constant.SystemRole.END_USER.getLevel()
					|| redisSession.getAuthUser().getSystemRole().getLevel() == Constant.SystemRole.GROUP_USER.getLevel())
					.collect(Collectors.toList());
			if (!redisSessionLevel3and4.isEmpty()) {
				doDeleteSession(redisSessionLevel3and4, company);
			}
			// Tokens for all of the company's sessions are deleted, including sessions of admin
			// roles.
			redisSessionService.deleteAllToken(redisSessionList);
		}

		// serviceAdmin is non-null only if the earlier lookup ran, so the single-service settings
		// are updated only in that case, with the domain-change flag passed along.
		if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType()) && companyModelUpdate.getServiceAdminRequest() != null
				&& serviceAdmin != null) {
			serviceAdminHelper.updateSingleService(company, serviceAdmin, companyModelUpdate.getServiceAdminRequest(), authUser, isChangeDomain);
		}
		//Update company
		companyService.saveAndUpdate(company);
		return responseUtil.successResponse(company);
	}

	/**
	 * Closes the backend session of each given Redis session, using the staff API key of that
	 * session's user group.
	 */
	@Async
	void doDeleteSession(List<RedisSession> redisSession, Company company) {
		// Distinct group ids keep the query small. For example, sessions in groups 7, 7 and 9 give
		// [7, 9].
		List<Long> userGroupIds = redisSession.stream()
				.map(RedisSession::getUserGroupId)
				.distinct()
				.collect(Collectors.toList());
		// Loading is limited to groups of this company, so sessions whose group id is not found
		// here are not closed.
		List<UserGroup> userGroups = userGroupService.getAllByIdInAndCompanyId(userGroupIds, company.getId());
		// Each session is matched against every loaded group by id, so each session is closed at
		// most once, with its own group's key.
		redisSession.forEach(session -> userGroups.forEach(userGroup -> {
			if (session.getUserGroupId() == userGroup.getId().longValue()) {
				apiService.closeSession(userGroup.getStaffApiKey(), session.getBeSession());
			}
		}));
	}

}
