/*
 * Serves the REST endpoints under /api/v1/import-user through which a service or company admin
 * manages CSV user imports: downloading a header-only template, uploading a file, polling
 * progress, downloading an error file, paging past imports and retiring them. Every endpoint
 * except delete-progress first loads the caller's active company and passes it to
 * companyHelper.checkAuthUserForRoleService before doing any work. The expected column list starts
 * from the user.key property. The template and upload endpoints rewrite it the same way, according
 * to the service admin's account type and import option, so a template downloaded under the same
 * settings carries the header that upload expects. Upload checks the file's encoding, header and
 * row count, and in overwrite mode passes existing end users and the parsed rows to
 * asyncService.deleteUser. It then saves an ImportCSVFile in ON_PROCESS state. Progress is
 * reported from per-row Redis entries and from ImportCSVFile counters.
 */
package com.miritor.system.controller;

import com.miritor.system.amazon.s3.AmazonS3Util;
import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.CharsetDetector;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.PagingResponse;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ImportCSVFile;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.redis.model.RedisUserData;
import com.miritor.system.redis.service.RedisUserService;
import com.miritor.system.service.async_service.AsyncService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.import_csv_file.ImportCSVFileService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_content_group.UserAndContentGroupService;
import com.miritor.system.service.user_group.UserGroupService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.core.io.InputStreamResource;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.supercsv.encoder.DefaultCsvEncoder;
import org.supercsv.io.CsvBeanWriter;
import org.supercsv.io.ICsvBeanWriter;
import org.supercsv.prefs.CsvPreference;

@RestController
@RequestMapping("/api/v1/import-user")
public class ImportUserController extends AbstractBaseController {
    private static final Logger log = LoggerFactory.getLogger(ImportUserController.class);

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    @Autowired
    private AppUtil appUtil;

    @Autowired
    private AppConfig appConfig;

    /**
     * Source of the user.key property, the comma-separated list of template columns that both the
     * template and upload endpoints start from.
     */
    @Autowired
    private Environment env;

    @Autowired
    private ImportCSVFileService importCSVFileService;

    @Autowired
    private CharsetDetector charsetDetector;

    @Autowired
    private CompanyService companyService;

    @Autowired
    PasswordEncoder passwordEncoder;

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
    private AsyncService asyncService;

    @Autowired
    private ServiceAdminService serviceAdminService;

    private static final int LENGTH_32 = 32;
    private static final int LENGTH_64 = 64;
    private static final int LENGTH_255 = 255;
    private static final int MIN_LENGTH = 2;
    private static final int LENGTH_6 = 6;
    private static final int LENGTH_16 = 16;
    private static final int LENGTH_8 = 8;
    private static final int LENGTH_4 = 4;

    @Autowired
    private CompanyHelper companyHelper;

    /**
     * Streams a CSV that contains only the header row. The company, role and service admin checks
     * run first, so a caller without a service admin in this company gets
     * ERR_SERVICE_ADMIN_NOT_FOUND and no file.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
               "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(value = "/download-template", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> downloadTemplateUser(HttpServletResponse response,
                                                                     @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        String csvFileName = "CSV_File_User_Template.csv";
        // A missing user.key leaves no column list to build from, so it is reported as an internal
        // error rather than producing an empty file.
        String userKey = env.getProperty("user.key");
        if (userKey == null) {
            throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
        }
        // replaceAll rewrites every occurrence of the text email in the key list. Example with a
        // list a,email,is_deleted: USERNAME gives a,user_name,is_deleted; ALL gives
        // a,email_or_user_name,is_deleted,userId, with the extra column always last; GAKKEN_ID
        // gives a,gidpk,is_deleted; any other type keeps email.
        switch (serviceAdmin.getAccountType()) {
            case USERNAME:
                userKey = userKey.replaceAll("email", "user_name");
                break;
            case ALL:
                userKey = userKey.replaceAll("email", "email_or_user_name");
                userKey += ",userId";
                break;
            case GAKKEN_ID:
                userKey = userKey.replaceAll("email", "gidpk");
                break;
            default:
                break;
        }
        // In overwrite mode the is_deleted column is dropped together with its leading comma, so
        // it only disappears when it is not the first key. Continuing the example,
        // a,email,is_deleted becomes a,email.
        if (Constant.OptionImportUser.OVERWRITE_EXISTING.getValue() == serviceAdmin.getOptionImportUser()) {
            userKey = userKey.replaceAll(",is_deleted", "");
        }
        String[] headers = userKey.split(",");
        response.setContentType("text/csv");
        String headerKey = "Content-Disposition";
        String headerValue = String.format("attachment; filename=\"%s\"", csvFileName);
        response.setHeader(headerKey, headerValue);
        try {
            // The UTF-8 output starts with a byte order mark so spreadsheet programs read
            // non-ASCII headers correctly. Upload strips this mark from the first header cell
            // again.
            Writer writer = new OutputStreamWriter(response.getOutputStream(), StandardCharsets.UTF_8);
            writer.write('\ufeff');
            // Only the header is written. Closing the bean writer also closes the underlying
            // writer and with it the response stream.
            ICsvBeanWriter csvWriter = new CsvBeanWriter(writer, new CsvPreference.Builder(CsvPreference.STANDARD_PREFERENCE)
                    .useEncoder(new DefaultCsvEncoder()).build());
            csvWriter.writeHeader(headers);
            csvWriter.flush();
            csvWriter.close();
        } catch (IOException e) {
            log.error("Error export users by team: " + e.getMessage());
        }
        return responseUtil.successResponse("OK");
    }

    /**
     * Accepts one multipart file, checks it and registers it as an ImportCSVFile. The row contents
     * are not imported here; apart from the optional overwrite deletion below, they are read only
     * to be counted.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
                "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(value = "/upload-csv", method = RequestMethod.POST, consumes = {"multipart/form-data"})
    public @ResponseBody ResponseEntity<RestAPIResponse> importCSVFileUser(HttpServletRequest request,
                                                                         @RequestPart(value = "file") MultipartFile file,
                                                                         @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        User user = userService.getActiveById(authUser.getId());
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
        // Only one CSV_USER import may be ON_PROCESS per company and service admin. The record
        // saved at the end of this method is itself ON_PROCESS, so a second upload is refused
        // until that record's status changes.
        List<ImportCSVFile> importCSVFiles = importCSVFileService
                .getAllByCompanyIdAndServiceAdminIdAndStatusAndProcessStatusAndType(
                        company.getId(), serviceAdmin.getId(), Constant.Status.ACTIVE.getValue(),
                        Constant.processStatus.ON_PROCESS.getValue(), Constant.type.CSV_USER.getValue());
        if (!importCSVFiles.isEmpty()) {
            throw new ApplicationException(APIStatus.ERR_ANOTHER_CSV_FILE_IMPORTING);
        }
        String extensionType = FilenameUtils.getExtension(file.getOriginalFilename());
        System.out.println("extensionType: " + extensionType);
        // The check is case-sensitive and uses the original file name, so a name ending in .CSV,
        // or a file with no extension, is rejected.
        if (!"csv".equals(extensionType)) {
            throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
        }
        String pathDirectory = appConfig.uploadDirectory + appConfig.companyUploadFileDirectory;
        // The upload is stored under pathDirectory. The returned stored name, not the original
        // file name, is what the record keeps as name and what is fetched back below.
        String fileName = appUtil.uploadFile(pathDirectory, file,request,false);
        ImportCSVFile uploadFileCSV = new ImportCSVFile();
        uploadFileCSV.setName(fileName);
        uploadFileCSV.setFileName(file.getOriginalFilename());
        uploadFileCSV.setExtensionType(extensionType);
        uploadFileCSV.setCompanyId(company.getId());
        uploadFileCSV.setServiceAdminId(serviceAdmin.getId());
        uploadFileCSV.setStatus(Constant.Status.ACTIVE.getValue());
        uploadFileCSV.setType(Constant.type.CSV_USER.getValue());
        uploadFileCSV.setProcessStatus(Constant.processStatus.ON_PROCESS.getValue());
        // Parsing needs a local file. The stored file is fetched by name into the csv-file folder
        // under the servlet context's real path, and the full path is that folder plus the stored
        // name.
        StringBuilder filePathBuilder = new StringBuilder()
                .append(request.getServletContext().getRealPath("/"))
                .append(pathDirectory).append("/csv-file");
        boolean isDownloaded = appUtil.downloadFile(pathDirectory, filePathBuilder.toString(), uploadFileCSV.getName(), false);
        if(!isDownloaded)
            throw new ApplicationException(APIStatus.ERR_FILE_NOT_FOND);
        filePathBuilder.append("/").append(uploadFileCSV.getName());
        File fileUser = new File(filePathBuilder.toString());
        CSVParser parser;
        int totalRecords = 0;
        CSVRecord csvRowHeader = null;
        // Read once here because both the expected column list and the overwrite deletion depend
        // on it.
        boolean isOverwrite = Constant.OptionImportUser.OVERWRITE_EXISTING.getValue()
                == serviceAdmin.getOptionImportUser();
        try {
            // The detector picks one of these four encodings. If none fits, the null result
            // becomes the generic invalid-file error in the catch below, as does any parse error.
            String[] charsetsSupport = new String[]{"UTF-8", "Shift_JIS", "windows-1253", "ISO-8859-7"};
            Charset charset = charsetDetector
                    .detectCharset(fileUser, charsetsSupport);
            if (charset != null) {
                parser = CSVParser.parse(fileUser, charset, CSVFormat.EXCEL);
            } else throw new Exception("Unsupport endcode type");
            // This pass only counts records and keeps the first one as the header. totalRecords
            // includes that header row. The pass consumes the parser, so its records cannot be
            // iterated again.
            for (CSVRecord record : parser) {
                if (totalRecords == 0) {
                    csvRowHeader = record;
                }
                totalRecords++;
            }
        } catch (Exception e) {
            throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
        }
        // The column list is rebuilt exactly as in downloadTemplateUser, so an unedited template
        // header matches it.
        String userKey = env.getProperty("user.key");
        if (userKey == null) {
            throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
        }
        switch (serviceAdmin.getAccountType()) {
            case USERNAME:
                userKey = userKey.replaceAll("email", "user_name");
                break;
            case ALL:
                userKey = userKey.replaceAll("email", "email_or_user_name");
                userKey += ",userId";
                break;
            case GAKKEN_ID:
                userKey = userKey.replaceAll("email", "gidpk");
                break;
            default:
                break;
        }
        if (isOverwrite) {
            userKey = userKey.replaceAll(",is_deleted", "");
        }
        String[] userKeys = userKey.split(",");
        // col[i] will hold the CSV column index of userKeys[i]; -1 marks a key that has not been
        // found yet.
        int[] col = new int[userKeys.length];
        Arrays.fill(col, -1);
        log.info("csv header: " + (csvRowHeader != null ? csvRowHeader.size() : 0));
        // A totalRecords of 0 or 1 means there are no data rows, and the short-circuit keeps the
        // null csvRowHeader of an empty file from being read. Otherwise the header must have
        // exactly as many columns as there are expected keys; for example, 5 keys against a
        // 6-column header fails.
        if (totalRecords <= 1 || userKeys.length != csvRowHeader.size()) {
            releaseImportFile(parser, fileUser);
            throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
        }
        // Example: a header plus 50 rows gives totalRecords 51 and csvRecordTotal 50, which must
        // not exceed the service admin's maxUser.
        int csvRecordTotal = totalRecords - 1;
        if (csvRecordTotal > serviceAdmin.getMaxUser()) {
            releaseImportFile(parser, fileUser);
            throw new ApplicationException(APIStatus.ERR_USER_IS_LIMITED);
        }
        // Header cells are matched to keys by exact text, with only the key trimmed. For keys
        // email,name and a header name,email the result is col = [1, 0], so columns may appear in
        // any order. If two header cells match one key, the later column wins.
        for (int colIndex = 0; colIndex < csvRowHeader.size(); colIndex++) {
            for (int i = 0; i < userKeys.length; i++) {
                String rowHeader = csvRowHeader.get(colIndex) != null ? csvRowHeader.get(colIndex) : "";
                // A file saved with a byte order mark, like the downloaded template, keeps that
                // mark on the first header cell, which would otherwise never equal its key.
                if (rowHeader.trim().startsWith("\ufeff")) rowHeader = rowHeader.substring(1);
                if (rowHeader.equals(userKeys[i].trim())) {
                    col[i] = colIndex;
                }
            }
        }
        // Because header and key counts are equal, any unmatched key means a missing or misspelled
        // column. The file is rejected after its parser and local copy are released.
        for (int i = 0; i < col.length; i++) {
            if (col[i] < 0) {
                releaseImportFile(parser, fileUser);
                throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
            }
        }
        // Overwrite mode passes the service admin's current end users to asyncService.deleteUser,
        // together with every CSV record and the column map. For GAKKEN_ID accounts that set
        // includes DEACTIVE users; other types include only ACTIVE ones.
        if (isOverwrite) {
            List<Integer> statusList = null;
            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                statusList = Arrays.asList(Constant.Status.ACTIVE.getValue(), Constant.Status.DEACTIVE.getValue());
            }
            else {
                statusList = Arrays.asList(Constant.Status.ACTIVE.getValue());
            }
            List<User> userList = userService.getAllByCompanyIdAndServiceAdminIdAndRoleLevelAndStatusIn(authUser.getCompanyId(),
                    authUser.getServiceAdminId(),
                    Constant.SystemRole.END_USER.getLevel(), statusList);
            // When the service admin has no matching end users, the file is not read again and no
            // deletion is started.
            if (!userList.isEmpty()) {
                List<CSVRecord> csvRecords = null;
                try {
                    // the counting loop above used up the parser: read the file again, header first
                    parser.close();
                    parser = CSVParser.parse(fileUser, charsetDetector.detectCharset(fileUser, new String[]{"UTF-8", "Shift_JIS", "windows-1253", "ISO-8859-7"}), CSVFormat.EXCEL);
                    // getRecords returns the header row as the first element, so csvRecords lines
                    // up with the file and the col indexes apply to every record.
                    csvRecords = parser.getRecords();
                } catch (IOException e) {
                    log.info("Error get records");
                    throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
                }
                asyncService.deleteUser(userList, company, serviceAdmin, csvRecords, col);
            }
        }
        // The parser is closed on every successful path. A failure here is logged and rethrown
        // unchecked before any record is saved.
        try {
            parser.close();
        } catch (IOException e) {
            log.error("Error closing parser");
            throw new RuntimeException(e);
        }
        // Counters start at zero, and totalRecords excludes the header. checkProgress divides
        // totalContent by totalRecords for these records.
        uploadFileCSV.setTotalContent(0L);
        uploadFileCSV.setErrorNumber(0L);
        uploadFileCSV.setTotalRecords(csvRecordTotal);
        importCSVFileService.saveAndUpdate(uploadFileCSV);
        // The local copy is needed only for the checks above and is removed asynchronously once
        // the record is saved. The stored upload under pathDirectory is not touched here.
        asyncService.deleteFile(fileUser);
        return responseUtil.successResponse(uploadFileCSV);
    }

    /**
     * Builds one progress entry per running import from two sources: per-row entries kept in Redis
     * for the calling user, and the ImportCSVFile records of this company and service admin.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
                "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/check-import-progress", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> checkProgress(@AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        List<RedisUserData> redisUserDataList = redisUserService.getListRedisUserDataByUserId(authUser.getId());
        List<Map<String, Object>> result = new ArrayList<>();
        if (redisUserDataList != null && !redisUserDataList.isEmpty()) {
            // Rows are grouped by importingId, giving one group per import.
            Map<String, List<RedisUserData>> groupByImportingId = redisUserDataList.stream()
                    .collect(Collectors.groupingBy(RedisUserData::getImportingId));
            for (Map.Entry<String, List<RedisUserData>> entry : groupByImportingId.entrySet()) {
                String importingId = entry.getKey();
                List<RedisUserData> groupingRecords = entry.getValue();
                if (groupingRecords != null && !groupingRecords.isEmpty()) {
                    // Done rows are those marked INACTIVE or ERROR. Example: 4 rows with 3 done
                    // gives 75.0. When no row is ACTIVE or PENDING, the import counts as finished
                    // and reports 100 even if some rows have another status.
                    long totalDone = groupingRecords.stream()
                            .filter(redisUserData -> redisUserData.getStatus() == Constant.StatusImport.INACTIVE.getValue()
                                    || redisUserData.getStatus() == Constant.StatusImport.ERROR.getValue())
                            .count();
                    long totalActive = groupingRecords.stream()
                            .filter(redisUserData -> redisUserData.getStatus() == Constant.StatusImport.ACTIVE.getValue())
                            .count();
                    long totalPending = groupingRecords.stream()
                            .filter(redisUserData -> redisUserData.getStatus() == Constant.StatusImport.PENDING.getValue())
                            .count();
                    double percent = (totalDone * 1.0) / groupingRecords.size() * 100;
                    if (totalActive == 0 && totalPending == 0) {
                        percent = 100;
                    }
                    Map<String, Object> progress = new HashMap<>();
                    progress.put("id", importingId);
                    // Every row of an import carries the file name, so the first row supplies it.
                    progress.put("name", groupingRecords.get(0).getFileName());
                    progress.put("progress", percent);
                    result.add(progress);
                }
            }
        }
        List<Integer> processStatuses = new ArrayList<>();
        processStatuses.add(Constant.processStatus.ON_PROCESS.getValue());
        processStatuses.add(Constant.processStatus.ON_IMPORT.getValue());
        processStatuses.add(Constant.processStatus.STOP_IMPORT.getValue());
        // The query covers all companies, and the filter below keeps only the records of the
        // caller's company and service admin. Only records marked as upgrade version appear here,
        // in states ON_PROCESS, ON_IMPORT or STOP_IMPORT.
        List<ImportCSVFile> importCSVFileList = importCSVFileService.getAllByStatusAndProcessStatusInAndTypeAndIsUpgradeVersion(Constant.Status.ACTIVE.getValue(),
                        processStatuses, Constant.type.CSV_USER.getValue(), true);
        importCSVFileList.stream()
                .filter(importCSVFile -> Objects.equals(importCSVFile.getCompanyId(), company.getId())
                        && Objects.equals(importCSVFile.getServiceAdminId(), authUser.getServiceAdminId()))
                .forEach(importCSVFile -> {
            Map<String, Object> progress = new HashMap<>();
            progress.put("id", importCSVFile.getId());
            progress.put("name", importCSVFile.getFileName());
            // Example: totalContent 30 of totalRecords 120 gives 25.0. A record just saved by
            // upload shows 0.0.
            double percent = (importCSVFile.getTotalContent() * 1.0) / importCSVFile.getTotalRecords() * 100;
            progress.put("progress", percent);
            result.add(progress);
        });
        return responseUtil.successResponse(result);
    }

    /**
     * Removes every progress entry stored in Redis, for all users and imports, not only the
     * caller's. The company checks used by the other endpoints are not applied here.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
               "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/public/delete-progress", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteProgress() {
        List<RedisUserData> redisUserDataList = redisUserService.getAll();
        redisUserService.deleteAll(redisUserDataList);
        return responseUtil.successResponse("ok");
    }

    /**
     * Returns the error file of a finished (DONE) import owned by the caller's company and service
     * admin. An import in any other process state, or one already retired, gives
     * ERR_IMPORT_FILE_NOT_FOND.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
                "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(value = "/download-file-error", method = RequestMethod.GET)
    public ResponseEntity<InputStreamResource> downloadErrorFileUser(HttpServletRequest request,
                                                                     @RequestParam("id") long id,
                                                                     @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        ImportCSVFile importCSVFile = importCSVFileService.getByIdAndCompanyIdAndServiceAdminIdAndStatusAndProcessStatusAndType(
                id,
                company.getId(),
                serviceAdmin.getId(),
                Constant.Status.ACTIVE.getValue(),
                Constant.processStatus.DONE.getValue(),
                Constant.type.CSV_USER.getValue()
        );
        ValidatorUtil.notNull(importCSVFile, APIStatus.ERR_IMPORT_FILE_NOT_FOND);

        // The error file is fetched by its stored name into the error directory under the servlet
        // context's real path, then streamed from that local copy.
        String pathDirectory =  appConfig.uploadDirectory + appConfig.companyFileErrorDirectory;
        StringBuilder fileErrorPathBuilder = new StringBuilder()
                .append(request.getServletContext().getRealPath("/"))
                .append(pathDirectory);
        boolean isDownloaded = appUtil.downloadFile(pathDirectory, fileErrorPathBuilder.toString(),
                importCSVFile.getErrorFileName(),false);
        if(!isDownloaded)
            throw new ApplicationException(APIStatus.ERR_FILE_NOT_FOND);
        fileErrorPathBuilder.append("/").append(importCSVFile.getErrorFileName());

        try {
            File file = new File(fileErrorPathBuilder.toString());
            HttpHeaders respHeaders = new HttpHeaders();
            MediaType mediaType = MediaType.parseMediaType("application/octet-stream");
            respHeaders.setContentType(mediaType);
            // The content length comes from the local file, and the attachment disposition uses
            // the stored error file name.
            respHeaders.setContentLength(file.length());
            respHeaders.setContentDispositionFormData("attachment", importCSVFile.getErrorFileName());
            InputStreamResource isr = new InputStreamResource(new FileInputStream(file));
            return new ResponseEntity<>(isr, respHeaders, HttpStatus.OK);
        } catch (IOException e) {
            log.error(e.getMessage());
            throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
        }
    }

    /**
     * Pages through the active CSV_USER imports of the caller's company and service admin.
     * search_key, sort direction (false by default), page (1 by default) and size (5 by default)
     * are passed through unchanged.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
                "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/page", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getPageUserCSVFile(@RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
                                                              @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
                                                              @RequestParam(name = "page", required = false, defaultValue = "1") int page,
                                                              @RequestParam(name = "size", required = false, defaultValue = "5") int size,
                                                              @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        Page<ImportCSVFile> importCSVFiles = importCSVFileService.getAllByCompanyIdAndServiceAdminIdAndStatusAndType(
                authUser.getCompanyId(),
                authUser.getServiceAdminId(),
                Constant.Status.ACTIVE.getValue(),
                Constant.type.CSV_USER.getValue(),
                page,
                size,
                searchKey,
                isAsc);
        return responseUtil.successResponse(new PagingResponse(importCSVFiles));
    }

    /**
     * Retires a finished import. Its error file, if any, is removed from storage, then the record
     * is set INACTIVE rather than removed, so the active-status lookups here, such as page and
     * download-file-error, no longer return it.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
                "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/delete/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteCSVFileUser(@PathVariable("id") long id,
                                                              @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        ImportCSVFile importCSVFile = importCSVFileService.getByIdAndCompanyIdAndServiceAdminIdAndStatusAndProcessStatusAndType(id,
                authUser.getCompanyId(),
                authUser.getServiceAdminId(),
                Constant.Status.ACTIVE.getValue(),
                Constant.processStatus.DONE.getValue(),
                Constant.type.CSV_USER.getValue());
        ValidatorUtil.notNull(importCSVFile, APIStatus.ERR_IMPORT_FILE_NOT_FOND);
        if (importCSVFile.getErrorFileName() != null) {
            String deleteFileLogPathBuilder = appConfig.uploadDirectory + appConfig.companyFileErrorDirectory +
                    "/" +
                    importCSVFile.getErrorFileName();

            amazonS3Util.deleteFile(deleteFileLogPathBuilder, false);
        }
        importCSVFile.setStatus(Constant.Status.INACTIVE.getValue());
        importCSVFileService.saveAndUpdate(importCSVFile);
        return responseUtil.successResponse("Delete Ok");
    }

    /**
     * Cleanup for rejected uploads. A failure to close the parser is only logged, so the local
     * file is still passed to asyncService.deleteFile.
     */
    private void releaseImportFile(CSVParser parser, File fileUser) {
        try {
            parser.close();
        } catch (IOException e) {
            log.error("Error closing parser");
        }
        asyncService.deleteFile(fileUser);
    }
}
