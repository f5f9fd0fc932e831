package com.miritor.system.controller;
import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.enumManage.ReferrerPage;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.CustomPair;
import com.miritor.system.controller.model.reponse.PagingResponse;
import com.miritor.system.controller.model.request.ContentSearchRequest;
import com.miritor.system.controller.model.request.DetailContentRequest;
import com.miritor.system.controller.model.request.SearchHashTagRequest;
import com.miritor.system.controller.model.request.UrlContentRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentServiceAdmin;
import com.miritor.system.entity.Hashtag;
import com.miritor.system.entity.ReferrerLink;
import com.miritor.system.entity.SearchBox;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.ContentHelper;
import com.miritor.system.helper.SearchTermHelper;
import com.miritor.system.helper.ServiceAdminHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_service_admin.ContentServiceAdminService;
import com.miritor.system.service.hash_tag.HashTagService;
import com.miritor.system.service.referrer_link.ReferrerLinkService;
import com.miritor.system.service.search_box.SearchBoxService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import javax.validation.Valid;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Endpoints under /api/v1/content. The PUT endpoints toggle per-service-admin URL and detail
 * access for a content item. The hashtag searches resolve their scope from domain and path.
 */
@RestController
@RequestMapping("/api/v1/content")
@Validated
public class ContentController extends AbstractBaseController {

    @Autowired
    ContentService contentService;

    @Autowired
    CompanyService companyService;

    @Autowired
    SearchBoxService searchBoxService;

    @Autowired
    private CompanyHelper companyHelper;

    @Autowired
    private ContentHelper contentHelper;

    @Autowired
    private ServiceAdminService serviceAdminService;

    @Autowired
    private ContentServiceAdminService contentServiceAdminService;

    @Autowired
    private ReferrerLinkService referrerLinkService;

    @Autowired
    private ServiceAdminHelper serviceAdminHelper;

    @Autowired
    private HashTagService hashTagService;

    @Autowired
    private SearchTermHelper searchTermHelper;

    /**
     * **COMPANY ADMIN, SERVICE ADMIN**
     * update enable_url & generate token_id of the specific content
     *
     * @param id         of content
     * @param authUser   authentication info
     * @return response holding the content
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update-token/{id}",method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateTokenIdContent(@PathVariable("id") String id,
                                                                @Valid @RequestBody UrlContentRequest urlContentRequest,
                                                                @AuthSession AuthUser authUser) {

        //Check company active status
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        // The role check needs the active company, so the company lookup must come first.
        companyHelper.checkAuthUserForRoleService(authUser, company);

        //check service admin
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
        // The service admin must belong to the caller's company.
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);


        //Check tbl_content_service_admin
        ContentServiceAdmin contentServiceAdmin =
                contentServiceAdminService.getByContentIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        // A service admin with no link row for this content is refused as forbidden rather than
        // not found. This check runs before the content lookup, so an unlinked caller cannot tell
        // whether the content exists.
        ValidatorUtil.notNull(contentServiceAdmin, APIStatus.ERR_FORBIDDEN);

        //check content exists
        Content content = contentService.getByIdAndCompanyId(id, authUser.getCompanyId());
        // Content is looked up within the caller's company only.
        ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);

        //Save or update tbl_content_service_admin
        if (contentServiceAdmin.isEnableUrl() != urlContentRequest.getIsEnableUrl().booleanValue())  {
            if (urlContentRequest.getIsEnableUrl()) {
                // An existing token is reused when the URL is re-enabled. A new UUID is generated
                // only when the stored token is null or blank, so turning the URL off and on keeps
                // the same token.
                if (contentServiceAdmin.getTokenId() == null || contentServiceAdmin.getTokenId().trim().isEmpty()) {
                    String uuid = CommonUtil.generateUUID();
                    contentServiceAdmin.setTokenId(uuid);
                }
                contentServiceAdmin.setEnableUrl(true);

            } else {
                // Disabling only clears the flag. The token stays stored and is reused on the next
                // enable.
                contentServiceAdmin.setEnableUrl(false);
            }
            contentServiceAdminService.save(contentServiceAdmin);
        }
        // The content is returned whether or not the flag changed.
        return responseUtil.successResponse(content);
    }

    /**
     * **COMPANY ADMIN, SERVICE ADMIN**
     * update enable_detail & generate detail_id of the specific content
     *
     * @param id       of content
     * @param authUser authentication info
     * @return response holding the content
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update-detail-id/{id}",method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateDetailIdContent(@PathVariable("id") String id,
                                                                 @Valid @RequestBody DetailContentRequest detailContentRequest,
                                                                 @AuthSession AuthUser authUser) {

        //Check company active status
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        //check service admin
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        //Check tbl_content_service_admin
        ContentServiceAdmin contentServiceAdmin =
                contentServiceAdminService.getByContentIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(contentServiceAdmin, APIStatus.ERR_FORBIDDEN);

        //check content exists
        Content content = contentService.getByIdAndCompanyId(id, authUser.getCompanyId());
        ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);

        //Save or update tbl_content_service_admin
        if (contentServiceAdmin.isEnableDetail() != detailContentRequest.getIsEnableDetail().booleanValue()) {
            if (detailContentRequest.getIsEnableDetail()) {
                // The detail id follows the same rule as the URL token: it is kept across disable
                // and re-enable and generated only when null or blank.
                if (contentServiceAdmin.getDetailId() == null || contentServiceAdmin.getDetailId().trim().isEmpty()) {
                    String uuid = CommonUtil.generateUUID();
                    contentServiceAdmin.setDetailId(uuid);
                }
                contentServiceAdmin.setEnableDetail(true);
            } else {
                // Disabling leaves the detail id in place.
                contentServiceAdmin.setEnableDetail(false);
            }
            contentServiceAdminService.save(contentServiceAdmin);
        }
        return responseUtil.successResponse(content);
    }

    /**
     * public search Hash tag
     */
    @RequestMapping(path = "/public/search-hash-tag", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> getPublicSearchHashtag(@Valid @RequestBody SearchHashTagRequest hashTagRequestList,
                                                                  @RequestParam(name = "domain") String domain,
                                                                  @RequestParam(name = "path") String path,
                                                                  @RequestParam(name = "content_group_id", required = false) Long contentGroupId,
                                                                  @RequestParam(name = "page", required = false, defaultValue = "1") int page,
                                                                  @RequestParam(name = "size", required = false, defaultValue = "5") int size,
                                                                  @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
                                                                  @RequestParam(name = "sort_by", required = false, defaultValue = "1") int sortBy,
                                                                  @RequestParam(name = "is_mobile_app", required = false, defaultValue = "false") boolean isMobileApp,
                                                                  @RequestParam(name = "is_new_search", required = false, defaultValue = "false") boolean isNewSearch) {
        //Cannot sort DESCRIPTION or toc
        if (sortBy == Constant.SearchField.DESCRIPTION.getValue() || sortBy == Constant.SearchField.TOC.getValue()) {
            // Sorting is refused before any lookup. Only DESCRIPTION and TOC are rejected; any
            // other sort_by value is passed through to the search.
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Cannot sort DESCRIPTION or TOC");
        }

        // Domain and path alone decide which company and service admin the search runs under.
        // Either part may come back null and is checked separately.
        CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);

        Company company = pair.getValue1();
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        ServiceAdmin serviceAdmin = pair.getValue2();
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);


        // Only an active search box flagged for hashtags qualifies. Without one, the search fails
        // before any hashtag lookup.
        SearchBox searchBox = searchBoxService.getByCompanyIdAndServiceAdminIdAndIsHashTagAndStatus(company.getId(), serviceAdmin.getId(), true, Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(searchBox, APIStatus.ERR_SEARCH_BOX_NOT_FOUND);

        // Duplicates are dropped so the size check below compares distinct ids with found
        // hashtags. For example, [a, a, b] becomes [a, b], and two found hashtags pass.
        List<String> ids = hashTagRequestList.getIds().stream().distinct().collect(Collectors.toList());

        List<Hashtag> hashtags = hashTagService.getAllByCompanyIdAndServiceAdminIdAndIdIn(company.getId(), serviceAdmin.getId(), ids);

        // If some requested hash tags are not found, throw an exception
        if (hashtags.size() != ids.size()) {
            // Thrown when any requested id has no hashtag under this company and service admin.
            // This runs before the multiple-select rule, so unknown ids are reported first.
            throw new ApplicationException(APIStatus.ERR_HASH_TAG_NOT_EXISTED);
        }

        //Check serviceAdmin allow to search multiple or not
        if (!serviceAdmin.isMultipleSelectHashTag() && hashtags.size() > 1) {
            // This applies only when the service admin disallows multiple selection and more than
            // one distinct hashtag was found.
            throw new ApplicationException(APIStatus.ERR_NOT_ALLOW_SEARCH_MULTIPLE_HASH_TAG);
        }

        //save search term
        if (!hashtags.isEmpty() && isNewSearch) {
            // Keywords are trimmed, lower-cased and then deduplicated. For example, "Java " and
            // "java" are saved once as "java". No keywords are saved when no hashtag matched or
            // when the call is not a new search.
            List<String> keyWords = hashtags.stream().map(x -> x.getValue().trim().toLowerCase()).distinct().collect(Collectors.toList());

            searchTermHelper.saveKeywordsSearch(keyWords, serviceAdmin);
        }
        // The search key uses the raw hashtag values, not the normalised keywords, joined by
        // single spaces in the order the service returns them. For example, "red" and "blue" give
        // "red blue".
        String searchKey = hashtags.stream().map(Hashtag::getValue).collect(Collectors.joining(" "));

        List<ContentSearchRequest> searchRequests = new ArrayList<>();
        // Exactly one request is built, bound to the active hashtag search box found above.
        searchRequests.add(new ContentSearchRequest(searchBox.getId(), searchKey));

        // No user is passed here, so the search runs without a session. The authenticated endpoint
        // passes its user instead.
        PagingResponse pagingResponse = contentHelper.contentSearch(searchRequests, domain, path, contentGroupId, page, size, isAsc, sortBy, null, isMobileApp);

        return responseUtil.successResponse(pagingResponse);
    }

    /**
     * search Hash tag
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName())")
    @RequestMapping(path = "/search-hash-tag", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> getSearchHashtag(@Valid @RequestBody SearchHashTagRequest hashTagRequestList,
                                                                  @RequestParam(name = "domain") String domain,
                                                                  @RequestParam(name = "path") String path,
                                                                  @RequestParam(name = "content_group_id", required = false) Long contentGroupId,
                                                                  @RequestParam(name = "page", required = false, defaultValue = "1") int page,
                                                                  @RequestParam(name = "size", required = false, defaultValue = "5") int size,
                                                                  @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
                                                                  @RequestParam(name = "sort_by", required = false, defaultValue = "1") int sortBy,
                                                                  @RequestParam(name = "is_mobile_app", required = false, defaultValue = "false") boolean isMobileApp,
                                                                  @RequestParam(name = "is_new_search", required = false, defaultValue = "false") boolean isNewSearch,
                                                                  @AuthSession AuthUser authUser) {
        //Cannot sort DESCRIPTION or toc
        if (sortBy == Constant.SearchField.DESCRIPTION.getValue() || sortBy == Constant.SearchField.TOC.getValue()) {
            // Same sort restriction as the public endpoint.
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Cannot sort DESCRIPTION or TOC");
        }

        CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);

        Company company = pair.getValue1();
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        ServiceAdmin serviceAdmin = pair.getValue2();
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);


        SearchBox searchBox = searchBoxService.getByCompanyIdAndServiceAdminIdAndIsHashTagAndStatus(company.getId(), serviceAdmin.getId(), true, Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(searchBox, APIStatus.ERR_SEARCH_BOX_NOT_FOUND);

        List<String> ids = hashTagRequestList.getIds().stream().distinct().collect(Collectors.toList());

        List<Hashtag> hashtags = hashTagService.getAllByCompanyIdAndServiceAdminIdAndIdIn(company.getId(), serviceAdmin.getId(), ids);

        // If some requested hash tags are not found, throw an exception
        if (hashtags.size() != ids.size()) {
            throw new ApplicationException(APIStatus.ERR_HASH_TAG_NOT_EXISTED);
        }

        //Check serviceAdmin allow to search multiple or not
        if (!serviceAdmin.isMultipleSelectHashTag() && hashtags.size() > 1) {
            throw new ApplicationException(APIStatus.ERR_NOT_ALLOW_SEARCH_MULTIPLE_HASH_TAG);
        }

        //save search term
        if (!hashtags.isEmpty() && isNewSearch) {
            List<String> keyWords = hashtags.stream().map(x -> x.getValue().trim().toLowerCase()).distinct().collect(Collectors.toList());

            searchTermHelper.saveKeywordsSearch(keyWords, serviceAdmin);
        }
        String searchKey = hashtags.stream().map(Hashtag::getValue).collect(Collectors.joining(" "));

        List<ContentSearchRequest> searchRequests = new ArrayList<>();
        searchRequests.add(new ContentSearchRequest(searchBox.getId(), searchKey));

        // The authenticated user is handed to the search. This is the only difference from the
        // public endpoint.
        PagingResponse pagingResponse = contentHelper.contentSearch(searchRequests, domain, path, contentGroupId, page, size, isAsc, sortBy, authUser, isMobileApp);

        return responseUtil.successResponse(pagingResponse);
    }

    /**
     * Rejects the referer when the content has referrer links and none of them is a prefix of it.
     * @param referer
     * @param contentId
     * @param companyId
     * @param serviceAdminId
     */
    private void checkRefererUrl(String referer, String contentId, Long companyId, Long serviceAdminId, ReferrerPage referrerPage) {
        // Links are scoped by content, company, service admin and referrer page. Links saved for
        // another page never apply here.
        List<ReferrerLink> referrerLinks = referrerLinkService.getAllByContentIdAndCompanyIdAndServiceAdminIdAndReferrerPage(contentId, companyId, serviceAdminId, referrerPage);
        if (!referrerLinks.isEmpty()) {
            // The referer is trimmed but each link is compared as stored, by prefix. For example,
            // a link "/docs" accepts a referer "/docs/page". When the content has no links for
            // this page, any referer is accepted.
            ReferrerLink referrerLink = referrerLinks.stream().filter(x -> referer.trim().startsWith(x.getLink())).findFirst().orElse(null);

            if (referrerLink == null) {
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
        }
    }
}
