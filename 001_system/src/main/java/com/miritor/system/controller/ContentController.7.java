package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.CollectionUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.ContentResponse;
import com.miritor.system.controller.model.reponse.CustomPair;
import com.miritor.system.controller.model.reponse.PagingResponse;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ContentMostPopular;
import com.miritor.system.entity.ContentServiceAdmin;
import com.miritor.system.entity.LayoutSetting;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionPlanAndContentGroup;
import com.miritor.system.entity.User;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.ContentAndContentGroupHelper;
import com.miritor.system.helper.ServiceAdminHelper;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.service.RedisSessionService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.content_most_popular.ContentMostPopularService;
import com.miritor.system.service.content_service_admin.ContentServiceAdminService;
import com.miritor.system.service.layout_setting.LayoutSettingService;
import com.miritor.system.service.subscription_plan_content_group.SubscriptionPlanAndContentGroupService;
import com.miritor.system.service.user.UserService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST endpoints for listing and deleting contents, split into admin calls and a public listing.
 */
@Validated
@RestController
@RequestMapping("/api/v1/content")
public class ContentController extends AbstractBaseController {

	@Autowired
	LayoutSettingService layoutSettingService;

	@Autowired
	ContentService contentService;

	@Autowired
	APIService apiService;

	@Autowired
	RedisSessionService redisSessionService;

	@Autowired
	ContentAndContentGroupHelper contentAndContentGroupHelper;

	@Autowired
	ContentAndContentGroupService contentAndContentGroupService;

	@Autowired
	ContentGroupService contentGroupService;

	@Autowired
	UserService userService;

	@Autowired
	private CompanyHelper companyHelper;

	@Autowired
	private ContentMostPopularService contentMostPopularService;

	@Autowired
	private SubscriptionPlanAndContentGroupService subscriptionPlanAndContentGroupService;

	@Autowired
	private ContentServiceAdminService contentServiceAdminService;

	@Autowired
	private ServiceAdminHelper serviceAdminHelper;

	/**
	 * Company admins see all of their company's contents; service admins see only those under
	 * their own service admin.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName())")
	@RequestMapping(path = "/page", method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> getPageContent(@RequestParam(name = "page", required = false, defaultValue = "1") int page,
	                                                      @RequestParam(name = "size", required = false, defaultValue = "5") int size,
	                                                      @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
	                                                      @RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
	                                                      @AuthSession AuthUser authUser) {
		validatePageSize(page, size);
		Page<Content> contentPage = null;
		// @PreAuthorize lets only these two roles in, so every caller matches a case here.
		switch (authUser.getSystemRole()) {
			case COMPANY_ADMIN:
				contentPage = contentService.getPageContentByCompanyIdAndStatus(authUser.getCompanyId(), page, size, isAsc, searchKey);
				break;
			case SERVICE_ADMIN:
				contentPage = contentService.getPageContentByServiceAdmin(authUser.getCompanyId(), authUser.getServiceAdminId(), page, size, isAsc, searchKey);
				break;
		}
		return responseUtil.successResponse(contentPage);
	}

	/**
	 * Public listing of one content group; a valid access token adds favourite flags and per-user
	 * groups.
	 */
	@RequestMapping(path = "/public/page", method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> getPageContentPublic(@RequestHeader(value = "X-Access-Token", required = false) String accessToken,
	                                                            @RequestParam(name = "domain") String domain,
	                                                            @RequestParam(name = "path", required = false, defaultValue = "") String path,
	                                                            @RequestParam(name = "content_group_id") long contentGroupId,
	                                                            @RequestParam(name = "page", required = false, defaultValue = "1") int page,
	                                                            @RequestParam(name = "size", required = false, defaultValue = "5") int size,
	                                                            @RequestParam(name = "sort_field", required = false, defaultValue = "0") int sortField,
	                                                            @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc) {

		validatePageSize(page, size);
		Company company = null;
		ServiceAdmin serviceAdmin = null;
		// The company and service admin are resolved from the request domain and path, not from a
		// session.
		CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
		company = pair.getValue1();
		serviceAdmin = pair.getValue2();

		LayoutSetting layoutSetting = layoutSettingService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
		ValidatorUtil.notNull(layoutSetting, APIStatus.ERR_LAYOUT_SETTING_NOT_FOUND);

		// The requested group must belong to the same company and service admin as the domain and
		// path.
		ContentGroup contentGroup = contentGroupService.getByIdAndCompanyIdAndServiceAdminId(contentGroupId, company.getId(), serviceAdmin.getId());
		ValidatorUtil.notNull(contentGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);

		// The favourite, recommend, most popular, new and recently read groups must all exist for
		// this tenant, even when a plain content group is requested; any missing one fails the
		// whole call.
		ContentGroup contentGroupFavorite = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.FAVORITES.getValue());
		ValidatorUtil.notNull(contentGroupFavorite, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);

		ContentGroup recommendGroup = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.RECOMMEND.getValue());
		ValidatorUtil.notNull(recommendGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);

		ContentGroup mostPopularGroup = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.MOST_POPULAR.getValue());
		ValidatorUtil.notNull(mostPopularGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);

		ContentGroup newGroup = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.NEW_CONTENT.getValue());
		ValidatorUtil.notNull(newGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);

		ContentGroup recentReadGroup = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.RECENTLY_READ.getValue());
		ValidatorUtil.notNull(recentReadGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);

		List<ContentResponse> contentResponses = new ArrayList<>();
		// This empty page is also the body of the early returns below, so its content list must
		// stay empty until the end.
		PagingResponse pagingResponse = new PagingResponse(contentResponses, 0L, 0, 0, 0, 0L);
		List<ContentAndContentGroup> contentAndContentGroupFavorites = new ArrayList<>();
		Long userId = null;
		List<String> contentIdList = new ArrayList<>();
		Constant.TypeContentGroup typeContentGroup = Constant.TypeContentGroup.getEnum(contentGroup.getType());
		boolean isMobileApp = false;

		if (StringUtil.isNotNullAndNotEmpty(accessToken)) {
			// The token is trimmed before lookup; an invalid one fails the request rather than
			// falling back to anonymous.
			RedisSession session = redisSessionService.findAndValidate(accessToken.trim(), null);
			ValidatorUtil.notNull(session, APIStatus.ERR_INVALID_TOKEN);
			// Only an active user may use the token.
			User user = userService.getByIdAndStatus(session.getUserId(), Constant.Status.ACTIVE.getValue());
			ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);

			userId = user.getId();

			// Groups other than a plain content group are built from the user's own records; with
			// no ids there is nothing to list, so the empty page returns before the main query.
			if (Constant.TypeContentGroup.CONTENT_GROUP.getValue() != contentGroup.getType()) {
				contentIdList = contentAndContentGroupHelper.getContentIds(user, contentGroup);
				if (contentIdList.isEmpty())
					return responseUtil.successResponse(pagingResponse);
			}
			contentAndContentGroupFavorites = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(company.getId(), serviceAdmin.getId(), user.getId(), contentGroupFavorite.getId());

			// Stays false for anonymous callers.
			isMobileApp = session.isMobileApp();
		} else {
			// anonymous visitors have no recently read or favourite contents
			if (contentGroup.getType() == Constant.TypeContentGroup.RECENTLY_READ.getValue() || contentGroup.getType() == Constant.TypeContentGroup.FAVORITES.getValue()) {
				return responseUtil.successResponse(pagingResponse);
			}
		}

		// A sort field of 0 means none was chosen; it becomes newest first and overrides the sort
		// flag from the request.
		if (sortField == 0) {
			sortField = Constant.SortBy.CREATE_DATE.getValue();
			isAsc = false;
		}
		Constant.SortBy sortFieldEnum = Constant.SortBy.getEnum(sortField);
		Page<ContentAndContentGroup> contentAndContentGroupPage = contentAndContentGroupService.
				getListByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(company.getId(), serviceAdmin.getId(), userId, contentGroup.getId(), page, size, sortFieldEnum, isAsc, typeContentGroup, contentIdList, isMobileApp);

		// The same content can appear in more than one link row of the page, so ids are
		// de-duplicated before the lookup.
		List<String> contentIds = contentAndContentGroupPage.getContent().stream().map(ContentAndContentGroup::getContentId).distinct().collect(Collectors.toList());
		List<Content> contentList = new ArrayList<>();
		// Skips the lookup when the page has no rows.
		if (!contentIds.isEmpty()) {
			contentList = contentService.getAllByCompanyIdAndIdInAndCheckPublishDate(company.getId(), contentIds);
		}
		// Collectors.toMap throws IllegalStateException on a repeated key, so this relies on the
		// content lookup returning each id once.
		Map<String, Content> contentMapById = contentList.stream().collect(Collectors.toMap(Content::getId, Function.identity()));

		long totalNumberFavourite;
		// Rows whose content is not returned by the publish-date lookup are skipped, so the
		// response can hold fewer items than the paging figures below report.
		if (!contentList.isEmpty()) {
			boolean isSubscriptionPlan = false;

			// The subscription flag is worked out once for the requested group and applies to
			// every item on the page.
			if (serviceAdmin.isShowSubscriptionStatus()) {
				List<SubscriptionPlanAndContentGroup> subscriptionPlans = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupId(company.getId(),
						serviceAdmin.getId(), contentGroupId);

				if (!subscriptionPlans.isEmpty()) {
					isSubscriptionPlan = true;
				}
			}

			List<ContentResponse> dataFavouriteForContent = contentAndContentGroupService.countTotalFavouriteByContentIdInAndCompanyIdAndServiceAdminId(
					contentIds, company.getId(), serviceAdmin.getId(), contentGroupFavorite.getId());
			Map<String, ContentResponse> dataFavouriteForContentMap = dataFavouriteForContent.stream().collect(Collectors.toMap(ContentResponse::getId, Function.identity()));
			Map<String, List<ContentAndContentGroup>> cacgFavouriteMapByContentId = contentAndContentGroupFavorites.stream().collect(Collectors.groupingBy(ContentAndContentGroup::getContentId));
			for (ContentAndContentGroup contentAndContentGroup : contentAndContentGroupPage.getContent()) {
				Content content = contentMapById.get(contentAndContentGroup.getContentId());
				if (content != null) {
					Integer type = contentAndContentGroupHelper.getTypeContent(content.getId(), recommendGroup, mostPopularGroup, newGroup);
					// Null for anonymous callers, so they are told apart from signed-in users who
					// have not marked the content.
					Boolean isFavorite = null;
					if (StringUtil.isNotNullAndNotEmpty(accessToken)) {
						List<ContentAndContentGroup> contentAndContentGroupList = cacgFavouriteMapByContentId.get(content.getId());
						isFavorite = CollectionUtil.isNotNullAndNotEmpty(contentAndContentGroupList);
					}
					// Contents with no favourite count row report 0.
					totalNumberFavourite = dataFavouriteForContentMap.get(content.getId()) != null ? dataFavouriteForContentMap.get(content.getId()).getTotalNumberFavourite() : 0L;
					ContentResponse contentResponse = new ContentResponse(content);
					contentResponse.setTotalNumberFavourite(totalNumberFavourite);
					contentResponse.setIsFavorite(isFavorite);
					contentResponse.setType(type);
					contentResponse.setIsSubscriptionPlan(isSubscriptionPlan);
					contentResponses.add(contentResponse);
				}
			}
		}

		// Paging figures come from the link page, not from the filtered contents.
		pagingResponse.setNumberOfElements(contentAndContentGroupPage.getNumberOfElements());
		pagingResponse.setPageSize(contentAndContentGroupPage.getSize());
		pagingResponse.setPageNumber(contentAndContentGroupPage.getNumber());
		pagingResponse.setTotalElements(contentAndContentGroupPage.getTotalElements());
		pagingResponse.setTotalPages(contentAndContentGroupPage.getTotalPages());
		pagingResponse.setContent(contentResponses);
		return responseUtil.successResponse(pagingResponse);
	}

	/**
	 * Only company admins may delete contents.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/delete/{id}", method = RequestMethod.DELETE)
	public ResponseEntity<RestAPIResponse> deleteContent(@PathVariable(name = "id") String id,
	                                                     @AuthSession AuthUser authUser) {
		Company company = companyHelper.getCompanyById(authUser.getCompanyId());

		Content content = contentService.getByIdAndCompanyId(id, authUser.getCompanyId());
		ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
		// A content still being encoded cannot be deleted.
		if (content.getEncode() == Constant.EncodeStatus.ENCODING.getValue()) {
			throw new ApplicationException(APIStatus.ERR_CONTENT_ENCODING);
		}
		// Deletion is a soft delete; the inactive status is saved only after every link row has
		// been removed.
		content.setStatus(Constant.Status.INACTIVE.getValue());

		List<ContentMostPopular> contentMostPopulars = contentMostPopularService.getByCompanyIdAndContentId(company.getId(), content.getId());

		List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndContentId(company.getId(), content.getId());
		List<Long> contentGroupIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentGroupId).collect(Collectors.toList());
		List<ContentGroup> contentGroups = contentGroupService.getAllByIdIn(contentGroupIds);

		//remove contents
		if (content.getEncode() == Constant.EncodeStatus.ENCODED.getValue()) {
			for (ContentGroup contentGroup : contentGroups) {
				// Only plain content groups are updated on be; the system groups are not.
				if (Constant.TypeContentGroup.CONTENT_GROUP.getValue() == contentGroup.getType()) {
					//remove from the group on be
					apiService.updateAndRemoveContentOutGroup(company.getBeLoginName(), company.getBePassword(), contentGroup.getBeContentGroupId(), content.getBeContentsId(), content.getPublishDate(), true);
				}
			}

			//delete on be
			apiService.deleteBeContent(company.getApiKey(), content.getBeContentsId());
		}

		//delete contentAndContentGroups
		if (!contentAndContentGroups.isEmpty()) {
			// Called only when there are rows to delete.
			contentAndContentGroupService.deleteAll(contentAndContentGroups);
		}

		//delete ContentMostPopulars
		if (!contentMostPopulars.isEmpty()) {
			// Called only when there are rows to delete.
			contentMostPopularService.deleteAll(contentMostPopulars);
		}

		//delete ContentServiceAdmins
		List<ContentServiceAdmin> contentServiceAdmins = contentServiceAdminService.getByContentId(content.getId());
		// Called only when there are rows to delete.
		if (!contentServiceAdmins.isEmpty()) {
			contentServiceAdminService.delete(contentServiceAdmins);
		}

		// Saved last, so the status changes only after be and the link rows have been handled.
		contentService.saveAndUpdate(content);
		return responseUtil.successResponse("DELETE OK");
	}
}
