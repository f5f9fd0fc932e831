package com.miritor.system.controller;
import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.bookend.api.model.BeContentDetail;
import com.miritor.system.common.enumManage.CompanyType;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.request.ContentModelUpdate;
import com.miritor.system.controller.model.request.ReferrerLinkRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ContentMostPopular;
import com.miritor.system.entity.ContentServiceAdmin;
import com.miritor.system.entity.ReferrerLink;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.ContentHelper;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.content_most_popular.ContentMostPopularService;
import com.miritor.system.service.content_service_admin.ContentServiceAdminService;
import com.miritor.system.service.referrer_link.ReferrerLinkService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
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
import org.springframework.web.bind.annotation.RestController;

/**
 * Endpoints under /api/v1/content. The result of each operation depends on the caller's system
 * role and company.
 */
@Validated
@RestController
@RequestMapping("/api/v1/content")
public class ContentController extends AbstractBaseController {

    @Autowired
    ContentService contentService;
    @Autowired
    APIService apiService;
    @Autowired
    ContentAndContentGroupService contentAndContentGroupService;
    @Autowired
    ContentGroupService contentGroupService;
    @Autowired
    private CompanyHelper companyHelper;
    @Autowired
    private ContentMostPopularService contentMostPopularService;
    @Autowired
    private ContentHelper contentHelper;
    @Autowired
    private ServiceAdminService serviceAdminService;
    @Autowired
    private ContentServiceAdminService contentServiceAdminService;
    @Autowired
    private ReferrerLinkService referrerLinkService;

    // Updates a content: company admins edit its metadata and service admin assignments,
    // service admins manage its content groups and referrer links.
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName())")
    @RequestMapping(path = "/update/{id}", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateContent(@PathVariable(name = "id") String id, @RequestBody @Valid ContentModelUpdate contentModelUpdate, @AuthSession AuthUser authUser) {
        Company company = companyHelper.getCompanyById(authUser.getCompanyId());
        Content content = contentService.getByIdAndCompanyId(id, authUser.getCompanyId());
        ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
        // The switch has no default branch. Any other role returns the content unchanged.
        switch (authUser.getSystemRole()) {
            case SERVICE_ADMIN: {
                ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
                ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
                // The content is reloaded through the assignment table, so a service admin can
                // only update content that is assigned to it.
                content = contentServiceAdminService.getContentByContentIdAndCompanyIdAndServiceAdminId(id, company.getId(), authUser.getServiceAdminId());
                ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
                // A null list leaves the group membership unchanged. Duplicate IDs are removed
                // before the assignment.
                if (contentModelUpdate.getContentGroupIds() != null) {
                    List<Long> contentGroupIds = contentModelUpdate.getContentGroupIds().stream().distinct().collect(Collectors.toList());
                    contentHelper.assignContentToContentGroup(company, serviceAdmin, content, contentGroupIds);
                }
                // The request list is the full desired set of referrer links. A null list leaves
                // the links untouched, while an empty list deletes all of them for this content
                // and admin.
                if (contentModelUpdate.getReferrerLinkRequests() != null) {
                    // Null IDs are dropped so that only existing links are looked up. Requests
                    // without an ID are handled as new links in the loop below.
                    List<Long> referrerLinkIds = contentModelUpdate.getReferrerLinkRequests().stream().map(ReferrerLinkRequest::getId).filter(Objects::nonNull).distinct().collect(Collectors.toList());
                    List<ReferrerLink> referrerLinksExist = referrerLinkService.getByIdInAndContentIdAndCompanyIdAndServiceAdminId(referrerLinkIds, content.getId(), company.getId(), serviceAdmin.getId());
                    Map<Long, ReferrerLink> referrerLinkMap = referrerLinksExist.stream().collect(Collectors.toMap(ReferrerLink::getId, Function.identity()));
                    List<ReferrerLink> referrerLinks = new ArrayList<>();
                    Content finalContent = content;
                    contentModelUpdate.getReferrerLinkRequests().forEach(referrerLinkRequest -> {
                        // A request with no ID, or with an ID that does not belong to this
                        // content, company and admin, creates a new link instead of updating one.
                        // This means an ID from elsewhere cannot be used to edit another owner's
                        // link.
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
                    // The keep list is built from the saved links, so newly created links are not
                    // deleted by the next step. Links of this content and admin that are missing
                    // from the request are removed. An empty request list removes them all.
                    referrerLinkIds = referrerLinks.stream().map(ReferrerLink::getId).distinct().collect(Collectors.toList());
                    if (referrerLinkIds.isEmpty()) {
                        referrerLinkService.deleteByContentIdAndCompanyIdAndServiceAdminId(content.getId(), company.getId(), serviceAdmin.getId());
                    } else {
                        referrerLinkService.deleteByIdNotInAndContentIdAndCompanyIdAndServiceAdminId(referrerLinkIds, content.getId(), company.getId(), serviceAdmin.getId());
                    }
                }
                break;
            }
            case COMPANY_ADMIN: {
                boolean isChangePublishDate = false;
                // This stays null when the request has no serviceAdminIds. In that case the
                // assignments are left unchanged after the save.
                List<Long> serviceAdminIds = null;
                if (contentModelUpdate.getServiceAdminIds() != null) {
                    serviceAdminIds = contentModelUpdate.getServiceAdminIds().stream().distinct().collect(Collectors.toList());
                }
                content = contentService.getByIdAndCompanyId(id, authUser.getCompanyId());
                ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
                Map<Long, ContentGroup> contentGroupNewMap = null;
                if (serviceAdminIds != null) {
                    List<ServiceAdmin> serviceAdminList = serviceAdminService.getByIdInAndCompanyId(serviceAdminIds, company.getId());
                    // The IDs were de-duplicated above, so a repeated ID in the request does not
                    // cause a false mismatch here. Any ID outside this company makes the counts
                    // differ and rejects the request.
                    if (serviceAdminIds.size() != serviceAdminList.size()) {
                        throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
                    }
                    for (ServiceAdmin serviceAdmin : serviceAdminList) {
                        List<Content> contents = contentServiceAdminService.getByAndCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
                        List<String> contentIds = contents.stream().map(Content::getId).collect(Collectors.toList());
                        // A content that is already assigned to this admin does not count against
                        // the quota. With maxContent 10 and 10 other contents already assigned,
                        // adding this one gives 11 and is rejected.
                        if (!contentIds.contains(content.getId()) &&
                                contents.size() + 1 > serviceAdmin.getMaxContent()) {
                            throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_REACH_MAX_CONTENT);
                        }
                    }
                    List<ContentGroup> contentGroupsNew = contentGroupService.getByCompanyIdAndServiceAdminIdInAndType(company.getId(), serviceAdminIds, Constant.TypeContentGroup.NEW_CONTENT.getValue());
                    // Every requested service admin must own a NEW_CONTENT group. Otherwise the
                    // lookups in contentGroupNewMap would find nothing.
                    if (contentGroupsNew.size() != serviceAdminList.size()) {
                        throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                    }
                    // Collectors.toMap throws on a duplicate key, so each requested service admin
                    // must have exactly one NEW_CONTENT group. The get calls further down rely on
                    // every requested ID being present in this map.
                    contentGroupNewMap = contentGroupsNew.stream().collect(Collectors.toMap(ContentGroup::getServiceAdminId, Function.identity()));
                }

                // The check on the encode status comes after all validation and before any field
                // is changed. A content that is not encoded is rejected outright.
                if (content.getEncode() != Constant.EncodeStatus.ENCODED.getValue()) {
                    throw new ApplicationException(APIStatus.ERR_CONTENT_ENCODING);
                }
                if (contentModelUpdate.getContentIdApp() != null && company.isSupportMobileApp()) {
                    // A blank value clears contentIdApp. The field is ignored entirely when the
                    // company does not support the mobile app.
                    content.setContentIdApp(contentModelUpdate.getContentIdApp().trim().isEmpty() ? null : contentModelUpdate.getContentIdApp().trim());
                }

                // beContentsId is changed only when the trimmed value is non-blank and differs
                // from the current one. It must not be in use by another active content. It must
                // also exist, and not be flagged deleted, in the remote service.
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

                // A blank author or title is ignored, so these two fields can never be cleared.
                // The fields below accept an empty string after trimming.
                if (contentModelUpdate.getAuthor() != null && !contentModelUpdate.getAuthor().trim().isEmpty()) {
                    content.setAuthor(contentModelUpdate.getAuthor().trim());
                }

                if (contentModelUpdate.getTitle() != null && !contentModelUpdate.getTitle().trim().isEmpty()) {
                    content.setTitle(contentModelUpdate.getTitle().trim());
                }

                if (contentModelUpdate.getDistributorName() != null) {
                    content.setDistributorName(contentModelUpdate.getDistributorName().trim());
                }

                if (contentModelUpdate.getPrintableContent() != null) {
                    // The return value is discarded. The stored value is the request value
                    // unchanged.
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

                // The watermark flag is applied only to PDF content. For other types it is ignored
                // without an error.
                if (Constant.DocumentType.PDF.getType().equals(content.getExtensionType()) && contentModelUpdate.getIsEnableWatermark() != null) {
                    content.setEnableWatermark(contentModelUpdate.getIsEnableWatermark());
                }

                if (contentModelUpdate.getIsView() != null) {
                    content.setView(contentModelUpdate.getIsView());
                }

                if (contentModelUpdate.getPublishDate() != null) {
                    // The default zone is Asia/Tokyo when the company has no time zone. A zone ID
                    // that cannot be parsed is reported as ERR_ZONE_ID rather than being replaced
                    // by the default.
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
                    // isChangePublishDate is set only when the converted date really differs. It
                    // later decides whether the groups of retained admins are updated remotely.
                    if (publishDate != null && (content.getPublishDate() == null || publishDate.getTime() != content.getPublishDate().getTime())) {
                        content.setPublishDate(publishDate);
                        isChangePublishDate = true;
                    }
                }

                // In a single-service company, a company admin who also carries a service admin ID
                // manages content groups and referrer links here. It works the same way as the
                // SERVICE_ADMIN branch.
                if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType()) && authUser.getServiceAdminId() != null) {
                    ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
                    ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
                    if (contentModelUpdate.getContentGroupIds() != null) {
                        List<Long> contentGroupIds = contentModelUpdate.getContentGroupIds().stream().distinct().collect(Collectors.toList());
                        contentHelper.assignContentToContentGroup(company, serviceAdmin, content, contentGroupIds);
                    }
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

                // Nothing from the company admin branch is stored locally unless the company has
                // an API key and the content has a beContentsId. Without both, the edits are made
                // in memory only.
                if (company.getApiKey() != null && content.getBeContentsId() != null) {
                    String description = content.getDescription();
                    String toc = content.getToc();
                    boolean updateSuccess = apiService.updateBeContent(
                            company.getApiKey(), content.getBeContentsId(), content.getTitle(), content.getAuthor(),
                            content.getDistributorName(), description, toc, content.getKeywords(), content.getParam1(),
                            content.getParam2(), content.getParam3(), content.getParam4(), content.getParam5());
                    // The local save and every service admin reassignment happen only after the
                    // remote update succeeds. This keeps the two sides from diverging when the
                    // remote call fails.
                    if (updateSuccess) {
                        contentService.saveAndUpdate(content);
                        if (serviceAdminIds != null) {
                            List<ContentServiceAdmin> contentServiceAdmins = contentServiceAdminService.getByContentId(content.getId());
                            List<ContentServiceAdmin> contentServiceAdminsSave = new ArrayList<>();
                            List<ContentAndContentGroup> contentAndContentGroupsNew = new ArrayList<>();
                            // When the content has no assignments yet, every requested admin is
                            // added. No removal or publish-date sync is needed in that case.
                            if (contentServiceAdmins.isEmpty()) {
                                for (Long serviceAdminId : serviceAdminIds) {
                                    // The content joins this admin's NEW_CONTENT group only if it
                                    // was created less than periodForNewContent days ago. The
                                    // 1000L keeps the product in long arithmetic. With a period of
                                    // 7 the window is 604,800,000 ms. With a period of 30 it is
                                    // 2,592,000,000 ms, which is above the int maximum of
                                    // 2,147,483,647.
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
                            } else {
                                // The two sets are computed before either is changed. Old ends up
                                // as existing minus requested, which are the admins to unassign.
                                // New is requested minus existing, which are the admins to add.
                                // For example, existing {1,2} and requested {2,3} give New {3} and
                                // Old {1}.
                                Set<Long> serviceAdminIdsOld = contentServiceAdmins.stream().map(ContentServiceAdmin::getServiceAdminId).collect(Collectors.toSet());
                                Set<Long> serviceAdminIdsNew = new HashSet<>(serviceAdminIds);
                                serviceAdminIdsNew.removeAll(serviceAdminIdsOld);
                                serviceAdminIds.forEach(serviceAdminIdsOld::remove);
                                for (Long serviceAdminId : serviceAdminIdsNew) {
                                    // This is the same rule as the empty-assignment branch,
                                    // applied only to admins newly added by this request. Admins
                                    // that stay assigned keep their existing NEW_CONTENT state.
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
                                // For each unassigned admin, the content is first removed from
                                // that admin's content groups remotely (last argument true). After
                                // that, the local group links and most-popular rows are deleted.
                                for (Long serviceAdminId : serviceAdminIdsOld) {
                                    List<ContentMostPopular> contentMostPopulars = contentMostPopularService.getByCompanyIdAndServiceAdminIdAndContentId(company.getId(), serviceAdminId, content.getId());
                                    List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentId(company.getId(), serviceAdminId, content.getId());
                                    List<Long> contentGroupIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentGroupId).collect(Collectors.toList());
                                    List<ContentGroup> contentGroups = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIds, company.getId(), serviceAdminId);
                                    if (!contentAndContentGroups.isEmpty()) {
                                        if (content.getEncode() == Constant.EncodeStatus.ENCODED.getValue()) {
                                            for (ContentGroup contentGroup : contentGroups) {
                                                apiService.updateAndRemoveContentOutGroup(company.getBeLoginName(), company.getBePassword(), contentGroup.getBeContentGroupId(), content.getBeContentsId(), content.getPublishDate(), true);
                                            }
                                        }
                                        contentAndContentGroupService.deleteAll(contentAndContentGroups);
                                    }
                                    if (!contentMostPopulars.isEmpty()) {
                                        contentMostPopularService.deleteAll(contentMostPopulars);
                                    }
                                }
                                // Admins that stay assigned have their content groups updated
                                // remotely with the new publish date (last argument false). Newly
                                // added admins are skipped because they have no group links yet.
                                if (isChangePublishDate) {
                                    for (Long serviceAdminId : serviceAdminIds) {
                                        if (serviceAdminIdsNew.contains(serviceAdminId)) {
                                            continue;
                                        }
                                        List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentId(company.getId(), serviceAdminId, content.getId());
                                        List<Long> contentGroupIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentGroupId).collect(Collectors.toList());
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

                                // Assignment rows are deleted only after the dependent group and
                                // most-popular rows of those admins have been cleaned up.
                                if (!serviceAdminIdsOld.isEmpty()) {
                                    contentServiceAdminService.deleteByServiceAdminIdInAndContentId(serviceAdminIdsOld, content.getId());
                                }
                            }
                            if (!contentServiceAdminsSave.isEmpty()) {
                                contentServiceAdminService.saveAll(contentServiceAdminsSave);

                            }
                            if (!contentAndContentGroupsNew.isEmpty()) {
                                contentAndContentGroupService.saveAndUpdateAll(contentAndContentGroupsNew);
                            }
                        }
                    }
                }
                break;
            }
        }

        // This returns the content as changed in memory. In the company admin branch it has been
        // stored only if the remote update succeeded.
        return responseUtil.successResponse(content);
    }
}
