/*
 * Accepts a pair of CSV uploads, one of user rows and one of contract rows, from a GAKKEN_ID
 * service admin. Each file's first row must match a fixed header, and the remaining rows become
 * Redis records that are saved for later processing, with the user records marked PENDING. A
 * second endpoint reports how far that processing has gone. Both endpoints first load the caller's
 * active company, run the company role check and require the caller's service admin to have
 * account type GAKKEN_ID. The upload endpoint refuses to start while a PENDING user record exists
 * for the same service admin, and the progress endpoint derives its percentage from the share of
 * that admin's records still PENDING.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.CharsetDetector;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.redis.model.RedisContractUserGakken;
import com.miritor.system.redis.model.RedisUserGakken;
import com.miritor.system.redis.service.RedisContractUserGakkenService;
import com.miritor.system.redis.service.RedisUserGakkenService;
import com.miritor.system.service.async_service.AsyncService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.subscription_plan.SubscriptionPlanService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_content_group.UserAndContentGroupService;

import java.io.File;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/v1/import-gakken-user")
public class ImportGakkenUserController extends AbstractBaseController {

    private static final Logger log = LoggerFactory.getLogger(ImportGakkenUserController.class);

    @Autowired
    private AppUtil appUtil;

    @Autowired
    private CharsetDetector charsetDetector;

    @Autowired
    private RedisUserGakkenService redisUserGakkenService;

    @Autowired
    private RedisContractUserGakkenService redisContractUserGakkenService;

    @Autowired
    private ServiceAdminService serviceAdminService;

    @Autowired
    private SubscriptionPlanService subscriptionPlanService;

    @Autowired
    private UserService userService;

    @Autowired
    private APIService apiService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private CompanyHelper companyHelper;

    @Autowired
    private UserAndContentGroupService userAndContentGroupService;

    @Autowired
    private AsyncService asyncService;

    /**
     * Both multipart parts are required, and a file is rejected as a whole if its header or
     * encoding fails. Rows that fail the per-row checks are skipped silently, so a successful
     * response does not mean every row was stored.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(method = RequestMethod.POST, consumes = "multipart/form-data")
    public ResponseEntity<RestAPIResponse> importCSVFileUser(HttpServletRequest request, @RequestPart("file_user") MultipartFile fileUser, @RequestPart("file_contract") MultipartFile fileContract, @AuthSession AuthUser authUser) {
        /** check params */
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        // The role check alone is not enough, because a service admin of any other account type
        // gets ERR_FORBIDDEN here.
        if (!serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID))
            throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
        // A PENDING user record for this service admin means an earlier import has not been fully
        // processed, and while one exists the upload is rejected with ERR_BAD_REQUEST.
        RedisUserGakken redisUserGakkenExisted = redisUserGakkenService.getFirstByStatusImportAndServiceAdminId(Constant.StatusImport.PENDING.getValue(), authUser.getServiceAdminId());
        System.out.println(redisUserGakkenExisted);
        if (redisUserGakkenExisted != null) throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "The database is importing!");
        /** Upload file */
        File fileUserCsv = appUtil.writeFileToLocal("gakken", fileUser, request);
        File fileContractCsv = appUtil.writeFileToLocal("gakken", fileContract, request);
        /** Validate file */
        Iterator<CSVRecord> csvRecordsUser;
        Iterator<CSVRecord> csvRecordsContract;
        // Any exception in this block, such as an unknown encoding, a parse error or a header
        // mismatch, is caught below, logged, followed by removal of the local copies and rethrown
        // as ERR_INVALID_FILE, so the caller sees one error code for every cause.
        try {
            // Read header file user
            String[] charsetsSupport = {
                    "UTF-8",
                    "Shift_JIS",
                    "windows-1253",
                    "ISO-8859-7",
                    "ISO-8859-1"};
            // The detector picks an encoding for the file from the supported list; null means none
            // fit, and the plain Exception thrown then ends in ERR_INVALID_FILE through the catch.
            Charset charset = charsetDetector.detectCharset(fileUserCsv, charsetsSupport);
            if (charset == null) throw new Exception("Unsupport endcode type");
            // getRecords reads every row into memory before try-with-resources closes the parser,
            // so the iterator stays usable after the close.
            try (CSVParser parser = CSVParser.parse(fileUserCsv, charset, CSVFormat.EXCEL)) {
                csvRecordsUser = parser.getRecords().iterator();
            }
            // The first record is taken as the header and consumed by next(), so the data loop
            // further down starts at the first data row.
            if (csvRecordsUser.hasNext()) {
                CSVRecord csvRecord = csvRecordsUser.next();
                StringBuilder headers = new StringBuilder();
                // Cells are trimmed and joined with commas without a trailing comma. For example,
                // " GIDPK " and "member_id" become "GIDPK,member_id", so stray spaces pass, but
                // the comparison is exact and case-sensitive, and an extra, missing or reordered
                // column fails.
                for (int i = 0; i < csvRecord.size(); i++) {
                    if (i == csvRecord.size() - 1) {
                        headers.append(csvRecord.get(i).trim());
                    }
                    else {
                        headers.append(csvRecord.get(i).trim()).append(",");
                    }
                }
                // Ten columns; the data loop later reads indices 0, 1, 2 and 4 as values and index
                // 9 (delete_flg) as the skip flag.
                String checkHeaderUser = "GIDPK,member_id,gmoid,viewr_user_id,nick_name,entry_date_ymd,draw_date_ymd,created,modified,delete_flg";
                if (!checkHeaderUser.equals(headers.toString())) {
                    throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
                }
            } else {
                throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
            }
            // Read header file contract
            charset = charsetDetector.detectCharset(fileContractCsv, charsetsSupport);
            if (charset == null) throw new Exception("Unsupport endcode type");
            try (CSVParser parser = CSVParser.parse(fileContractCsv, charset, CSVFormat.EXCEL)) {
                csvRecordsContract = parser.getRecords().iterator();
            }
            if (csvRecordsContract.hasNext()) {
                CSVRecord csvRecord = csvRecordsContract.next();
                StringBuilder headers = new StringBuilder();
                for (int i = 0; i < csvRecord.size(); i++) {
                    if (i == csvRecord.size() - 1) {
                        headers.append(csvRecord.get(i).trim());
                    }
                    else {
                        headers.append(csvRecord.get(i).trim()).append(",");
                    }
                }
                // Thirteen columns; the contract loop reads indices 0, 2, 5, 6, 7, 8 and 12
                // (delete_flg).
                String checkHeaderContract = "member_id,store_id,item_id,contract_date,free_days,total_price,period_date,cancel_receipt_date,contract_status_div,notify_status_div,created,modified,delete_flg";
                if (!checkHeaderContract.equals(headers.toString())) {
                    throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
                }
            } else {
                throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            asyncService.deleteFilesImportGakken(fileUserCsv, fileContractCsv);
            throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
        }
        // User rows with a blank first column (GIDPK) are dropped, as are rows whose delete_flg is
        // exactly "1"; that cell is not trimmed, so " 1" does not count as deleted.
        List<RedisUserGakken> redisUserGakkens = new ArrayList<>();
        while (csvRecordsUser.hasNext()) {
            CSVRecord csvRecord = csvRecordsUser.next();
            if (csvRecord.get(0) == null || csvRecord.get(0).trim().isEmpty()) continue;
            if (csvRecord.get(9).equals("1")) continue;
            RedisUserGakken redisUserGakken = new RedisUserGakken();
            redisUserGakken.setGakkenId(csvRecord.get(0).trim());
            redisUserGakken.setMemberId(csvRecord.get(1).trim());
            redisUserGakken.setGmoId(csvRecord.get(2).trim());
            // Index 3 and the date columns (5 to 8) of the user file are not stored.
            redisUserGakken.setNickName(csvRecord.get(4).trim());
            redisUserGakken.setCompanyId(authUser.getCompanyId());
            redisUserGakken.setServiceAdminId(authUser.getServiceAdminId());
            // This PENDING status is what the duplicate-import guard above and the progress
            // endpoint below count.
            redisUserGakken.setStatusImport(Constant.StatusImport.PENDING.getValue());
            redisUserGakkens.add(redisUserGakken);
        }
        List<RedisContractUserGakken> redisContractUserGakkens = new ArrayList<>();
        // Contract rows are dropped when member_id is blank, delete_flg is "1", or period_date
        // (index 6) is blank or does not parse as MM/dd/yyyy.
        while (csvRecordsContract.hasNext()) {
            CSVRecord csvRecord = csvRecordsContract.next();
            if (csvRecord.get(0) == null || csvRecord.get(0).trim().isEmpty()) continue;
            if (csvRecord.get(12).equals("1")) continue;
            RedisContractUserGakken redisContractUserGakken = new RedisContractUserGakken();
            if (csvRecord.get(6).trim().isEmpty()) continue;
            // A new formatter is built for each row, so no SimpleDateFormat instance is shared
            // between requests.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            try {
                redisContractUserGakken.setPeriodDate(simpleDateFormat.parse(csvRecord.get(6).trim()));
            } catch (ParseException e) {
                continue;
            }
            // contract_status_div "2" marks a cancellation, and only then is cancel_receipt_date
            // parsed, with minutes. An unparseable value drops the whole row, while a blank value
            // keeps the row flagged as cancelled with no cancel date.
            if (csvRecord.get(8).trim().equals("2") && !csvRecord.get(7).trim().isEmpty()) {
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                try {
                    redisContractUserGakken.setCancelDate(simpleDateFormat1.parse(csvRecord.get(7).trim()));
                } catch (ParseException e) {
                    continue;
                }
            }
            redisContractUserGakken.setMemberId(csvRecord.get(0).trim());
            redisContractUserGakken.setTotalPrice(csvRecord.get(5).trim());
            // The cancel flag uses the same "2" test as the date parsing above, so a row can carry
            // a cancel date only when the flag is true.
            redisContractUserGakken.setCancelSubscription(csvRecord.get(8).trim().equals("2"));
            redisContractUserGakken.setItemId(csvRecord.get(2).trim());
            redisContractUserGakkens.add(redisContractUserGakken);
        }
        // Empty lists are not sent to saveAll. Contract records are not given a company, admin or
        // status here, and only the user records carry the PENDING marker.
        if (!redisUserGakkens.isEmpty())
            redisUserGakkenService.saveAll(redisUserGakkens);
        if (!redisContractUserGakkens.isEmpty())
            redisContractUserGakkenService.saveAll(redisContractUserGakkens);
        // On success the local copies are removed here; the validation failure path removes them
        // inside the catch above.
        asyncService.deleteFilesImportGakken(fileUserCsv, fileContractCsv);
        /** Return data */
        return responseUtil.successResponse("Import successful");
    }

    /**
     * Reports import progress for the caller's service admin as a list holding at most one entry,
     * which is empty when that admin has no user records at all.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/check-import-progress", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> checkProgress(@AuthSession AuthUser authUser) {
        /** check params */
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        if (!serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID))
            throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
        List<Map<String, Object>> result = new ArrayList<>();
        // The total counts this admin's user records in every status; when it is zero the list
        // stays empty and the division below is never reached.
        int totalNumber = redisUserGakkenService.getByServiceAdminId(authUser.getServiceAdminId()).size();
        if (totalNumber > 0) {
            Map<String, Object> progress = new HashMap<>();
            progress.put("name", "Importing user gakken");
            int totalPending = redisUserGakkenService.getByStatusImportAndServiceAdminId(Constant.StatusImport.PENDING.getValue(), authUser.getServiceAdminId()).size();
            // Progress is 100 minus the floored pending percentage. For example, 10 pending of 40
            // gives 25, so 75.0, and 3 pending of 7 gives 42.857, floored to 42, so 58.0. Flooring
            // the pending share rounds progress up, and it reaches 100.0 only when none are
            // pending.
            progress.put("progress", 100.0 - Math.floor(totalPending / (totalNumber * 1.0) * 100));
            result.add(progress);
        }
        /** Return data */
        return responseUtil.successResponse(result);
    }
}
