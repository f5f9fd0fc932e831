/*
 * Runs long account and export jobs on the "taskExecutor" pool instead of the request thread.
 * These jobs remove end users that an uploaded CSV no longer lists, write user, content and
 * billing-report CSV files, and delete temporary files with retries. Each export entry point
 * builds a timestamped file name and hands it to a private handler. The handler writes the rows
 * through a Super CSV bean writer into a UTF-8 file under the servlet path, uploads that file to
 * S3 under the same relative path, then deletes the local copy. The entry point then marks the
 * ExportCSVFile record as DOWNLOAD and stores the file name only when the upload succeeded. For
 * Gakken ID accounts, display names are fetched in bulk from the Gakken side and replace the
 * stored names in the output.
 */
package com.miritor.system.service.async_service;

import com.miritor.system.amazon.s3.AmazonS3Util;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.CompanyType;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.ExportBillingReportResponse;
import com.miritor.system.controller.model.reponse.ExportCSVModel;
import com.miritor.system.controller.model.reponse.ExportUserResponse;
import com.miritor.system.controller.model.reponse.GakkenBulkUserResponse;
import com.miritor.system.controller.model.reponse.GakkenUserResponse;
import com.miritor.system.controller.model.reponse.TransactionResponse;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ContentServiceAdmin;
import com.miritor.system.entity.ExportCSVFile;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndContentGroup;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.ContentHelper;
import com.miritor.system.helper.GakkenIDLoginHelper;
import com.miritor.system.helper.UserAndSubscriptionPlanHelper;
import com.miritor.system.helper.UserHelper;
import com.miritor.system.redis.service.RedisUserService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.content_service_admin.ContentServiceAdminService;
import com.miritor.system.service.export_csv_file.ExportCSVFileService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_content_group.UserAndContentGroupService;
import com.miritor.system.service.user_group.UserGroupService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.data.domain.Page;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.supercsv.encoder.DefaultCsvEncoder;
import org.supercsv.io.CsvBeanWriter;
import org.supercsv.io.ICsvBeanWriter;
import org.supercsv.prefs.CsvPreference;

/**
 * Holds no per-job state in fields. Every job works only on its arguments and locals, so
 * concurrent jobs on the executor share nothing but the injected services.
 */
@Service
public class AsyncService {

    private static final Logger log = LoggerFactory.getLogger(AsyncService.class);

    @Autowired
    UserService userService;

    @Autowired
    RedisUserService redisUserService;

    @Autowired
    UserGroupService userGroupService;

    @Autowired
    APIService apiService;

    @Autowired
    AmazonS3Util amazonS3Util;

    @Autowired
    ContentGroupService contentGroupService;

    @Autowired
    UserAndContentGroupService userAndContentGroupService;

    @Autowired
    private CompanyHelper companyHelper;

    @Autowired
    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;

    @Autowired
    private UserAndSubscriptionPlanHelper userAndSubscriptionPlanHelper;

    @Autowired
    private UserHelper userHelper;

    @Autowired
    private GakkenIDLoginHelper gakkenIDLoginHelper;

    @Autowired
    private ExportCSVFileService exportCSVFileService;

    /**
     * Supplies the two folder parts that build both the relative S3 key and the local temporary
     * path for every export.
     */
    @Autowired
    private AppConfig appConfig;

    @Autowired
    private ContentService contentService;

    @Autowired
    private ContentHelper contentHelper;

    @Autowired
    private ServiceAdminService serviceAdminService;

    /**
     * Read only by the content export, for the comma-separated content.key column list.
     */
    @Autowired
    private Environment env;

    @Autowired
    private ContentServiceAdminService contentServiceAdminService;

    @Autowired
    private ContentAndContentGroupService contentAndContentGroupService;

    /**
     * Soft-deletes every end user in userList that the uploaded CSV no longer names. It then
     * cancels their active subscription plans, untags them from their content groups through the
     * API service and deletes their user-content-group links. userList is modified in place.
     * col[1] is the column index that holds the identifier matched against the database.
     */
    @Async("taskExecutor")
    public void deleteUser(List<User> userList, Company company, ServiceAdmin serviceAdmin, List<CSVRecord> csvRecords, int[] col) {
        //Get user of CSV file
        List<String> emails = new ArrayList<>();
        // Starts at 1 to skip the header row, and ignores rows with fewer than 9 fields entirely.
        // Example: with col[1] = 2, a 10-field row contributes its third field, trimmed; blank
        // values are dropped.
        for (int row = 1; row < csvRecords.size(); row++) {
            CSVRecord csvRow = csvRecords.get(row);
            if (csvRow.size() >= 9) {
                String email = csvRow.get(col[1]);
                if (email != null && !email.trim().isEmpty()) {
                    emails.add(email.trim());
                }
            }
        }

        //Get user by email or username or gakken id of CSV file in database
        List<User> userExitList = new ArrayList<>();

        // With no identifiers the lookup is skipped and userExitList stays empty. Every user in
        // userList is then treated as absent from the CSV and deleted.
        if (!emails.isEmpty()) {
            // Each account type maps the CSV identifiers to existing end users of this service
            // admin. Any account type not listed leaves the list empty, with the same delete-all
            // outcome.
            switch (serviceAdmin.getAccountType()) {
                case EMAIL:
                    userExitList = userService.getByEmailInAndCompanyIdAndServiceAdminIdAndRoleLevel(
                        emails,
                        serviceAdmin.getCompanyId(),
                        serviceAdmin.getId(),
                        Constant.SystemRole.END_USER.getLevel()
                    );
                    break;
                case USERNAME:
                    userExitList = userService.getByEmailInAndCompanyIdAndServiceAdminIdAndRoleLevel(
                        emails,
                        serviceAdmin.getCompanyId(),
                        serviceAdmin.getId(),
                        Constant.SystemRole.END_USER.getLevel()
                    );
                    break;
                // ALL matches identifiers against either email or user name, and scopes by the
                // passed company's id rather than the service admin's company id.
                case ALL:
                    userExitList = userService.getByEmailOrUsernameInAndCompanyIdAndServiceAdminIdAndRoleLevel(
                        emails,
                        company.getId(),
                        serviceAdmin.getId(),
                        Constant.SystemRole.END_USER.getLevel()
                    );
                    break;
                // Gakken ID lookups consider only ACTIVE and DEACTIVE users, so users in any other
                // status cannot be matched as kept.
                case GAKKEN_ID:
                    userExitList = userService.getByGakkenIdInAndServiceAdminIdAndCompanyIdAndStatusInAndRoleLevel(
                        emails,
                        serviceAdmin.getId(),
                        serviceAdmin.getCompanyId(),
                        Arrays.asList(Constant.Status.ACTIVE.getValue(), Constant.Status.DEACTIVE.getValue()),
                        Constant.SystemRole.END_USER.getLevel()
                    );
                    break;
                default:
                    break;
            }
        }
        /* get users need to delete, these user exist in database,
        but don't exist in CSV file */
        List<User> deleteUserList = userList;
        // deleteUserList is the same list object as userList, so removeIf strips the matched users
        // from the caller's list. Example: userList ids {1, 2, 3} with CSV matches {2} leave {1,
        // 3} to delete. The id set keeps each membership test constant time.
        if (!userExitList.isEmpty()) {
            Set<Long> csvAndDbUserIdList = userExitList.stream().map(User::getId).collect(Collectors.toSet());
            deleteUserList.removeIf(user -> csvAndDbUserIdList.contains(user.getId()));
        }
        log.info("size delete user: " + deleteUserList.size());
        // These distinct ids drive the status change, the plan cancellation and the content-group
        // link lookup that follow.
        List<Long> userIds = deleteUserList.stream().map(User::getId).distinct().collect(Collectors.toList());
        //delete user on db
        if (!deleteUserList.isEmpty()) {
            //call api on gakken side delete agreement user
            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                // The Gakken-side agreement removal runs before the local status change, once per
                // distinct Gakken ID, so users sharing a Gakken ID cause only one call.
                List<String> gakkenIdList = deleteUserList.stream().map(User::getGakkenId).distinct().collect(Collectors.toList());
                for (String gakkenId : gakkenIdList) {
                    userHelper.deleteAgreementUserOnGakkenSide(gakkenId, serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken());
                }
            }
            // Passes the INACTIVE status value together with the ids, so the service receives the
            // status the removed users should end up in.
            userService.deleteUserList(userIds, Constant.Status.INACTIVE.getValue());
        }

        //Cancel all active user subscription plan
        userAndSubscriptionPlanHelper.cancelAllActiveSubscriptionPlanOfUser(userIds,  serviceAdmin);

        //Un-tag deleted users from their content groups
        List<UserAndContentGroup> userAndContentGroupList =
            userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserIdIn(serviceAdmin.getCompanyId(), serviceAdmin.getId(), userIds);
        // Links are grouped by user so each removed user's content groups can be read without
        // rescanning the full link list.
        Map<Long, List<UserAndContentGroup>> userAndCgMapByUserId =
            userAndContentGroupList.stream().collect(Collectors.groupingBy(UserAndContentGroup::getUserId));
        List<Long> contentGroupIdList =
            userAndContentGroupList.stream().map(UserAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
        // Only groups returned by this query receive an untag call. Links that point at other
        // groups are still deleted below but trigger no remote call.
        List<ContentGroup> contentGroupList =
            contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIdList, serviceAdmin.getCompanyId(), serviceAdmin.getId());
        Map<Long, ContentGroup> contentGroupMapById = contentGroupList.stream().collect(Collectors.toMap(ContentGroup::getId, Function.identity()));
        // Untagging must run before the link rows are deleted, because those rows are the only
        // record of which groups each user belonged to. Each call uses the company's API key, the
        // group's NP tag data id and the user's backend user id.
        for (User deleteUser : deleteUserList) {
            List<UserAndContentGroup> userAndContentGroups = userAndCgMapByUserId.get(deleteUser.getId());
            List<Long> contentGroupIds = userAndContentGroups != null ? userAndContentGroups.stream()
                .map(UserAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList()) : new ArrayList<>();
            for (Long contentGroupId : contentGroupIds) {
                ContentGroup contentGroup = contentGroupMapById.get(contentGroupId);
                if (contentGroup != null) {
                    apiService.unTagNPUserToUserId(company.getApiKey(), contentGroup.getBeNPTagDataId(), deleteUser.getBeUserID());
                }
            }
        }

        //delete on database table user_and_content_group
        if (!userAndContentGroupList.isEmpty()) {
            // Deletes every link found for the removed users in one call, after all untag calls
            // have been made.
            userAndContentGroupService.deleteAll(userAndContentGroupList);
        }
    }

    /**
     * Entry point for the user export job; the file name carries the current epoch milliseconds.
     * The record is set to DOWNLOAD whether or not the export worked, and a file name is stored
     * only on success, so a record without a name marks a failed export.
     */
    @Async("taskExecutor")
    public void exportUser(ExportCSVFile exportCSVFile, Company company, ServiceAdmin serviceAdmin, Page<User> userPage, String pathServlet) {
        String csvFileName = "User_CSV_File_" + new Date().getTime() + ".csv";
        boolean isSuccess = handleExportUser(company, serviceAdmin, userPage, pathServlet, csvFileName);
        exportCSVFile.setProcessStatus(Constant.StatusExport.DOWNLOAD.getValue());
        if (isSuccess) {
            exportCSVFile.setFileName(csvFileName);
        }
        exportCSVFileService.save(exportCSVFile);
    }

    /**
     * Writes every page of end users to a local CSV, uploads it and returns the S3 upload result.
     * userPage is the first page, already loaded by the caller. Later pages are fetched here with
     * the same page size, limited to ACTIVE and DEACTIVE end users.
     */
    private boolean handleExportUser(Company company, ServiceAdmin serviceAdmin, Page<User> userPage, String pathServlet, String csvFileName) {
        //csv header
        String[] headers;
        String[] headerMapping;
        // headers are the printed column names and headerMapping the bean property read for each
        // column. The writer pairs them by position, so both arrays must keep the same length and
        // order. Companies that are neither MULTIPLE_SERVICE nor GAKKEN_SERVICE get the 10-column
        // ref-code layout; the others get the 13-column layout with group name, dates,
        // subscription count and status.
        switch (serviceAdmin.getAccountType()) {
            case EMAIL:
                if (!CompanyType.MULTIPLE_SERVICE.equals(company.getCompanyType()) && !CompanyType.GAKKEN_SERVICE.equals(company.getCompanyType())) {
                    headers = "user_id,full_name,email,user_group_ref_code,param_01,param_02,param_03,param_04,param_05,content_group_ref_code".split(",");
                    headerMapping = "userId,fullName,email,userGroupRefCode,param01,param02,param03,param04,param05,contentGroupRefCode".split(",");
                } else {
                    headers = "user_id,full_name,email,group_name,created_date,account_status,subscriptions,status,param_01,param_02,param_03,param_04,param_05".split(",");
                    headerMapping = "userId,fullName,email,groupName,createdDate,accountStatus,subscriptions,status,param01,param02,param03,param04,param05".split(",");
                }
                break;
            case USERNAME:
                if (!CompanyType.MULTIPLE_SERVICE.equals(company.getCompanyType()) && !CompanyType.GAKKEN_SERVICE.equals(company.getCompanyType())) {
                    headers = "user_id,full_name,user_name,user_group_ref_code,param_01,param_02,param_03,param_04,param_05,content_group_ref_code".split(",");
                    headerMapping = "userId,fullName,username,userGroupRefCode,param01,param02,param03,param04,param05,contentGroupRefCode".split(",");
                } else {
                    headers = "user_id,full_name,user_name,group_name,created_date,account_status,subscriptions,status,param_01,param_02,param_03,param_04,param_05".split(",");
                    headerMapping = "userId,fullName,username,groupName,createdDate,accountStatus,subscriptions,status,param01,param02,param03,param04,param05".split(",");
                }
                break;
            case ALL:
                if (!CompanyType.MULTIPLE_SERVICE.equals(company.getCompanyType()) && !CompanyType.GAKKEN_SERVICE.equals(company.getCompanyType())) {
                    headers = "user_id,full_name,email_or_user_name,user_group_ref_code,param_01,param_02,param_03,param_04,param_05,content_group_ref_code".split(",");
                    headerMapping = "userId,fullName,emailOrUsername,userGroupRefCode,param01,param02,param03,param04,param05,contentGroupRefCode".split(",");
                } else {
                    headers = "user_id,full_name,email_or_user_name,group_name,created_date,account_status,subscriptions,status,param_01,param_02,param_03,param_04,param_05".split(",");
                    headerMapping = "userId,fullName,emailOrUsername,groupName,createdDate,accountStatus,subscriptions,status,param01,param02,param03,param04,param05".split(",");
                }
                break;
            // Gakken ID exports are allowed only for GAKKEN_SERVICE companies. This check runs
            // before the try block, so the exception leaves exportUser before the export record is
            // saved. The gidpk column reads the username property, and a 14th column adds
            // is_subscribe_mail.
            case GAKKEN_ID:
                if (!CompanyType.GAKKEN_SERVICE.equals(company.getCompanyType())) {
                    throw new ApplicationException(APIStatus.ERR_COMPANY_TYPE_INVALID);
                }
                headers = "user_id,full_name,gidpk,group_name,created_date,account_status,subscriptions,status,param_01,param_02,param_03,param_04,param_05,is_subscribe_mail".split(",");
                headerMapping = "userId,fullName,username,groupName,createdDate,accountStatus,subscriptions,status,param01,param02,param03,param04,param05,isSubscribeMail".split(",");
                break;
            // Any account type not listed stops the export the same way, before a file is created.
            default:
                throw new IllegalStateException("Unexpected value: " + serviceAdmin.getAccountType());
        }

        //name, path file csv
        String pathFolder = appConfig.uploadDirectory + appConfig.companyUploadFileDirectory;
        String pathFileCSV = pathFolder + "/" + csvFileName;
        String pathFileCSVLocal = pathServlet + pathFileCSV;

        //create data
        File fileCSV = new File(pathFileCSVLocal);
        // Creates the missing folder chain on first use so the output stream below can open the
        // file.
        if (!fileCSV.getParentFile().exists()) {
            fileCSV.getParentFile().mkdirs();
        }
        boolean isSuccess;
        try {
            OutputStreamWriter writer = new OutputStreamWriter(Files.newOutputStream(Paths.get(pathFileCSVLocal)), StandardCharsets.UTF_8);
            // Writes a UTF-8 byte order mark first so spreadsheet programs read non-ASCII text in
            // the file as UTF-8.
            writer.write('\ufeff');
            // STANDARD_PREFERENCE gives comma separators, double-quote quoting and CRLF line
            // endings. DefaultCsvEncoder escapes fields that contain those special characters.
            ICsvBeanWriter csvWriter = new CsvBeanWriter(writer, new CsvPreference.Builder(CsvPreference.STANDARD_PREFERENCE).useEncoder(new DefaultCsvEncoder()).build());
            csvWriter.writeHeader(headers);

            // Page numbers start at 1, matching the first page the caller passed in. The do-while
            // writes that page, then fetches pages 2 up to getTotalPages(). Example: 3 total pages
            // writes pages 1, 2 and 3; 0 total pages processes the empty first page and stops.
            int page = 1;
            do {
                if (page > 1) {
                    userPage = userService.getPageByCompanyIdAndServiceAdminIdAndRoleLevelAndStatuses(
                        company.getId(),
                        serviceAdmin.getId(),
                        Constant.SystemRole.END_USER.getLevel(),
                        page,
                        userPage.getSize(),
                        Arrays.asList(Constant.Status.ACTIVE.getValue(), Constant.Status.DEACTIVE.getValue())
                    );
                }
                List<User> userList = userPage.getContent();
                if (!userList.isEmpty()) {
                    List<Long> userIds = userList.stream().map(User::getId).collect(Collectors.toList());
                    //get all user subscriptionPlan
                    List<UserAndSubscriptionPlan> userAndSubscriptionPlanOfAllUsers = userAndSubscriptionPlanService.getAllByUserIdIn(userIds);
                    Map<Long, List<UserAndSubscriptionPlan>> userAndSubscriptionPlanMap =
                        userAndSubscriptionPlanOfAllUsers.stream().collect(Collectors.groupingBy(UserAndSubscriptionPlan::getUserId));
                    //get all userGroup of page
                    List<Long> userGroupIds = userList.stream().map(User::getUserGroupId).distinct().collect(Collectors.toList());
                    List<UserGroup> userGroupList = userGroupService.getAllByIdInAndCompanyIdAndServiceAdminId(userGroupIds, company.getId(), serviceAdmin.getId());
                    Map<Long, UserGroup> userGroupMap = userGroupList.stream().collect(Collectors.toMap(UserGroup::getId, Function.identity()));
                    //if account type is GAKKEN ID, hit API bulk user on Gakken side
                    Map<String, GakkenUserResponse> gakkenUserResponseMapByGidpk = new HashMap<>();
                    // Only users with a non-empty Gakken ID are sent to the bulk lookup. A null or
                    // empty response leaves the map empty. Two entries with the same gidpk make
                    // toMap throw, and the catch below turns the whole export into a failure.
                    if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                        List<String> gidpkList = userList.stream().filter(user -> StringUtil.isNotNullAndNotEmpty(user.getGakkenId()))
                            .map(User::getGakkenId).distinct().collect(Collectors.toList());
                        log.info("getBulkUser export user");
                        GakkenBulkUserResponse gakkenBulkUserResponse = gakkenIDLoginHelper.getBulkUser(gidpkList, serviceAdmin, company);
                        if (gakkenBulkUserResponse != null && gakkenBulkUserResponse.getGidList() != null && !gakkenBulkUserResponse.getGidList().isEmpty()) {
                            gakkenUserResponseMapByGidpk =
                                gakkenBulkUserResponse.getGidList().stream().collect(Collectors.toMap(GakkenUserResponse::getGidpk, Function.identity()));
                        }
                    }
                    List<UserAndContentGroup> userAndContentGroups = null;
                    List<ContentGroup> contentGroups = null;

                    // For single-service companies the content-group ref codes come from the
                    // company's first service admin. The admin list is validated as non-empty,
                    // with ERR_SERVICE_ADMIN_NOT_FOUND, before index 0 is read.
                    if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                        List<ServiceAdmin> serviceAdminList = serviceAdminService.getByCompanyId(company.getId());
                        ValidatorUtil.notNullAndNotEmpty(serviceAdminList, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

                        userAndContentGroups =
                            userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserIdIn(
                                company.getId(),
                                serviceAdminList.get(0).getId(),
                                userIds
                            );
                        List<Long> contentGroupsIds = userAndContentGroups.stream()
                            .map(UserAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
                        contentGroups =
                            contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(
                                contentGroupsIds,
                                company.getId(),
                                serviceAdminList.get(0).getId()
                            );

                    }

                    for (User user : userList) {
                        UserGroup userGroup = userGroupMap.get(user.getUserGroupId());
                        // Users whose group is not found for this company and service admin are
                        // left out of the file entirely.
                        if (userGroup == null) {
                            continue;
                        }
                        List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanMap.get(user.getId());
                        // Counts every plan row the service returns for the user, or 0 when there
                        // are none.
                        int subscriptions = userAndSubscriptionPlans != null ? userAndSubscriptionPlans.size() : 0;

                        //find matching gakken and set fullname to user
                        if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                            GakkenUserResponse gakkenUserResponse =
                                user.getGakkenId() != null ? gakkenUserResponseMapByGidpk.get(user.getGakkenId()) : null;
                            String fullName = gakkenIDLoginHelper.getFullNameFromGakkenUserResponse(gakkenUserResponse);
                            user.setFullName(fullName);
                        }
                        ExportUserResponse exportUserResponse = new ExportUserResponse(user, userGroup, subscriptions);

                        // Each user's links are found by a linear scan of the page's links. Ref
                        // codes are joined with "/" in contentGroups order, not link order; e.g.
                        // groups with codes A and B yield "A/B". Links to groups the type-filtered
                        // query did not return contribute nothing.
                        if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                            List<UserAndContentGroup> userAndContentGroups1 =
                                userAndContentGroups.stream().filter(x -> x.getUserId().equals(user.getId())).collect(Collectors.toList());
                            List<Long> contentGroups1Ids = userAndContentGroups1.stream().map(UserAndContentGroup::getContentGroupId).collect(Collectors.toList());
                            exportUserResponse.setContentGroupRefCode(
                                contentGroups.stream().filter(x -> contentGroups1Ids.contains(x.getId())).map(ContentGroup::getRefCode).collect(Collectors.joining("/"))
                            );
                        }
                        // Writes one row, reading each property named in headerMapping from the
                        // response bean.
                        csvWriter.write(exportUserResponse, headerMapping);
                    }
                }
                page++;
            } while (page <= userPage.getTotalPages());

            // Flushing and closing complete the file on disk before it is uploaded and deleted.
            csvWriter.flush();
            csvWriter.close();
            // The local file is deleted whether or not the upload worked. A failed upload is only
            // logged; the return value carries the result.
            isSuccess = amazonS3Util.uploadFile(pathFileCSVLocal, pathFolder + "/" + csvFileName, false);
            if (!isSuccess) {
                log.info("Upload file to S3 user failed: " + csvFileName);
            }
            // Called from inside the class, so the call does not pass through the Spring proxy. It
            // runs synchronously on the export thread, including any retry pauses.
            deleteFile(fileCSV);
        } catch (Exception e) {
            e.printStackTrace();
            log.info("Export user failed: " + csvFileName + ": " + e.getMessage());
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Same record handling as the user export, for active content, with the Content_CSV_File_
     * prefix.
     */
    @Async("taskExecutor")
    public void exportContent(ExportCSVFile exportCSVFile, Company company, Page<Content> contentPage, String pathServlet) {
        String csvFileName = "Content_CSV_File_" + new Date().getTime() + ".csv";
        boolean isSuccess = handleExportContent(company, contentPage, pathServlet, csvFileName);
        exportCSVFile.setProcessStatus(Constant.StatusExport.DOWNLOAD.getValue());
        if (isSuccess) {
            exportCSVFile.setFileName(csvFileName);
        }
        exportCSVFileService.save(exportCSVFile);
    }

    /**
     * Builds the column list from content.key and trims columns that do not apply to the company.
     * It then writes every page of active content with distribution and content-group ref codes.
     * Only IOException is caught here, so other exceptions leave exportContent before the record
     * is saved.
     */
    private boolean handleExportContent(Company company, Page<Content> contentPage, String pathServlet, String csvFileName) {
        //csv key
        String contentKey = env.getProperty("content.key");
        // A missing property is reported as a server error before any file is created.
        if (contentKey == null) {
            throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
        }
        // Each removal needs the column name to be preceded by a comma in content.key, and the two
        // content-group columns must be adjacent in that order. Example:
        // "title,service_id_ref,toc" becomes "title,toc" for a single-service company.
        if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
            contentKey = contentKey.replaceAll(",service_id_ref", "");
        } else {
            contentKey = contentKey.replaceAll(",content_group_ref_code,is_enable_watermarks", "");
        }
        if (!company.isSupportMobileApp()) {
            contentKey = contentKey.replaceAll(",content_id_app", "");
        }

        //csv header
        String[] headers = contentKey.split(",");

        //csv mapping
        String[] mapping = contentHelper.getMappingCSV(headers);

        //name, path file csv
        String pathFolder = appConfig.uploadDirectory + appConfig.companyUploadFileDirectory;
        String pathFileCSV = pathFolder + "/" + csvFileName;
        String pathFileCSVLocal = pathServlet + pathFileCSV;

        //create data
        File fileCSV = new File(pathFileCSVLocal);
        if (!fileCSV.getParentFile().exists()) {
            fileCSV.getParentFile().mkdirs();
        }
        boolean isSuccess;
        try {
            Writer writer = new OutputStreamWriter(Files.newOutputStream(Paths.get(pathFileCSVLocal)), StandardCharsets.UTF_8);
            writer.write('\ufeff');
            ICsvBeanWriter csvWriter = new CsvBeanWriter(writer, new CsvPreference.Builder(CsvPreference.STANDARD_PREFERENCE).useEncoder(new DefaultCsvEncoder()).build());
            csvWriter.writeHeader(headers);

            int page = 1;
            do {
                if (page > 1) {
                    // Later pages re-query active content with the first page's size, using the
                    // same page numbering as the user export.
                    contentPage = contentService.getPageContent(company.getId(), Constant.Status.ACTIVE.getValue(), page, contentPage.getSize());
                }
                List<Content> contents = contentPage.getContent();
                List<ContentAndContentGroup> contentAndContentGroups = null;
                List<ContentGroup> contentGroups = null;
                // Runs for every page, an empty one included, before the content emptiness check
                // below.
                if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                    List<ServiceAdmin> serviceAdminList = serviceAdminService.getByCompanyId(company.getId());
                    ValidatorUtil.notNullAndNotEmpty(serviceAdminList, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
                    // Links are read for the company's first service admin and this page's content
                    // ids only.
                    contentAndContentGroups =
                        contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdInAndUserIdIsNull(
                            company.getId(),
                            serviceAdminList.get(0).getId(),
                            contents.stream().map(Content::getId).collect(Collectors.toList())
                        );
                    List<Long> contentGroupIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentGroupId)
                        .distinct().collect(Collectors.toList());
                    contentGroups = contentGroupService.getAllByCompanyIdAndServiceAdminIdAndIdIn(
                        company.getId(),
                        serviceAdminList.get(0).getId(),
                        contentGroupIds
                    );
                    // Drops the new-content, most-popular, favorites and recently-read group types
                    // so their ref codes never appear in the export. This requires the service to
                    // return a mutable list.
                    contentGroups.removeIf(
                        contentGroup -> contentGroup.getType() == Constant.TypeContentGroup.NEW_CONTENT.getValue() ||
                            contentGroup.getType() == Constant.TypeContentGroup.MOST_POPULAR.getValue() ||
                            contentGroup.getType() == Constant.TypeContentGroup.FAVORITES.getValue() ||
                            contentGroup.getType() == Constant.TypeContentGroup.RECENTLY_READ.getValue()
                    );
                }
                if (!contents.isEmpty()) {
                    List<String> contentIds = contents.stream().map(Content::getId).collect(Collectors.toList());
                    //get all distribution list of page
                    List<ContentServiceAdmin> contentServiceAdminList =
                        contentServiceAdminService.getByContentIdInAndCompany(contentIds, company.getId());
                    // Distribution links are grouped by content id, and their service admins are
                    // loaded once and indexed by id. The per-content loop then reads only from
                    // these maps.
                    Map<String, List<ContentServiceAdmin>> contentServiceAdminMap =
                        contentServiceAdminList.stream().collect(Collectors.groupingBy(ContentServiceAdmin::getContentId));
                    //get all distribution by id
                    Map<Long, ServiceAdmin> serviceAdminMap = new HashMap<>();
                    if (!contentServiceAdminList.isEmpty()) {
                        List<Long> serviceAdminIds =
                            contentServiceAdminList.stream().map(ContentServiceAdmin::getServiceAdminId).distinct().collect(Collectors.toList());
                        List<ServiceAdmin> serviceAdminOfCompany = serviceAdminService.getByIdInAndCompanyId(serviceAdminIds, company.getId());
                        serviceAdminMap = serviceAdminOfCompany.stream().collect(Collectors.toMap(ServiceAdmin::getId, Function.identity()));
                    }
                    for (Content content : contents) {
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
                        exportCSVModel.setPrintable(String.valueOf(content.getPrintableContent()));
                        exportCSVModel.setIsView(String.valueOf(content.isView()));
                        // A null app content id is written as an empty string rather than left
                        // unset.
                        exportCSVModel.setContentIdApp(content.getContentIdApp() == null ? "" : content.getContentIdApp());
                        if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                            exportCSVModel.setIsEnableWatermarks(String.valueOf(content.isEnableWatermark()));
                        }
                        // Publish dates are converted in Asia/Tokyo unless the company has a
                        // non-empty zone, which then replaces it. Content without a publish date
                        // leaves the column empty.
                        if (content.getPublishDate() != null) {
                            TimeZone _tz = TimeZone.getTimeZone("Asia/Tokyo");
                            if (company.getTimeZone() != null && !company.getTimeZone().isEmpty()) {
                                try {
                                    _tz = TimeZone.getTimeZone(company.getTimeZone());
                                } catch (Exception e) {
                                    throw new ApplicationException(APIStatus.ERR_ZONE_ID);
                                }
                            }
                            exportCSVModel.setPublishDate(DateUtil.getConvertDateString(content.getPublishDate(), _tz, "MM/dd/yyyy HH:mm:ss"));
                        }
                        // Joins with "/" the service id refs of all distinct service admins linked
                        // to the content. Admins not found within the company are skipped, and
                        // content without links leaves the column unset.
                        List<ContentServiceAdmin> contentServiceAdmins = contentServiceAdminMap.get(content.getId());
                        if (contentServiceAdmins != null && !contentServiceAdmins.isEmpty()) {
                            List<Long> serviceAdminIdsOwnContent =
                                contentServiceAdmins.stream().map(ContentServiceAdmin::getServiceAdminId).distinct().collect(Collectors.toList());
                            List<String> serviceAdminRefCodes = new ArrayList<>();
                            for (Long id : serviceAdminIdsOwnContent) {
                                    ServiceAdmin serviceAdmin = serviceAdminMap.get(id);
                                    if (serviceAdmin != null) {
                                            serviceAdminRefCodes.add(serviceAdmin.getServiceIdRef());
                                    }
                            }
                            String refCodeString = serviceAdminRefCodes.stream().collect(Collectors.joining("/"));
                            exportCSVModel.setServiceIdRef(refCodeString);
                        }
                        // Content-group ref codes follow the same rule as in the user export: each
                        // content's links are found by a linear scan, and codes are joined with
                        // "/" in contentGroups order.
                        if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                            exportCSVModel.setIsEnableWatermarks(String.valueOf(content.isEnableWatermark()));

                            if (contentAndContentGroups != null && contentGroups != null) {
                                List<ContentAndContentGroup> contentAndContentGroups1 = contentAndContentGroups.stream().filter(x -> x.getContentId().equals(content.getId())).collect(Collectors.toList());
                                List<Long> contentGroups1Id = contentAndContentGroups1.stream().map(ContentAndContentGroup::getContentGroupId).collect(Collectors.toList());

                                exportCSVModel.setContentGroupRefCode(
                                    contentGroups.stream().filter(x -> contentGroups1Id.contains(x.getId())).map(ContentGroup::getRefCode).collect(Collectors.joining("/"))
                                );
                            }
                        }

                        csvWriter.write(exportCSVModel, mapping);
                    }
                }
                page++;
            } while (page <= contentPage.getTotalPages());
            // Same close, upload and synchronous local delete sequence as the user export.
            csvWriter.flush();
            csvWriter.close();
            isSuccess = amazonS3Util.uploadFile(pathFileCSVLocal, pathFolder + "/" + csvFileName, false);
            if (!isSuccess) {
                log.info("Upload file to S3 content failed: " + csvFileName);
            }
            deleteFile(fileCSV);
        } catch (IOException e) {
            e.printStackTrace();
            log.info("Export content failed: " + csvFileName + ": " + e.getMessage());
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Same record handling as the other exports, for a transaction list the caller has already
     * prepared. zoneId is passed on to each row's ExportBillingReportResponse.
     */
    @Async("taskExecutor")
    public void exportBillingReport(
        ExportCSVFile exportCSVFile,
        Company company,
        ServiceAdmin serviceAdmin,
        List<TransactionResponse> transactionResponses,
        AuthUser authUser,
        boolean isServiceAdmin,
        ZoneId zoneId,
        String pathServlet
    ) {
        String csvFileName = "Billing_Report_CSV_File_" + new Date().getTime() + ".csv";
        boolean isSuccess = handleExportBillingReport(company, serviceAdmin, transactionResponses, authUser, isServiceAdmin, zoneId, pathServlet, csvFileName);
        exportCSVFile.setProcessStatus(Constant.StatusExport.DOWNLOAD.getValue());
        if (isSuccess) {
            exportCSVFile.setFileName(csvFileName);
        }
        exportCSVFileService.save(exportCSVFile);
    }

    private boolean handleExportBillingReport(
        Company company,
        ServiceAdmin serviceAdmin,
        List<TransactionResponse> transactionResponses,
        AuthUser authUser,
        boolean isServiceAdmin,
        ZoneId zoneId,
        String pathServlet,
        String csvFileName
    ) {
        String[] headers = {"date", "user_name", "order", "subscription_plan_name", "subscription_plan_code", "price", "coupon", "discount", "net_price", "tax", "total_price", "status", "type", "service", "error_message", "paypal_order_id", "paypal_capture_id", "paypal_capture_status", "paypal_error_cd", "gidpk"};
        String[] headerMapping = {"date", "userName", "order", "subscriptionPlanName", "subscriptionPlanCode", "price", "coupon", "discount", "netPrice", "tax", "totalPrice", "status", "type", "service", "errorMessage", "paypalOrderId", "paypalCaptureId", "paypalCaptureStatus", "paypalErrorCd", "gidpk"};

        // The default 20-column layout ends with gidpk. It is kept when there is no service admin
        // or the admin uses Gakken IDs; otherwise the 19-column layout without gidpk is used.
        if (!(serviceAdmin == null || serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID))) {
            headers = new String[]{"date", "user_name", "order", "subscription_plan_name", "subscription_plan_code", "price", "coupon", "discount", "net_price", "tax", "total_price", "status", "type", "service", "error_message", "paypal_order_id", "paypal_capture_id", "paypal_capture_status", "paypal_error_cd"};
            headerMapping = new String[]{"date", "userName", "order", "subscriptionPlanName", "subscriptionPlanCode", "price", "coupon", "discount", "netPrice", "tax", "totalPrice", "status", "type", "service", "errorMessage", "paypalOrderId", "paypalCaptureId", "paypalCaptureStatus", "paypalErrorCd"};
        }
        // Single-service companies drop the service column from both arrays. List.remove(Object)
        // removes the first equal element, so the arrays stay paired; e.g. 20 columns become 19.
        if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
            ArrayList<String> headerList = new ArrayList<>(Arrays.asList(headers));
            ArrayList<String> headerMappingList = new ArrayList<>(Arrays.asList(headerMapping));
            headerList.remove("service");
            headerMappingList.remove("service");
            headers = headerList.toArray(new String[0]);
            headerMapping = headerMappingList.toArray(new String[0]);
        }

        //name, path file csv
        String pathFolder = appConfig.uploadDirectory + appConfig.companyUploadFileDirectory;
        String pathFileCSV = pathFolder + "/" + csvFileName;
        String pathFileCSVLocal = pathServlet + pathFileCSV;

        //create data
        File fileCSV = new File(pathFileCSVLocal);
        if (!fileCSV.getParentFile().exists()) {
            fileCSV.getParentFile().mkdirs();
        }
        boolean isSuccess;
        try {
            Writer writer = new OutputStreamWriter(Files.newOutputStream(Paths.get(pathFileCSVLocal)), StandardCharsets.UTF_8);
            writer.write('\ufeff');
            ICsvBeanWriter csvWriter = new CsvBeanWriter(writer, new CsvPreference.Builder(CsvPreference.STANDARD_PREFERENCE).useEncoder(new DefaultCsvEncoder()).build());
            csvWriter.writeHeader(headers);

            //if account type is GAKKEN ID, hit API bulk user on Gakken side
            Map<Long, Map<String, GakkenUserResponse>> gakkenUserResponseMapEachService = new HashMap<>();
            // An empty transaction list still produces a header-only file that is uploaded.
            if (!transactionResponses.isEmpty()) {
                // Gakken lookups run for a Gakken-ID service admin or for a company admin. A
                // company admin's list can mix transactions from several Gakken services, so names
                // are looked up per service admin.
                if ((isServiceAdmin && serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) || authUser.getSystemRole().equals(Constant.SystemRole.COMPANY_ADMIN)) {
                    List<Long> serviceAdminIds = transactionResponses.stream().filter(t -> Objects.nonNull(t.getServiceAdminId()) && t.getServiceAdminAccountType().equals(AccountType.GAKKEN_ID))
                        .map(TransactionResponse::getServiceAdminId).distinct().collect(Collectors.toList());
                    List<ServiceAdmin> serviceAdminList = new ArrayList<>();
                    if (!serviceAdminIds.isEmpty()) {
                        serviceAdminList = serviceAdminService.getByIdInAndCompanyId(serviceAdminIds, company.getId());
                    }
                    Map<Long, List<TransactionResponse>> transactionMapEachService = transactionResponses.stream().filter(t -> t.getServiceAdminAccountType().equals(AccountType.GAKKEN_ID) && StringUtil.isNotNullAndNotEmpty(t.getGakkenId()))
                        .collect(Collectors.groupingBy(TransactionResponse::getServiceAdminId));
                    for (ServiceAdmin s : serviceAdminList) {
                        // Each service admin's own service code and privileged token are used for
                        // its bulk request. Admins lacking either are skipped, and their
                        // transactions keep the stored user name.
                        if (StringUtil.isNotNullAndNotEmpty(s.getGakkenServiceCode()) && StringUtil.isNotNullAndNotEmpty(s.getGakkenPrivilegedAccessToken())) {
                            List<TransactionResponse> transactionResponseOfService = transactionMapEachService.get(s.getId());
                            if (transactionResponseOfService != null && !transactionResponseOfService.isEmpty()) {
                                List<String> gidpkList = transactionResponseOfService.stream().map(TransactionResponse::getGakkenId)
                                    .distinct().collect(Collectors.toList());
                                log.info("getBulkUser export billing report");
                                GakkenBulkUserResponse gakkenBulkUserResponse = gakkenIDLoginHelper.getBulkUser(gidpkList, s, company);
                                if (gakkenBulkUserResponse != null && gakkenBulkUserResponse.getGidList() != null && !gakkenBulkUserResponse.getGidList().isEmpty()) {
                                    Map<String, GakkenUserResponse> gakkenUserResponseMapByGidpk =
                                        gakkenBulkUserResponse.getGidList().stream().collect(Collectors.toMap(GakkenUserResponse::getGidpk, Function.identity()));
                                    gakkenUserResponseMapEachService.put(s.getId(), gakkenUserResponseMapByGidpk);
                                }
                            }
                        }
                    }
                }
                // Gakken transactions whose service has a name map get the helper's full name as
                // their user name, even when their gidpk is absent from the map. All other
                // transactions are written unchanged.
                for (TransactionResponse transactionResponse : transactionResponses) {
                    if (transactionResponse.getServiceAdminAccountType().equals(AccountType.GAKKEN_ID)) {
                        Map<String, GakkenUserResponse> gakkenUserResponseMap = gakkenUserResponseMapEachService.get(transactionResponse.getServiceAdminId());
                        if (gakkenUserResponseMap != null) {
                            GakkenUserResponse gakkenUserResponse =
                                transactionResponse.getGakkenId() != null ? gakkenUserResponseMap.get(transactionResponse.getGakkenId()) : null;
                            String fullName = gakkenIDLoginHelper.getFullNameFromGakkenUserResponse(gakkenUserResponse);
                            transactionResponse.setUserName(fullName);
                        }
                    }
                    ExportBillingReportResponse exportBillingReportResponse = new ExportBillingReportResponse(transactionResponse, zoneId);
                    // The gidpk property is read only while that column remains in headerMapping.
                    csvWriter.write(exportBillingReportResponse, headerMapping);
                }
            }
            csvWriter.flush();
            csvWriter.close();
            isSuccess = amazonS3Util.uploadFile(pathFileCSVLocal, pathFolder + "/" + csvFileName, false);
            if (!isSuccess) {
                log.info("Upload file to S3 billing report failed: " + csvFileName);
            }
            deleteFile(fileCSV);
        } catch (Exception e) {
            e.printStackTrace();
            log.info("Export billing report failed: " + csvFileName + ": " + e.getMessage());
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Removes the user-content-group links of the given users; an empty list does nothing.
     */
    @Async("taskExecutor")
    public void deleteUsers(List<User> users, Long companyId) {
        if (!users.isEmpty()) {
            companyHelper.getCompanyById(companyId);
            users.forEach(user -> {
            });
            List<Long> userIds = users.stream().map(User::getId).collect(Collectors.toList());
            userAndContentGroupService.deleteByUserIdIn(userIds);
        }
    }

    /**
     * Deletes the two import CSV files after a 10-second delay, retrying whichever file is not yet
     * gone. Attempts run at tryTime 0 to 5: up to 6 attempts, 10 seconds apart, about 60 seconds
     * in all. After the last attempt the method returns even if a file remains. An interrupt only
     * cuts the current pause short.
     */
    @Async("taskExecutor")
    public void deleteFilesImportGakken(File fileUserCsv, File fileContractCsv) {
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        boolean isDeleteUser = false;
        boolean isDeleteContract = false;
        int tryTime = 0;
        // retry 5 times
        while (true) {
            //nếu chưa delete file user thì delete
            if (!isDeleteUser) {
                // Once a file is reported deleted it is not tried again, so a later false result
                // cannot undo the success.
                isDeleteUser = fileUserCsv.delete();
            }
            //nếu chưa delete contract thì delete
            if (!isDeleteContract) {
                isDeleteContract = fileContractCsv.delete();
            }
            if ((isDeleteUser && isDeleteContract) || tryTime == 5) {
                return;
            }
            tryTime++;
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the file if it exists, then retries up to 3 times with 10-second pauses: at most 4
     * attempts and about 30 seconds. A null or already-missing file is left alone. The final
     * failure is logged once, after the third retry.
     */
    @Async("taskExecutor")
    public void deleteFile(File file) {
        if (file != null && file.exists()) {
            boolean isDelete = file.delete();
            log.info(file.getName() + " delete file: " + isDelete);
            int tryTime = 0;
            while (!isDelete && tryTime < 3) {
                tryTime++;
                log.info("delete file: " + file.getName() + " retry " + tryTime);
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                isDelete = file.delete();
                if (tryTime == 3 && !isDelete) {
                    log.info("Cannot delete file: " + file.getName());
                }
            }
        }
    }

}
