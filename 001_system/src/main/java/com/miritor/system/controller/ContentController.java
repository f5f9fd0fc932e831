package com.miritor.system.controller;

import com.miritor.system.amazon.s3.AmazonS3Util;
import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.bookend.api.model.BeContentDetail;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.request.ContentRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ContentServiceAdmin;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.ContentAndContentGroupHelper;
import com.miritor.system.helper.ContentHelper;
import com.miritor.system.helper.LoginHelper;
import com.miritor.system.helper.SearchTermHelper;
import com.miritor.system.helper.ServiceAdminHelper;
import com.miritor.system.helper.UserHelper;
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
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.validation.Valid;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST endpoints for content under /api/v1/content. Content here is a local record tied to a
 * document that already exists on BookEnd, identified by beContentsId.
 */
@Validated
@RestController
@RequestMapping("/api/v1/content")
public class ContentController extends AbstractBaseController {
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
    @Autowired
    RedisEncodeQueueService redisEncodeQueueService;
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
    private ContentSearchResultSettingService contentSearchResultSettingService;

    @Autowired
    private UserHelper userHelper;
    @Autowired
    private HashTagService hashTagService;
    @Autowired
    private ExportCSVFileService exportCSVFileService;
    @Autowired
    private SearchTermHelper searchTermHelper;
    @Autowired
    private SearchTermService searchTermService;
    @Autowired
    private AsyncService asyncService;
    @Autowired
    private AmazonS3Util amazonS3Util;

    /**
     * Registers an existing BookEnd document as local content for the caller's company. It also
     * links the content to service admins and content groups. Only COMPANY_ADMIN may call it, and
     * the company always comes from the session, never the request.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/add", method = RequestMethod.POST, produces = "application/json;charset=utf-8")
    public ResponseEntity<RestAPIResponse> addContent(@Valid @RequestBody ContentRequest contentRequest,
            @AuthSession AuthUser authUser) {

        Company company = companyHelper.getCompanyById(authUser.getCompanyId());

        // Duplicate ids are removed so the size check against the service admins found stays
        // exact. A null or empty list leaves this null, which skips all service admin and group
        // linking below.
        List<Long> serviceAdminIds = null;
        if (contentRequest.getServiceAdminIds() != null && !contentRequest.getServiceAdminIds().isEmpty()) {
            serviceAdminIds = contentRequest.getServiceAdminIds().stream().distinct().collect(Collectors.toList());
        }

        List<ContentGroup> contentGroupsSelected = null;
        // Selected groups are looked up only when the caller has a serviceAdminId, within that
        // admin and company. Ids that do not match are dropped without an error.
        if (contentRequest.getContentGroupIds() != null && !contentRequest.getContentGroupIds().isEmpty()
                && authUser.getServiceAdminId() != null) {
            List<Long> contentGroupIds = contentRequest.getContentGroupIds().stream().distinct()
                    .collect(Collectors.toList());
            contentGroupsSelected = contentGroupService.getAllByCompanyIdAndServiceAdminIdAndIdIn(company.getId(),
                    authUser.getServiceAdminId(), contentGroupIds);
        }

        // The result is discarded; this call matters only for whatever checking getEnum does on
        // the value.
        Constant.PrintableContent.getEnum(contentRequest.getPrintableContent());

        // check contentID exists in system
        Content content1 = contentService.getByBeContentsIdAndStatus(contentRequest.getBeContentsId().trim(),
                Constant.Status.ACTIVE.getValue());
        // Only an ACTIVE content with the same trimmed beContentsId blocks the request; inactive
        // ones do not.
        ValidatorUtil.mustNull(content1, APIStatus.ERR_CONTENTS_ID_EXISTED);

        Map<Long, Long> contentGroupNewMap = null;
        if (serviceAdminIds != null) {

            List<ServiceAdmin> serviceAdminList = serviceAdminService.getByIdInAndCompanyId(serviceAdminIds,
                    company.getId());
            // A shorter result means at least one id does not exist or belongs to another company.
            if (serviceAdminIds.size() != serviceAdminList.size()) {
                throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            }

            serviceAdminList.forEach(serviceAdmin -> {
                // Check max existing content
                List<Content> contents = contentServiceAdminService.getByAndCompanyIdAndServiceAdminId(company.getId(),
                        serviceAdmin.getId());
                // Quota check: existing count plus this one must not exceed maxContent. For
                // example, with max 10 and 10 existing, the request is rejected. All checks run
                // before anything is saved.
                if (contents.size() + 1 > serviceAdmin.getMaxContent()) {
                    throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_REACH_MAX_CONTENT);
                }
            });

            List<ContentGroup> contentGroupsNew = contentGroupService
                    .getByCompanyIdAndServiceAdminIdInAndType(company.getId(), serviceAdminIds,
                            Constant.TypeContentGroup.NEW_CONTENT.getValue());

            // Every requested service admin must have its NEW_CONTENT group; a count mismatch
            // rejects the request.
            if (contentGroupsNew.size() != serviceAdminList.size()) {
                throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
            }

            // Collectors.toMap throws IllegalStateException if two NEW_CONTENT groups share a
            // service admin. The map is only null when serviceAdminIds is null, the one case where
            // it is never read.
            contentGroupNewMap = contentGroupsNew.stream()
                    .collect(Collectors.toMap(ContentGroup::getServiceAdminId, ContentGroup::getId));

        }

        // Set new content
        Content newContent = new Content();
        // Company comes from the session, not the request body.
        newContent.setCompanyId(authUser.getCompanyId());
        newContent.setBeContentsId(contentRequest.getBeContentsId().trim());
        newContent.setTitle(contentRequest.getTitle().trim());
        newContent.setAuthor(contentRequest.getAuthor().trim());
        newContent.setStatus(Constant.Status.ACTIVE.getValue());
        newContent.setEncode(Constant.EncodeStatus.ENCODED.getValue());
        newContent.setView(contentRequest.isView());
        // Watermark stays off unless the document turns out to be a PDF.
        newContent.setEnableWatermark(false);
        newContent.setPrintableContent(contentRequest.getPrintableContent());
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
        // The publish date is read in the company's time zone and stored as UTC. Asia/Tokyo is the
        // default when the company has none. For example, 09:00 in Asia/Tokyo (UTC+9) is stored as
        // 00:00 UTC.
        if (contentRequest.getPublishDate() != null) {
            // convert zone
            ZoneId zoneId = ZoneId.of("Asia/Tokyo");
            if (company != null && company.getTimeZone() != null && !company.getTimeZone().isEmpty()) {
                try {
                    // An unparseable zone id becomes ERR_ZONE_ID rather than a raw
                    // DateTimeException.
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

        // A document missing or flagged deleted on BookEnd is rejected before any local write.
        if (beContentDetail == null || beContentDetail.getDeleteFlag()) {
            throw new ApplicationException(APIStatus.ERR_CONTENT_NOT_FOUND);

        } else {
            // Any other file type code leaves extensionType unset, so the watermark setting from
            // the request is ignored.
            if ("10".equals(beContentDetail.getFileType())) {
                newContent.setExtensionType(Constant.DocumentType.PDF.getType());
            } else if ("34".equals(beContentDetail.getFileType())) {
                newContent.setExtensionType(Constant.DocumentType.EPUB.getType());
            }

            if (Constant.DocumentType.PDF.getType().equals(newContent.getExtensionType())) {
                newContent.setEnableWatermark(contentRequest.isEnableWatermark());
            }

            String description = newContent.getDescription();
            String toc = newContent.getToc();
            List<ContentServiceAdmin> contentServiceAdmins = null;
            List<ContentAndContentGroup> contentAndContentGroups = null;
            if (serviceAdminIds != null) {
                contentServiceAdmins = new ArrayList<>();
                contentAndContentGroups = new ArrayList<>();
                // Each service admin gets one admin link, one link to its NEW_CONTENT group, and
                // one link per selected group. For example, 2 admins and 3 selected groups give 2
                // admin rows and 2 + 2×3 = 8 group rows. Selected groups are resolved for the
                // caller's admin but linked under every requested admin.
                for (Long serviceAdminId : serviceAdminIds) {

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

            // BookEnd metadata is updated first; local rows are written only when this returns
            // true.
            boolean updateSuccess = apiService.updateBeContent(company.getApiKey(), newContent.getBeContentsId(),
                    newContent.getTitle(), newContent.getAuthor(), newContent.getDistributorName(), description, toc,
                    newContent.getKeywords(), newContent.getParam1(), newContent.getParam2(), newContent.getParam3(),
                    newContent.getParam4(), newContent.getParam5());

            // add content to group on bookend
            if (updateSuccess) {

                // The link rows read newContent.getId(), so they must be filled in after this
                // save.
                contentService.saveAndUpdate(newContent);

                // Link the saved content to its service admins
                if (contentServiceAdmins != null) {
                    contentServiceAdmins.forEach(x -> x.setContentId(newContent.getId()));
                    contentServiceAdminService.saveAll(contentServiceAdmins);
                }

                if (contentAndContentGroups != null) {
                    // Link the saved content to its content groups
                    contentAndContentGroups.forEach(x -> x.setContentId(newContent.getId()));

                    if (contentGroupsSelected != null) {

                        for (ContentGroup contentGroup : contentGroupsSelected) {
                            // Only CONTENT_GROUP groups are pushed to BookEnd; other group types
                            // are linked locally only. The push uses the company's BookEnd login,
                            // not its API key.
                            if (contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()) {
                                // Add content to content group on BookEnd
                                log.info("contentGroup Add " + contentGroup.getId() + " " + newContent.getBeContentsId());
                                apiService.addContentToGroup(company.getBeLoginName(), company.getBePassword(),
                                        contentGroup.getBeContentGroupId(), newContent.getBeContentsId(),
                                        newContent.getPublishDate());
                            }
                        }

                    }

                    // Group links, including the NEW_CONTENT ones, are saved after the BookEnd
                    // group additions.
                    contentAndContentGroupService.saveAndUpdateAll(contentAndContentGroups);

                }

            }
            return responseUtil.successResponse(newContent);
        }

    }

}
