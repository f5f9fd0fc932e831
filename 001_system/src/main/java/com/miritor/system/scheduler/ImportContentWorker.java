/*
 * Processes content import records queued in Redis and writes them to the local content tables and
 * to the Bookend API, then closes out finished CSV imports. A pass runs in order. Under a Redis
 * lock it claims up to 30 active records and loads their companies. It then handles each record on
 * its own, creating or updating a Content row and its service-admin and content-group links, and
 * saves the record back to Redis as done or as an error. Later it marks import files DONE when all
 * their records are finished, writes an error report to S3, deletes the Redis records of DONE
 * imports, and removes duplicate content-group links.
 */
package com.miritor.system.scheduler;

import com.miritor.system.amazon.s3.AmazonS3Util;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.bookend.api.model.BeContentDetail;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ContentMostPopular;
import com.miritor.system.entity.ContentServiceAdmin;
import com.miritor.system.entity.ImportCSVFile;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.helper.ContentAndContentGroupHelper;
import com.miritor.system.redis.model.RedisContentData;
import com.miritor.system.redis.service.RedisContentService;
import com.miritor.system.redis.service.RedisLockService;
import com.miritor.system.repository.model.ResetContentContentGroupDTO;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.content_most_popular.ContentMostPopularService;
import com.miritor.system.service.content_service_admin.ContentServiceAdminService;
import com.miritor.system.service.import_csv_file.ImportCSVFileService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.user.UserService;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Job worker whose doWork performs one full import pass each time it is called. Between passes it
 * keeps only its injected services and the configured Redis key suffix.
 */
@Component
public class ImportContentWorker extends JobWorker {
    private static final Logger log = LoggerFactory.getLogger(ImportContentWorker.class);
    /**
     * Property value that names the Redis content data set. It forms the lock key "lock_" +
     * contentData, so every worker that uses the same property contends for the same lock.
     */
    @Value("${spring.redis.data.content-data}")
    private String contentData;
    private RedisContentService redisContentService;
    private ContentService contentService;
    private CompanyService companyService;
    private ImportCSVFileService importCSVFileService;
    private AppConfig appConfig;
    private AmazonS3Util amazonS3Util;
    private ServletContext servletContext;
    private APIService apiService;
    private ContentAndContentGroupHelper contentAndContentGroupHelper;
    private ContentGroupService contentGroupService;
    private ContentAndContentGroupService contentAndContentGroupService;
    private UserService userService;
    private RedisLockService redisLockService;
    private ServiceAdminService serviceAdminService;
    private ContentServiceAdminService contentServiceAdminService;
    private ContentMostPopularService contentMostPopularService;

    /**
     * Constructor injection of every collaborator. Nothing else is set up here, and doWork reads
     * these fields directly.
     */
    @Autowired
    public ImportContentWorker(RedisContentService redisContentService, ContentService contentService, CompanyService companyService, ImportCSVFileService importCSVFileService,
                               AppConfig appConfig, AmazonS3Util amazonS3Util, ServletContext servletContext, APIService apiService,
                               ContentAndContentGroupHelper contentAndContentGroupHelper, ContentGroupService contentGroupService,
                               ContentAndContentGroupService contentAndContentGroupService, UserService userService, RedisLockService redisLockService,
                               ServiceAdminService serviceAdminService, ContentServiceAdminService contentServiceAdminService,
                               ContentMostPopularService contentMostPopularService) {
        this.redisContentService = redisContentService;
        this.contentService = contentService;
        this.companyService = companyService;
        this.importCSVFileService = importCSVFileService;
        this.appConfig = appConfig;
        this.amazonS3Util = amazonS3Util;
        this.servletContext = servletContext;
        this.apiService = apiService;
        this.contentAndContentGroupHelper = contentAndContentGroupHelper;
        this.contentGroupService = contentGroupService;
        this.contentAndContentGroupService = contentAndContentGroupService;
        this.userService = userService;
        this.redisLockService = redisLockService;
        this.serviceAdminService = serviceAdminService;
        this.contentServiceAdminService = contentServiceAdminService;
        this.contentMostPopularService = contentMostPopularService;

    }

    /**
     * Runs one pass: claim a batch, process each record, finalize completed imports, clean up
     * Redis, then remove duplicate content-group links. A failure on one record is caught inside
     * the loop and recorded on that record, so the rest of the batch still runs.
     */
    @Override
    public void doWork() {
        // Start time for the pass-level duration that is logged at the end.
        long startTimeS = System.currentTimeMillis();
        String key = "lock_" + contentData;
        boolean isLock;
        // Spins on tryLock with no sleep or timeout until the lock is acquired. The thread
        // therefore blocks here for as long as another holder keeps the key.
        do {
            isLock = redisLockService.tryLock(key);
        } while (!isLock);

        // Fetches at most 30 records still in ACTIVE import status. This fixed size caps how many
        // records one pass processes.
        List<RedisContentData> redisContentDataList = redisContentService.getListRedisSectionDataByStatusAndSize(Constant.StatusImport.ACTIVE.getValue(), 30);
        // Logging of the batch size and of the final duration happens only when the batch is
        // non-empty, so idle passes write nothing at info level.
        boolean isLog = !redisContentDataList.isEmpty();
        if (isLog) log.info("RedisContentData size: " + redisContentDataList.size());

        // Stays an empty list when there is no batch, and the record loop below then has nothing
        // to iterate.
        List<Company> companyList = new ArrayList<>();

        if (!redisContentDataList.isEmpty()) {
            // Marks the claimed records as pending while the lock is still held. Fetching and
            // marking therefore happen as one step for any other worker that takes the same lock.
            redisContentService.updatePendingRecord(redisContentDataList);

            List<Long> companyIds = redisContentDataList.stream()
                    .map(RedisContentData::getCompanyId).collect(Collectors.toList());

            // Only ACTIVE companies are returned. A record whose company is missing or inactive
            // finds no match in the loop and fails with ERR_COMPANY_NOT_FOUND.
            companyList = companyService.getAllByIdsAndStatus(companyIds, Constant.Status.ACTIVE.getValue());
        }
        // The lock is released before the slow per-record work, so it covers only claiming and the
        // company lookup.
        redisLockService.unlock(key);

        // Each record is handled independently. Its outcome is written into the record itself
        // (status and error message) and saved to Redis after the try block.
        for (RedisContentData data : redisContentDataList) {
            long startTime = System.currentTimeMillis();
            try {
                // Linear search of the preloaded companies, which avoids a database query per
                // record. It yields null when no active company matches the record's company id.
                Company company = companyList.stream().filter(c -> c.getId().equals(data.getCompanyId())).findFirst().orElse(null);
                ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

                // Looks up an existing ACTIVE content with the same Bookend content id. Null sends
                // the record down the create branch, and non-null down the update branch.
                Content content = contentService.getByBeContentsIdAndStatus(data.getBeContentsId(), Constant.Status.ACTIVE.getValue());
                // The Bookend id must belong to the importing company. An active content owned by
                // a different company rejects the record with ERR_BE_CONTENT_ID_INVALID before
                // anything is written.
                if (content != null && !content.getCompanyId().equals(company.getId())) {
                    throw new ApplicationException(APIStatus.ERR_BE_CONTENT_ID_INVALID);
                }

                List<Long> serviceAdminIds = null;
                // A null or empty service admin list both leave serviceAdminIds null. In that case
                // no assignment checks run and the assignments are left unchanged.
                if (data.getServiceAdminIds() != null && !data.getServiceAdminIds().isEmpty()) {
                    serviceAdminIds = data.getServiceAdminIds();
                }

                // Filled only when service admins were requested. It maps each service admin id to
                // its new-content group and is read later by both the update and create branches.
                Map<Long, ContentGroup> contentGroupNewMap = null;
                if (serviceAdminIds != null) {
                    // Loads the requested admins restricted to this company. Any id that is
                    // unknown or belongs to another company makes the count differ from the
                    // request, and the record fails with ERR_SERVICE_ADMIN_NOT_FOUND.
                    List<ServiceAdmin> serviceAdminList = serviceAdminService.getByIdInAndCompanyId(serviceAdminIds, company.getId());

                    if (serviceAdminIds.size() != serviceAdminList.size()) {
                        throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
                    }

                    // Checks each admin's content quota before any write. One admin at its limit
                    // rejects the whole record.
                    for (ServiceAdmin serviceAdmin : serviceAdminList) {
                        List<Content> contents = contentServiceAdminService.getByAndCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
                        List<String> contentIds = contents.stream().map(Content::getId).collect(Collectors.toList());
                        // An existing content already assigned to this admin adds nothing to the
                        // admin's count, so the quota is checked only when it would be a new
                        // assignment.
                        if (content != null) {
                            if (!contentIds.contains(content.getId())) {
                                // Example: maxContent 10 with 10 contents assigned and this
                                // content not among them gives 10 + 1 = 11 > 10, so the record
                                // fails. With 9 assigned, 10 > 10 is false and the record passes.
                                if (contents.size() + 1 > serviceAdmin.getMaxContent()) {
                                    throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_REACH_MAX_CONTENT);
                                }
                            }
                        } else {
                            // A brand-new content always counts as one extra assignment for every
                            // requested admin.
                            if (contents.size() + 1 > serviceAdmin.getMaxContent()) {
                                throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_REACH_MAX_CONTENT);
                            }
                        }
                    }

                    // Each requested admin must have a group of the NEW_CONTENT type. A count that
                    // differs from the number of admins fails the record with
                    // ERR_CONTENT_GROUP_NOT_FOUND.
                    List<ContentGroup> contentGroupsNew = contentGroupService.getByCompanyIdAndServiceAdminIdInAndType(company.getId(), serviceAdminIds, Constant.TypeContentGroup.NEW_CONTENT.getValue());
                    if (contentGroupsNew.size() != serviceAdminList.size()) {
                        throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                    }

                    // Keys the groups by service admin id. Collectors.toMap throws
                    // IllegalStateException on a repeated key, and that error is caught by the
                    // generic handler and recorded as the record's error message.
                    contentGroupNewMap = contentGroupsNew.stream()
                            .collect(Collectors.toMap(ContentGroup::getServiceAdminId, Function.identity()));
                }

                // Update branch. The record's fields overwrite the existing content in memory, but
                // the content is saved only on the Bookend paths below.
                if (content != null) {
                    content.setAuthor(data.getAuthor());
                    content.setTitle(data.getTitle());
                    content.setDescription(data.getDescription());
                    content.setDistributorName(data.getDistributorName());
                    content.setKeywords(data.getKeywords());
                    content.setToc(data.getToc());
                    content.setParam1(data.getParam1());
                    content.setParam2(data.getParam2());
                    content.setParam3(data.getParam3());
                    content.setParam4(data.getParam4());
                    content.setParam5(data.getParam5());
                    content.setPrintableContent(data.getPrintableContent());
                    content.setView(data.isView());
                    // Watermarking is turned off on every update, whatever its previous value was.
                    content.setEnableWatermark(false);

                    // Blank or whitespace-only app ids become null, and other values are trimmed.
                    // Example: "  A1 " is stored as "A1", and "   " is stored as null.
                    content.setContentIdApp(data.getContentIdApp() != null && !data.getContentIdApp().trim().isEmpty() ? data.getContentIdApp().trim() : null);

                    // Bookend is consulted only when the company has an API key and the content
                    // has a Bookend id. Without both, none of the saves in this branch run and the
                    // record is still marked done.
                    if (company.getApiKey() != null && content.getBeContentsId() != null) {
                        // Reads the Bookend content detail using the company API key. A null
                        // result fails the record with ERR_CONTENT_NOT_FOUND.
                        BeContentDetail beContentDetail = apiService.getContentDetail(company.getApiKey(), content.getBeContentsId(), 1);

                        if (beContentDetail == null) {
                            throw new ApplicationException(APIStatus.ERR_CONTENT_NOT_FOUND);
                        }

                        // A content deleted on the Bookend side is saved locally as INACTIVE
                        // before the exception is thrown. The record ends in ERROR, but that
                        // status change is kept.
                        if (beContentDetail.getDeleteFlag()) {
                            content.setStatus(Constant.Status.INACTIVE.getValue());
                            contentService.saveAndUpdate(content);
                            throw new ApplicationException(APIStatus.ERR_CONTENT_NOT_FOUND);
                        }

                        String description = content.getDescription();
                        String toc = content.getToc();

                        // Only the two file type codes tested here change the extension type. Any
                        // other code leaves the current value unchanged.
                        if ("10".equals(beContentDetail.getFileType())) {
                            content.setExtensionType(Constant.DocumentType.PDF.getType());
                        } else if ("34".equals(beContentDetail.getFileType())) {
                            content.setExtensionType(Constant.DocumentType.EPUB.getType());
                        }

                        // Pushes the merged metadata to Bookend. The local save and the assignment
                        // sync both depend on the boolean result.
                        boolean updateSuccess = apiService.updateBeContent(company.getApiKey(),
                                content.getBeContentsId(),
                                content.getTitle(),
                                content.getAuthor(),
                                content.getDistributorName(),
                                description,
                                toc,
                                content.getKeywords(),
                                content.getParam1(),
                                content.getParam2(),
                                content.getParam3(),
                                content.getParam4(),
                                content.getParam5());

                        // Only a successful Bookend update leads to the local save and the
                        // service-admin sync below.
                        if (updateSuccess) {
                            contentService.saveAndUpdate(content);

                            if (serviceAdminIds != null) {
                                List<ContentServiceAdmin> contentServiceAdmins = contentServiceAdminService.getByContentId(content.getId());
                                List<ContentServiceAdmin> contentServiceAdminsSave = new ArrayList<>();
                                List<ContentAndContentGroup> contentAndContentGroupsNew = new ArrayList<>();
                                // With no existing assignments, every requested admin is added.
                                // Each one also gets a link to its new-content group if the
                                // content is still within that group's new-content period.
                                if (contentServiceAdmins.isEmpty()) {
                                    for (Long serviceAdminId : serviceAdminIds) {
                                        // A content counts as new while its age in milliseconds is
                                        // below period days times 86400000. Example: a period of 7
                                        // gives 604800000, and a content created 3 days ago
                                        // (259200000) is linked to the group.
                                        boolean isAddNew = (DateUtil.convertToUTC(new Date()).getTime() - content.getCreatedDate().getTime()) < (86400000L * contentGroupNewMap.get(serviceAdminId).getPeriodForNewContent().intValue());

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
                                    // Computes both set differences against the current
                                    // assignments. Example: current {1,2,3} and requested [2,4]
                                    // give serviceAdminIdsNew {4} to add and serviceAdminIdsOld
                                    // {1,3} to remove, while 2 is left untouched.
                                    Set<Long> serviceAdminIdsOld = contentServiceAdmins.stream().map(ContentServiceAdmin::getServiceAdminId).collect(Collectors.toSet());
                                    Set<Long> serviceAdminIdsNew = new HashSet<>(serviceAdminIds); // serviceAdminIdsNew include Add and Old
                                    serviceAdminIdsNew.removeAll(serviceAdminIdsOld);
                                    // After this step serviceAdminIdsOld holds only the admins
                                    // that are no longer requested. The loop after the additions
                                    // uses it for removal.
                                    serviceAdminIds.forEach(serviceAdminIdsOld::remove);

                                    // Additions apply the same age rule as in the first-assignment
                                    // case.
                                    for (Long serviceAdminId : serviceAdminIdsNew) {
                                        boolean isAddNew = (DateUtil.convertToUTC(new Date()).getTime() - content.getCreatedDate().getTime()) < (86400000L * contentGroupNewMap.get(serviceAdminId).getPeriodForNewContent().intValue());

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

                                    // remove old ServiceAdmin

                                    for (Long serviceAdminId : serviceAdminIdsOld) {
                                        // For each dropped admin, the content's popularity rows
                                        // and group links under that admin are collected so they
                                        // can be deleted.
                                        List<ContentMostPopular> contentMostPopulars = contentMostPopularService.getByCompanyIdAndServiceAdminIdAndContentId(company.getId(), serviceAdminId, content.getId());
                                        List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentId(company.getId(), serviceAdminId, content.getId());
                                        List<Long> contentGroupIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentGroupId).collect(Collectors.toList());
                                        // Fetches the groups behind those links. They are used
                                        // only to remove the content from the matching Bookend
                                        // groups.
                                        List<ContentGroup> contentGroups = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIds, company.getId(), serviceAdminId);
                                        if (!contentAndContentGroups.isEmpty()) {

                                            // Only encoded content is removed from groups on the
                                            // Bookend side. The local links are deleted whether or
                                            // not the content is encoded.
                                            if (content.getEncode() == Constant.EncodeStatus.ENCODED.getValue()) {
                                                for (ContentGroup contentGroup : contentGroups) {
                                                    // Uses the company's Bookend login and password
                                                    // rather than the API key. Each call passes the
                                                    // group's and the content's Bookend ids together
                                                    // with the publish date.
                                                    apiService.updateAndRemoveContentOutGroup(company.getBeLoginName(), company.getBePassword(), contentGroup.getBeContentGroupId(), content.getBeContentsId(), content.getPublishDate(), true);
                                                }
                                            }
                                            // Local group links are deleted after the Bookend
                                            // calls in this block have been made.
                                            contentAndContentGroupService.deleteAll(contentAndContentGroups);
                                        }
                                        if (!contentMostPopulars.isEmpty()) {
                                            contentMostPopularService.deleteAll(contentMostPopulars);
                                        }

                                    }

                                    if (!serviceAdminIdsOld.isEmpty()) {
                                        // The assignment rows are deleted last, after their group
                                        // links and popularity rows are gone. The call is skipped
                                        // when no admin was dropped.
                                        contentServiceAdminService.deleteByServiceAdminIdInAndContentId(serviceAdminIdsOld, content.getId());
                                    }
                                }

                                // New assignments and new group links are saved only when there
                                // are any, after any removals.
                                if (!contentServiceAdminsSave.isEmpty()) {
                                    contentServiceAdminService.saveAll(contentServiceAdminsSave);
                                }
                                if (!contentAndContentGroupsNew.isEmpty()) {
                                    contentAndContentGroupService.saveAndUpdateAll(contentAndContentGroupsNew);
                                }
                            }
                        }
                    }
                    // Reached whenever no exception was thrown, including the cases where Bookend
                    // was not consulted or its update returned false.
                    data.setStatus(Constant.StatusImport.INACTIVE.getValue());
                } else {
                    // Create branch. A Content is built from the record and saved only after the
                    // Bookend checks pass.
                    Content newContent = new Content();
                    newContent.setCompanyId(data.getCompanyId());
                    newContent.setBeContentsId(data.getBeContentsId());
                    newContent.setAuthor(data.getAuthor());
                    newContent.setTitle(data.getTitle());
                    newContent.setDescription(data.getDescription());
                    newContent.setDistributorName(data.getDistributorName());
                    newContent.setKeywords(data.getKeywords());
                    newContent.setToc(data.getToc());
                    newContent.setParam1(data.getParam1());
                    newContent.setParam2(data.getParam2());
                    newContent.setParam3(data.getParam3());
                    newContent.setParam4(data.getParam4());
                    newContent.setParam5(data.getParam5());
                    newContent.setView(data.isView());
                    newContent.setPrintableContent(data.getPrintableContent());
                    newContent.setContentIdApp(data.getContentIdApp() != null && !data.getContentIdApp().trim().isEmpty() ? data.getContentIdApp().trim() : null);
                    newContent.setStatus(Constant.Status.ACTIVE.getValue());
                    // New content starts as ACTIVE and ENCODED.
                    newContent.setEncode(Constant.EncodeStatus.ENCODED.getValue());

                    // Kept null when no service admins were requested, so the saves after the
                    // content save are skipped.
                    List<ContentServiceAdmin> contentServiceAdmins = null;
                    List<ContentAndContentGroup> contentAndContentGroups = null;

                    if (serviceAdminIds != null) {
                        contentServiceAdmins = new ArrayList<>();
                        contentAndContentGroups = new ArrayList<>();

                        // Each requested admin gets an assignment and a link to its new-content
                        // group. No age check is applied here, unlike the update branch.
                        for (Long serviceAdminId : serviceAdminIds) {
                            // The content id is not known yet. It is filled in on these objects
                            // after the content itself has been saved.
                            ContentServiceAdmin contentServiceAdmin = new ContentServiceAdmin();
                            contentServiceAdmin.setCompanyId(company.getId());
                            contentServiceAdmin.setServiceAdminId(serviceAdminId);
                            contentServiceAdmins.add(contentServiceAdmin);

                            ContentAndContentGroup contentAndContentGroup = new ContentAndContentGroup();
                            contentAndContentGroup.setCompanyId(company.getId());
                            contentAndContentGroup.setServiceAdminId(serviceAdminId);
                            contentAndContentGroup.setContentGroupId(contentGroupNewMap.get(serviceAdminId).getId());
                            contentAndContentGroup.setAddNewContent(false);
                            contentAndContentGroups.add(contentAndContentGroup);
                        }
                    }

                    // A missing or deleted Bookend content aborts the record before anything is
                    // saved locally, and so does a failed updateBeContent.
                    if (company.getApiKey() != null && newContent.getBeContentsId() != null) {
                        // The same Bookend lookup as in the update branch. Here a deleted Bookend
                        // content simply fails the record, because nothing local exists yet.
                        BeContentDetail beContentDetail = apiService.getContentDetail(company.getApiKey(), newContent.getBeContentsId(), 1);

                        if (beContentDetail == null || beContentDetail.getDeleteFlag()) {
                            throw new ApplicationException(APIStatus.ERR_CONTENT_NOT_FOUND);
                        }

                        String description = newContent.getDescription();
                        String toc = newContent.getToc();

                        // Same file type mapping as in the update branch. Unmatched codes leave
                        // the extension type unset.
                        if ("10".equals(beContentDetail.getFileType())) {
                            newContent.setExtensionType(Constant.DocumentType.PDF.getType());
                        } else if ("34".equals(beContentDetail.getFileType())) {
                            newContent.setExtensionType(Constant.DocumentType.EPUB.getType());
                        }

                        boolean updateSuccess = apiService.updateBeContent(company.getApiKey(),
                                newContent.getBeContentsId(),
                                newContent.getTitle(),
                                newContent.getAuthor(),
                                newContent.getDistributorName(),
                                description,
                                toc,
                                newContent.getKeywords(),
                                newContent.getParam1(),
                                newContent.getParam2(),
                                newContent.getParam3(),
                                newContent.getParam4(),
                                newContent.getParam5());
                        // Unlike the update branch, a failed Bookend update fails the record here,
                        // with ERR_INTERNAL_SERVER.
                        if (!updateSuccess) {
                            throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
                        }
                    }

                    // The content is saved first, and its id is then read from newContent to fill
                    // in the pending assignments and links.
                    contentService.saveAndUpdate(newContent);
                    if (contentServiceAdmins != null) {
                        // Copies the id of the saved content into each assignment before the batch
                        // save.
                        contentServiceAdmins.forEach(x -> x.setContentId(newContent.getId()));
                        contentServiceAdminService.saveAll(contentServiceAdmins);
                    }

                    if (contentAndContentGroups != null) {
                        contentAndContentGroups.forEach(x -> x.setContentId(newContent.getId()));
                        contentAndContentGroupService.saveAndUpdateAll(contentAndContentGroups);
                    }

                    // Marks the record as successfully imported.
                    data.setStatus(Constant.StatusImport.INACTIVE.getValue());
                }
            } catch (ApplicationException ex) {
                // ApplicationException handler. The record is marked ERROR, and its message is
                // localized for the user who submitted the import.
                data.setStatus(Constant.StatusImport.ERROR.getValue());
                // Looks up the importing user to choose the message language.
                User userAdmin = userService.getByIdAndStatus(data.getUserId(), Constant.Status.ACTIVE.getValue());
                int code = ex.getApiStatus().getCode();
                // The code is mapped back to the enum so that its descriptions can be read.
                APIStatus apiStatus = APIStatus.getEnum(code);
                String errorMessages = apiStatus.getJaDescription();
                // The Japanese description is the default. The English one is used only when the
                // user exists and has a language other than "ja", so a missing or inactive user
                // gets Japanese.
                if (userAdmin != null && !"ja".equals(userAdmin.getLang())) {
                    errorMessages = apiStatus.getDescription();
                }
                // The listed statuses store the localized description. Any other status, including
                // the service admin and internal server errors thrown above, stores the
                // exception's own message.
                switch (apiStatus) {
                    case ERR_BOOKEND:
                        data.setErrorMessages(errorMessages);
                        break;
                    case ERR_COMPANY_NOT_FOUND:
                        data.setErrorMessages(errorMessages);
                        break;
                    case ERR_BE_CONTENT_ID_INVALID:
                        data.setErrorMessages(errorMessages);
                        break;
                    case ERR_CONTENT_GROUP_NOT_FOUND:
                        data.setErrorMessages(errorMessages);
                        break;
                    case ERR_CONTENT_NOT_FOUND:
                        data.setErrorMessages(errorMessages);
                        break;
                    case ERR_SERVICE_ADMIN_REACH_MAX_CONTENT:
                        data.setErrorMessages(errorMessages);
                        break;
                    default:
                        data.setErrorMessages(ex.getMessage());
                        break;
                }
            } catch (Exception ex) {
                // Any other exception also marks the record ERROR with its raw message, so the
                // loop continues with the next record.
                data.setStatus(Constant.StatusImport.ERROR.getValue());
                data.setErrorMessages(ex.getMessage());
            }

            // Writes the record's final status and message back to Redis. This happens for success
            // and error alike.
            redisContentService.save(data);

            // Per-record timing is logged for every record, independent of isLog.
            long elapsedTime = System.currentTimeMillis() - startTime;
            log.info("Total elapsed handling each content data record in milliseconds: " + elapsedTime);
        }

        // Selects content CSV imports that are active, still marked ON_PROCESS, and not flagged as
        // an upgrade version.
        List<ImportCSVFile> importCSVFileList = importCSVFileService.getAllByStatusAndProcessStatusAndTypeAndIsUpgradeVersion(Constant.Status.ACTIVE.getValue(), Constant.processStatus.ON_PROCESS.getValue(), Constant.type.CSV_CONTENT.getValue(), false);
        if (!importCSVFileList.isEmpty()) {
            // The import file name serves as the importing id that groups Redis records. Duplicate
            // names are collapsed.
            List<String> importingIds = importCSVFileList.stream().map(ImportCSVFile::getName).distinct().collect(Collectors.toList());
            for (String importingId : importingIds) {
                List<RedisContentData> groupingRecords = redisContentService.getListRedisContentDataByImportingId(importingId);
                if (groupingRecords != null && !groupingRecords.isEmpty()) {
                    // Success means INACTIVE and failure means ERROR. Records still ACTIVE or
                    // PENDING count as not done.
                    long totalSuccess = groupingRecords.stream().filter(redisContentData -> redisContentData.getStatus() == Constant.StatusImport.INACTIVE.getValue()).count();
                    long totalError = groupingRecords.stream().filter(redisContentData -> redisContentData.getStatus() == Constant.StatusImport.ERROR.getValue()).count();
                    long totalDone = totalSuccess + totalError;
                    // Example: 30 records with 25 successes and 5 errors give 30 * 1.0 / 30 * 100
                    // = 100, so the import is finalized. With 2 still pending, 28 / 30 * 100 is
                    // about 93.3 and the import waits for a later pass.
                    double percent = totalDone * 1.0 / groupingRecords.size() * 100;
                    if (percent == 100) {
                        long totalNot = groupingRecords.stream().filter(redisContentData -> redisContentData.getStatus() == Constant.StatusImport.ACTIVE.getValue()).count();
                        long totalPending = groupingRecords.stream().filter(redisContentData -> redisContentData.getStatus() == Constant.StatusImport.PENDING.getValue()).count();
                        log.info("importId-" + importingId + "-total-" + groupingRecords.size() + "-not-" + totalNot + "-pending-" + totalPending + "-success-" + totalSuccess + "-error-" + totalError);
                        ImportCSVFile importCSVFile = importCSVFileService.getByNameAndType(importingId, Constant.type.CSV_CONTENT.getValue());
                        // A null totalContent guards the finalization, so each import file is
                        // closed out at most once.
                        if (importCSVFile != null && importCSVFile.getTotalContent() == null) {
                            List<RedisContentData> errorList = groupingRecords.stream().filter(redisUserData -> redisUserData.getStatus() == Constant.StatusImport.ERROR.getValue()).collect(Collectors.toList());
                            importCSVFile.setTotalContent(totalDone);
                            log.info("DONE importId - " + importingId + ", errorList - " + errorList.size());
                            importCSVFile.setErrorNumber((long) errorList.size());
                            importCSVFile.setProcessStatus(Constant.processStatus.DONE.getValue());
                            importCSVFile.setCompletionDate(DateUtil.convertToUTC(new Date()));

                            // The uploaded CSV lives under upload directory plus company upload
                            // directory, followed by the file name.
                            String pathDirectory = appConfig.uploadDirectory + appConfig.companyUploadFileDirectory;
                            StringBuilder filePathBuilder = new StringBuilder(pathDirectory).append("/").append(importCSVFile.getName());

                            // The source CSV is deleted from S3 once its import is complete. The
                            // result is only logged.
                            boolean isDeleted = amazonS3Util.deleteFile(filePathBuilder.toString(), false);
                            log.info("Upload File " + importCSVFile.getName() + " is deleted: " + isDeleted);

                            // An error report is produced only when there were failures and no
                            // report has been recorded yet.
                            if(!errorList.isEmpty() && importCSVFile.getErrorFileName() == null) {
                                try {
                                    // A random UUID name keeps report files from colliding.
                                    String name = UUID.randomUUID().toString() + ".txt";
                                    StringBuilder fileErrorPathBuilder = new StringBuilder().append(appConfig.uploadDirectory).append(appConfig.companyFileErrorDirectory).append("/").append(name);
                                    // Written under the servlet context's real path. The relative
                                    // part is reused as the S3 key, so the local and remote
                                    // layouts match.
                                    String newErrorFilePath = servletContext.getRealPath("/") + fileErrorPathBuilder.toString();

                                    File errorFile = new File(newErrorFilePath);
                                    // Creates the parent directories before the PrintWriter opens
                                    // the file.
                                    if (!errorFile.exists()) {
                                        errorFile.getParentFile().mkdirs();
                                    }

                                    PrintWriter writer = new PrintWriter(errorFile, "UTF-8");
                                    // One line per failed record, in the form "ContentsID
                                    // :<beContentsId> :<message>".
                                    errorList.forEach(item -> writer.println("ContentsID :" + item.getBeContentsId() + " :" + item.getErrorMessages()));
                                    writer.close();

                                    boolean isUploaded = amazonS3Util.uploadFile(newErrorFilePath, fileErrorPathBuilder.toString(), false);
                                    log.info("Error File " + errorFile.getName() + " is uploaded: " + isUploaded);
                                    // The report name is stored, and the local copy deleted, only
                                    // when the upload succeeds.
                                    if (isUploaded) {
                                        importCSVFile.setErrorFileName(errorFile.getName());
                                        if (errorFile.exists()) errorFile.delete();
                                    }
                                } catch (IOException e) {
                                    // IOException while writing or uploading the report is logged.
                                    // The import file is still saved as DONE below, without a
                                    // report name.
                                    e.printStackTrace();
                                    log.info(e.getMessage());
                                }
                            }
                            // Persists the totals, DONE status, and completion date, with or
                            // without an error report.
                            importCSVFileService.saveAndUpdate(importCSVFile);
                        }
                    }
                }
            }
        }

        // Cleanup step. Imports with any finished record are checked, and all Redis records of an
        // import whose file is DONE are deleted.
        List<RedisContentData> redisContentDataDoneList = redisContentService.getListInactiveAndError();
        if(redisContentDataDoneList != null && !redisContentDataDoneList.isEmpty()) {
            List<String> importingIds = redisContentDataDoneList.stream().map(RedisContentData::getImportingId).distinct().collect(Collectors.toList());
            List<ImportCSVFile> importCSVFiles = importCSVFileService.getAllByNamesAndType(importingIds, Constant.type.CSV_CONTENT.getValue());
            // Only imports whose file has reached DONE are cleared. Their records must stay in
            // Redis until then so that the progress count above can run.
            List<String> names = importCSVFiles.stream().filter(uploadFile -> (uploadFile.getProcessStatus() == Constant.processStatus.DONE.getValue())).map(ImportCSVFile::getName).distinct().collect(Collectors.toList());
            for(String importId: names) {
                List<RedisContentData> deleteList = redisContentService.getListRedisContentDataByImportingId(importId);
                if(deleteList != null && !deleteList.isEmpty()){
                    log.info("importId - " + importId + " - delete - "+ deleteList.size());
                    // Deletes every Redis record of the import, as fetched by importing id.
                    redisContentService.delete(deleteList);
                }
            }
        }

        // For each content and group pair returned by the count query, the rows with a null user
        // id are reduced to one.
        List<ResetContentContentGroupDTO> resetContentContentGroups = contentAndContentGroupService.getCountContentContentGroup();

        if (resetContentContentGroups != null && !resetContentContentGroups.isEmpty()) {
            for (ResetContentContentGroupDTO resetContentContentGroup : resetContentContentGroups) {
                List<ContentAndContentGroup> contentAndContentGroupList = contentAndContentGroupService.getAllByContentIdAndContentGroupIdAndUserIdIsNull(resetContentContentGroup.getContentId(), resetContentContentGroup.getContentGroupId());
                if (!contentAndContentGroupList.isEmpty()) {
                    // Keeps the first row and deletes the rest. Example: three matching rows
                    // become one and two are deleted.
                    contentAndContentGroupList.remove(contentAndContentGroupList.get(0));
                    contentAndContentGroupService.deleteAll(contentAndContentGroupList);
                }
            }
        }
        long endTimeS = System.currentTimeMillis();
        // Total pass duration, logged only when a batch was processed.
        if (isLog) log.info("duration RedisContentData: " + (endTimeS - startTimeS));
    }

    /**
     * Reports this worker's job type to the JobWorker base as SINGLE.
     */
    @Override
    public JobType getJobType() {
        return JobType.SINGLE;
    }

    @Override
    public String getJobName() {
        return "ImportContentWorker";
    }

    /**
     * Always reports a non-empty queue to the JobWorker base, whether or not any Redis records are
     * waiting.
     */
    @Override
    public Boolean isQueueEmpty() {
        return false;
    }
}
