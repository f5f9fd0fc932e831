/*
 * Serves the REST endpoints under /api/v1/content. Company and service admins create, upload,
 * replace, update, list and delete contents here, while end users and anonymous visitors page,
 * search, favourite, view and download them. Each handler first settles on a company and a service
 * admin: from the @AuthSession user, from an X-Access-Token session held in redisSessionService,
 * or from domain and path through serviceAdminHelper. It then checks access through link rows that
 * tie contents to content groups, users, user groups and subscription plans. Metadata edits are
 * pushed to the remote content service through apiService first and saved locally only when that
 * call succeeds, while uploads and replacements are saved as ENCODING and queued in
 * redisEncodeQueueService.
 */
package com.miritor.system.controller;

import static com.miritor.system.controller.response.APIStatus.ERR_COMPANY_NOT_FOUND;
import static com.miritor.system.controller.response.APIStatus.ERR_CONTENT_GROUP_NOT_FOUND;
import static com.miritor.system.controller.response.APIStatus.ERR_CONTENT_NOT_FOUND;
import static com.miritor.system.controller.response.APIStatus.ERR_FORBIDDEN;
import static com.miritor.system.controller.response.APIStatus.ERR_INVALID_TOKEN;
import static com.miritor.system.controller.response.APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND;
import static com.miritor.system.controller.response.APIStatus.ERR_USER_GROUP_NOT_FOUND;
import static com.miritor.system.controller.response.APIStatus.ERR_USER_NOT_FOUND;
import com.miritor.system.amazon.s3.AmazonS3Util;
import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.bookend.api.model.AddUserWebLibraryContentResponse;
import com.miritor.system.bookend.api.model.BeContentDetail;
import com.miritor.system.bookend.api.model.BeOneTimeToken;
import com.miritor.system.bookend.api.model.DownloadIdResponse;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.CompanyType;
import com.miritor.system.common.enumManage.ContentLayoutDetailType;
import com.miritor.system.common.enumManage.ReferrerPage;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.CollectionUtil;
import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.ContentResponse;
import com.miritor.system.controller.model.reponse.CustomPair;
import com.miritor.system.controller.model.reponse.DownloadContentSpecificationResponse;
import com.miritor.system.controller.model.reponse.ExportCSVModel;
import com.miritor.system.controller.model.reponse.PagingResponse;
import com.miritor.system.controller.model.reponse.SubscriptionContentGroup;
import com.miritor.system.controller.model.reponse.TokenResponse;
import com.miritor.system.controller.model.reponse.WatermarkResponse;
import com.miritor.system.controller.model.request.AddFavoritesRequest;
import com.miritor.system.controller.model.request.ContentModelUpdate;
import com.miritor.system.controller.model.request.ContentRequest;
import com.miritor.system.controller.model.request.ContentSearchRequest;
import com.miritor.system.controller.model.request.DetailContentRequest;
import com.miritor.system.controller.model.request.ReferrerLinkRequest;
import com.miritor.system.controller.model.request.SearchHashTagRequest;
import com.miritor.system.controller.model.request.UploadContentRequest;
import com.miritor.system.controller.model.request.UrlContentRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ContentMostPopular;
import com.miritor.system.entity.ContentSearchResultSetting;
import com.miritor.system.entity.ContentServiceAdmin;
import com.miritor.system.entity.ExportCSVFile;
import com.miritor.system.entity.Hashtag;
import com.miritor.system.entity.LayoutSetting;
import com.miritor.system.entity.ReferrerLink;
import com.miritor.system.entity.SearchBox;
import com.miritor.system.entity.SearchTerm;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionPlanAndContentGroup;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndContentGroup;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.entity.UserGroupAndContentGroup;
import com.miritor.system.entity.Watermark;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.ContentAndContentGroupHelper;
import com.miritor.system.helper.ContentHelper;
import com.miritor.system.helper.LoginHelper;
import com.miritor.system.helper.SearchTermHelper;
import com.miritor.system.helper.ServiceAdminHelper;
import com.miritor.system.helper.UserHelper;
import com.miritor.system.redis.model.RedisEncodeQueue;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.service.RedisEncodeQueueService;
import com.miritor.system.redis.service.RedisSessionService;
import com.miritor.system.service.async_service.AsyncService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.content_most_popular.ContentMostPopularService;
import com.miritor.system.service.content_search_result_setting.ContentSearchResultSettingService;
import com.miritor.system.service.content_service_admin.ContentServiceAdminService;
import com.miritor.system.service.export_csv_file.ExportCSVFileService;
import com.miritor.system.service.hash_tag.HashTagService;
import com.miritor.system.service.layout_setting.LayoutSettingService;
import com.miritor.system.service.referrer_link.ReferrerLinkService;
import com.miritor.system.service.search_box.SearchBoxService;
import com.miritor.system.service.search_term.SearchTermService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.subscription_plan_content_group.SubscriptionPlanAndContentGroupService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_content_group.UserAndContentGroupService;
import com.miritor.system.service.user_group.UserGroupService;
import com.miritor.system.service.user_group_content_group.UserGroupAndContentGroupService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;
import com.miritor.system.service.watermark.WatermarkService;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.validation.constraints.Min;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.core.io.InputStreamResource;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.supercsv.encoder.DefaultCsvEncoder;
import org.supercsv.io.CsvBeanWriter;
import org.supercsv.io.ICsvBeanWriter;
import org.supercsv.prefs.CsvPreference;

@Validated
@RestController
@RequestMapping("/api/v1/content")
public class ContentController extends AbstractBaseController {
    /**
     * Used for info logs when a content is pushed into a remote group or a download is refused for
     * lack of mobile support, and for error logs when an export file cannot be written or read.
     */
    private static final Logger log = LoggerFactory.getLogger(ContentController.class);
    @Autowired
    LayoutSettingService layoutSettingService;
    @Autowired
    LoginHelper loginHelper;
    @Autowired
    ContentService contentService;
    @Autowired
    CompanyService companyService;
    @Autowired
    SearchBoxService searchBoxService;
    /**
     * Receives one entry per uploaded or replaced file. The entry holds the content id, the
     * relative upload directory, the absolute folder derived from the stored file name, a WAITING
     * status and, for replacements, the previous remote content id.
     */
    @Autowired
    RedisEncodeQueueService redisEncodeQueueService;
    /**
     * Client for the remote content service. This controller uses it to read content details, push
     * metadata, add contents to and remove them from remote groups, delete remote contents, issue
     * viewer tokens and obtain download ids.
     */
    @Autowired
    APIService apiService;
    @Autowired
    RedisSessionService redisSessionService;
    /**
     * Decides a content's type flag from its membership in the recommend, most-popular and
     * new-content groups. It also builds favourite and recently read link rows and lists the
     * content ids behind special group types.
     */
    @Autowired
    ContentAndContentGroupHelper contentAndContentGroupHelper;
    @Autowired
    ContentAndContentGroupService contentAndContentGroupService;
    @Autowired
    ContentGroupService contentGroupService;
    @Autowired
    UserGroupService userGroupService;
    @Autowired
    UserService userService;
    @Autowired
    UserGroupAndContentGroupService userGroupAndContentGroupService;
    @Autowired
    UserAndContentGroupService userAndContentGroupService;

    @Autowired
    private AppConfig appConfig;
    @Autowired
    private AppUtil appUtil;
    /**
     * Read only for the content.key property, the comma-separated list of CSV column names that
     * the synchronous export trims per company type before writing the header.
     */
    @Autowired
    private Environment env;
    @Autowired
    private CompanyHelper companyHelper;
    @Autowired
    private ContentMostPopularService contentMostPopularService;
    @Autowired
    private WatermarkService watermarkService;
    @Autowired
    private SubscriptionPlanAndContentGroupService subscriptionPlanAndContentGroupService;
    @Autowired
    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;
    /**
     * Shared content logic used by several handlers: publish-date checks, subscription checks,
     * group assignment, search, the CSV column mapping and the refresh of a content from remote
     * data.
     */
    @Autowired
    private ContentHelper contentHelper;

    @Autowired
    private ServiceAdminService serviceAdminService;
    @Autowired
    private ContentServiceAdminService contentServiceAdminService;
    @Autowired
    private ReferrerLinkService referrerLinkService;

    /**
     * Resolves the company and service admin from the domain and path parameters whenever a public
     * request carries no access token.
     */
    @Autowired
    private ServiceAdminHelper serviceAdminHelper;
    @Autowired
    private ContentSearchResultSettingService contentSearchResultSettingService;

    @Autowired
    private UserHelper userHelper;
    @Autowired
    private HashTagService hashTagService;
    @Autowired
    private ExportCSVFileService exportCSVFileService;
    /**
     * Stores lists of lowercased keywords as search terms for a service admin. It is also used to
     * create or update the single per-day term of a full-text search.
     */
    @Autowired
    private SearchTermHelper searchTermHelper;
    @Autowired
    private SearchTermService searchTermService;
    /**
     * Runs the CSV export in the background when there is more than one active content. It also
     * deletes the local export file once it has been streamed.
     */
    @Autowired
    private AsyncService asyncService;
    /**
     * Deletes the stored copy of an export file after download. The key is the upload directory
     * joined to the file name with a slash.
     */
    @Autowired
    private AmazonS3Util amazonS3Util;

    /**
     * Registers a content that already exists on the remote service under beContentsId. It checks
     * that no active local content uses that id, and that every requested service admin belongs to
     * the company, has room for one more content and owns a NEW_CONTENT group. It then reads the
     * remote detail to set the extension type. The metadata is pushed to the remote service before
     * anything is written locally. The content row, its service admin links and its content group
     * links are saved only when that push succeeds.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/add", method = RequestMethod.POST, produces = "application/json;charset=utf-8")
    public ResponseEntity<RestAPIResponse> addContent(@Valid @RequestBody ContentRequest contentRequest,
            @AuthSession AuthUser authUser) {

        // The company supplies the id that scopes every lookup below, the API key for remote
        // detail and update calls, and the login and password used for remote group calls.
        Company company = companyHelper.getCompanyById(authUser.getCompanyId());

        // Duplicates are removed so that the size comparison with serviceAdminList below counts
        // each id once. For example [3, 3, 5] becomes [3, 5] and must match exactly two service
        // admins of the company. A null or empty list leaves serviceAdminIds null, which skips all
        // service admin and group linking.
        List<Long> serviceAdminIds = null;
        if (contentRequest.getServiceAdminIds() != null && !contentRequest.getServiceAdminIds().isEmpty()) {
            serviceAdminIds = contentRequest.getServiceAdminIds().stream().distinct().collect(Collectors.toList());
        }

        List<ContentGroup> contentGroupsSelected = null;
        // Selected groups are honoured only when the caller has a service admin id, and they are
        // looked up within that service admin. An id belonging to another service admin or company
        // simply drops out of contentGroupsSelected instead of failing the request.
        if (contentRequest.getContentGroupIds() != null && !contentRequest.getContentGroupIds().isEmpty()
                && authUser.getServiceAdminId() != null) {
            List<Long> contentGroupIds = contentRequest.getContentGroupIds().stream().distinct()
                    .collect(Collectors.toList());
            contentGroupsSelected = contentGroupService.getAllByCompanyIdAndServiceAdminIdAndIdIn(company.getId(),
                    authUser.getServiceAdminId(), contentGroupIds);
        }

        // The returned enum is discarded. The call stays only as a check of the printableContent
        // value against Constant.PrintableContent; the raw value itself is stored further down.
        Constant.PrintableContent.getEnum(contentRequest.getPrintableContent());

        // check contentID exists in system
        Content content1 = contentService.getByBeContentsIdAndStatus(contentRequest.getBeContentsId().trim(),
                Constant.Status.ACTIVE.getValue());
        // An active row with the same trimmed beContentsId ends the request with
        // ERR_CONTENTS_ID_EXISTED, so one remote content backs at most one active local content.
        // Rows left INACTIVE by deleteContent do not block registering the same id again.
        ValidatorUtil.mustNull(content1, APIStatus.ERR_CONTENTS_ID_EXISTED);

        Map<Long, Long> contentGroupNewMap = null;
        // All service admin checks run before any write, so a failure here leaves no partial rows
        // behind.
        if (serviceAdminIds != null) {

            List<ServiceAdmin> serviceAdminList = serviceAdminService.getByIdInAndCompanyId(serviceAdminIds,
                    company.getId());
            // Because the ids were deduplicated, a count mismatch means at least one id is unknown
            // or belongs to another company.
            if (serviceAdminIds.size() != serviceAdminList.size()) {
                throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            }

            // Each service admin needs one free slot. With maxContent 10 and 10 linked contents,
            // 10 + 1 > 10 throws ERR_SERVICE_ADMIN_REACH_MAX_CONTENT; with 9 linked, 9 + 1 = 10
            // passes. The exception escapes forEach and aborts the whole request.
            serviceAdminList.forEach(serviceAdmin -> {
                // Check max existing content
                List<Content> contents = contentServiceAdminService.getByAndCompanyIdAndServiceAdminId(company.getId(),
                        serviceAdmin.getId());
                if (contents.size() + 1 > serviceAdmin.getMaxContent()) {
                    throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_REACH_MAX_CONTENT);
                }
            });

            // Every assigned service admin gets a link to its NEW_CONTENT group below, so each one
            // must own such a group. Fewer groups than service admins is reported as
            // ERR_CONTENT_GROUP_NOT_FOUND.
            List<ContentGroup> contentGroupsNew = contentGroupService
                    .getByCompanyIdAndServiceAdminIdInAndType(company.getId(), serviceAdminIds,
                            Constant.TypeContentGroup.NEW_CONTENT.getValue());

            if (contentGroupsNew.size() != serviceAdminList.size()) {
                throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
            }

            // Maps service admin id to the id of its NEW_CONTENT group for the link rows built
            // further down. Collectors.toMap throws IllegalStateException if two returned groups
            // share one service admin id.
            contentGroupNewMap = contentGroupsNew.stream()
                    .collect(Collectors.toMap(ContentGroup::getServiceAdminId, ContentGroup::getId));

        }

        // Set new content
        Content newContent = new Content();
        // The company id comes from the session, not the request, so a company admin cannot create
        // contents for another company.
        newContent.setCompanyId(authUser.getCompanyId());
        newContent.setBeContentsId(contentRequest.getBeContentsId().trim());
        newContent.setTitle(contentRequest.getTitle().trim());
        newContent.setAuthor(contentRequest.getAuthor().trim());
        newContent.setStatus(Constant.Status.ACTIVE.getValue());
        // The content is marked ENCODED at once because its file already lives on the remote
        // service. This route never queues an encode job, unlike upload-add and replace-content.
        newContent.setEncode(Constant.EncodeStatus.ENCODED.getValue());
        newContent.setView(contentRequest.isView());
        // Watermarking starts off and is switched on below only for PDF contents. An EPUB, or a
        // content whose remote file type matches neither known code, never carries the flag even
        // if the request sets it.
        newContent.setEnableWatermark(false);
        newContent.setPrintableContent(contentRequest.getPrintableContent());
        // Optional text fields are trimmed only when present, so null leaves the entity field
        // unset rather than storing an empty string. Title, author and beContentsId are trimmed
        // above without a null check, so the request validation has to supply them.
        if (contentRequest.getDistributorName() != null) {
            newContent.setDistributorName(contentRequest.getDistributorName().trim());
        }
        if (contentRequest.getKeywords() != null) {
            newContent.setKeywords(contentRequest.getKeywords().trim());
        }
        if (contentRequest.getToc() != null) {
            newContent.setToc(contentRequest.getToc().trim());
        }
        if (contentRequest.getDescription() != null) {
            newContent.setDescription(contentRequest.getDescription().trim());
        }

        if (contentRequest.getParam1() != null) {
            newContent.setParam1(contentRequest.getParam1().trim());
        }
        if (contentRequest.getParam2() != null) {
            newContent.setParam2(contentRequest.getParam2().trim());
        }
        if (contentRequest.getParam3() != null) {
            newContent.setParam3(contentRequest.getParam3().trim());
        }
        if (contentRequest.getParam4() != null) {
            newContent.setParam4(contentRequest.getParam4().trim());
        }
        if (contentRequest.getParam5() != null) {
            newContent.setParam5(contentRequest.getParam5().trim());
        }
        // publishDate arrives as text in the company's time zone and is passed to
        // DateUtil.convertToUTC with that zone. When the company has no zone, Asia/Tokyo is used.
        if (contentRequest.getPublishDate() != null) {
            // convert zone
            ZoneId zoneId = ZoneId.of("Asia/Tokyo");
            // ZoneId.of throws on an unknown or malformed id. The catch turns that into
            // ERR_ZONE_ID, so a bad company setting fails the request instead of surfacing a raw
            // DateTimeException.
            if (company != null && company.getTimeZone() != null && !company.getTimeZone().isEmpty()) {
                try {
                    zoneId = ZoneId.of(company.getTimeZone());
                } catch (Exception e) {
                    throw new ApplicationException(APIStatus.ERR_ZONE_ID);
                }
            }
            Date publishDate = DateUtil.convertToUTC(zoneId, contentRequest.getPublishDate().trim());
            newContent.setPublishDate(publishDate);
        }

        // get detail of be_content
        BeContentDetail beContentDetail = apiService.getContentDetail(company.getApiKey(),
                newContent.getBeContentsId(), 1);

        // A missing or delete-flagged remote content fails the request before any local write, so
        // no row is created for a content that the remote service cannot serve.
        if (beContentDetail == null || beContentDetail.getDeleteFlag()) {
            throw new ApplicationException(APIStatus.ERR_CONTENT_NOT_FOUND);

        } else {
            // The remote file type code selects the extension: "10" is stored as the PDF type and
            // "34" as the EPUB type. Any other code leaves extensionType unset.
            if ("10".equals(beContentDetail.getFileType())) {
                newContent.setExtensionType(Constant.DocumentType.PDF.getType());
            } else if ("34".equals(beContentDetail.getFileType())) {
                newContent.setExtensionType(Constant.DocumentType.EPUB.getType());
            }

            // Only PDF contents take the request's watermark flag. The PDF check reads the
            // extension just derived from the remote code, so it must run after the mapping above.
            if (Constant.DocumentType.PDF.getType().equals(newContent.getExtensionType())) {
                newContent.setEnableWatermark(contentRequest.isEnableWatermark());
            }

            // These local copies of description and toc hold the trimmed request values and are
            // passed unchanged to updateBeContent.
            String description = newContent.getDescription();
            String toc = newContent.getToc();
            List<ContentServiceAdmin> contentServiceAdmins = null;
            List<ContentAndContentGroup> contentAndContentGroups = null;
            // Link rows are built in memory now and receive the content id only after the content
            // is saved. Each service admin gets one ContentServiceAdmin row, one link to its
            // NEW_CONTENT group and one link per selected group. Two service admins and two
            // selected groups therefore give 2 service admin rows and 2 + 2 × 2 = 6 content group
            // rows.
            if (serviceAdminIds != null) {
                contentServiceAdmins = new ArrayList<>();
                contentAndContentGroups = new ArrayList<>();
                for (Long serviceAdminId : serviceAdminIds) {

                    ContentServiceAdmin contentServiceAdmin = new ContentServiceAdmin();
                    contentServiceAdmin.setCompanyId(company.getId());
                    contentServiceAdmin.setServiceAdminId(serviceAdminId);
                    contentServiceAdmins.add(contentServiceAdmin);

                    ContentAndContentGroup contentAndContentGroup = new ContentAndContentGroup();
                    contentAndContentGroup.setCompanyId(company.getId());
                    contentAndContentGroup.setServiceAdminId(serviceAdminId);
                    // contentGroupNewMap is non-null here, because it and this loop both depend on
                    // serviceAdminIds being non-null.
                    contentAndContentGroup.setContentGroupId(contentGroupNewMap.get(serviceAdminId));
                    contentAndContentGroup.setAddNewContent(false);
                    contentAndContentGroups.add(contentAndContentGroup);

                    // The selected groups were looked up under the caller's own service admin, but
                    // a link is created for them under every requested service admin id.
                    if (contentGroupsSelected != null) {
                        for (ContentGroup contentGroup : contentGroupsSelected) {
                            ContentAndContentGroup contentAndContentGroupSelected = new ContentAndContentGroup();
                            contentAndContentGroupSelected.setCompanyId(company.getId());
                            contentAndContentGroupSelected.setServiceAdminId(serviceAdminId);
                            contentAndContentGroupSelected.setContentGroupId(contentGroup.getId());
                            contentAndContentGroupSelected.setAddNewContent(false);
                            contentAndContentGroups.add(contentAndContentGroupSelected);
                        }
                    }
                }
            }

            // The remote record is updated with all metadata before any local save. When it
            // reports failure, no local row or link is written.
            boolean updateSuccess = apiService.updateBeContent(company.getApiKey(), newContent.getBeContentsId(),
                    newContent.getTitle(), newContent.getAuthor(), newContent.getDistributorName(), description, toc,
                    newContent.getKeywords(), newContent.getParam1(), newContent.getParam2(), newContent.getParam3(),
                    newContent.getParam4(), newContent.getParam5());

            // add content to group on bookend
            if (updateSuccess) {

                // Saving first assigns newContent its id, which every link row needs. The lambdas
                // below read it from newContent, which is effectively final.
                contentService.saveAndUpdate(newContent);

                // Link the saved content to its service admins
                if (contentServiceAdmins != null) {
                    // Service admin links are saved before the remote group calls. A content is
                    // therefore visible to its service admins even if pushing it into a remote
                    // group goes wrong.
                    contentServiceAdmins.forEach(x -> x.setContentId(newContent.getId()));
                    contentServiceAdminService.saveAll(contentServiceAdmins);
                }

                if (contentAndContentGroups != null) {
                    // Link the saved content to its content groups
                    contentAndContentGroups.forEach(x -> x.setContentId(newContent.getId()));

                    // Only selected groups can need a remote entry. The automatic NEW_CONTENT
                    // links are kept locally only.
                    if (contentGroupsSelected != null) {

                        for (ContentGroup contentGroup : contentGroupsSelected) {
                            // Only ordinary CONTENT_GROUP groups are mirrored on the remote
                            // service. Each selected group is pushed once, however many service
                            // admins were linked, and special group types are skipped.
                            if (contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()) {
                                // Add content to content group on BookEnd
                                log.info("contentGroup Add " + contentGroup.getId() + " " + newContent.getBeContentsId());
                                // The remote group is addressed by its beContentGroupId and the
                                // content by its remote id. The publish date travels along, using
                                // the company's login and password instead of the API key.
                                apiService.addContentToGroup(company.getBeLoginName(), company.getBePassword(),
                                        contentGroup.getBeContentGroupId(), newContent.getBeContentsId(),
                                        newContent.getPublishDate());
                            }
                        }

                    }

                    // The group links are stored only after the remote group calls have run, and
                    // only in the branch where the remote metadata update succeeded.
                    contentAndContentGroupService.saveAndUpdateAll(contentAndContentGroups);

                }

            }
            return responseUtil.successResponse(newContent);
        }

    }

	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(value = "/upload-add", method = RequestMethod.POST, consumes = "multipart/form-data")
	@Transactional(timeout = 1200000)
	public ResponseEntity<RestAPIResponse> uploadAndAddFile(HttpServletRequest request,
			@RequestPart("file") MultipartFile file,
			@RequestPart(value = "content-data") @Valid UploadContentRequest contentRequest,
			@AuthSession AuthUser authUser) {

		// The company scopes the service admin and content group lookups, and its zone drives the
		// publish-date conversion below.
		Company company = companyHelper.getCompanyById(authUser.getCompanyId());

		List<Long> serviceAdminIds = null;
		// Same deduplication as in addContent. A null or empty list skips service admin and group
		// linking entirely.
		if(contentRequest.getServiceAdminIds() != null && !contentRequest.getServiceAdminIds().isEmpty()){
			serviceAdminIds = contentRequest.getServiceAdminIds().stream().distinct().collect(Collectors.toList());
		}

		List<ContentGroup> contentGroupsSelected = null;
		// Selected groups again need a caller with a service admin id and are looked up under that
		// service admin only.
		if(contentRequest.getContentGroupIds() != null && !contentRequest.getContentGroupIds().isEmpty() && authUser.getServiceAdminId() != null){
			List<Long> contentGroupIds = contentRequest.getContentGroupIds().stream().distinct().collect(Collectors.toList());
			contentGroupsSelected = contentGroupService.getAllByCompanyIdAndServiceAdminIdAndIdIn(company.getId(), authUser.getServiceAdminId(), contentGroupIds);
		}
		// Same enum check as in addContent. The raw value is stored unchanged further down.
		Constant.PrintableContent.getEnum(contentRequest.getPrintableContent());

		Map<Long, Long> contentGroupNewMap = null;
		// The service admin checks come before the file checks, so an unknown service admin or a
		// full quota is reported even for an empty or wrong file.
		if(serviceAdminIds != null){
			List<ServiceAdmin> serviceAdminList = serviceAdminService.getByIdInAndCompanyId(serviceAdminIds, company.getId());
			if(serviceAdminIds.size() != serviceAdminList.size()){
				throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
			}

			serviceAdminList.forEach(serviceAdmin -> {
						List<Content> contents = contentServiceAdminService.getByAndCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
						// Same quota rule as addContent: the new content needs one free slot under
						// every requested service admin.
						if((contents.size() + 1) > serviceAdmin.getMaxContent()){
							throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_REACH_MAX_CONTENT);
						}
					});


			List<ContentGroup> contentGroupsNew =  contentGroupService.getByCompanyIdAndServiceAdminIdInAndType(company.getId(), serviceAdminIds ,Constant.TypeContentGroup.NEW_CONTENT.getValue());
			// Each requested service admin must own a NEW_CONTENT group, because the automatic
			// link below points at it.
			if(contentGroupsNew.size() != serviceAdminList.size()){
				throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
			}

			contentGroupNewMap = contentGroupsNew.stream().collect(Collectors.toMap(ContentGroup::getServiceAdminId, ContentGroup::getId));
		}

		// Rejects a zero-byte part before anything touches the disk.
		if (file.getSize() < 1) {
			throw new ApplicationException(APIStatus.ERR_FILE_SIZE_EMPTY);
		}
		// The extension comes from the client's file name and is lowercased, so "Book.PDF" yields
		// "pdf" before the comparison with the two allowed document types.
		String extensionType = FilenameUtils.getExtension(file.getOriginalFilename()).toLowerCase();
		String[] extensions = {Constant.DocumentType.PDF.getType(), Constant.DocumentType.EPUB.getType()};
		// Only the PDF and EPUB type strings pass. Any other extension is refused with
		// ERR_INVALID_FILE before the file is stored.
		if (!Arrays.asList(extensions).contains(extensionType)) {
			throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
		}
		// The relative directory is kept for the queue entry. The servlet context's real path is
		// prefixed to form the absolute directory handed to uploadEncodedFile.
		String pathDirectory = appConfig.uploadDirectory + appConfig.companyUploadFileDirectory;
		StringBuilder filePathBuilder = new StringBuilder();
		filePathBuilder.append(request.getServletContext().getRealPath("/")).append(pathDirectory);

		// uploadEncodedFile returns the stored file name, which is saved as the content name. The
		// client's original name is kept separately in fileName.
		String fileName = appUtil.uploadEncodedFile(file, filePathBuilder.toString(), pathDirectory, false);
		// remove file type from file name
		String folderName = fileName.substring(0, fileName.lastIndexOf("."));
		filePathBuilder.append("/").append(folderName);

		// Unlike addContent, no check against existing beContentsId values is needed, since the
		// remote id is only known after encoding.
		Content content = new Content();
		content.setName(fileName);
		content.setFileName(file.getOriginalFilename());
		content.setExtensionType(extensionType);
		content.setCompanyId(authUser.getCompanyId());
		content.setStatus(Constant.Status.ACTIVE.getValue());
		content.setPrintableContent(contentRequest.getPrintableContent());
		content.setEnableWatermark(false);
		// Only PDF uploads take the request's watermark flag; an EPUB keeps it false.
		if(Constant.DocumentType.PDF.getType().equals(content.getExtensionType())){
			content.setEnableWatermark(contentRequest.isEnableWatermark());
		}
		// ENCODING blocks deleteContent and the company-admin branch of updateContent until the
		// status changes to ENCODED.
		content.setEncode(Constant.EncodeStatus.ENCODING.getValue());

		if (contentRequest.getDistributorName() != null) {
			content.setDistributorName(contentRequest.getDistributorName().trim());
		}

		// Unlike addContent, author and title are optional here and stay unset when absent.
		if (contentRequest.getAuthor() != null) {
			content.setAuthor(contentRequest.getAuthor().trim());
		}

		if (contentRequest.getTitle() != null) {
			content.setTitle(contentRequest.getTitle().trim());
		}

		if (contentRequest.getKeywords() != null) {
			content.setKeywords(contentRequest.getKeywords().trim());
		}

		if (contentRequest.getDescription() != null) {
			content.setDescription(contentRequest.getDescription().trim());
		}

		if (contentRequest.getToc() != null) {
			content.setToc(contentRequest.getToc().trim());
		}

		if (contentRequest.getParam1() != null) {
			content.setParam1(contentRequest.getParam1().trim());
		}

		if (contentRequest.getParam2() != null) {
			content.setParam2(contentRequest.getParam2().trim());
		}
		if (contentRequest.getParam3() != null) {
			content.setParam3(contentRequest.getParam3().trim());
		}

		if (contentRequest.getParam4() != null) {
			content.setParam4(contentRequest.getParam4().trim());
		}
		if (contentRequest.getParam5() != null) {
			content.setParam5(contentRequest.getParam5().trim());
		}

		// Same zone handling as addContent: the company's zone, otherwise Asia/Tokyo, with
		// ERR_ZONE_ID for an invalid company zone.
		if (contentRequest.getPublishDate() != null) {
			ZoneId zoneId = ZoneId.of("Asia/Tokyo");
			if(company != null && company.getTimeZone() != null && !company.getTimeZone().isEmpty()){
				try{
					zoneId = ZoneId.of(company.getTimeZone());
				}catch (Exception e){
					throw new ApplicationException(APIStatus.ERR_ZONE_ID);
				}

			}
			Date publishDate = DateUtil.convertToUTC(zoneId, contentRequest.getPublishDate().trim());
			content.setPublishDate(publishDate);
		}
		// The view flag is stored from the request whether or not the publish date was given.
		content.setView(contentRequest.isView());

		List<ContentServiceAdmin> contentServiceAdmins = null;
		List<ContentAndContentGroup> contentAndContentGroups = null;
		// Link rows are prepared as in addContent and receive the content id only after the save
		// below.
		if(serviceAdminIds != null){
			contentServiceAdmins = new ArrayList<>();
			contentAndContentGroups = new ArrayList<>();
			for(Long serviceAdminId: serviceAdminIds){
				ContentServiceAdmin contentServiceAdmin = new ContentServiceAdmin();
				contentServiceAdmin.setCompanyId(company.getId());
				contentServiceAdmin.setServiceAdminId(serviceAdminId);
				contentServiceAdmins.add(contentServiceAdmin);

				ContentAndContentGroup contentAndContentGroup = new ContentAndContentGroup();
				contentAndContentGroup.setCompanyId(company.getId());
				contentAndContentGroup.setServiceAdminId(serviceAdminId);
				contentAndContentGroup.setContentGroupId(contentGroupNewMap.get(serviceAdminId));
				contentAndContentGroup.setAddNewContent(false);
				contentAndContentGroups.add(contentAndContentGroup);

				if(contentGroupsSelected != null) {
					for (ContentGroup contentGroup : contentGroupsSelected) {
						ContentAndContentGroup contentAndContentGroupSelected = new ContentAndContentGroup();
						contentAndContentGroupSelected.setCompanyId(company.getId());
						contentAndContentGroupSelected.setServiceAdminId(serviceAdminId);
						contentAndContentGroupSelected.setContentGroupId(contentGroup.getId());
						// Unlike addContent, a selected group of NEW_CONTENT type is flagged
						// addNewContent. Every other selected group, and the automatic NEW_CONTENT
						// link above, are not.
						contentAndContentGroupSelected.setAddNewContent(contentGroup.getType() == Constant.TypeContentGroup.NEW_CONTENT.getValue());

						contentAndContentGroups.add(contentAndContentGroupSelected);
					}
				}
			}
		}

		// Saved before the link rows and the queue entry, because both need the generated content
		// id. The method's @Transactional groups these database writes; the Redis save below is a
		// separate store.
		contentService.saveAndUpdate(content);

		// Service admin links are written only when service admins were requested; otherwise the
		// content belongs to the company alone.
		if(contentServiceAdmins != null) {
			contentServiceAdmins.forEach(x -> x.setContentId(content.getId()));
			contentServiceAdminService.saveAll(contentServiceAdmins);
		}
		if(contentAndContentGroups != null) {
			contentAndContentGroups.forEach(x -> x.setContentId(content.getId()));
			contentAndContentGroupService.saveAndUpdateAll(contentAndContentGroups);
		}

		// The queue entry starts WAITING. It records the relative directory as filePath and, as
		// realPath, the absolute folder named after the stored file.
		RedisEncodeQueue redisEncodeQueue = new RedisEncodeQueue();
		redisEncodeQueue.setContentId(content.getId());
		redisEncodeQueue.setFilePath(pathDirectory);
		redisEncodeQueue.setRealPath(filePathBuilder.toString());
		redisEncodeQueue.setStatus(Constant.EncodeQueueStatus.WAITING.getValue());
		redisEncodeQueue.setCreatedDate(new Date());
		redisEncodeQueueService.save(redisEncodeQueue);

		// The response carries the saved entity, still ENCODING and without a remote id.
		return responseUtil.successResponse(content);

	}

    // Updates a content: company admins edit its metadata and service admin assignments,
    // service admins manage its content groups and referrer links.
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName())")
    @RequestMapping(path = "/update/{id}", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateContent(@PathVariable(name = "id") String id, @RequestBody @Valid ContentModelUpdate contentModelUpdate, @AuthSession AuthUser authUser) {
        // The first lookup scopes the content to the caller's company for both roles. Each branch
        // then loads it again under its own rules, and a missing content ends with
        // ERR_CONTENT_NOT_FOUND before any change.
        Company company = companyHelper.getCompanyById(authUser.getCompanyId());
        Content content = contentService.getByIdAndCompanyId(id, authUser.getCompanyId());
        ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
        switch (authUser.getSystemRole()) {
            case SERVICE_ADMIN: {
                ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
                ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
                // A service admin can only touch contents linked to it. The content is reloaded
                // through that link, so an unlinked content of the same company is reported as not
                // found.
                content = contentServiceAdminService.getContentByContentIdAndCompanyIdAndServiceAdminId(id, company.getId(), authUser.getServiceAdminId());
                ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
                // A null contentGroupIds leaves group assignments untouched. A list, even an empty
                // one, is deduplicated and handed to assignContentToContentGroup.
                if (contentModelUpdate.getContentGroupIds() != null) {
                    List<Long> contentGroupIds = contentModelUpdate.getContentGroupIds().stream().distinct().collect(Collectors.toList());
                    contentHelper.assignContentToContentGroup(company, serviceAdmin, content, contentGroupIds);
                }
                // Reconciles this service admin's referrer links for the content with the request.
                // A request whose id matches a stored link updates it, a request with no id or an
                // unknown id creates a link, and every stored link missing from the saved list is
                // deleted. For stored links 1, 2 and 3 and requests {id 1} and {no id}, link 1 is
                // updated, link 4 is created, and 2 and 3 are deleted.
                if (contentModelUpdate.getReferrerLinkRequests() != null) {
                    // Null ids are filtered out so they are neither looked up nor matched; their
                    // requests always create new links.
                    List<Long> referrerLinkIds = contentModelUpdate.getReferrerLinkRequests().stream().map(ReferrerLinkRequest::getId).filter(Objects::nonNull).distinct().collect(Collectors.toList());
                    List<ReferrerLink> referrerLinksExist = referrerLinkService.getByIdInAndContentIdAndCompanyIdAndServiceAdminId(referrerLinkIds, content.getId(), company.getId(), serviceAdmin.getId());
                    Map<Long, ReferrerLink> referrerLinkMap = referrerLinksExist.stream().collect(Collectors.toMap(ReferrerLink::getId, Function.identity()));
                    List<ReferrerLink> referrerLinks = new ArrayList<>();
                    // content is reassigned earlier in the method, so a final copy is needed for
                    // capture inside the lambda below.
                    Content finalContent = content;
                    contentModelUpdate.getReferrerLinkRequests().forEach(referrerLinkRequest -> {
                        // An id belonging to another content, service admin or company is not in
                        // the map. It yields a new link instead of editing a foreign row.
                        ReferrerLink referrerLink = referrerLinkMap.get(referrerLinkRequest.getId());
                        if (referrerLink == null) {
                            referrerLink = new ReferrerLink();
                            referrerLink.setReferrerPage(referrerLinkRequest.getReferrerPage());
                            referrerLink.setLink(referrerLinkRequest.getLink());
                            referrerLink.setCompanyId(company.getId());
                            referrerLink.setServiceAdminId(serviceAdmin.getId());
                            referrerLink.setContentId(finalContent.getId());
                        } else {
                            referrerLink.setReferrerPage(referrerLinkRequest.getReferrerPage());
                            referrerLink.setLink(referrerLinkRequest.getLink());
                        }
                        referrerLinks.add(referrerLink);
                    });
                    // An empty request list skips the save but still reaches the delete step
                    // below.
                    if (!referrerLinks.isEmpty()) {
                        referrerLinkService.saveAll(referrerLinks);
                    }
                    // The ids are read back after saveAll, so newly created links must carry their
                    // generated ids by then or the following delete would remove them. An empty
                    // request list leaves this list empty and removes all of the service admin's
                    // links for the content.
                    referrerLinkIds = referrerLinks.stream().map(ReferrerLink::getId).distinct().collect(Collectors.toList());
                    if (referrerLinkIds.isEmpty()) {
                        referrerLinkService.deleteByContentIdAndCompanyIdAndServiceAdminId(content.getId(), company.getId(), serviceAdmin.getId());
                    } else {
                        referrerLinkService.deleteByIdNotInAndContentIdAndCompanyIdAndServiceAdminId(referrerLinkIds, content.getId(), company.getId(), serviceAdmin.getId());
                    }
                }
                break;
            }
            // Company admins may edit metadata, replace the remote id and reassign service admins.
            // The changed entity is saved only after the remote metadata update succeeds.
            case COMPANY_ADMIN: {
                boolean isChangePublishDate = false;
                List<Long> serviceAdminIds = null;
                // Unlike addContent, an empty list is kept as a list rather than turned into null.
                // It reaches the reassignment below, where every current service admin not listed
                // is unassigned.
                if (contentModelUpdate.getServiceAdminIds() != null) {
                    serviceAdminIds = contentModelUpdate.getServiceAdminIds().stream().distinct().collect(Collectors.toList());
                }
                // Reloaded under the company scope. The SERVICE_ADMIN branch never runs for this
                // role, so this matches the first lookup.
                content = contentService.getByIdAndCompanyId(id, authUser.getCompanyId());
                ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
                Map<Long, ContentGroup> contentGroupNewMap = null;
                if (serviceAdminIds != null) {
                    List<ServiceAdmin> serviceAdminList = serviceAdminService.getByIdInAndCompanyId(serviceAdminIds, company.getId());
                    if (serviceAdminIds.size() != serviceAdminList.size()) {
                        throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
                    }
                    for (ServiceAdmin serviceAdmin : serviceAdminList) {
                        List<Content> contents = contentServiceAdminService.getByAndCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
                        List<String> contentIds = contents.stream().map(Content::getId).collect(Collectors.toList());
                        // The quota counts only against service admins that do not already hold
                        // this content. With maxContent 5 and 5 linked contents, the check throws
                        // only when this content is not among those 5.
                        if (!contentIds.contains(content.getId()) &&
                                contents.size() + 1 > serviceAdmin.getMaxContent()) {
                            throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_REACH_MAX_CONTENT);
                        }
                    }
                    List<ContentGroup> contentGroupsNew = contentGroupService.getByCompanyIdAndServiceAdminIdInAndType(company.getId(), serviceAdminIds, Constant.TypeContentGroup.NEW_CONTENT.getValue());
                    if (contentGroupsNew.size() != serviceAdminList.size()) {
                        throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                    }
                    // Here the map keeps the whole NEW_CONTENT group, because the reassignment
                    // below needs its periodForNewContent as well as its id.
                    contentGroupNewMap = contentGroupsNew.stream().collect(Collectors.toMap(ContentGroup::getServiceAdminId, Function.identity()));
                }

                // Checked after the service admin validation but before any field changes. A
                // content still encoding from an upload or replacement cannot be edited.
                if (content.getEncode() != Constant.EncodeStatus.ENCODED.getValue()) {
                    throw new ApplicationException(APIStatus.ERR_CONTENT_ENCODING);
                }
                // contentIdApp is accepted only for companies that support the mobile app. A blank
                // value clears it to null instead of storing an empty string.
                if (contentModelUpdate.getContentIdApp() != null && company.isSupportMobileApp()) {
                    content.setContentIdApp(contentModelUpdate.getContentIdApp().trim().isEmpty() ? null : contentModelUpdate.getContentIdApp().trim());
                }

                // A new remote id is accepted only when it differs from the current one, is not
                // used by another active content and exists undeleted on the remote service. A
                // blank or unchanged value is ignored without error.
                if (contentModelUpdate.getBeContentsId() != null && !contentModelUpdate.getBeContentsId().trim().isEmpty()
                        && !contentModelUpdate.getBeContentsId().trim().equals(content.getBeContentsId())) {
                    Content beContentsId = contentService.getByBeContentsIdAndStatus(contentModelUpdate.getBeContentsId().trim(), Constant.Status.ACTIVE.getValue());
                    ValidatorUtil.mustNull(beContentsId, APIStatus.ERR_CONTENTS_ID_EXISTED);
                    BeContentDetail beContentDetail = apiService.getContentDetail(company.getApiKey(), contentModelUpdate.getBeContentsId().trim(), 1);
                    if (beContentDetail == null || beContentDetail.getDeleteFlag()) {
                        throw new ApplicationException(APIStatus.ERR_CONTENT_NOT_FOUND);
                    }
                    content.setBeContentsId(contentModelUpdate.getBeContentsId().trim());
                }

                // Author and title keep their old values when the request sends null or only
                // whitespace.
                if (contentModelUpdate.getAuthor() != null && !contentModelUpdate.getAuthor().trim().isEmpty()) {
                    content.setAuthor(contentModelUpdate.getAuthor().trim());
                }

                if (contentModelUpdate.getTitle() != null && !contentModelUpdate.getTitle().trim().isEmpty()) {
                    content.setTitle(contentModelUpdate.getTitle().trim());
                }

                // Unlike author and title, these optional fields accept an empty string after
                // trimming, which clears them; only null leaves them as they are.
                if (contentModelUpdate.getDistributorName() != null) {
                    content.setDistributorName(contentModelUpdate.getDistributorName().trim());
                }

                // The enum lookup validates the printable value before it replaces the stored one.
                if (contentModelUpdate.getPrintableContent() != null) {
                    Constant.PrintableContent.getEnum(contentModelUpdate.getPrintableContent());
                    content.setPrintableContent(contentModelUpdate.getPrintableContent());
                }

                if (contentModelUpdate.getKeywords() != null) {
                    content.setKeywords(contentModelUpdate.getKeywords().trim());
                }

                if (contentModelUpdate.getToc() != null) {
                    content.setToc(contentModelUpdate.getToc().trim());
                }

                if (contentModelUpdate.getDescription() != null) {
                    content.setDescription(contentModelUpdate.getDescription().trim());
                }

                if (contentModelUpdate.getParam1() != null) {
                    content.setParam1(contentModelUpdate.getParam1().trim());
                }

                if (contentModelUpdate.getParam2() != null) {
                    content.setParam2(contentModelUpdate.getParam2().trim());
                }

                if (contentModelUpdate.getParam3() != null) {
                    content.setParam3(contentModelUpdate.getParam3().trim());
                }

                if (contentModelUpdate.getParam4() != null) {
                    content.setParam4(contentModelUpdate.getParam4().trim());
                }

                if (contentModelUpdate.getParam5() != null) {
                    content.setParam5(contentModelUpdate.getParam5().trim());
                }

                // The watermark flag is changed only for PDF contents. For other types the request
                // value is ignored.
                if (Constant.DocumentType.PDF.getType().equals(content.getExtensionType()) && contentModelUpdate.getIsEnableWatermark() != null) {
                    content.setEnableWatermark(contentModelUpdate.getIsEnableWatermark());
                }

                // A null view flag in the request keeps the current setting.
                if (contentModelUpdate.getIsView() != null) {
                    content.setView(contentModelUpdate.getIsView());
                }

                // The publish date is converted with the company zone, or Asia/Tokyo, exactly as
                // on creation.
                if (contentModelUpdate.getPublishDate() != null) {
                    ZoneId zoneId = ZoneId.of("Asia/Tokyo");
                    if (company != null) {
                        if (company.getTimeZone() != null && !company.getTimeZone().isEmpty()) {
                            try {
                                zoneId = ZoneId.of(company.getTimeZone());
                            } catch (Exception e) {
                                throw new ApplicationException(APIStatus.ERR_ZONE_ID);
                            }
                        }
                    }

                    Date publishDate = DateUtil.convertToUTC(zoneId, contentModelUpdate.getPublishDate().trim());
                    // isChangePublishDate is set only when the converted date exists and differs
                    // from the stored one in milliseconds. The kept service admins then get their
                    // remote group entries refreshed with the new date below.
                    if (publishDate != null && (content.getPublishDate() == null || publishDate.getTime() != content.getPublishDate().getTime())) {
                        content.setPublishDate(publishDate);
                        isChangePublishDate = true;
                    }
                }

                // A single-service company's admin who also carries a service admin id gets the
                // same group assignment and referrer link reconciliation as the SERVICE_ADMIN
                // branch.
                if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType()) && authUser.getServiceAdminId() != null) {
                    ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
                    ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
                    if (contentModelUpdate.getContentGroupIds() != null) {
                        List<Long> contentGroupIds = contentModelUpdate.getContentGroupIds().stream().distinct().collect(Collectors.toList());
                        contentHelper.assignContentToContentGroup(company, serviceAdmin, content, contentGroupIds);
                    }
                    // Same referrer link reconciliation as in the SERVICE_ADMIN branch, scoped to
                    // the session's service admin.
                    if (contentModelUpdate.getReferrerLinkRequests() != null) {
                        List<Long> referrerLinkIds = contentModelUpdate.getReferrerLinkRequests().stream().map(ReferrerLinkRequest::getId).filter(Objects::nonNull).distinct().collect(Collectors.toList());
                        List<ReferrerLink> referrerLinksExist = referrerLinkService.getByIdInAndContentIdAndCompanyIdAndServiceAdminId(referrerLinkIds, content.getId(), company.getId(), serviceAdmin.getId());
                        Map<Long, ReferrerLink> referrerLinkMap = referrerLinksExist.stream().collect(Collectors.toMap(ReferrerLink::getId, Function.identity()));
                        List<ReferrerLink> referrerLinks = new ArrayList<>();
                        Content finalContent = content;
                        contentModelUpdate.getReferrerLinkRequests().forEach(referrerLinkRequest -> {
                            ReferrerLink referrerLink = referrerLinkMap.get(referrerLinkRequest.getId());
                            if (referrerLink == null) {
                                referrerLink = new ReferrerLink();
                                referrerLink.setReferrerPage(referrerLinkRequest.getReferrerPage());
                                referrerLink.setLink(referrerLinkRequest.getLink());
                                referrerLink.setCompanyId(company.getId());
                                referrerLink.setServiceAdminId(serviceAdmin.getId());
                                referrerLink.setContentId(finalContent.getId());
                            } else {
                                referrerLink.setReferrerPage(referrerLinkRequest.getReferrerPage());
                                referrerLink.setLink(referrerLinkRequest.getLink());
                            }
                            referrerLinks.add(referrerLink);
                        });
                        if (!referrerLinks.isEmpty()) {
                            referrerLinkService.saveAll(referrerLinks);
                        }
                        referrerLinkIds = referrerLinks.stream().map(ReferrerLink::getId).distinct().collect(Collectors.toList());
                        if (referrerLinkIds.isEmpty()) {
                            referrerLinkService.deleteByContentIdAndCompanyIdAndServiceAdminId(content.getId(), company.getId(), serviceAdmin.getId());
                        } else {
                            referrerLinkService.deleteByIdNotInAndContentIdAndCompanyIdAndServiceAdminId(referrerLinkIds, content.getId(), company.getId(), serviceAdmin.getId());
                        }
                    }
                }

                // Nothing is saved by this method unless the company has an API key and the
                // content a remote id.
                if (company.getApiKey() != null && content.getBeContentsId() != null) {
                    String description = content.getDescription();
                    String toc = content.getToc();
                    // The remote record always receives the full metadata set after the edits
                    // above, not only the fields the request changed.
                    boolean updateSuccess = apiService.updateBeContent(
                            company.getApiKey(), content.getBeContentsId(), content.getTitle(), content.getAuthor(),
                            content.getDistributorName(), description, toc, content.getKeywords(), content.getParam1(),
                            content.getParam2(), content.getParam3(), content.getParam4(), content.getParam5());
                    // The local save and the service admin reassignment both depend on the remote
                    // update succeeding.
                    if (updateSuccess) {
                        contentService.saveAndUpdate(content);
                        if (serviceAdminIds != null) {
                            // The current links decide which requested service admins are new and
                            // which current ones are dropped.
                            List<ContentServiceAdmin> contentServiceAdmins = contentServiceAdminService.getByContentId(content.getId());
                            List<ContentServiceAdmin> contentServiceAdminsSave = new ArrayList<>();
                            List<ContentAndContentGroup> contentAndContentGroupsNew = new ArrayList<>();
                            // With no current assignments, every requested service admin is new.
                            if (contentServiceAdmins.isEmpty()) {
                                for (Long serviceAdminId : serviceAdminIds) {
                                    // The content is also linked to a service admin's NEW_CONTENT
                                    // group only while it is younger than that group's
                                    // periodForNewContent in days. Age is measured from
                                    // createdDate to DateUtil.convertToUTC(new Date()). For a
                                    // period of 7 the limit is 24 × 60 × 60 × 1000 × 7 =
                                    // 604,800,000 ms: a content created 3 days ago (259,200,000
                                    // ms) gets the link, and one created 10 days ago does not. The
                                    // 1000L literal keeps the product in long arithmetic.
                                    boolean isAddNew = DateUtil.convertToUTC(new Date()).getTime() - content.getCreatedDate().getTime() <
                                            (24 * 60 * 60 * 1000L * contentGroupNewMap.get(serviceAdminId).getPeriodForNewContent().intValue());
                                    ContentServiceAdmin contentServiceAdmin = new ContentServiceAdmin();
                                    contentServiceAdmin.setContentId(content.getId());
                                    contentServiceAdmin.setCompanyId(company.getId());
                                    contentServiceAdmin.setServiceAdminId(serviceAdminId);
                                    contentServiceAdminsSave.add(contentServiceAdmin);
                                    // The NEW_CONTENT link is saved with addNewContent false, as
                                    // in addContent.
                                    if (isAddNew) {
                                        ContentAndContentGroup contentAndContentGroup = new ContentAndContentGroup();
                                        contentAndContentGroup.setCompanyId(company.getId());
                                        contentAndContentGroup.setServiceAdminId(serviceAdminId);
                                        contentAndContentGroup.setContentGroupId(contentGroupNewMap.get(serviceAdminId).getId());
                                        contentAndContentGroup.setContentId(content.getId());
                                        contentAndContentGroup.setAddNewContent(false);
                                        contentAndContentGroupsNew.add(contentAndContentGroup);
                                    }
                                }
                            } else {
                                // Set arithmetic splits the request. serviceAdminIdsNew becomes
                                // requested minus current, and serviceAdminIdsOld is then reduced
                                // to current minus requested. With current {1, 2} and requested
                                // [2, 3], service admin 3 is added, 1 is removed and 2 is kept.
                                Set<Long> serviceAdminIdsOld = contentServiceAdmins.stream().map(ContentServiceAdmin::getServiceAdminId).collect(Collectors.toSet());
                                Set<Long> serviceAdminIdsNew = new HashSet<>(serviceAdminIds);
                                serviceAdminIdsNew.removeAll(serviceAdminIdsOld);
                                serviceAdminIds.forEach(serviceAdminIdsOld::remove);
                                // Newly added service admins are handled exactly like the
                                // empty-assignment case above, including the age check against
                                // each one's NEW_CONTENT period.
                                for (Long serviceAdminId : serviceAdminIdsNew) {
                                    boolean isAddNew = DateUtil.convertToUTC(new Date()).getTime() - content.getCreatedDate().getTime() <
                                            (24 * 60 * 60 * 1000L * contentGroupNewMap.get(serviceAdminId).getPeriodForNewContent().intValue());
                                    ContentServiceAdmin contentServiceAdmin = new ContentServiceAdmin();
                                    contentServiceAdmin.setContentId(content.getId());
                                    contentServiceAdmin.setCompanyId(company.getId());
                                    contentServiceAdmin.setServiceAdminId(serviceAdminId);
                                    contentServiceAdminsSave.add(contentServiceAdmin);
                                    if (isAddNew) {
                                        ContentAndContentGroup contentAndContentGroup = new ContentAndContentGroup();
                                        contentAndContentGroup.setCompanyId(company.getId());
                                        contentAndContentGroup.setServiceAdminId(serviceAdminId);
                                        contentAndContentGroup.setContentGroupId(contentGroupNewMap.get(serviceAdminId).getId());
                                        contentAndContentGroup.setContentId(content.getId());
                                        contentAndContentGroup.setAddNewContent(false);
                                        contentAndContentGroupsNew.add(contentAndContentGroup);
                                    }
                                }
                                // For each removed service admin, the content is taken out of that
                                // admin's remote groups when it is encoded. Its group links and
                                // popularity rows under that admin are then deleted.
                                for (Long serviceAdminId : serviceAdminIdsOld) {
                                    List<ContentMostPopular> contentMostPopulars = contentMostPopularService.getByCompanyIdAndServiceAdminIdAndContentId(company.getId(), serviceAdminId, content.getId());
                                    List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentId(company.getId(), serviceAdminId, content.getId());
                                    List<Long> contentGroupIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentGroupId).collect(Collectors.toList());
                                    // Only ordinary content groups have a remote counterpart, so
                                    // only they are passed to the remote removal.
                                    List<ContentGroup> contentGroups = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIds, company.getId(), serviceAdminId);
                                    if (!contentAndContentGroups.isEmpty()) {
                                        // The encode status was already required to be ENCODED at
                                        // the top of this branch, so the remote call runs whenever
                                        // links exist.
                                        if (content.getEncode() == Constant.EncodeStatus.ENCODED.getValue()) {
                                            for (ContentGroup contentGroup : contentGroups) {
                                                // The trailing true here and the false in the
                                                // publish-date refresh below are the only difference
                                                // between the two remote calls.
                                                apiService.updateAndRemoveContentOutGroup(company.getBeLoginName(), company.getBePassword(), contentGroup.getBeContentGroupId(), content.getBeContentsId(), content.getPublishDate(), true);
                                            }
                                        }
                                        contentAndContentGroupService.deleteAll(contentAndContentGroups);
                                    }
                                    // Popularity rows for a removed service admin go with its
                                    // links, so the content stops counting in that admin's
                                    // most-popular lists.
                                    if (!contentMostPopulars.isEmpty()) {
                                        contentMostPopularService.deleteAll(contentMostPopulars);
                                    }
                                }
                                // When the publish date changed, every kept service admin's remote
                                // CONTENT_GROUP entries are updated with the new date. Newly added
                                // service admins are skipped because they have no group links yet.
                                if (isChangePublishDate) {
                                    for (Long serviceAdminId : serviceAdminIds) {
                                        if (serviceAdminIdsNew.contains(serviceAdminId)) {
                                            continue;
                                        }
                                        List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentId(company.getId(), serviceAdminId, content.getId());
                                        List<Long> contentGroupIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentGroupId).collect(Collectors.toList());
                                        // Filtered to the CONTENT_GROUP type, matching the groups
                                        // that have a remote counterpart.
                                        List<ContentGroup> contentGroups = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndType(contentGroupIds, company.getId(), serviceAdminId, Constant.TypeContentGroup.CONTENT_GROUP.getValue());
                                        if (!contentAndContentGroups.isEmpty()) {
                                            if (content.getEncode() == Constant.EncodeStatus.ENCODED.getValue()) {
                                                for (ContentGroup contentGroup : contentGroups) {
                                                    apiService.updateAndRemoveContentOutGroup(company.getBeLoginName(), company.getBePassword(), contentGroup.getBeContentGroupId(), content.getBeContentsId(), content.getPublishDate(), false);
                                                }
                                            }
                                        }
                                    }
                                }

                                // The removed service admin links are deleted last, after their
                                // dependent group and popularity rows.
                                if (!serviceAdminIdsOld.isEmpty()) {
                                    contentServiceAdminService.deleteByServiceAdminIdInAndContentId(serviceAdminIdsOld, content.getId());
                                }
                            }
                            // New service admin links are saved only after removals, so the
                            // request's final set is what remains.
                            if (!contentServiceAdminsSave.isEmpty()) {
                                contentServiceAdminService.saveAll(contentServiceAdminsSave);

                            }
                            // NEW_CONTENT links exist only for new service admins whose period has
                            // not elapsed, so this list is often empty.
                            if (!contentAndContentGroupsNew.isEmpty()) {
                                contentAndContentGroupService.saveAndUpdateAll(contentAndContentGroupsNew);
                            }
                        }
                    }
                }
                break;
            }
        }

        // The response returns the entity as edited in this request.
        return responseUtil.successResponse(content);
    }

    // End user side
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName())")
    @RequestMapping(path = "/get-content-download-spec", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getContentDownloadSpecification(@RequestHeader(name = "X-Access-Token", required = false, defaultValue = "") String accessToken,
                                                                           @RequestParam(name = "content_id", required = false, defaultValue = "") String contentId,
                                                                           @RequestParam(name = "content_detail_id", required = false, defaultValue = "") String contentDetailId,
                                                                           @RequestParam(name = "content_group_id", required = false) Long contentGroupId,
                                                                           @AuthSession AuthUser authUser) {
        // Only sessions flagged as mobile app may ask for a download specification. Every other
        // caller gets ERR_FORBIDDEN from the outer else.
        if (authUser.getIsMobileApp() != null && authUser.getIsMobileApp()) {
            // Check company
            Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
            // The company must be ACTIVE; a suspended company is reported as not found.
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

            // Check Service Admin
            ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
            // The service admin is taken from the session and must belong to that company.
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

            // Both the company and the service admin must enable mobile support; otherwise the
            // refusal is logged and ERR_FORBIDDEN returned.
            if (company.isSupportMobileApp() && serviceAdmin.isEnableWebMobile()) {
                // Check User
                User user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
                // The user must still be ACTIVE. The session alone is not trusted for this.
                ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);

                // Check content
                Content content = contentHelper.getContentFromIdOrDetailId(contentId, contentDetailId, company.getId(), serviceAdmin.getId());
                // The content can be named by id or by detail id. checkPublishDate then runs with
                // the authenticated user.
                contentHelper.checkPublishDate(content, authUser);

                ContentGroup contentGroup = null;
                // The content group id is optional. When given, it must belong to the user's
                // company and service admin.
                if (contentGroupId != null) {
                    // Check content group
                    contentGroup = contentGroupService.getByIdAndCompanyIdAndServiceAdminId(contentGroupId, user.getCompanyId(), user.getServiceAdminId());
                    ValidatorUtil.notNull(contentGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);

                    // For an ordinary CONTENT_GROUP, the content must be linked to that group;
                    // special group types skip this check.
                    if (contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()) {
                        ContentAndContentGroup contentAndContentGroup
                                = contentAndContentGroupService.getByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupId(company.getId(), serviceAdmin.getId(), content.getId(), contentGroup.getId());
                        ValidatorUtil.notNull(contentAndContentGroup, APIStatus.ERR_CONTENT_NOT_FOUND);
                    }
                }

                // Only one account type is served by this endpoint. The check runs after the
                // content and group checks, so their errors are reported first.
                if (!serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN,
                            "Only support for gakken service admin");
                }

                // check user have this content group or not?
                // get all content group can view by user
                List<Long> userContentGroupIdList =
                        userHelper.getAllContentGroupsBelongToUser(user.getId(), user.getUserGroupId(), company.getId(), serviceAdmin.getId());

                // A CONTENT_GROUP named in the request must be among the groups the user can
                // reach; special group types skip this check.
                if (contentGroup != null
                        && contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()
                        && !userContentGroupIdList.contains(contentGroupId)) {
                    throw new ApplicationException(APIStatus.CANNOT_DOWNLOAD_CONTENT);
                }

                List<ContentAndContentGroup> contentAndContentGroupList = null;
                // The user's content ids are the contents linked to any reachable group. With no
                // groups the set stays null and the request ends in CANNOT_DOWNLOAD_CONTENT.
                if (!userContentGroupIdList.isEmpty()) {
                    contentAndContentGroupList
                            = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIds(company.getId(), serviceAdmin.getId(), userContentGroupIdList);
                }

                // A set makes the membership test below a single lookup per request.
                Set<String> userContentIdList = null;
                if (contentAndContentGroupList != null) {
                    userContentIdList = contentAndContentGroupList.stream()
                            .map(ContentAndContentGroup::getContentId)
                            .collect(Collectors.toSet());
                }
                // Check if content is belong to user
                if (userContentIdList != null && userContentIdList.contains(content.getId())) {
                    // When subscription status is shown, the plans that gate this content are
                    // found either from the named CONTENT_GROUP or otherwise from the content's
                    // shared links to the user's groups. If no plan gates it, no purchase is
                    // required.
                    if (serviceAdmin.isShowSubscriptionStatus()) {
                        List<SubscriptionPlanAndContentGroup> spcgList = null;
                        // A named ordinary group decides the gating plans alone; the content's
                        // other groups are not consulted.
                        if (contentGroup != null && contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()) {
                            spcgList =
                                    subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupId(company.getId(), serviceAdmin.getId(), contentGroup.getId());

                        } else {
                            // Links with a user id, such as favourites or recently read rows, are
                            // excluded, so only shared group memberships count.
                            List<ContentAndContentGroup> ccgList =
                                    contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdInAndUserIdIsNull(company.getId(), serviceAdmin.getId(), content.getId(), userContentGroupIdList);
                            if (!ccgList.isEmpty()) {
                                List<Long> contentGroupIdList = ccgList.stream()
                                        .map(ContentAndContentGroup::getContentGroupId)
                                        .distinct()
                                        .collect(Collectors.toList());

                                spcgList =
                                        subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), contentGroupIdList);
                            }
                        }

                        // A gated content needs a purchased plan whose groups contain it. If the
                        // user's plans cover groups 10 and 11 and the content sits only in group
                        // 12, its id is missing from contentIdList and the request fails.
                        if (spcgList != null && !spcgList.isEmpty()) {
                            boolean isBuySubscriptionContainContent = false;
                            // A user with no plan at all leaves isBuySubscriptionContainContent
                            // false and is refused below.
                            List<UserAndSubscriptionPlan> userAndSubscriptionPlanList = userAndSubscriptionPlanService.getAllByUserId(user.getId());
                            // Case user has at least one subscription plan
                            if (!userAndSubscriptionPlanList.isEmpty()) {
                                // Several plan rows can point to the same plan, so ids are
                                // deduplicated before the lookup.
                                List<String> idSubscriptionPlans = userAndSubscriptionPlanList.stream().map(UserAndSubscriptionPlan::getSubscriptionPlanId).distinct()
                                        .collect(Collectors.toList());

                                // Find all content group was bought
                                List<SubscriptionContentGroup> subscriptionPlanAndContentGroupList =
                                        subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdIn(user.getCompanyId(), user.getServiceAdminId(), idSubscriptionPlans);
                                // Plans with no linked groups give an empty list, which also ends
                                // in refusal.
                                if (!subscriptionPlanAndContentGroupList.isEmpty()) {
                                    List<Long> contentGroupIdsHasBought = subscriptionPlanAndContentGroupList
                                            .stream()
                                            .map(SubscriptionContentGroup::getContentGroupId).distinct()
                                            .collect(Collectors.toList());

                                    // A named ordinary group must itself be among the bought
                                    // groups, not merely share the content with one.
                                    if (contentGroup != null && contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue() && !contentGroupIdsHasBought.contains(contentGroupId)) {
                                        throw new ApplicationException(APIStatus.CANNOT_DOWNLOAD_CONTENT);
                                    }

                                    // The contents reachable through bought groups decide the
                                    // final check.
                                    List<ContentAndContentGroup> sbContentAndContentGroupList
                                            = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIds(company.getId(),
                                            serviceAdmin.getId(), contentGroupIdsHasBought);
                                    Set<String> contentIdList = sbContentAndContentGroupList
                                            .stream()
                                            .map(ContentAndContentGroup::getContentId)
                                            .collect(Collectors.toSet());

                                    // The content must appear in at least one bought group.
                                    if (!contentIdList.contains(content.getId())) {
                                        throw new ApplicationException(APIStatus.CANNOT_DOWNLOAD_CONTENT);
                                    }
                                    isBuySubscriptionContainContent = true;
                                }
                            }
                            // User has no subscription containing the content
                            if (!isBuySubscriptionContainContent) {
                                throw new ApplicationException(APIStatus.CANNOT_DOWNLOAD_CONTENT);
                            }
                        }
                    }

                    // Reuse the latest download id, or add the user to the content's web library
                    String downloadId = null;
                    // A download id from an earlier download is reused when one exists. Otherwise
                    // the user is added to the content's web library on the remote service and the
                    // returned id is used. Both remote calls use the company's login, the trimmed
                    // access token and the content's contentIdApp.
                    List<DownloadIdResponse> downloadIdResponseList = apiService.getDownloadID(company.getBeLoginName(), company.getBePassword(), accessToken.trim(), content.getContentIdApp());
                    // An empty list is the only case that adds the user to the web library;
                    // otherwise nothing is created remotely.
                    if (downloadIdResponseList.isEmpty()) {
                        AddUserWebLibraryContentResponse addUserWebLibraryContentResponse =
                                apiService.addUserToContentWebLibrary(company.getBeLoginName(), company.getBePassword(), accessToken.trim(), content.getContentIdApp());
                        downloadId = addUserWebLibraryContentResponse.getDownloadId();
                    } else {
                        // Sorting by downloadDate in reverse order puts the most recent download
                        // at index 0.
                        downloadIdResponseList = downloadIdResponseList.stream()
                                .sorted(Comparator.comparing(DownloadIdResponse::getDownloadDate).reversed())
                                .collect(Collectors.toList());
                        // Earlier download ids are ignored; only the latest is returned.
                        downloadId = downloadIdResponseList.get(0).getDownloadId();
                    }

                    // Return download id, user's login ids, and service admin's auth key and custom name
                    DownloadContentSpecificationResponse downloadContentSpecificationResponse
                            = new DownloadContentSpecificationResponse(downloadId, user.getBeUserID(), user.getLoginUserId(), serviceAdmin.getAuthKey(),
                            serviceAdmin.getCustomName() == null ? "" : serviceAdmin.getCustomName().trim());
                    // A null custom name is sent as an empty string, and a present one is trimmed.
                    return responseUtil.successResponse(downloadContentSpecificationResponse);
                } else {
                    // The content is not reachable through any of the user's groups.
                    throw new ApplicationException(APIStatus.CANNOT_DOWNLOAD_CONTENT);
                }
            } else {
                // Mobile support is switched off on the company or the service admin.
                log.info("Can't donwload, please switch on service of mobile on company and service admin");
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
        } else {
            // The session is not a mobile app session.
            throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
        }
    }

    /**
     * Returns one content for an admin. Company admins see any content of their company, and
     * service admins only contents linked to them. After checkPublishDate runs with the caller,
     * the entity is replaced by what contentHelper.getAndUpdateContent returns for the company.
     * What else the response carries depends on the role and company type.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName())")
    @RequestMapping(path = "/detail/{id}", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getContent(@PathVariable(name = "id") String id,
                                                      @AuthSession AuthUser authUser) {
        // check company
        Company company = companyHelper.getCompanyById(authUser.getCompanyId());

        // Stays null unless one of the two role branches finds the content.
        Content content = null;
        // Check content by role
        switch (authUser.getSystemRole()) {
            case COMPANY_ADMIN: {
                content = contentService.getByIdAndCompanyId(id, company.getId());
                break;
            }
            case SERVICE_ADMIN: {
                content = contentServiceAdminService.getContentByContentIdAndCompanyIdAndServiceAdminId(id, company.getId(), authUser.getServiceAdminId());
                break;
            }
            // Any other role leaves content null, which the next check reports as
            // ERR_CONTENT_NOT_FOUND.
            default:
                break;
        }
        // A content outside the caller's scope gives the same error as a missing one.
        ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);

        // Get content
        contentHelper.checkPublishDate(content, authUser);

        // Later lookups and the response use the returned entity, not the one loaded above.
        content = contentHelper.getAndUpdateContent(company, content);

        // The base response holds only the content. The branches below add service admins, or
        // groups, referrer links and the view URL.
        ContentResponse contentResponse = new ContentResponse(content);

        // Company admins of the two multi-service company types see every service admin that holds
        // the content, and nothing further.
        if (Constant.SystemRole.COMPANY_ADMIN.equals(authUser.getSystemRole()) &&
                (CompanyType.MULTIPLE_SERVICE.equals(company.getCompanyType())
                        || CompanyType.GAKKEN_SERVICE.equals(company.getCompanyType()))) {
            // Check service admin return
            List<ServiceAdmin> serviceAdminList = contentServiceAdminService.getServiceAdminsByContentIdAndCompanyId(company.getId(), content.getId());
            contentResponse.setServiceAdmins(serviceAdminList);
        } else if (Constant.SystemRole.SERVICE_ADMIN.equals(authUser.getSystemRole())
                || (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType()) && authUser.getServiceAdminId() != null)) {
            // A service admin, or a single-service company admin with a service admin id, must
            // hold a link to the content. That link also supplies the view URL settings.
            ContentServiceAdmin contentServiceAdmin = contentServiceAdminService.getByContentIdAndCompanyIdAndServiceAdminId(content.getId(), company.getId(), authUser.getServiceAdminId());
            // A missing link is reported as ERR_FORBIDDEN rather than not found, since the content
            // itself exists.
            ValidatorUtil.notNull(contentServiceAdmin, APIStatus.ERR_FORBIDDEN);

            // Only shared links, those without a user id, are listed, so user favourites and
            // reading history do not appear as groups.
            List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNull(company.getId(), authUser.getServiceAdminId(), content.getId());
            List<Long> contentGroupIds = contentAndContentGroups
                    .stream()
                    .map(ContentAndContentGroup::getContentGroupId)
                    .collect(Collectors.toList());

            List<ContentGroup> contentGroups = contentGroupService.getAllByCompanyIdAndServiceAdminIdAndIdIn(company.getId(), authUser.getServiceAdminId(), contentGroupIds);
            // MOST_POPULAR groups are dropped from the list shown to the admin; other special
            // groups stay.
            contentGroups.removeIf(contentGroup -> (Constant.TypeContentGroup.MOST_POPULAR.getValue() == contentGroup.getType()));
            contentResponse.setContentGroups(contentGroups);

            // Only this service admin's referrer links for the content are listed.
            List<ReferrerLink> referrerLinks = referrerLinkService.getAllByContentIdAndCompanyIdAndServiceAdminId(content.getId(), company.getId(), authUser.getServiceAdminId());
            contentResponse.setReferrerLinks(referrerLinks);

            // setViewUrl takes the whole link row, so the URL reflects its token and enable flags.
            contentResponse.setViewUrl(contentServiceAdmin);
        }

        return responseUtil.successResponse(contentResponse);
    }

    /**
     * Public content detail: resolves the company and service admin from the access token or from
     * domain and path, checks access to the requested content, and builds the response with
     * favourite and subscription state.
     */
    @RequestMapping(value = "/public/detail", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getContentPublic(
            @RequestHeader(value = "X-Access-Token", required = false, defaultValue = "") String accessToken,
            @RequestHeader(value = "cus-referer", required = false, defaultValue = "") String referer,
            @RequestParam(value = "id", required = false, defaultValue = "") String id,
            @RequestParam(value = "detail_id", required = false, defaultValue = "") String detailId,
            @RequestParam(value = "content_group_id", required = false) Long contentGroupId,
            @RequestParam(value = "domain", required = false, defaultValue = "") String domain,
            @RequestParam(value = "path", required = false, defaultValue = "") String path){
        // company, serviceAdmin and user are settled once here and reused by every access branch
        // below.
        Company company = null;
        ServiceAdmin serviceAdmin = null;
        User user = null;
        // With a token, the session must resolve to an ACTIVE END_USER, whose company and service
        // admin are then used. Without one, domain and path choose them and user stays null.
        if(!accessToken.trim().isEmpty()){
            RedisSession redisSession = redisSessionService.findAndValidate(accessToken.trim(), null);
            ValidatorUtil.notNull(redisSession, ERR_INVALID_TOKEN);
            user = userService.getByIdAndStatus(redisSession.getUserId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(user, ERR_USER_NOT_FOUND);
            // Admins and group users holding a valid token are refused here, even for open
            // contents.
            if(user.getRoleLevel() != Constant.SystemRole.END_USER.getLevel()){
                throw new ApplicationException(ERR_FORBIDDEN);
            }
            company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, ERR_COMPANY_NOT_FOUND);
            serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
            ValidatorUtil.notNull(serviceAdmin, ERR_SERVICE_ADMIN_NOT_FOUND);
        }else {
            // Anonymous callers get the company and service admin chosen by domain and path; user
            // stays null.
            CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
            company = pair.getValue1();
            serviceAdmin = pair.getValue2();
        }
        // isRegistered, isSubscriptionPlan and isFavorite are only changed in the token branch of
        // the id path. Every other path responds with false.
        Content content = null;
        boolean isRegistered = false;
        boolean isSubscriptionPlan = false;
        boolean isFavorite = false;
        // An empty detail id means the content is named by id. A detail id uses the content's
        // shared detail link instead.
        switch(detailId.trim()){
            case "": {
                switch (serviceAdmin.getAccountType()){
                    // An open service admin shows any published content of the company to
                    // everyone, with no group check and no favourite state.
                    case OPEN_TYPE:{
                        content = contentService.getContentUserByIdAndCompanyId(id, company.getId(), serviceAdmin.getId());
                        ValidatorUtil.notNull(content, ERR_CONTENT_NOT_FOUND);
                        contentHelper.checkPublishDate(content, null);
                        break;
                    }
                    default: {
                        switch (accessToken.trim()) {
                            // An anonymous visitor of a non-open service admin may see a content
                            // only if it is linked to one of the default user group's content
                            // groups available at nowDate.
                            case "": {
                                Date nowDate = DateUtil.convertToUTC(new Date());
                                content = contentService.getContentUserByIdAndCompanyId(id, company.getId(), serviceAdmin.getId());
                                ValidatorUtil.notNull(content, ERR_CONTENT_NOT_FOUND);
                                contentHelper.checkPublishDate(content, null);
                                // The default user group stands in for anonymous visitors; a
                                // service admin without one cannot serve them.
                                UserGroup userGroupDefault = userGroupService.getFirstByCompanyIdAndServiceAdminIdAndIsDefault(company.getId(), serviceAdmin.getId(), true);
                                ValidatorUtil.notNull(userGroupDefault, ERR_USER_GROUP_NOT_FOUND);
                                List<ContentGroup> contentGroups = contentGroupService.getAllByUserGroupIdAndCompanyIdAndServiceAdminId(userGroupDefault.getId(), company.getId(), serviceAdmin.getId(), nowDate);
                                List<Long> contentGroupIds = contentGroups.stream().map(ContentGroup::getId).distinct().collect(Collectors.toList());
                                // Any one shared link between the content and those groups is
                                // enough; the first match is taken.
                                ContentAndContentGroup contentAndContentGroup = contentAndContentGroupService.getFirstByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), content.getId(), contentGroupIds);
                                ValidatorUtil.notNull(contentAndContentGroup, ERR_FORBIDDEN);
                                break;
                            }
                            default: {
                                // A token always produces a user above, so the else branch only
                                // guards the combination of a token with no user.
                                if (user != null) {
                                    Date nowDate = DateUtil.convertToUTC(new Date());
                                    content = contentService.getContentUserByIdAndCompanyId(id, company.getId(), serviceAdmin.getId());
                                    ValidatorUtil.notNull(content, ERR_CONTENT_NOT_FOUND);
                                    contentHelper.checkPublishDate(content, null);
                                    // The groups come from the user's own links or the user
                                    // group's links, limited to CONTENT_GROUP type and to what is
                                    // available at nowDate.
                                    List<ContentGroup> contentGroups = contentGroupService.getAllByUserGroupIdOrUserIdAndTypeAndCompanyIdAndServiceAdminId(user.getUserGroupId(), user.getId(), Constant.TypeContentGroup.CONTENT_GROUP.getValue(), company.getId(), serviceAdmin.getId(), nowDate);
                                    List<Long> contentGroupIds = contentGroups.stream().map(ContentGroup::getId).distinct().collect(Collectors.toList());
                                    log.info("contentGroupIds " + contentGroupIds);
                                    ContentAndContentGroup contentAndContentGroup = contentAndContentGroupService.getFirstByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), content.getId(), contentGroupIds);
                                    log.info("contentAndContentGroup "+ contentAndContentGroup);
                                    ValidatorUtil.notNull(contentAndContentGroup, ERR_FORBIDDEN);
                                    // Every service admin must own a FAVORITES group. The user's
                                    // favourite link to this content sets isFavorite.
                                    ContentGroup contentGroupFa = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.FAVORITES.getValue());
                                    ValidatorUtil.notNull(contentGroupFa, ERR_CONTENT_GROUP_NOT_FOUND);
                                    ContentAndContentGroup contentAndContentGroupFa = contentAndContentGroupService.getByCompanyIdAndServiceAdminIdAndUserIdAndContentIdAndContentGroupId(company.getId(), serviceAdmin.getId(), user.getId(), content.getId(), contentGroupFa.getId());
                                    isFavorite = (contentAndContentGroupFa != null);
                                    // isRegistered becomes true when any of the user's plans
                                    // covers any of the groups found above. isSubscriptionPlan
                                    // marks a named group that is sold through some plan.
                                    if (serviceAdmin.isShowSubscriptionStatus()) {
                                        List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.getAllByUserId(user.getId());
                                        List<String> subscriptionPlanIds = userAndSubscriptionPlans.stream().map(UserAndSubscriptionPlan::getSubscriptionPlanId).distinct().collect(Collectors.toList());
                                        List<SubscriptionPlanAndContentGroup> subscriptionPlanAndContentGroups = null;
                                        if (!subscriptionPlanIds.isEmpty()) {
                                            // The plan lookup is restricted to both the user's
                                            // plans and the groups reachable above.
                                            subscriptionPlanAndContentGroups = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdInAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), subscriptionPlanIds, contentGroupIds);
                                            if (!subscriptionPlanAndContentGroups.isEmpty()) {
                                                isRegistered = true;
                                            }
                                        }
                                        // When a content group is named and it is an ordinary
                                        // group, isRegistered is narrowed to that group: plans
                                        // covering only other groups of the content no longer
                                        // count.
                                        if (contentGroupId != null) {
                                            ContentGroup contentGroup = contentGroupService.getByIdAndCompanyIdAndServiceAdminId(contentGroupId, content.getCompanyId(), serviceAdmin.getId());
                                            ValidatorUtil.notNull(contentGroup, ERR_CONTENT_GROUP_NOT_FOUND);
                                            if (contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()) {
                                                List<SubscriptionPlanAndContentGroup> subscriptionPlans = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupId(company.getId(), serviceAdmin.getId(), contentGroupId);
                                                if (!subscriptionPlans.isEmpty()) {
                                                    isSubscriptionPlan = true;
                                                }
                                                // subscriptionPlanAndContentGroups is null when the
                                                // user has no plans; isRegistered is then already
                                                // false.
                                                if (subscriptionPlanAndContentGroups != null) {
                                                    List<Long> contentGroupIdsCheck = subscriptionPlanAndContentGroups.stream().map(SubscriptionPlanAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
                                                    if (!contentGroupIdsCheck.contains(contentGroupId)) {
                                                        isRegistered = false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // A token that produced no user cannot use this branch.
                                    throw new ApplicationException(ERR_FORBIDDEN);
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            default: {
                // A detail link may be opened when the service admin is open, when its login
                // setting is VIEW_BOOK, or when a user is logged in. Every other case is refused.
                if(!(serviceAdmin.getAccountType().equals(AccountType.OPEN_TYPE) || (serviceAdmin.getSettingLogin() == Constant.SettingLogin.VIEW_BOOK.getValue() || user != null))){
                    throw new ApplicationException(ERR_FORBIDDEN);
                }
                // The detail id must belong to this company and service admin.
                ContentServiceAdmin contentServiceAdmin = contentServiceAdminService.getByDetailIdAndCompanyIdAndServiceAdminId(detailId.trim(), company.getId(), serviceAdmin.getId());
                ValidatorUtil.notNull(contentServiceAdmin, ERR_FORBIDDEN);
                // The link must be enabled through updateDetailIdContent. Disabling keeps the
                // detail id but blocks this path.
                if(!contentServiceAdmin.isEnableDetail()){
                    throw new ApplicationException(ERR_FORBIDDEN);
                }
                content = contentService.getContentUserByIdAndCompanyId(contentServiceAdmin.getContentId(), company.getId(), serviceAdmin.getId());
                ValidatorUtil.notNull(content, ERR_CONTENT_NOT_FOUND);
                contentHelper.checkPublishDate(content, null);
                // A logged-in user still needs group access; anonymous visitors admitted by the
                // check above skip it.
                if (user != null) {
                    Date nowDate = DateUtil.convertToUTC(new Date());
                    List<ContentGroup> contentGroups = contentGroupService.getAllByUserGroupIdOrUserIdAndTypeAndCompanyIdAndServiceAdminId(user.getUserGroupId(), user.getId(), Constant.TypeContentGroup.CONTENT_GROUP.getValue(), company.getId(), serviceAdmin.getId(), nowDate);
                    List<Long> contentGroupIds = contentGroups.stream().map(ContentGroup::getId).collect(Collectors.toList());
                    ContentAndContentGroup contentAndContentGroup = contentAndContentGroupService.getFirstByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), content.getId(), contentGroupIds);
                    ValidatorUtil.notNull(contentAndContentGroup, ERR_FORBIDDEN);
                }
                // The referer restriction applies only to detail-id access and uses the
                // CONTENT_DETAIL links.
                checkRefererUrl(referer, content.getId(), company.getId(), serviceAdmin.getId(), ReferrerPage.CONTENT_DETAIL);
                break;
            }
        }
        // The entity is replaced before the type and favourite count are read, so the response
        // reflects the refreshed content.
        content = contentHelper.getAndUpdateContent(company, content);
        ContentGroup recommendGroup = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.RECOMMEND.getValue());
        ContentGroup mostPopularGroup = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.MOST_POPULAR.getValue());
        ContentGroup newGroup = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.NEW_CONTENT.getValue());
        // The type flag comes from the content's membership in the recommend, most-popular and
        // new-content groups. A null group is passed on as it is.
        Integer type = contentAndContentGroupHelper.getTypeContent(content.getId(), recommendGroup, mostPopularGroup, newGroup);
        ContentGroup contentGroupFavourite = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.FAVORITES.getValue());
        // Unlike the recommend, most-popular and new groups above, the FAVORITES group is
        // mandatory here.
        ValidatorUtil.notNull(contentGroupFavourite, ERR_CONTENT_GROUP_NOT_FOUND);
        // The favourite count comes back as a list of ContentResponse for the single id asked for.
        List<ContentResponse> dateFavouriteForContent = contentAndContentGroupService.countTotalFavouriteByContentIdInAndCompanyIdAndServiceAdminId(Arrays.asList(content.getId()), company.getId(), serviceAdmin.getId(), contentGroupFavourite.getId());
        ContentResponse contentResponse = new ContentResponse(content, isFavorite, type, isSubscriptionPlan, isRegistered);
        // An empty result leaves the count at the response's default.
        if(dateFavouriteForContent.size() > 0) {
            contentResponse.setTotalNumberFavourite(dateFavouriteForContent.get(0).getTotalNumberFavourite());
        }
        return responseUtil.successResponse(contentResponse);
    }

    /**
     * Series-content page endpoint: resolves the caller's company, service
     * admin and content groups, then pages through the series contents they may see.
     */
    @RequestMapping(path = "/public/page/series-content", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getPageSeriesContent(@RequestParam(name = "id", required = false, defaultValue = "") String id,
                                                                @RequestParam(name = "detail_id", required = false, defaultValue = "") String detailId,
                                                                @RequestParam(name = "domain", required = false, defaultValue = "") String domain,
                                                                @RequestParam(name = "path", required = false, defaultValue = "") String path,
                                                                @RequestParam(name = "page", required = false, defaultValue = "1") int page,
                                                                @RequestParam(name = "size", required = false, defaultValue = "5") int size,
                                                                @RequestHeader(name = "X-Access-Token" , required = false, defaultValue = "") String accessToken
    ) {
        // validatePageSize comes from the base class and runs before any lookup.
        validatePageSize(page, size);
        // One instant is shared by every contract window comparison, so all links are judged at
        // the same moment.
        Date now = new Date();
        Company company = null;
        ServiceAdmin serviceAdmin = null;
        ContentSearchResultSetting contentSearchResultSetting = null;
        User user = null;
        // Filled from the caller's direct and user group links, or from the default user group for
        // anonymous callers.
        List<Long> contentGroupIds = new ArrayList<>();
        List<String> contentIdAllowDisplays = new ArrayList<>();
        // Never filled in this method; it is passed empty to getPagingSeriesContent.
        List<String> contentIdsHasBought = new ArrayList<>();
        List<Long> contentGroupIdsHasBought = new ArrayList<>();
        // A logged-in caller must be an END_USER with a user group. The service admin's result
        // setting must use the SERIES layout, otherwise the page is refused.
        if (accessToken != null && !accessToken.trim().isEmpty()) {
            RedisSession redisSession = redisSessionService.findAndValidate(accessToken.trim(), null);
            ValidatorUtil.notNull(redisSession, APIStatus.ERR_INVALID_TOKEN);
            user = userService.getByIdAndStatus(redisSession.getUserId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            if(user.getRoleLevel() !=  Constant.SystemRole.END_USER.getLevel()) throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            // The user group must belong to the same company and service admin as the user.
            UserGroup userGroup = userGroupService.getByIdAndCompanyIdAndServiceAdminId(user.getUserGroupId(), user.getCompanyId(), user.getServiceAdminId());
            ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
            company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
            serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            contentSearchResultSetting = contentSearchResultSettingService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
            ValidatorUtil.notNull(contentSearchResultSetting,APIStatus.ERR_CONTENT_SEARCH_RESULT_SETTING_NOT_FOUND);
            // Series pages only exist for service admins whose detail layout is SERIES.
            if(!contentSearchResultSetting.getContentLayoutDetail().equals(ContentLayoutDetailType.SERIES)) throw new ApplicationException(APIStatus.ERR_FORBIDDEN);

            // Direct user links to groups, filtered by their contract window next.
            List<UserAndContentGroup> userAndContentGroupList = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(company.getId(), serviceAdmin.getId(), user.getId());
            // A link is dropped only when both contract dates are set and now lies outside them; a
            // link missing either date is kept. With start at t = 100, end at t = 200 and now at t
            // = 250, the end is before now and the link is removed.
            userAndContentGroupList.removeIf(userAndContentGroup -> userAndContentGroup.getContractStart() != null && userAndContentGroup.getContractEnd() != null  && (userAndContentGroup.getContractStart().getTime() > now.getTime() || userAndContentGroup.getContractEnd().getTime() < now.getTime()));
            contentGroupIds.addAll(userAndContentGroupList.stream().map(UserAndContentGroup::getContentGroupId).collect(Collectors.toList()));
            // The user group's links count only when its login type is NONE or its own contract
            // window contains now. Each link is then filtered by its own window too.
            if(userGroup.getLoginType() == Constant.UserLoginType.NONE.getLevel() || (userGroup.getContractStart() != null && userGroup.getContractEnd() != null && userGroup.getContractStart().getTime() <= now.getTime() && userGroup.getContractEnd().getTime() >= now.getTime())) {
                List<UserGroupAndContentGroup> userGroupAndContentGroupList = userGroupAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserGroupId(company.getId(), serviceAdmin.getId(), user.getUserGroupId());
                userGroupAndContentGroupList.removeIf( userGroupAndContentGroup -> userGroupAndContentGroup.getContractStart() != null && userGroupAndContentGroup.getContractEnd() != null && (userGroupAndContentGroup.getContractStart().getTime() > now.getTime() || userGroupAndContentGroup.getContractEnd().getTime() < now.getTime()) );
                contentGroupIds.addAll(userGroupAndContentGroupList.stream().map(UserGroupAndContentGroup::getContentGroupId).collect(Collectors.toList()));
                // Deduplication happens only in this branch, so a user whose group is outside its
                // contract keeps any duplicate direct links.
                contentGroupIds = contentGroupIds.stream().distinct().collect(Collectors.toList());
            }

            // Plans decide which reachable groups count as bought, for choosing the group shown
            // per content.
            List<UserAndSubscriptionPlan> userAndSubscriptionPlanList = userAndSubscriptionPlanService.getAllByUserId(user.getId());
            if (!userAndSubscriptionPlanList.isEmpty()) {
                List<String> idSubscriptionPlans = userAndSubscriptionPlanList.stream().map(UserAndSubscriptionPlan::getSubscriptionPlanId).distinct().collect(Collectors.toList());
                List<SubscriptionContentGroup> subscriptionPlanAndContentGroupList = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdIn(user.getCompanyId(), user.getServiceAdminId(), idSubscriptionPlans);
                if (!subscriptionPlanAndContentGroupList.isEmpty()) {
                        // Bought groups are kept only when the user can also reach them through
                        // the links above.
                        contentGroupIdsHasBought = subscriptionPlanAndContentGroupList.stream().map(SubscriptionContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
                        List<Long> finalContentGroupIds = contentGroupIds;
                        // A bought group the user cannot reach is ignored.
                        contentGroupIdsHasBought = contentGroupIdsHasBought.stream().filter(contentGroupIdHasBought -> finalContentGroupIds.contains(contentGroupIdHasBought)).collect(Collectors.toList());

                }
            }
        } else {
            // Anonymous callers use the domain and path pair and the default user group's links.
            CustomPair<Company, ServiceAdmin> customPair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
            company = customPair.getValue1();
            serviceAdmin = customPair.getValue2();
            contentSearchResultSetting = contentSearchResultSettingService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
            ValidatorUtil.notNull(contentSearchResultSetting,APIStatus.ERR_CONTENT_SEARCH_RESULT_SETTING_NOT_FOUND);
            if(!contentSearchResultSetting.getContentLayoutDetail().equals(ContentLayoutDetailType.SERIES)) throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            // The default user group stands in for anonymous visitors.
            UserGroup userGroupDefault = userGroupService.getFirstByCompanyIdAndServiceAdminIdAndIsDefault(company.getId(), serviceAdmin.getId(), true);
            ValidatorUtil.notNull(userGroupDefault, APIStatus.ERR_USER_GROUP_NOT_FOUND);
            // Same login-type and contract rule as for a logged-in user's group.
            if(userGroupDefault.getLoginType() == Constant.UserLoginType.NONE.getLevel() || (userGroupDefault.getContractStart() != null && userGroupDefault.getContractEnd() != null &&  userGroupDefault.getContractStart().getTime() <= now.getTime() && userGroupDefault.getContractEnd().getTime() >= now.getTime())) {
                List<UserGroupAndContentGroup> userGroupAndContentGroupList = userGroupAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserGroupId(company.getId(), serviceAdmin.getId(), userGroupDefault.getId());
                userGroupAndContentGroupList.removeIf( userGroupAndContentGroup -> userGroupAndContentGroup.getContractStart() != null && userGroupAndContentGroup.getContractEnd() != null && (userGroupAndContentGroup.getContractStart().getTime() > now.getTime() || userGroupAndContentGroup.getContractEnd().getTime() < now.getTime()) );
                // Anonymous visitors have no direct links, so these groups are the whole set.
                contentGroupIds = userGroupAndContentGroupList.stream().map( UserGroupAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
            }
        }
        // The recommend, new-content and most-popular groups must all exist, because every listed
        // content's type is computed against them.
        ContentGroup contentGroupRecommend = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.RECOMMEND.getValue());
        ValidatorUtil.notNull(contentGroupRecommend, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
        ContentGroup contentGroupNew = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.NEW_CONTENT.getValue());
        ValidatorUtil.notNull(contentGroupNew, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
        ContentGroup contentGroupMostPopular = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.MOST_POPULAR.getValue());
        ValidatorUtil.notNull(contentGroupMostPopular, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
        // contentIdAllowDisplays holds every content linked to a reachable group. With no groups
        // it stays empty and an empty page is returned.
        if (!contentGroupIds.isEmpty()) {
            List<ContentAndContentGroup> contentAndContentGroupList = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIds(company.getId(), serviceAdmin.getId(), contentGroupIds);
            contentIdAllowDisplays = contentAndContentGroupList.stream().map(ContentAndContentGroup::getContentId).distinct().collect(Collectors.toList());
        }

        Content content = null;
        // The reference content is found by id, as any ACTIVE content, or by detail id under this
        // service admin; one of the two must be given.
        if (id != null && !id.trim().isEmpty()) {
            content = contentService.getContentByIdAndStatus(id.trim(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
        } else if(detailId != null && !detailId.trim().isEmpty()) {
            // Detail ids are scoped to the company and service admin; plain ids are not.
            ContentServiceAdmin contentServiceAdmin = contentServiceAdminService.getByDetailIdAndCompanyIdAndServiceAdminId(detailId.trim() , company.getId() , serviceAdmin.getId());
            ValidatorUtil.notNull(contentServiceAdmin , APIStatus.ERR_CONTENT_NOT_FOUND);
            content = contentService.getContentByIdAndStatus(contentServiceAdmin.getContentId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
        }else {
            // Neither id nor detail id was given.
            throw new ApplicationException(APIStatus.ERR_CONTENT_NOT_FOUND);
        }


        // paramSeriesContent picks the param field that defines a series. Values 2 to 5 select
        // param2 to param5, and 1 or any other value falls back to param1. For setting 3 and a
        // reference content whose param3 is "A", getPagingSeriesContent receives "A", the setting
        // 3 and the reference content id.
        String valueCompare = content.getParam1();
        switch (contentSearchResultSetting.getParamSeriesContent()){
            case 2: valueCompare = content.getParam2(); break;
            case 3: valueCompare = content.getParam3(); break;
            case 4: valueCompare = content.getParam4(); break;
            case 5: valueCompare = content.getParam5();break;
        }
        // An empty page is the answer when no content is allowed or the series value is blank.
        Page<ContentResponse> contentResponsePage = new PageImpl<ContentResponse>(new ArrayList<ContentResponse>(), PageRequest.of(page, size), 0);
        // A blank series value means the reference content belongs to no series.
        if (!contentIdAllowDisplays.isEmpty() && valueCompare != null && !valueCompare.trim().isEmpty()) {
            Page<Content> contentResponse = contentService.getPagingSeriesContent(page,size,serviceAdmin.getId(),company.getId(),contentSearchResultSetting.getParamSeriesContent(),valueCompare, contentIdAllowDisplays,contentIdsHasBought,content.getId());
            contentResponsePage= contentResponse.map(ContentResponse::new);
        }
        // Group and type details are added only for contents on this page.
        if (!contentResponsePage.getContent().isEmpty() ) {
            List<String> contentSeriesIds = contentResponsePage.getContent().stream().map(ContentResponse::getId).collect(Collectors.toList());

            // Only links to groups the caller can reach are loaded, so each content shows a
            // reachable group.
            List<ContentAndContentGroup> contentAndContentGroupList = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), contentSeriesIds,  contentGroupIds);
            Map<String, List<ContentAndContentGroup>> contentGroupsOfContentMap = contentAndContentGroupList.stream().collect(Collectors.groupingBy(ContentAndContentGroup::getContentId));
            // Holds the full group rows for the reachable ids, keyed by id on the next line.
            List<ContentGroup> contentGroupList = contentGroupService.getAllByIdIn(contentGroupIds);
            Map<Long, ContentGroup> contentGroupMap = contentGroupList.stream().collect(Collectors.toMap(ContentGroup::getId, Function.identity()));
            User finalUser = user;
            List<Long> contentGroupIdsOwn = contentGroupIdsHasBought;

            // Groups with any subscription plan are treated as paid when choosing which group to
            // show.
            List<SubscriptionPlanAndContentGroup> subscriptionPlanAndContentGroupList = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(company.getId(),serviceAdmin.getId(), contentGroupIds);
            List<Long> contentGroupIdsHasSubscriptionPlan = subscriptionPlanAndContentGroupList.stream().map(SubscriptionPlanAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList());

            // Each response gets its type flag and exactly one group when any is found.
            contentResponsePage.getContent().forEach(contentResponse -> {
                List<ContentGroup> contentGroupsOfContent = new ArrayList<>();
                List<ContentAndContentGroup> allTypeContentGroupsOfContent = contentGroupsOfContentMap.get(contentResponse.getId());
                if (allTypeContentGroupsOfContent != null && !allTypeContentGroupsOfContent.isEmpty()) {
                    // One group is shown per content, chosen in order: the first linked group that
                    // no plan covers; then, for a logged-in user, the first bought group;
                    // otherwise the first group covered by a plan. A content linked to group 7
                    // (sold through a plan) and group 8 (free) shows group 8.
                    ContentAndContentGroup contentAndContentGroupFree = allTypeContentGroupsOfContent.stream().filter(ccg -> !contentGroupIdsHasSubscriptionPlan.contains(ccg.getContentGroupId())).findFirst().orElse(null);
                    ContentGroup firstContentGroupFree = contentAndContentGroupFree != null ? contentGroupMap.get(contentAndContentGroupFree.getContentGroupId()) : null;
                    if(firstContentGroupFree != null) {
                        contentGroupsOfContent.add(firstContentGroupFree);
                    }
                    // Anonymous callers never see a group chosen by purchase, since they have no
                    // bought groups.
                    if(finalUser != null && contentGroupsOfContent.isEmpty()){
                        ContentAndContentGroup subscripedContentAndContentGroup = allTypeContentGroupsOfContent.stream().filter(ccg -> contentGroupIdsOwn.contains(ccg.getContentGroupId())).findFirst().orElse(null);
                        ContentGroup firstSubscripedContentGroup = subscripedContentAndContentGroup != null ? contentGroupMap.get(subscripedContentAndContentGroup.getContentGroupId()) : null;
                        if(firstSubscripedContentGroup != null) {
                            contentGroupsOfContent.add(firstSubscripedContentGroup);
                        }
                    }
                    // The paid group is shown only when no free or bought group was found.
                    if(contentGroupsOfContent.isEmpty()){
                        ContentAndContentGroup notSubscripedContentAndContentGroup = allTypeContentGroupsOfContent.stream().filter(ccg -> contentGroupIdsHasSubscriptionPlan.contains(ccg.getContentGroupId())).findFirst().orElse(null);
                        ContentGroup notSubscriptedContentGroup = notSubscripedContentAndContentGroup != null ? contentGroupMap.get(notSubscripedContentAndContentGroup.getContentGroupId()) : null;
                        if(notSubscriptedContentGroup != null){
                            contentGroupsOfContent.add(notSubscriptedContentGroup);
                        }
                    }
                }

                // The type flag uses the three special groups validated above.
                Integer type = contentAndContentGroupHelper.getTypeContent(contentResponse.getId(), contentGroupRecommend, contentGroupMostPopular, contentGroupNew);
                contentResponse.setType(type);
                contentResponse.setContentGroups(contentGroupsOfContent);
            });
        }
        return responseUtil.successResponse(contentResponsePage);
    }

	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName())")
	@RequestMapping(path = "/page", method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> getPageContent(@RequestParam(name = "page", required = false, defaultValue = "1") int page,
	                                                      @RequestParam(name = "size", required = false, defaultValue = "5") int size,
	                                                      @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
	                                                      @RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
	                                                      @AuthSession AuthUser authUser) {
		// validatePageSize runs before the role switch, so invalid paging fails for both roles.
		validatePageSize(page, size);
		Page<Content> contentPage = null;
		// Company admins page over every content of the company. Service admins page only over
		// contents linked to their own service admin.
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

	@RequestMapping(path = "/public/page", method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> getPageContentPublic(@RequestHeader(value = "X-Access-Token", required = false) String accessToken,
	                                                            @RequestParam(name = "domain") String domain,
	                                                            @RequestParam(name = "path", required = false, defaultValue = "") String path,
	                                                            @RequestParam(name = "content_group_id") long contentGroupId,
	                                                            @RequestParam(name = "page", required = false, defaultValue = "1") int page,
	                                                            @RequestParam(name = "size", required = false, defaultValue = "5") int size,
	                                                            @RequestParam(name = "sort_field", required = false, defaultValue = "0") int sortField,
	                                                            @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc) {

		// validatePageSize runs before the company and service admin are resolved from domain and
		// path.
		validatePageSize(page, size);
		Company company = null;
		ServiceAdmin serviceAdmin = null;
		// This endpoint ignores the token for the company and service admin and always resolves
		// them from domain and path.
		CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
		company = pair.getValue1();
		serviceAdmin = pair.getValue2();

		// The layout setting has to exist for the service admin before any listing is served.
		LayoutSetting layoutSetting = layoutSettingService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
		ValidatorUtil.notNull(layoutSetting, APIStatus.ERR_LAYOUT_SETTING_NOT_FOUND);

		// The requested group must belong to the resolved service admin; otherwise
		// ERR_CONTENT_GROUP_NOT_FOUND.
		ContentGroup contentGroup = contentGroupService.getByIdAndCompanyIdAndServiceAdminId(contentGroupId, company.getId(), serviceAdmin.getId());
		ValidatorUtil.notNull(contentGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);

		// All five special groups must exist for this service admin, even when the requested group
		// is an ordinary one.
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
		// Shared by both early returns and the normal path. The early returns send it with zero
		// counts and an empty list.
		PagingResponse pagingResponse = new PagingResponse(contentResponses, 0L, 0, 0, 0, 0L);
		List<ContentAndContentGroup> contentAndContentGroupFavorites = new ArrayList<>();
		// Stays null for anonymous callers; the link query then serves the shared rows.
		Long userId = null;
		// Stays empty for ordinary groups and for anonymous callers.
		List<String> contentIdList = new ArrayList<>();
		// The enum form of the group type is passed to the link query.
		Constant.TypeContentGroup typeContentGroup = Constant.TypeContentGroup.getEnum(contentGroup.getType());
		boolean isMobileApp = false;

		// A token is optional here; when present, it must resolve to a session and an ACTIVE user.
		if (StringUtil.isNotNullAndNotEmpty(accessToken)) {
			RedisSession session = redisSessionService.findAndValidate(accessToken.trim(), null);
			ValidatorUtil.notNull(session, APIStatus.ERR_INVALID_TOKEN);
			User user = userService.getByIdAndStatus(session.getUserId(), Constant.Status.ACTIVE.getValue());
			ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);

			userId = user.getId();

			// For any special group type, the user's candidate content ids come from
			// contentAndContentGroupHelper.getContentIds. An empty result ends the request early
			// with the empty page.
			if (Constant.TypeContentGroup.CONTENT_GROUP.getValue() != contentGroup.getType()) {
				contentIdList = contentAndContentGroupHelper.getContentIds(user, contentGroup);
				if (contentIdList.isEmpty())
					return responseUtil.successResponse(pagingResponse);
			}
			// The user's favourite links are loaded once and grouped by content id below.
			contentAndContentGroupFavorites = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(company.getId(), serviceAdmin.getId(), user.getId(), contentGroupFavorite.getId());

			// The session's mobile flag decides isMobileApp; anonymous calls stay false.
			isMobileApp = session.isMobileApp();
		} else {
			// anonymous visitors have no recently read or favourite contents
			if (contentGroup.getType() == Constant.TypeContentGroup.RECENTLY_READ.getValue() || contentGroup.getType() == Constant.TypeContentGroup.FAVORITES.getValue()) {
				// Recently read and favourite lists belong to a user, so an anonymous caller gets
				// an empty page instead of an error.
				return responseUtil.successResponse(pagingResponse);
			}
		}

		// sort_field 0, the default, means newest first: it is replaced by CREATE_DATE and the
		// ascending flag is forced to false.
		if (sortField == 0) {
			sortField = Constant.SortBy.CREATE_DATE.getValue();
			isAsc = false;
		}
		// Any other number must map to a Constant.SortBy value.
		Constant.SortBy sortFieldEnum = Constant.SortBy.getEnum(sortField);
		// The page is taken over link rows, so the paging numbers count links, not contents.
		Page<ContentAndContentGroup> contentAndContentGroupPage = contentAndContentGroupService.
				getListByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(company.getId(), serviceAdmin.getId(), userId, contentGroup.getId(), page, size, sortFieldEnum, isAsc, typeContentGroup, contentIdList, isMobileApp);

		// Duplicate links to the same content are collapsed before the content lookup.
		List<String> contentIds = contentAndContentGroupPage.getContent().stream().map(ContentAndContentGroup::getContentId).distinct().collect(Collectors.toList());
		List<Content> contentList = new ArrayList<>();
		if (!contentIds.isEmpty()) {
			// Contents are reloaded through a lookup that also applies the publish-date check.
			// Links whose contents fail it are skipped in the loop below, while the paging totals
			// still count them.
			contentList = contentService.getAllByCompanyIdAndIdInAndCheckPublishDate(company.getId(), contentIds);
		}
		// Keyed by id so the loop can keep the link order returned by the page query.
		Map<String, Content> contentMapById = contentList.stream().collect(Collectors.toMap(Content::getId, Function.identity()));

		long totalNumberFavourite;
		if (!contentList.isEmpty()) {
			// isSubscriptionPlan depends only on the requested group, so every content on the page
			// gets the same value.
			boolean isSubscriptionPlan = false;

			// When subscription status is hidden, the flag stays false.
			if (serviceAdmin.isShowSubscriptionStatus()) {
				List<SubscriptionPlanAndContentGroup> subscriptionPlans = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupId(company.getId(),
						serviceAdmin.getId(), contentGroupId);

				if (!subscriptionPlans.isEmpty()) {
					isSubscriptionPlan = true;
				}
			}

			// Favourite totals are counted across all users of the service admin for the contents
			// on this page.
			List<ContentResponse> dataFavouriteForContent = contentAndContentGroupService.countTotalFavouriteByContentIdInAndCompanyIdAndServiceAdminId(
					contentIds, company.getId(), serviceAdmin.getId(), contentGroupFavorite.getId());
			Map<String, ContentResponse> dataFavouriteForContentMap = dataFavouriteForContent.stream().collect(Collectors.toMap(ContentResponse::getId, Function.identity()));
			// Only the caller's own favourite links are grouped here, so isFavorite reflects this
			// user alone.
			Map<String, List<ContentAndContentGroup>> cacgFavouriteMapByContentId = contentAndContentGroupFavorites.stream().collect(Collectors.groupingBy(ContentAndContentGroup::getContentId));
			// Iterating the link page keeps the sort order of the query.
			for (ContentAndContentGroup contentAndContentGroup : contentAndContentGroupPage.getContent()) {
				Content content = contentMapById.get(contentAndContentGroup.getContentId());
				if (content != null) {
					Integer type = contentAndContentGroupHelper.getTypeContent(content.getId(), recommendGroup, mostPopularGroup, newGroup);
					// isFavorite stays null for anonymous callers and becomes true or false for
					// logged-in ones, so anonymous responses carry null rather than false.
					Boolean isFavorite = null;
					if (StringUtil.isNotNullAndNotEmpty(accessToken)) {
						List<ContentAndContentGroup> contentAndContentGroupList = cacgFavouriteMapByContentId.get(content.getId());
						isFavorite = CollectionUtil.isNotNullAndNotEmpty(contentAndContentGroupList);
					}
					// A content with no favourites gets 0 instead of a missing entry.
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

		// The paging metadata is copied from the link page, not from the filtered response list.
		pagingResponse.setNumberOfElements(contentAndContentGroupPage.getNumberOfElements());
		pagingResponse.setPageSize(contentAndContentGroupPage.getSize());
		pagingResponse.setPageNumber(contentAndContentGroupPage.getNumber());
		pagingResponse.setTotalElements(contentAndContentGroupPage.getTotalElements());
		pagingResponse.setTotalPages(contentAndContentGroupPage.getTotalPages());
		pagingResponse.setContent(contentResponses);
		return responseUtil.successResponse(pagingResponse);
	}

	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/delete/{id}", method = RequestMethod.DELETE)
	public ResponseEntity<RestAPIResponse> deleteContent(@PathVariable(name = "id") String id,
	                                                     @AuthSession AuthUser authUser) {
		// Soft-deletes a company content. The row is kept with INACTIVE status while its group
		// links, popularity rows and service admin links are removed. An encoded content is also
		// removed from its remote groups and deleted on the remote service.
		Company company = companyHelper.getCompanyById(authUser.getCompanyId());

		Content content = contentService.getByIdAndCompanyId(id, authUser.getCompanyId());
		ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
		// A content still encoding cannot be deleted, matching the guard in the company-admin
		// update.
		if (content.getEncode() == Constant.EncodeStatus.ENCODING.getValue()) {
			throw new ApplicationException(APIStatus.ERR_CONTENT_ENCODING);
		}
		// The status is set early but saved last, after all dependent rows are gone.
		content.setStatus(Constant.Status.INACTIVE.getValue());

		// Popularity rows across every service admin of the company.
		List<ContentMostPopular> contentMostPopulars = contentMostPopularService.getByCompanyIdAndContentId(company.getId(), content.getId());

		// Every group link of the content, shared or per user, across all service admins.
		List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndContentId(company.getId(), content.getId());
		List<Long> contentGroupIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentGroupId).collect(Collectors.toList());
		// Needed only to find the ordinary groups that have a remote counterpart.
		List<ContentGroup> contentGroups = contentGroupService.getAllByIdIn(contentGroupIds);

		//remove contents
		if (content.getEncode() == Constant.EncodeStatus.ENCODED.getValue()) {
			// Only an encoded content exists on the remote side, so remote removal is skipped
			// otherwise. Only ordinary CONTENT_GROUP groups are removed remotely.
			for (ContentGroup contentGroup : contentGroups) {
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
			// Removes favourites and recently read rows along with the group links.
			contentAndContentGroupService.deleteAll(contentAndContentGroups);
		}

		//delete ContentMostPopulars
		if (!contentMostPopulars.isEmpty()) {
			contentMostPopularService.deleteAll(contentMostPopulars);
		}

		//delete ContentServiceAdmins
		List<ContentServiceAdmin> contentServiceAdmins = contentServiceAdminService.getByContentId(content.getId());
		// Once these are removed, service admin quotas no longer count the deleted content.
		if (!contentServiceAdmins.isEmpty()) {
			contentServiceAdminService.delete(contentServiceAdmins);
		}

		// An INACTIVE row no longer blocks its beContentsId from being registered again by
		// addContent.
		contentService.saveAndUpdate(content);
		return responseUtil.successResponse("DELETE OK");
	}

	/**
	 * Handles search functionality for public users.
	 *
	 * @param searchRequests List of search request objects, each containing either a search value or a list of content group IDs.
	 * @param domain The domain name (mandatory).
	 * @param path The path identifying the service admin (optional).
	 * @param contentGroupId The content group ID to search within (optional).
	 * @param page The current page number (default: 1).
	 * @param size The number of records per page (default: 5).
	 * @param isAsc Sort direction (true for ascending, false for descending).
	 * @param sortBy The field by which results should be sorted (must not be DESCRIPTION or TOC).
	 * @param isNewSearch Flag to track whether the search is new or repeated (default: false).
	 * @param isMobileApp Build flag for the mobile app.
	 * @return ResponseEntity containing paginated search results.
	 */
	@RequestMapping(path = "/public/search", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> getPublicSearch(
			@RequestBody List<ContentSearchRequest> searchRequests,
			@RequestParam(name = "domain") String domain,
			@RequestParam(name = "path", required = false, defaultValue = "") String path,
			@RequestParam(name = "content_group_id", required = false) Long contentGroupId,
			@RequestParam(name = "page", required = false, defaultValue = "1") int page,
			@RequestParam(name = "size", required = false, defaultValue = "5") int size,
			@RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
			@RequestParam(name = "sort_field", required = false, defaultValue = "1") int sortBy,
			@RequestParam(name = "is_new_search", required = false, defaultValue = "false") boolean isNewSearch,
			// Build flag
			@RequestParam(name = "is_mobile_app", required = false, defaultValue = "false") boolean isMobileApp) {

		// Prevent sorting by DESCRIPTION or TOC fields
		if (sortBy == Constant.SearchField.DESCRIPTION.getValue() || sortBy == Constant.SearchField.TOC.getValue()) {
			// The check runs before anything else, so even a new search with a forbidden sort
			// saves no keywords.
			throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Cannot sort DESCRIPTION or TOC");
		}

		// If the search request list is not empty and it's marked as a new search,
		// we need to save the search keywords
		if (!searchRequests.isEmpty() && isNewSearch) {

			// Retrieve Company and ServiceAdmin based on domain and path
			// These are needed to associate the search term with a specific company/service admin
			CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
			// Resolving the pair is needed only to store keywords; contentSearch resolves its own
			// scope from domain and path.
			Company company = pair.getValue1();

			ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

			ServiceAdmin serviceAdmin = pair.getValue2();
			ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

			// Collects one keyword per free-text request.
			List<String> keyWords = new ArrayList<>();
			for (ContentSearchRequest searchRequest : searchRequests) {

	            // Only free-text requests become keywords; a request carrying content group ids
	            // acts as a filter. Values are trimmed and lowercased, so " Cat " and "cat"
	            // collapse into one keyword after distinct().
	            if (searchRequest.getContentGroupIdList() == null || searchRequest.getContentGroupIdList().isEmpty()) {
	            	keyWords.add(searchRequest.getValue().trim().toLowerCase());
	            }
			}

			// Remove duplicate keywords to avoid redundant storage
			keyWords = keyWords.stream().distinct().collect(Collectors.toList());

			// Store the keywords as search terms
			if (!keyWords.isEmpty()) {
				// Keywords are stored only for new searches with at least one free-text request.
				searchTermHelper.saveKeywordsSearch(
						keyWords,
						serviceAdmin
				);
			}
		}

		// Fetch paginated search results based on the keywords, filters, and pagination parameters
		PagingResponse pagingResponse = contentHelper.contentSearch(
				searchRequests,
				domain,
				path,
				contentGroupId,
				page,
				size,
				isAsc,
				sortBy,
				null,
				isMobileApp
		);

		// Return a success response with the paginated result
		return responseUtil.successResponse(pagingResponse);
	}

	/**
	 * Secured version of the search API, accessible by authenticated users
	 * with GROUP_USER or END_USER roles.
	 *
	 * @param searchRequests List of search request objects, each containing either a search value or a list of content group IDs.
	 * @param domain The domain name (mandatory).
	 * @param path The path identifying the service admin (optional).
	 * @param contentGroupId The content group ID to search within (optional).
	 * @param page The current page number (default: 1).
	 * @param size The number of records per page (default: 5).
	 * @param isAsc Sort direction (true for ascending, false for descending).
	 * @param sortBy The field by which results should be sorted (must not be DESCRIPTION or TOC).
	 * @param isNewSearch Flag to track whether the search is new or repeated (default: false).
	 * @param isMobileApp Build flag for the mobile app (optional, default: false).
	 * @param authUser The authenticated user session object.
	 * @return ResponseEntity containing paginated search results.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName(), " +
	           "T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName())")
	@RequestMapping(path = "/search", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> getSearch(
			@RequestBody List<ContentSearchRequest> searchRequests,
			@RequestParam(name = "domain") String domain,
			@RequestParam(name = "path", required = false, defaultValue = "") String path,
			@RequestParam(name = "content_group_id", required = false) Long contentGroupId,
			@Min(value = 1, message = "{fieldName} default is {value}")
			@RequestParam(name = "page", required = false, defaultValue = "1") int page,
			@Min(value = 1, message = "{fieldName} default is {value}")
			@RequestParam(name = "size", required = false, defaultValue = "5") int size,
			@RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
			@RequestParam(name = "sort_field", required = false, defaultValue = "1") int sortBy,
			@RequestParam(name = "is_new_search", required = false, defaultValue = "false") boolean isNewSearch,
			@RequestParam(name = "is_mobile_app", required = false, defaultValue = "false") boolean isMobileApp,
			@AuthSession AuthUser authUser) {

		// Prevent sorting by unsupported fields
		if (sortBy == Constant.SearchField.DESCRIPTION.getValue() || sortBy == Constant.SearchField.TOC.getValue()) {
			// Same sort restriction as the public search.
			throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Cannot sort DESCRIPTION or TOC");
		}

		// If the search request list is not empty and it's marked as a new search,
		// we need to save the search keywords
		if (!searchRequests.isEmpty() && isNewSearch) {

			// Retrieve Company and ServiceAdmin based on domain and path
			// These are needed to associate the search term with a specific company/service admin
			CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
			Company company = pair.getValue1();

			ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

			ServiceAdmin serviceAdmin = pair.getValue2();
			ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

			List<String> keyWords = new ArrayList<>();
			for (ContentSearchRequest searchRequest : searchRequests) {

	            // Same keyword extraction as the public search. The authenticated user only
	            // changes the contentSearch call below.
	            if (searchRequest.getContentGroupIdList() == null || searchRequest.getContentGroupIdList().isEmpty()) {
	            	keyWords.add(searchRequest.getValue().trim().toLowerCase());
	            }
			}

			// Remove duplicate keywords to avoid redundant storage
			keyWords = keyWords.stream().distinct().collect(Collectors.toList());

			// Store the keywords as search terms
			if (!keyWords.isEmpty()) {
				searchTermHelper.saveKeywordsSearch(
						keyWords,
						serviceAdmin
				);
			}
		}

		// Retrieve the actual content search results
		PagingResponse pagingResponse = contentHelper.contentSearch(
				searchRequests,
				domain,
				path,
				contentGroupId,
				page,
				size,
				isAsc,
				sortBy,
				authUser,
				isMobileApp
		);
		// Return a success response with the paginated result
		return responseUtil.successResponse(pagingResponse);
	}

	/**
	 * Handles full text search requests for public users.
	 *
	 * @param domain The domain name (mandatory).
	 * @param path The path identifying the service admin (optional).
	 * @param contentGroupId The content group ID to search within (optional).
	 * @param searchKey The keyword to search for (optional).
	 * @param page The current page number (default: 1).
	 * @param size The number of records per page (default: 5).
	 * @param sortField The sorting field (cannot be DESCRIPTION or TOC).
	 * @param isAsc Sort direction (true for ascending, false for descending).
	 * @param isNewSearch Flag to indicate whether this is a new search (default: false).
	 * @param isMobileApp Build flag for the mobile app (optional, default: false).
	 * @return ResponseEntity containing paginated full text search results.
	 */
	@RequestMapping(path = "/public/full-text-search", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> getFullTextSearchPublic(
			@RequestParam(name = "domain") String domain,
			@RequestParam(name = "path", required = false, defaultValue = "") String path,
			@RequestParam(name = "content_group_id", required = false) Long contentGroupId,
			@RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
			@Min(value = 1, message = "{fieldName} default is {value}")
			@RequestParam(name = "page", required = false, defaultValue = "1") int page,
			@Min(value = 1, message = "{fieldName} default is {value}")
			@RequestParam(name = "size", required = false, defaultValue = "5") int size,
			@RequestParam(name = "sort_field", required = false, defaultValue = "1") int sortField,
			@RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
			@RequestParam(name = "is_new_search", required = false, defaultValue = "false") boolean isNewSearch,
			// Build flag
			@RequestParam(name = "is_mobile_app", required = false, defaultValue = "false") boolean isMobileApp) {
		// Prevent sorting by DESCRIPTION or TOC
		if (sortField == Constant.SearchField.DESCRIPTION.getValue()
				|| sortField == Constant.SearchField.TOC.getValue()) {
			throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Cannot sort DESCRIPTION or TOC");
		}

		// If a valid search key is provided and it's flagged as a new search,
		// save the search term
		if (!searchKey.trim().isEmpty() && isNewSearch) {

			// Retrieve Company and ServiceAdmin based on domain and path
			// These are needed to associate the search term with a specific company/service admin
			CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
			Company company = pair.getValue1();

			ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

			ServiceAdmin serviceAdmin = pair.getValue2();
			ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

			// Format current UTC date to check if this keyword was already searched today
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// The day key is the yyyy-MM-dd text of DateUtil.convertToUTC(now), formatted with the
			// JVM's default zone. One search term row is kept per keyword, service admin and day.
			String today = simpleDateFormat.format(DateUtil.convertToUTC(new Date()));

			// Try to find an existing search term for the same keyword, company, and service admin for today
			List<SearchTerm> searchTerms = searchTermService.getBySearchValueAndCompanyIdAndServiceAdminId(
					searchKey.trim().toLowerCase(),
					company.getId(),
					serviceAdmin.getId(),
					today
			);

			// Only the first match is used when several rows exist for the day.
			SearchTerm searchTerm = searchTerms.isEmpty() ? null : searchTerms.get(0);

			// Update the existing search term, or create a new one if none was found
			searchTerm = searchTermHelper.createOrUpdateSearchTerm(
					searchTerm,
					serviceAdmin,
					searchKey
			);

			// Save (insert or update) the searchTerm entity
			searchTermService.save(searchTerm);
		}

		// Fetch paginated search results based on the search key, filters, and pagination parameters
		PagingResponse pagingResponse = contentHelper.contentFullTextSearch(
				domain,
				path,
				contentGroupId,
				searchKey,
				page,
				size,
				null,
				sortField,
				isAsc,
				isMobileApp
		);

		// Return a success response with the paginated result
		return responseUtil.successResponse(pagingResponse);
	}

	/**
	 * Handles full text search requests for authenticated users.
	 *
	 * @param domain The domain name (mandatory).
	 * @param path The path identifying the service admin (optional).
	 * @param contentGroupId The content group ID to search within (optional).
	 * @param searchKey The keyword to search for (optional).
	 * @param page The current page number (default: 1).
	 * @param size The number of records per page (default: 5).
	 * @param sortField The sorting field (cannot be DESCRIPTION or TOC).
	 * @param isAsc Sort direction (true for ascending, false for descending).
	 * @param isNewSearch Flag to indicate whether this is a new search (default: false).
	 * @param isMobileApp Build flag for the mobile app (optional, default: false).
	 * @param authUser The authenticated user's session object.
	 * @return ResponseEntity containing paginated full text search results.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName(), " +
	           "T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName())")
	@RequestMapping(path = "/full-text-search", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> getFullTextSearch(
			@RequestParam(name = "domain") String domain,
			@RequestParam(name = "path", required = false, defaultValue = "") String path,
			@RequestParam(name = "content_group_id", required = false) Long contentGroupId,
			@RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
			@Min(value = 1, message = "{fieldName} default is {value}")
			@RequestParam(name = "page", required = false, defaultValue = "1") int page,
			@Min(value = 1, message = "{fieldName} default is {value}")
			@RequestParam(name = "size", required = false, defaultValue = "5") int size,
			@RequestParam(name = "sort_field", required = false, defaultValue = "1") int sortField,
			@RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
			@RequestParam(name = "is_new_search", required = false, defaultValue = "false") boolean isNewSearch,
			// Build flag
			@RequestParam(name = "is_mobile_app", required = false, defaultValue = "false") boolean isMobileApp,
			@AuthSession AuthUser authUser) {
		// Prevent sorting by DESCRIPTION or TOC
		if (sortField == Constant.SearchField.DESCRIPTION.getValue()
				|| sortField == Constant.SearchField.TOC.getValue()) {
			throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Cannot sort DESCRIPTION or TOC");
		}

		// If a valid search key is provided and it's flagged as a new search,
		// save the search term
		if (!searchKey.trim().isEmpty() && isNewSearch) {

			// Retrieve Company and ServiceAdmin based on domain and path
			// These are needed to associate the search term with a specific company/service admin
			CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
			Company company = pair.getValue1();

			ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

			ServiceAdmin serviceAdmin = pair.getValue2();
			ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

			// Format current UTC date to check if this keyword was already searched today
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Same day key as the public full-text search.
			String today = simpleDateFormat.format(DateUtil.convertToUTC(new Date()));

			// Try to find an existing search term for the same keyword, company, and service admin for today
			List<SearchTerm> searchTerms = searchTermService.getBySearchValueAndCompanyIdAndServiceAdminId(
					searchKey.trim().toLowerCase(),
					company.getId(),
					serviceAdmin.getId(),
					today
			);

			// Only the first match for the day is updated.
			SearchTerm searchTerm = searchTerms.isEmpty() ? null : searchTerms.get(0);

			// Update the existing search term, or create a new one if none was found
			searchTerm = searchTermHelper.createOrUpdateSearchTerm(
					searchTerm,
					serviceAdmin,
					searchKey
			);

			// Save (insert or update) the searchTerm entity
			searchTermService.save(searchTerm);
		}

		// Fetch paginated search results based on the search key, filters, and pagination parameters
		PagingResponse pagingResponse = contentHelper.contentFullTextSearch(
				domain,
				path,
				contentGroupId,
				searchKey,
				page,
				size,
				authUser,
				sortField,
				isAsc,
				isMobileApp
		);

		// Return a success response with the paginated result
		return responseUtil.successResponse(pagingResponse);
	}

    /**
     * Issues a one-time viewer token for a content. Without token_id the content is named by id:
     * open service admins allow anyone, while others need a logged-in end user who passes group,
     * contract and subscription checks. Watermark text is built for such a user when the content
     * needs it. With token_id, the content's shared URL link is used instead. Every successful
     * call rejects contents whose view flag is off and adds one view to today's popularity row.
     */
    @RequestMapping(value = "/public/viewer-token", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> viewerTokenAll(
            @RequestHeader(value = "X-Access-Token", required = false, defaultValue = "") String accessToken,
            @RequestHeader(value = "cus-referer", required = false, defaultValue = "") String referer,
            @RequestParam(value = "content_id", required = false, defaultValue = "") String contentId,
            @RequestParam(value = "content_group_id", required = false) Long contentGroupId,
            @RequestParam(value = "token_id", required = false, defaultValue = "") String tokenId,
            @RequestParam(value = "domain", required = false, defaultValue = "") String domain,
            @RequestParam(value = "path", required = false, defaultValue = "") String path) {
        Company company  = null;
        ServiceAdmin serviceAdmin = null;
        User user = null;
        // Same resolution as the public detail endpoint. A token must belong to an ACTIVE
        // END_USER; without one, domain and path decide.
        if(!accessToken.trim().isEmpty()){
            RedisSession session = redisSessionService.findAndValidate(accessToken.trim(), null);
            ValidatorUtil.notNull(session, APIStatus.ERR_INVALID_TOKEN);
            user = userService.getByIdAndStatus(session.getUserId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            if(user.getRoleLevel()!= Constant.SystemRole.END_USER.getLevel()){
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
            company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
            serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        }else{
            CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
            company = pair.getValue1();
            serviceAdmin = pair.getValue2();
        }

        Content content = null;
        WatermarkResponse watermarkResponse = null;
        // An empty token id means the content is named by content_id; otherwise the shared URL
        // link identifies it.
        switch (tokenId.trim()) {
            case "":
                // The account type decides whether a login is needed.
                switch (serviceAdmin.getAccountType()) {
                    // Open service admins need only a published content. Nothing is recorded as
                    // recently read and no watermark is built.
                    case OPEN_TYPE:
                        content = contentService.getContentUserByIdAndCompanyId(contentId, company.getId(), serviceAdmin.getId());
                        ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
                        contentHelper.checkPublishDate(content, null);
                        break;
                    default:
                        // Non-open service admins require a token.
                        switch (accessToken.trim()) {
                            case "":
                                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                            default:
                                // Guards a token that produced no user.
                                if (user == null) {
                                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                                }
                                ContentGroup contentGroup = null;
                                // 0 is treated like an absent content group id.
                                if(contentGroupId != null && contentGroupId != 0){
                                    contentGroup = contentGroupService.getByIdAndCompanyIdAndServiceAdminId(contentGroupId, user.getCompanyId(), user.getServiceAdminId());
                                    ValidatorUtil.notNull(contentGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                                }
                                // Every service admin must own a RECENTLY_READ group, because a
                                // successful view records the content in it.
                                ContentGroup contentGroupRe = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.RECENTLY_READ.getValue());
                                ValidatorUtil.notNull(contentGroupRe, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                                content = contentService.getContentUserByIdAndCompanyId(contentId, company.getId(), serviceAdmin.getId());
                                ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
                                contentHelper.checkPublishDate(content, null);
                                // Reset so that only the watermark step below can set a response.
                                watermarkResponse = null;

                                /*check content not in a content group or can't view it*/
                                List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNull(company.getId(), serviceAdmin.getId(), content.getId());
                                // Only shared links count, so a user's own favourite or recently
                                // read rows cannot grant access.
                                List<Long> contentGroupIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
                                // A content not linked to any shared group cannot be viewed
                                // through this path by anyone.
                                if(contentGroupIds.isEmpty()){
                                    throw new ApplicationException(APIStatus.ERR_PERMISSION);
                                }

                                // One instant for every contract comparison in this request.
                                Date nowDate = new Date();
                                List<Long> cGroupIds = new ArrayList<>();

                                // The user group decides both the login-type rule below and the
                                // ${user_group_name} placeholder.
                                UserGroup userGroup = userGroupService.getById(user.getUserGroupId());
                                List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(company.getId(), serviceAdmin.getId(), user.getId());
                                if(!userAndContentGroups.isEmpty()){
                                    // Direct links outside their contract window are dropped. A
                                    // link with either date missing is kept.
                                    userAndContentGroups.removeIf(ucg -> (ucg.getContractStart() != null && ucg.getContractEnd() != null && (ucg.getContractStart().getTime() > nowDate.getTime() || ucg.getContractEnd().getTime() < nowDate.getTime())));
                                    // distinct() here compares link objects, so duplicate group
                                    // ids are removed later on cGroupIds.
                                    cGroupIds = userAndContentGroups.stream().distinct().map(UserAndContentGroup::getContentGroupId).collect(Collectors.toList());
                                }
                                List<UserGroupAndContentGroup> userGroupAndContentGroups = new ArrayList<>();
                                // The user group's links count only when its login type is NONE or
                                // its own contract window contains nowDate; each link is then
                                // filtered by its own window.
                                if(Constant.UserLoginType.NONE.getLevel() == userGroup.getLoginType() || (userGroup.getContractEnd()!= null && userGroup.getContractStart()!= null && userGroup.getContractStart().getTime() <= nowDate.getTime() && userGroup.getContractEnd().getTime() >= nowDate.getTime() )){
                                    userGroupAndContentGroups = userGroupAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserGroupId(company.getId(), serviceAdmin.getId(), userGroup.getId());
                                    if(!userGroupAndContentGroups.isEmpty()) {
                                        userGroupAndContentGroups.removeIf(ugcg -> (ugcg.getContractStart() != null && ugcg.getContractEnd() != null && (ugcg.getContractStart().getTime() > nowDate.getTime() || ugcg.getContractEnd().getTime() < nowDate.getTime())));
                                        cGroupIds.addAll(userGroupAndContentGroups.stream().map(UserGroupAndContentGroup::getContentGroupId).collect(Collectors.toList()));
                                    }
                                }

                                // Deduplicated once after both sources are merged.
                                cGroupIds = cGroupIds.stream().distinct().collect(Collectors.toList());

                                /*check user have permission view content in content group*/
                                List<ContentGroup> _contentGroups = contentGroupService.getListByIdInAndCompanyIdAndServiceAdminId(cGroupIds, company.getId(), serviceAdmin.getId());
                                // Only groups that exist under this company and service admin
                                // count; none means no permission.
                                if(_contentGroups.isEmpty()){
                                    throw new ApplicationException(APIStatus.ERR_PERMISSION);
                                }

                                if(contentGroup != null){
                                    // A named CONTENT_GROUP must be one of the user's groups. The
                                    // test relies on ContentGroup equality.
                                    if(Constant.TypeContentGroup.CONTENT_GROUP.getValue() == contentGroup.getType() && !_contentGroups.contains(contentGroup)){
                                        throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                                    }
                                }

                                // The user needs at least one group that also contains the
                                // content. User groups {5, 6} and content groups {6, 9} share 6
                                // and pass.
                                boolean isHaveContent = _contentGroups.stream().map(ContentGroup::getId).anyMatch(contentGroupIds::contains);
                                if (!isHaveContent) {
                                    throw new ApplicationException(APIStatus.ERR_PERMISSION);
                                }

                                // Subscription checks apply only when the service admin shows
                                // subscription status.
                                if(serviceAdmin.isShowSubscriptionStatus()) {
                                    if(contentGroup != null && contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()){
                                        // For a named ordinary group, the user needs a matching
                                        // subscription plan row only when the group is sold
                                        // through some plan.
                                        List<SubscriptionPlanAndContentGroup> subscriptionPlans = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupId(content.getCompanyId(), serviceAdmin.getId(), contentGroup.getId());
                                        if(!subscriptionPlans.isEmpty()) {
                                            List<String> subscriptionPlanIds = subscriptionPlans.stream().map(SubscriptionPlanAndContentGroup::getSubscriptionPlanId).collect(Collectors.toList());
                                            Date expiredDate = DateUtil.convertToUTC(new Date());
                                            // The expiry bound is the current time passed through
                                            // DateUtil.convertToUTC.
                                            List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.getAllByCompanyIdAndServiceAdminIdAndUserIdAndSubscriptionPlanIdInAndExpiredDateBefore(content.getCompanyId(), serviceAdmin.getId(),
                                                    user.getId(), subscriptionPlanIds, expiredDate);
                                            if (userAndSubscriptionPlans.isEmpty()) {
                                                throw new ApplicationException(APIStatus.CANNOT_VIEW_CONTENT);
                                            }
                                        }
                                    }else {
                                        // Without a named ordinary group, the content-level check
                                        // in contentHelper decides and reports
                                        // CANNOT_VIEW_CONTENT.
                                        contentHelper.checkSubscriptionPlan(content, user, APIStatus.CANNOT_VIEW_CONTENT);
                                    }
                                }

                                if (userGroupAndContentGroups.isEmpty() && userAndContentGroups.isEmpty()) {
                                    throw new ApplicationException(APIStatus.ERR_PERMISSION);
                                }

                                // The existing recently read link, possibly null, is passed to
                                // createContentAndContentGroup below.
                                ContentAndContentGroup contentAndContentGroup = contentAndContentGroupService.getByCompanyIdAndServiceAdminIdAndUserIdAndContentIdAndContentGroupId(company.getId(), serviceAdmin.getId(), user.getId(), content.getId(), contentGroupRe.getId());
                                boolean isEnableWatermark = false;
                                // A watermark applies only to PDFs. It needs the service admin's
                                // watermark switched on, the content flag set and at least one of
                                // the content's groups with watermarks enabled.
                                if(Constant.DocumentType.PDF.getType().equals(content.getExtensionType())) {
                                    Watermark watermark = watermarkService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
                                    ValidatorUtil.notNull(watermark, APIStatus.ERR_WATERMARK_NOT_FOUND);
                                    // The service admin's watermark row must exist for any PDF,
                                    // even when watermarks end up off.
                                    if(watermark.isEnableWatermark() && content.isEnableWatermark()) {
                                        // The groups are limited to the content's shared groups,
                                        // not to the user's.
                                        List<ContentGroup> contentGroups = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndIsEnableWatermark(contentGroupIds, company.getId(), serviceAdmin.getId(), true);
                                        if (!contentGroups.isEmpty()) {
                                            String emailUser = null;
                                            // The default watermark text is the user's identifier
                                            // chosen by account type: email, username, or for ALL
                                            // the email when present and the username otherwise.
                                            // Other account types end with
                                            // ERR_WATERMARK_NOT_FOUND.
                                            switch (serviceAdmin.getAccountType()){
                                                case EMAIL:
                                                    emailUser = user.getEmail();
                                                    break;
                                                case USERNAME:
                                                case GAKKEN_ID:
                                                    emailUser = user.getUsername();
                                                    break;
                                                case ALL:
                                                    if(user.getEmail()!= null){
                                                        emailUser = user.getEmail();
                                                    }else {
                                                        emailUser = user.getUsername();
                                                    }
                                                    break;
                                                default:
                                                    throw new ApplicationException(APIStatus.ERR_WATERMARK_NOT_FOUND);
                                            }

                                            // Without a custom template the identifier itself is
                                            // the watermark text.
                                            String watermarkContent = emailUser;
                                            // A custom template replaces the identifier only when
                                            // it is set, not marked DEFAULT and not blank.
                                            if (watermark.getDefaultWatermark() != Constant.DefaultWatermark.DEFAULT.getValue() && watermark.getWatermarkContent() != null && !watermark.getWatermarkContent().trim().isEmpty()) {
                                                // Text between angle brackets is stripped first,
                                                // then literal backslash-n sequences, then
                                                // placeholders are filled. For the template
                                                // "<b>${user_name}</b> ${user_param1}" with full
                                                // name "X" and a blank param01, the result is "X ".
                                                watermarkContent = watermark.getWatermarkContent().replaceAll("\\<.*?\\>", "").replaceAll("\\\\n", "");
                                                watermarkContent = watermarkContent.replace("${user_name}", user.getFullName());
                                                watermarkContent = watermarkContent.replace("${user_email}", emailUser);
                                                watermarkContent = watermarkContent.replace("${user_id}", user.getBeUserID());
                                                // Blank or missing user parameters become empty text
                                                // instead of leaving the placeholder visible.
                                                if (user.getParam01() != null && !user.getParam01().trim().isEmpty()) {
                                                    watermarkContent = watermarkContent.replace("${user_param1}", user.getParam01());
                                                } else {
                                                    watermarkContent = watermarkContent.replace("${user_param1}", "");
                                                }
                                                if (user.getParam02() != null && !user.getParam02().trim().isEmpty()) {
                                                    watermarkContent = watermarkContent.replace("${user_param2}", user.getParam02());
                                                } else {
                                                    watermarkContent = watermarkContent.replace("${user_param2}", "");
                                                }
                                                if (user.getParam03() != null && !user.getParam03().trim().isEmpty()) {
                                                    watermarkContent = watermarkContent.replace("${user_param3}", user.getParam03());
                                                } else {
                                                    watermarkContent = watermarkContent.replace("${user_param3}", "");
                                                }
                                                if (user.getParam04() != null && !user.getParam04().trim().isEmpty()) {
                                                    watermarkContent = watermarkContent.replace("${user_param4}", user.getParam04());
                                                } else {
                                                    watermarkContent = watermarkContent.replace("${user_param4}", "");
                                                }
                                                if (user.getParam05() != null && !user.getParam05().trim().isEmpty()) {
                                                    watermarkContent = watermarkContent.replace("${user_param5}", user.getParam05());
                                                } else {
                                                    watermarkContent = watermarkContent.replace("${user_param5}", "");
                                                }
                                                // The user group name is inserted last, after the
                                                // other placeholders.
                                                watermarkContent = watermarkContent.replace("${user_group_name}", userGroup.getName());
                                            }
                                            // The response pairs the watermark settings with the
                                            // resolved text.
                                            watermarkResponse = new WatermarkResponse(watermark, watermarkContent);
                                            isEnableWatermark = true;
                                        }
                                    }
                                }

                                // The view is recorded in the user's RECENTLY_READ group only
                                // after every check has passed.
                                contentAndContentGroupHelper.createContentAndContentGroup(company.getId(), serviceAdmin.getId(), content.getId(), user.getId(), contentGroupRe.getId(), contentAndContentGroup);
                                // The returned entity's watermark flag is overwritten with the
                                // computed outcome for this user, and TokenResponse then carries
                                // it. This method does not save the entity.
                                content.setEnableWatermark(isEnableWatermark);
                        }
                }
                break;
            default:
                // A shared URL needs an open service admin or a logged-in user.
                if(!serviceAdmin.getAccountType().equals(AccountType.OPEN_TYPE) && user == null){
                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                }
                // The token id must belong to this company and service admin.
                ContentServiceAdmin contentServiceAdmin = contentServiceAdminService.getByTokenIdAndCompanyIdAndServiceAdminId(tokenId, company.getId(), serviceAdmin.getId());
                ValidatorUtil.notNull(contentServiceAdmin, APIStatus.ERR_FORBIDDEN);
                // The link must be enabled through updateTokenIdContent. Disabling keeps the token
                // id but blocks this path.
                if(!contentServiceAdmin.isEnableUrl()){
                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                }
                // The content comes from the link, so content_id is not used on this path.
                content = contentService.getContentUserByIdAndCompanyId(contentServiceAdmin.getContentId(), company.getId(), serviceAdmin.getId());
                ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
                contentHelper.checkPublishDate(content, null);
                // A logged-in user goes through the same group, subscription, watermark and
                // recently read steps as the id path. Anonymous visitors on open service admins
                // skip them.
                if(user != null) {
                    ContentGroup contentGroup = null;
                    if(contentGroupId != null && contentGroupId != 0){
                        contentGroup = contentGroupService.getByIdAndCompanyIdAndServiceAdminId(contentGroupId, user.getCompanyId(), user.getServiceAdminId());
                        ValidatorUtil.notNull(contentGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                    }
                    ContentGroup contentGroupRe = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.RECENTLY_READ.getValue());
                    ValidatorUtil.notNull(contentGroupRe, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                    watermarkResponse = null;

                    /*check content not in a content group or can't view it*/
                    List<ContentAndContentGroup> contentAndContentGroups =  contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNull(company.getId(), serviceAdmin.getId(), content.getId());
                    // As on the id path, only shared links of the content count.
                    List<Long> contentGroupIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
                    if(contentGroupIds.isEmpty()){
                        throw new ApplicationException(APIStatus.ERR_PERMISSION);
                    }

                    Date nowDate = new Date();
                    List<Long> cGroupIds = new ArrayList<>();

                    UserGroup userGroup = userGroupService.getById(user.getUserGroupId());
                    List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(company.getId(), serviceAdmin.getId(), user.getId());
                    if(!userAndContentGroups.isEmpty()){
                        userAndContentGroups.removeIf(ucg -> (ucg.getContractStart() != null && ucg.getContractEnd() != null && (ucg.getContractStart().getTime() > nowDate.getTime() || ucg.getContractEnd().getTime() < nowDate.getTime())));
                        cGroupIds = userAndContentGroups.stream().distinct().map(UserAndContentGroup::getContentGroupId).collect(Collectors.toList());
                    }
                    List<UserGroupAndContentGroup> userGroupAndContentGroups = new ArrayList<>();
                    if(Constant.UserLoginType.NONE.getLevel() == userGroup.getLoginType() || (userGroup.getContractEnd()!= null && userGroup.getContractStart()!= null && userGroup.getContractStart().getTime() <= nowDate.getTime() && userGroup.getContractEnd().getTime() >= nowDate.getTime() )){
                        userGroupAndContentGroups = userGroupAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserGroupId(company.getId(), serviceAdmin.getId(), userGroup.getId());
                        if(!userGroupAndContentGroups.isEmpty()) {
                            userGroupAndContentGroups.removeIf(ugcg -> (ugcg.getContractStart() != null && ugcg.getContractEnd() != null && (ugcg.getContractStart().getTime() > nowDate.getTime() || ugcg.getContractEnd().getTime() < nowDate.getTime())));
                            cGroupIds.addAll(userGroupAndContentGroups.stream().map(UserGroupAndContentGroup::getContentGroupId).collect(Collectors.toList()));
                        }
                    }

                    cGroupIds = cGroupIds.stream().distinct().collect(Collectors.toList());

                    /*check user have permission view content in content group*/
                    List<ContentGroup> _contentGroups = contentGroupService.getListByIdInAndCompanyIdAndServiceAdminId(cGroupIds, company.getId(), serviceAdmin.getId());
                    // No reachable group under this service admin means no permission.
                    if(_contentGroups.isEmpty()){
                        throw new ApplicationException(APIStatus.ERR_PERMISSION);
                    }

                    if(contentGroup != null){
                        if(Constant.TypeContentGroup.CONTENT_GROUP.getValue() == contentGroup.getType() && !_contentGroups.contains(contentGroup)){
                            throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                        }
                    }

                    // At least one reachable group must also contain the content.
                    boolean isHaveContent = _contentGroups.stream().map(ContentGroup::getId).anyMatch(contentGroupIds::contains);
                    if(!isHaveContent) {
                        throw new ApplicationException(APIStatus.ERR_PERMISSION);
                    }

                    if(serviceAdmin.isShowSubscriptionStatus()) {
                        if(contentGroup != null && contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()){
                            List<SubscriptionPlanAndContentGroup> subscriptionPlans = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupId(content.getCompanyId(), serviceAdmin.getId(), contentGroup.getId());
                            if(!subscriptionPlans.isEmpty()) {
                                List<String> subscriptionPlanIds = subscriptionPlans.stream().map(SubscriptionPlanAndContentGroup::getSubscriptionPlanId).collect(Collectors.toList());
                                Date expiredDate = DateUtil.convertToUTC(new Date());
                                List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.getAllByCompanyIdAndServiceAdminIdAndUserIdAndSubscriptionPlanIdInAndExpiredDateBefore(content.getCompanyId(), serviceAdmin.getId(), user.getId(), subscriptionPlanIds, expiredDate);
                                if (userAndSubscriptionPlans.isEmpty()) {
                                    throw new ApplicationException(APIStatus.CANNOT_VIEW_CONTENT);
                                }
                            }
                        }else {
                            contentHelper.checkSubscriptionPlan(content, user, APIStatus.CANNOT_VIEW_CONTENT);
                        }
                    }

                    if (userGroupAndContentGroups.isEmpty() && userAndContentGroups.isEmpty()) {
                        throw new ApplicationException(APIStatus.ERR_PERMISSION);
                    }

                    // As above, the existing recently read link is handed to the helper below.
                    ContentAndContentGroup contentAndContentGroup = contentAndContentGroupService.getByCompanyIdAndServiceAdminIdAndUserIdAndContentIdAndContentGroupId(company.getId(), serviceAdmin.getId(), user.getId(), content.getId(), contentGroupRe.getId());
                    boolean isEnableWatermark = false;
                    // Same watermark conditions as the id path.
                    if(Constant.DocumentType.PDF.getType().equals(content.getExtensionType())) {
                        Watermark watermark = watermarkService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
                        ValidatorUtil.notNull(watermark, APIStatus.ERR_WATERMARK_NOT_FOUND);
                        if(watermark.isEnableWatermark() && content.isEnableWatermark()) {
                            List<ContentGroup> contentGroups = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndIsEnableWatermark(contentGroupIds, company.getId(), serviceAdmin.getId(), true);
                            if (!contentGroups.isEmpty()) {
                                String emailUser = null;
                                switch (serviceAdmin.getAccountType()){
                                    case EMAIL:
                                        emailUser = user.getEmail();
                                        break;
                                    case USERNAME:
                                        emailUser = user.getUsername();
                                        break;
                                    case ALL:
                                        if(user.getEmail()!= null){
                                            emailUser = user.getEmail();
                                        }else {
                                            emailUser = user.getUsername();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Same template handling as the id path.
                                String watermarkContent = emailUser;
                                if (watermark.getDefaultWatermark() != Constant.DefaultWatermark.DEFAULT.getValue() && watermark.getWatermarkContent() != null && !watermark.getWatermarkContent().trim().isEmpty()) {
                                    watermarkContent = watermark.getWatermarkContent().replaceAll("\\<.*?\\>", "").replaceAll("\\\\n", "");
                                    watermarkContent = watermarkContent.replace("${user_name}", user.getFullName());
                                    watermarkContent = watermarkContent.replace("${user_email}", emailUser);
                                    watermarkContent = watermarkContent.replace("${user_id}", user.getBeUserID());
                                    if (user.getParam01() != null && !user.getParam01().trim().isEmpty()) {
                                        watermarkContent = watermarkContent.replace("${user_param1}", user.getParam01());
                                    } else {
                                        watermarkContent = watermarkContent.replace("${user_param1}", "");
                                    }
                                    if (user.getParam02() != null && !user.getParam02().trim().isEmpty()) {
                                        watermarkContent = watermarkContent.replace("${user_param2}", user.getParam02());
                                    } else {
                                        watermarkContent = watermarkContent.replace("${user_param2}", "");
                                    }
                                    if (user.getParam03() != null && !user.getParam03().trim().isEmpty()) {
                                        watermarkContent = watermarkContent.replace("${user_param3}", user.getParam03());
                                    } else {
                                        watermarkContent = watermarkContent.replace("${user_param3}", "");
                                    }
                                    if (user.getParam04() != null && !user.getParam04().trim().isEmpty()) {
                                        watermarkContent = watermarkContent.replace("${user_param4}", user.getParam04());
                                    } else {
                                        watermarkContent = watermarkContent.replace("${user_param4}", "");
                                    }
                                    if (user.getParam05() != null && !user.getParam05().trim().isEmpty()) {
                                        watermarkContent = watermarkContent.replace("${user_param5}", user.getParam05());
                                    } else {
                                        watermarkContent = watermarkContent.replace("${user_param5}", "");
                                    }
                                    watermarkContent = watermarkContent.replace("${user_group_name}", userGroup.getName());
                                }
                                watermarkResponse = new WatermarkResponse(watermark, watermarkContent);
                                isEnableWatermark = true;
                            }
                        }
                    }

                    // Records the view in RECENTLY_READ for the logged-in user.
                    contentAndContentGroupHelper.createContentAndContentGroup(company.getId(), serviceAdmin.getId(), content.getId(), user.getId(), contentGroupRe.getId(), contentAndContentGroup);
                    content.setEnableWatermark(isEnableWatermark);
                }
                // The referer restriction applies only on the shared URL path and uses the
                // CONTENT_VIEW links.
                checkRefererUrl(referer, content.getId(), company.getId(), serviceAdmin.getId(), ReferrerPage.CONTENT_VIEW);
        }

        // Checked after all access checks, so an unviewable content still reports access errors
        // first.
        if(!content.isView()){
            throw new ApplicationException(APIStatus.ERR_CONTENT_CAN_NOT_VIEW);
        }

        // An empty host is used when the company has no viewer host.
        String beViewHost = "";
        if(company.getBeViewerHost()!= null){
            beViewHost = company.getBeViewerHost().replace("https://", "").replace("http://", "");
            String[] strings =  beViewHost.split("/");
            beViewHost = (strings.length > 0)?strings[0]:"";
        }
        // The token is requested with the company's API key for the content's remote id.
        BeOneTimeToken beOneTimeToken = apiService.createBeToken(company.getApiKey(), 1, 1, content.getBeContentsId(), "https://"+beViewHost, true);
        // A null token fails the request before the view is counted.
        ValidatorUtil.notNull(beOneTimeToken, APIStatus.ERR_CREATE_ONETIME_TOKEN_FAIL);
        // Views are counted per day: dateView is the start of the current day as given by
        // presetToStartOfDate.
        Date dateView = DateUtil.presetToStartOfDate(new Date());
        // Adds one view for today for this service admin and content.
        int isAdd = contentMostPopularService.addContentMostPopular(company.getId(),
                serviceAdmin.getId(), content.getId(), dateView, 1);
        // When addContentMostPopular returns 0, the day's row is treated as already present and
        // its count is raised instead.
        if (isAdd == 0) {
            List<ContentMostPopular> contentMostPopular = contentMostPopularService
                    .getByCompanyIdAndServiceAdminIdAndContentIdAndDateView(company.getId(),
                            serviceAdmin.getId(), content.getId(), dateView);
            // With a single row for the day, its count is increased by one.
            if (contentMostPopular.size() <= 1) {
                contentMostPopularService.updateNumberOfViews(company.getId(), serviceAdmin.getId(),
                        content.getId(), dateView, 1);
            } else {
                // When several rows exist for the day, they are deleted and replaced by a single
                // row.
                int numberViews = contentMostPopular.size() + 1;
                contentMostPopularService.deleteAll(contentMostPopular);
                isAdd = contentMostPopularService.addContentMostPopular(company.getId(),
                        serviceAdmin.getId(), content.getId(), dateView, numberViews);
                if (isAdd == 0) {
                    contentMostPopularService.updateNumberOfViews(company.getId(), serviceAdmin.getId(),
                            content.getId(), dateView, 1);
                }
            }
        }
        return responseUtil.successResponse(new TokenResponse(beOneTimeToken, content, watermarkResponse));
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(value = "/export-csv-status", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getStatusExport(
            @AuthSession AuthUser authUser) {
        // The company-wide content export record is the one with no service admin id.
        ExportCSVFile exportCSVFile = exportCSVFileService.getByCompanyIdAndTypeAndServiceAdminIdIsNull(
                authUser.getCompanyId(), Constant.ExportType.CONTENT.getValue());

        // A DONE record is created on first use, so the client always gets a status and
        // exportContent always finds a record.
        if (exportCSVFile == null) {
            exportCSVFile = new ExportCSVFile();
            exportCSVFile.setCompanyId(authUser.getCompanyId());
            exportCSVFile.setServiceAdminId(null);
            exportCSVFile.setType(Constant.ExportType.CONTENT.getValue());
            // DONE is the state in which exportContent accepts a new export.
            exportCSVFile.setProcessStatus(Constant.StatusExport.DONE.getValue());
            exportCSVFileService.save(exportCSVFile);
        }

        return responseUtil.successResponse(exportCSVFile);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(value = "/export-csv", method = RequestMethod.GET)
    public ResponseEntity<?> exportContent(
            HttpServletResponse response,
            HttpServletRequest request,
            @AuthSession AuthUser authUser,
            @RequestParam(name = "process_status") int processStatus) {
        // Works on the same company-wide record that getStatusExport creates.
        ExportCSVFile exportCSVFile = exportCSVFileService.getByCompanyIdAndTypeAndServiceAdminIdIsNull(
                authUser.getCompanyId(), Constant.ExportType.CONTENT.getValue());

        if (exportCSVFile == null) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "exportCSVFile is null");
        }

        // The caller's process_status must equal the stored status. A request that does not match
        // the current state is refused and nothing runs.
        if (exportCSVFile.getProcessStatus() != processStatus) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, 
                                          "processStatus is wrong => " + exportCSVFile.getProcessStatus());
        }

        // DONE starts an export; DOWNLOAD streams a finished file. Other values change nothing and
        // return the record.
        if (processStatus == Constant.StatusExport.DONE.getValue()) {
            Company company = companyHelper.getCompanyById(authUser.getCompanyId());

            // With a page size of 1, getTotalPages equals the number of active contents. More than
            // one content therefore runs in the background, while 0 or 1 is written inline, and 0
            // yields only the header row.
            int size = 1;

            // This first page also serves as the data for the inline export.
            Page<Content> contentPage = contentService.getPageContent(company.getId(), 
                                                                         Constant.Status.ACTIVE.getValue(),
                                                                         1, 
                                                                         size);

            // more than one page: export asynchronously
            if (contentPage.getTotalPages() > 1) {
                // PROCESS is saved before the background work starts, so a second DONE request now
                // fails the status check.
                exportCSVFile.setProcessStatus(Constant.StatusExport.PROCESS.getValue());
                exportCSVFileService.save(exportCSVFile);

                // The real path tells the background export where to write its file.
                String servletPath = request.getServletContext().getRealPath("/");

                // The record is shared with the background export, which is then responsible for
                // later status changes.
                asyncService.exportContent(exportCSVFile, company, contentPage, servletPath);
            } else {
                // The current millisecond timestamp in the name keeps successive downloads apart.
                String csvFileName = "Content_CSV_File_" + new Date().getTime() + ".csv";
    
                // Without the column list no CSV can be built, so a missing property is an
                // internal error.
                String contentKey = env.getProperty("content.key");
                if (contentKey == null) {
                    throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
                }

                // Single-service companies drop the service reference column, and other companies
                // drop the group reference and watermark columns. Companies without mobile support
                // also drop contentIdApp.
                if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                    contentKey = contentKey.replaceAll(",service_id_ref", "");
                } else {
                    contentKey = contentKey.replaceAll(",content_group_ref_code,is_enable_watermarks", "");
                }

                // The column is removed from the comma list together with its leading comma.
                if (!company.isSupportMobileApp()) {
                    contentKey = contentKey.replaceAll(",content_id_app", "");
                }

                // The header names come from the trimmed property, and getMappingCSV turns them
                // into the bean field names written for each row.
                String[] headers = contentKey.split(",");
                String[] mapping = contentHelper.getMappingCSV(headers);

                // Headers are set before the first write to the output stream.
                response.setContentType("text/csv");
                String headerKey = "Content-Disposition";
                String headerValue = String.format("attachment; filename=\"%s\"", csvFileName);
                response.setHeader(headerKey, headerValue);
                // The extra Download-File header marks the response as a file download.
                response.setHeader("Download-File", "true");
    
                try {
                    // The writer encodes in UTF-8 straight into the servlet response.
                    Writer writer = new OutputStreamWriter(response.getOutputStream(), StandardCharsets.UTF_8);
                    // The byte order mark lets spreadsheet programs detect UTF-8.
                    writer.write('\ufeff'); // UTF-8 BOM
                    // Standard CSV preferences with the default encoder, which quotes fields
                    // containing separators or quotes.
                    ICsvBeanWriter csvWriter = new CsvBeanWriter(writer,
                    new CsvPreference.Builder(CsvPreference.STANDARD_PREFERENCE)
                            .useEncoder(new DefaultCsvEncoder())
                            .build());
    
                    // export content as csv file
                    csvWriter.writeHeader(headers);
                    
                    // At most one content here, because the page size is 1.
                    List<Content> contents = contentPage.getContent();

                    List<ContentAndContentGroup> contentAndContentGroups = null;
                    List<ContentGroup> contentGroups = null;
                    
                    // In a single-service company the first service admin owns the groups. Its
                    // shared links give each content's group reference codes, and special group
                    // types are removed.
                    if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                        List<ServiceAdmin> serviceAdminList = serviceAdminService.getByCompanyId(company.getId());
                        ValidatorUtil.notNullAndNotEmpty(serviceAdminList, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
    
                        // Only shared links, those without a user id, are loaded.
                        contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdInAndUserIdIsNull(
                            company.getId(), serviceAdminList.get(0).getId(), contents.stream().map(Content::getId).collect(Collectors.toList())
                        );

                        List<Long> contentGroupIds = contentAndContentGroups.stream().map(
                            ContentAndContentGroup::getContentGroupId
                            ).distinct().collect(Collectors.toList());

                        contentGroups = contentGroupService.getAllByCompanyIdAndServiceAdminIdAndIdIn(
                            company.getId(), serviceAdminList.get(0).getId(), contentGroupIds
                        );

                        // NEW_CONTENT, MOST_POPULAR, FAVORITES and RECENTLY_READ groups carry no
                        // reference code for export.
                        contentGroups.removeIf(contentGroup -> (
                            contentGroup.getType() == Constant.TypeContentGroup.NEW_CONTENT.getValue() ||
                            contentGroup.getType() == Constant.TypeContentGroup.MOST_POPULAR.getValue() ||
                            contentGroup.getType() == Constant.TypeContentGroup.FAVORITES.getValue() ||
                            contentGroup.getType() == Constant.TypeContentGroup.RECENTLY_READ.getValue()
                        ));
                    }
    
                    // With no contents only the header is written.
                    if (!contents.isEmpty()) {
                        List<String> contentIds = contents.stream().map(Content::getId)
                                .collect(Collectors.toList());
                        List<ContentServiceAdmin> contentServiceAdminList = contentServiceAdminService
                                .getByContentIdInAndCompany(contentIds, company.getId());
                        // Groups the service admin links of each content by content id.
                        Map<String, List<ContentServiceAdmin>> contentServiceAdminMap = contentServiceAdminList.stream()
                                .collect(Collectors.groupingBy(ContentServiceAdmin::getContentId));
    
                        // Stays empty when no content has service admin links.
                        Map<Long, ServiceAdmin> serviceAdminMap = new HashMap<>();
    
                        if (!contentServiceAdminList.isEmpty()) {
                            List<Long> serviceAdminIds = contentServiceAdminList.stream().map(ContentServiceAdmin::getServiceAdminId)
                                    .distinct().collect(Collectors.toList());
                            List<ServiceAdmin> serviceAdminOfCompany = serviceAdminService
                                    .getByIdInAndCompanyId(serviceAdminIds, company.getId());
                            // Keyed by service admin id so each content's reference codes can be
                            // collected.
                            serviceAdminMap = serviceAdminOfCompany.stream()
                                    .collect(Collectors.toMap(ServiceAdmin::getId, Function.identity()));
                        }

                        for (Content content : contents) {
                            // toc and description go through StringUtil.replaceAll before export.
                            String toc = StringUtil.replaceAll(content.getToc());
                            String description = StringUtil.replaceAll(content.getDescription());
    
                            ExportCSVModel exportCSVModel = new ExportCSVModel();
                            exportCSVModel.setContentsId(content.getBeContentsId());
                            exportCSVModel.setAuthor(content.getAuthor());
                            exportCSVModel.setTitle(content.getTitle());
                            exportCSVModel.setKeywords(content.getKeywords());
                            exportCSVModel.setToc(toc);
                            exportCSVModel.setDistributorName(content.getDistributorName());
                            exportCSVModel.setDescription(description);
                            exportCSVModel.setParam1(content.getParam1());
                            exportCSVModel.setParam2(content.getParam2());
                            exportCSVModel.setParam3(content.getParam3());
                            exportCSVModel.setParam4(content.getParam4());
                            exportCSVModel.setParam5(content.getParam5());
                            // Numeric and boolean values are written as text.
                            exportCSVModel.setPrintable(String.valueOf(content.getPrintableContent()));
                            exportCSVModel.setIsView(String.valueOf(content.isView()));
                            // A missing contentIdApp becomes an empty cell.
                            exportCSVModel.setContentIdApp(content.getContentIdApp() == null ? "" : content.getContentIdApp());

                            if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                                exportCSVModel.setIsEnableWatermarks(String.valueOf(content.isEnableWatermark()));
                            }

                            // Publish dates are written in the company's zone, or Asia/Tokyo, as
                            // MM/dd/yyyy HH:mm:ss.
                            if (content.getPublishDate() != null) {
                                TimeZone _tz = TimeZone.getTimeZone("Asia/Tokyo");
                                if (company.getTimeZone() != null && !company.getTimeZone().isEmpty()) {
                                    try {
                                        _tz = TimeZone.getTimeZone(company.getTimeZone());
                                    } catch (Exception e) {
                                        throw new ApplicationException(APIStatus.ERR_ZONE_ID);
                                    }
                                }
    
                                // The stored value is passed to DateUtil.getConvertDateString with
                                // the chosen zone.
                                exportCSVModel.setPublishDate(DateUtil.getConvertDateString(content.getPublishDate(), _tz, "MM/dd/yyyy HH:mm:ss"));
                            }
    
                            // Contents without service admin links leave the reference column
                            // empty.
                            List<ContentServiceAdmin> contentServiceAdmins = contentServiceAdminMap.get(content.getId());
                            // Service reference codes are exported only by the two multi-service
                            // company types and are joined with "/". Service admins holding
                            // reference codes R1 and R2 give "R1/R2".
                            if (contentServiceAdmins != null && !contentServiceAdmins.isEmpty()
                                    && (CompanyType.MULTIPLE_SERVICE.equals(company.getCompanyType())
                                            || CompanyType.GAKKEN_SERVICE.equals(company.getCompanyType()))) {
                                List<Long> serviceAdminIdsOwnContent = contentServiceAdmins.stream()
                                        .map(ContentServiceAdmin::getServiceAdminId).distinct()
                                        .collect(Collectors.toList());
                                List<String> serviceAdminRefCodes = new ArrayList<>();
    
                                for (Long id : serviceAdminIdsOwnContent) {
                                    ServiceAdmin serviceAdmin = serviceAdminMap.get(id);
                                    if (serviceAdmin != null) {
                                        serviceAdminRefCodes.add(serviceAdmin.getServiceIdRef());
                                    }
                                }
    
                                // Service admins not found in the map are skipped.
                                String refCodeString = serviceAdminRefCodes.stream().collect(Collectors.joining("/"));
                                exportCSVModel.setServiceIdRef(refCodeString);
                            }
    
                            // Group reference codes of the content's remaining groups are joined
                            // with "/" in the order of contentGroups.
                            if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                                exportCSVModel.setIsEnableWatermarks(String.valueOf(content.isEnableWatermark()));

                                if (contentAndContentGroups != null && contentGroups != null) {
                                    // Get relations between contentGroup and currentContent
                                    List<ContentAndContentGroup> contentAndContentGroups1 = 
                                        contentAndContentGroups.stream().filter(x -> x.getContentId().equals(content.getId())).collect(Collectors.toList());
    
                                    List<Long> contentGroups1Id = contentAndContentGroups1.stream().map(
                                        ContentAndContentGroup::getContentGroupId
                                    ).collect(Collectors.toList());
    
                                    // Only groups left after the removal of special types
                                    // contribute codes.
                                    exportCSVModel.setContentGroupRefCode(
                                        contentGroups.stream().filter(x -> contentGroups1Id.contains(x.getId())).map(ContentGroup::getRefCode).collect(Collectors.joining("/")
                                    ));
                                }
                            }
                            
                            // mapping decides which bean fields fill which columns, in header
                            // order.
                            csvWriter.write(exportCSVModel, mapping);
                        }
                    }
    
                    // Flushing and closing also close the response writer, ending the download.
                    csvWriter.flush();
                    csvWriter.close();
                } catch (IOException e) {
                    // Any write failure becomes an internal error.
                    log.error("Error export users by team: " + e.getMessage());
                    throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
                }
            }
        } else if (processStatus == Constant.StatusExport.DOWNLOAD.getValue()) {
            // The status returns to DONE before the file checks, so after this call the client can
            // start a new export even if the download fails.
            exportCSVFile.setProcessStatus(Constant.StatusExport.DONE.getValue());
            exportCSVFileService.save(exportCSVFile);
            // A DOWNLOAD state without a file name means the background export produced nothing.
            if (exportCSVFile.getFileName() == null) {
                throw new ApplicationException(APIStatus.EXPORT_FILE_FAIL);
            }

            // The same directory layout as uploads.
            String pathDirectory = appConfig.uploadDirectory + appConfig.companyUploadFileDirectory;
            StringBuilder filePathBuilder = new StringBuilder()
                .append(request.getServletContext().getRealPath("/"))
                .append(pathDirectory);
            // appUtil.downloadFile must report success, otherwise ERR_FILE_NOT_FOND.
            boolean isDownloaded = appUtil.downloadFile(pathDirectory, filePathBuilder.toString(), exportCSVFile.getFileName(), false);
            if (!isDownloaded) {
                throw new ApplicationException(APIStatus.ERR_FILE_NOT_FOND);
            }

            // The local path of the export file.
            filePathBuilder.append("/")
                .append(exportCSVFile.getFileName());
            File file = new File(filePathBuilder.toString());
            
            try {
                HttpHeaders respHeaders = new HttpHeaders();
                MediaType mediaType = MediaType.parseMediaType("application/octet-stream");
                respHeaders.setContentType(mediaType); 
                respHeaders.setContentLength(file.length()); 
                // The response is a plain attachment with the stored file name.
                respHeaders.setContentDispositionFormData("attachment", exportCSVFile.getFileName());
    
                // The body stream is opened inside the try, so an IOException here becomes
                // ERR_INTERNAL_SERVER.
                InputStreamResource isr = new InputStreamResource(Files.newInputStream(file.toPath())); 
                
                return new ResponseEntity<InputStreamResource>(isr, respHeaders, HttpStatus.OK);
            } catch (IOException e) {
                log.error(e.getMessage());
                throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
            } finally {
                // Runs on success and failure alike: the local copy and the stored copy are
                // deleted and the file name cleared. Together with the DONE status above, a second
                // DOWNLOAD request fails the status check.
                asyncService.deleteFile(file);
                amazonS3Util.deleteFile(pathDirectory + "/" + exportCSVFile.getFileName(), false);
                // Clearing the name and saving the record again stops the same file from being
                // offered twice.
                exportCSVFile.setFileName(null);
                exportCSVFileService.save(exportCSVFile);
            }
        } 
        
        // Reached for the asynchronous start and the inline export.
        return responseUtil.successResponse(exportCSVFile);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName(), T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName())")
    @RequestMapping(path = "/favorites/add", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> addContentInFavorites(@Valid @RequestBody AddFavoritesRequest addFavorites, @AuthSession AuthUser authUser) {
        // Adds a content to the caller's FAVORITES group. It checks subscriptions and that the
        // content is reachable through the user's direct or user group links. A repeated add of
        // the same content fails with CONTENT_HAS_BEEN_ADDED_TO_FAVORITES.
        Content content = contentService.getContentUserByIdAndCompanyId(addFavorites.getContentId(), authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        // The FAVORITES group is looked up under the content's company and the session's service
        // admin.
        ContentGroup contentGroupFa = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(content.getCompanyId(), authUser.getServiceAdminId(), Constant.TypeContentGroup.FAVORITES.getValue());
        ValidatorUtil.notNull(contentGroupFa, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
        User user;
        List<Long> contentGroupIds;
        UserGroup userGroup;
        // End users are loaded by their own id. For group users the session id is used to look up
        // the user group and the user row that belongs to it.
        if (authUser.getSystemRole().equals(Constant.SystemRole.END_USER)) {
            user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(authUser.getCompanyId(), authUser.getServiceAdminId(), user.getId());
            // distinct() runs on the link objects before mapping, so duplicate group ids are
            // removed at the merge step below.
            contentGroupIds = userAndContentGroups.stream().distinct().map(UserAndContentGroup::getContentGroupId).collect(Collectors.toList());
            userGroup = userGroupService.getById(user.getUserGroupId());
        } else {
            // For group users, userGroup is taken directly from the session id.
            userGroup = userGroupService.getById(authUser.getId());
            user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(), authUser.getCompanyId(), authUser.getServiceAdminId());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(authUser.getCompanyId(), authUser.getServiceAdminId(), user.getId());
            contentGroupIds = userAndContentGroups.stream().distinct().map(UserAndContentGroup::getContentGroupId).collect(Collectors.toList());
        }
        ContentGroup contentGroup = null;
        // 0 is treated like an absent content group id.
        if (addFavorites.getContentGroupId() != null && addFavorites.getContentGroupId() != 0) {
            contentGroup = contentGroupService.getByIdAndCompanyIdAndServiceAdminId(addFavorites.getContentGroupId(), authUser.getCompanyId(), authUser.getServiceAdminId());
            ValidatorUtil.notNull(contentGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
        }
        // Same subscription rules as viewer-token, reported as CANNOT_ADD_FAVORITES.
        if (serviceAdmin.isShowSubscriptionStatus()) {
            if (contentGroup != null && contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()) {
                List<SubscriptionPlanAndContentGroup> subscriptionPlans = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupId(content.getCompanyId(), authUser.getServiceAdminId(), contentGroup.getId());
                if (!subscriptionPlans.isEmpty()) {
                    Date expiredDate = DateUtil.convertToUTC(new Date());
                    List<String> subscriptionPlanIds = subscriptionPlans.stream().map(SubscriptionPlanAndContentGroup::getSubscriptionPlanId).collect(Collectors.toList());
                    List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.getAllByCompanyIdAndServiceAdminIdAndUserIdAndSubscriptionPlanIdInAndExpiredDateBefore(content.getCompanyId(), authUser.getServiceAdminId(), user.getId(), subscriptionPlanIds, expiredDate);
                    if (userAndSubscriptionPlans.isEmpty()) {
                        throw new ApplicationException(APIStatus.CANNOT_ADD_FAVORITES);
                    }
                }
            } else {
                // Without a named ordinary group, the content-level plan check in contentHelper
                // applies.
                contentHelper.checkSubscriptionPlan(content, user, APIStatus.CANNOT_ADD_FAVORITES);
            }
        }
        // The user group's links are added to the direct ones.
        List<UserGroupAndContentGroup> userGroupAndContentGroups = userGroupAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserGroupId(authUser.getCompanyId(), authUser.getServiceAdminId(), userGroup.getId());
        List<Long> contentGroupIds1 = userGroupAndContentGroups.stream().map(UserGroupAndContentGroup::getContentGroupId).collect(Collectors.toList());
        // contentGroupIds is a fresh list from collect(), so adding to it is allowed.
        contentGroupIds.addAll(contentGroupIds1);
        contentGroupIds = contentGroupIds.stream().distinct().collect(Collectors.toList());
        // An empty result means the user reaches no contents at all.
        List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIds(authUser.getCompanyId(), authUser.getServiceAdminId(), contentGroupIds);
        if (contentAndContentGroups.isEmpty()) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "User does not contain this Content");
        }
        // The content must be among the contents reachable through those groups.
        List<String> contentIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentId).distinct().collect(Collectors.toList());
        boolean isContentGroupId = contentIds.contains(content.getId());
        if (!isContentGroupId) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "User does not contain this Content");
        }
        // An existing favourite link for this user and content rejects the duplicate.
        ContentAndContentGroup contentAndContentGroupExited = contentAndContentGroupService.getByCompanyIdAndServiceAdminIdAndUserIdAndContentIdAndContentGroupId(user.getCompanyId(), user.getServiceAdminId(), user.getId(), content.getId(), contentGroupFa.getId());
        if (contentAndContentGroupExited != null) {
            throw new ApplicationException(APIStatus.CONTENT_HAS_BEEN_ADDED_TO_FAVORITES);
        }
        // The new link is created by the helper and returned as the response.
        ContentAndContentGroup contentAndContentGroup = contentAndContentGroupHelper.addNewContentToFavorites(contentGroupFa, content, authUser.getCompanyId(), authUser.getServiceAdminId(), user.getId());
        return responseUtil.successResponse(contentAndContentGroup);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName(), T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName())")
    @RequestMapping(path = "/favorites/delete/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteContentInFavorites(@PathVariable(name = "id") String contentId, @AuthSession AuthUser authUser) {
        // Removes the content from the caller's FAVORITES group; no existence check precedes the
        // delete.
        Content content = contentService.getContentUserByIdAndCompanyId(contentId, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
        // The FAVORITES group is looked up under the content's company and the session's service
        // admin.
        ContentGroup contentGroup = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(content.getCompanyId(), authUser.getServiceAdminId(), Constant.TypeContentGroup.FAVORITES.getValue());
        ValidatorUtil.notNull(contentGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
        User user;
        // Group users are mapped to their user row through the session id.
        if (authUser.getSystemRole().equals(Constant.SystemRole.END_USER)) {
            user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
        } else {
            user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(authUser.getId(), authUser.getCompanyId(), authUser.getServiceAdminId());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
        }
        // The delete is scoped to this user, so other users' favourites of the same content stay.
        contentAndContentGroupService.deleteByCompanyIdAndServiceAdminIdAndUserIdAndContentIdAndContentGroupId(user.getCompanyId(), user.getServiceAdminId(), user.getId(), content.getId(), contentGroup.getId());
        return responseUtil.successResponse("Delete Ok");
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @Transactional(timeout = 1200000)
    @RequestMapping(path = "/replace-content/{id}", method = RequestMethod.PUT, consumes = "multipart/form-data")
    public ResponseEntity<RestAPIResponse> replaceContent(HttpServletRequest request, @RequestPart("file") MultipartFile file,
                                                          @PathVariable(name = "id") String contentId,
                                                          @AuthSession AuthUser authUser) {

        // Replaces the file of an existing company content. The new file is stored as in
        // upload-add, the content goes back to ENCODING with an empty remote id, and a queue entry
        // carrying the previous remote id is added. Metadata, links and publish date are left as
        // they are. The file is checked before the content lookup.
        if (file.getSize() < 1) {
            throw new ApplicationException(APIStatus.ERR_FILE_SIZE_EMPTY);
        }
        String extensionType = FilenameUtils.getExtension(file.getOriginalFilename()).toLowerCase();
        String[] extensions = new String[]{Constant.DocumentType.PDF.getType(), Constant.DocumentType.EPUB.getType()};
        if (!Arrays.asList(extensions).contains(extensionType)) {
            throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
        }
        // Only contents of the caller's company can be replaced.
        Content content = contentService.getByIdAndCompanyId(contentId, authUser.getCompanyId());
        ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
        // Same directory layout and path building as upload-add.
        String pathDirectory = appConfig.uploadDirectory + appConfig.companyUploadFileDirectory;
        StringBuilder filePathBuilder = new StringBuilder().append(request.getServletContext().getRealPath("/")).append(pathDirectory);

        // The stored file name replaces the content name below.
        String fileName = appUtil.uploadEncodedFile(file, filePathBuilder.toString(), pathDirectory, false);

        // As in upload-add, the stored name must contain a dot for the folder name to be cut.
        String folderName = fileName.substring(0, fileName.lastIndexOf("."));
        filePathBuilder.append("/").append(folderName);
        // Switching to EPUB turns watermarking off; a PDF keeps its current flag.
        if (Constant.DocumentType.EPUB.getType().equals(extensionType)) {
            content.setEnableWatermark(false);
        }
        // Captured before the remote id is cleared, so the queue entry can carry it.
        String oldBeContentsId = content.getBeContentsId();

        // Only name, file name and extension change; metadata stays as it was.
        content.setName(fileName);
        content.setFileName(file.getOriginalFilename());
        content.setExtensionType(extensionType);

        if (Constant.DocumentType.EPUB.getType().equals(extensionType)) {
            content.setEnableWatermark(false);
        }
        // ENCODING blocks delete and company-admin updates until the status changes.
        content.setEncode(Constant.EncodeStatus.ENCODING.getValue());
        // The content has no remote id until the new file is processed.
        content.setBeContentsId("");
        // Saved before the queue entry, so the entry always refers to a stored row.
        contentService.saveAndUpdate(content);

        RedisEncodeQueue redisEncodeQueue = new RedisEncodeQueue();
        redisEncodeQueue.setContentId(content.getId());
        redisEncodeQueue.setFilePath(pathDirectory);
        redisEncodeQueue.setRealPath(filePathBuilder.toString());
        redisEncodeQueue.setStatus(Constant.EncodeQueueStatus.WAITING.getValue());
        redisEncodeQueue.setCreatedDate(new Date());
        // The old remote id travels with the queue entry, because the row itself no longer holds
        // it.
        redisEncodeQueue.setOldBeContentId(oldBeContentsId);
        redisEncodeQueueService.save(redisEncodeQueue);

        return responseUtil.successResponse(content);
    }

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
        // The company must be ACTIVE.
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        // companyHelper.checkAuthUserForRoleService runs against the caller and the company before
        // the lookups.
        companyHelper.checkAuthUserForRoleService(authUser, company);

        //check service admin
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
        // The service admin comes from the session, so the link below is the caller's own.
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);


        //Check tbl_content_service_admin
        ContentServiceAdmin contentServiceAdmin =
                contentServiceAdminService.getByContentIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        // Only a content linked to the caller's service admin can have its URL toggled.
        ValidatorUtil.notNull(contentServiceAdmin, APIStatus.ERR_FORBIDDEN);

        //check content exists
        Content content = contentService.getByIdAndCompanyId(id, authUser.getCompanyId());
        // The content must also exist in the caller's company; it is returned unchanged.
        ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);

        //Save or update tbl_content_service_admin
        if (contentServiceAdmin.isEnableUrl() != urlContentRequest.getIsEnableUrl().booleanValue())  {
            // A token id is generated only when none exists, and disabling keeps it, so
            // re-enabling restores the same shared URL. A request equal to the current flag writes
            // nothing.
            if (urlContentRequest.getIsEnableUrl()) {
                if (contentServiceAdmin.getTokenId() == null || contentServiceAdmin.getTokenId().trim().isEmpty()) {
                    String uuid = CommonUtil.generateUUID();
                    contentServiceAdmin.setTokenId(uuid);
                }
                contentServiceAdmin.setEnableUrl(true);

            } else {
                contentServiceAdmin.setEnableUrl(false);
            }
            // Saved only when the flag changed.
            contentServiceAdminService.save(contentServiceAdmin);
        }
        // The response carries the content, not the updated link.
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
        // Same company, role and link checks as update-token.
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
                // An existing detail id is kept, so detail links keep working after disable and
                // re-enable.
                if (contentServiceAdmin.getDetailId() == null || contentServiceAdmin.getDetailId().trim().isEmpty()) {
                    String uuid = CommonUtil.generateUUID();
                    contentServiceAdmin.setDetailId(uuid);
                }
                contentServiceAdmin.setEnableDetail(true);
            } else {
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
            // Hashtag searches share the sort restriction of the other searches.
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Cannot sort DESCRIPTION or TOC");
        }

        // Both path and domain are required parameters here.
        CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);

        Company company = pair.getValue1();
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        ServiceAdmin serviceAdmin = pair.getValue2();
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);


        // The service admin needs an ACTIVE search box flagged for hashtags; its id tags the
        // search request built below.
        SearchBox searchBox = searchBoxService.getByCompanyIdAndServiceAdminIdAndIsHashTagAndStatus(company.getId(), serviceAdmin.getId(), true, Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(searchBox, APIStatus.ERR_SEARCH_BOX_NOT_FOUND);

        // Duplicate ids are removed so the count check compares distinct ids.
        List<String> ids = hashTagRequestList.getIds().stream().distinct().collect(Collectors.toList());

        // Only hashtags of this company and service admin are found.
        List<Hashtag> hashtags = hashTagService.getAllByCompanyIdAndServiceAdminIdAndIdIn(company.getId(), serviceAdmin.getId(), ids);

        // If some requested hash tags are not found, throw an exception
        if (hashtags.size() != ids.size()) {
            // A count mismatch means at least one id is unknown or foreign.
            throw new ApplicationException(APIStatus.ERR_HASH_TAG_NOT_EXISTED);
        }

        //Check serviceAdmin allow to search multiple or not
        if (!serviceAdmin.isMultipleSelectHashTag() && hashtags.size() > 1) {
            // Service admins that disallow multiple selection accept exactly one hashtag per
            // search.
            throw new ApplicationException(APIStatus.ERR_NOT_ALLOW_SEARCH_MULTIPLE_HASH_TAG);
        }

        //save search term
        if (!hashtags.isEmpty() && isNewSearch) {
            // Stored keywords are trimmed and lowercased, matching the other searches.
            List<String> keyWords = hashtags.stream().map(x -> x.getValue().trim().toLowerCase()).distinct().collect(Collectors.toList());

            searchTermHelper.saveKeywordsSearch(keyWords, serviceAdmin);
        }
        // Hashtag values are joined with single spaces into one search value: tags "red" and
        // "blue" become "red blue".
        String searchKey = hashtags.stream().map(Hashtag::getValue).collect(Collectors.joining(" "));

        List<ContentSearchRequest> searchRequests = new ArrayList<>();
        // A single request aimed at the hashtag search box carries that value.
        searchRequests.add(new ContentSearchRequest(searchBox.getId(), searchKey));

        // The search runs without a user, as on the other public searches.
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
            // Same sort restriction as the public hashtag search.
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Cannot sort DESCRIPTION or TOC");
        }

        CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);

        Company company = pair.getValue1();
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        ServiceAdmin serviceAdmin = pair.getValue2();
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);


        // Same hashtag search box requirement as the public variant.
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
        // Same joining of hashtag values with single spaces.
        String searchKey = hashtags.stream().map(Hashtag::getValue).collect(Collectors.joining(" "));

        List<ContentSearchRequest> searchRequests = new ArrayList<>();
        searchRequests.add(new ContentSearchRequest(searchBox.getId(), searchKey));

        // The authenticated user is passed on, which is the only difference from the public
        // variant.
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
        // Links are filtered by page, so CONTENT_DETAIL and CONTENT_VIEW restrictions are
        // independent.
        List<ReferrerLink> referrerLinks = referrerLinkService.getAllByContentIdAndCompanyIdAndServiceAdminIdAndReferrerPage(contentId, companyId, serviceAdminId, referrerPage);
        // With no links for this content, service admin and page, every referer passes, including
        // an empty one.
        if (!referrerLinks.isEmpty()) {
            // The trimmed referer must start with one of the stored links. A link L accepts L
            // itself and L followed by a path, since the match is a plain string prefix, not a URL
            // comparison.
            ReferrerLink referrerLink = referrerLinks.stream().filter(x -> referer.trim().startsWith(x.getLink())).findFirst().orElse(null);

            // No matching link means the referer is refused with ERR_FORBIDDEN.
            if (referrerLink == null) {
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
        }
    }
}
