/*
 * Runs one user CSV import per call, for files marked as the upgrade version. It claims a pending
 * file record under a Redis lock, gets the CSV locally (downloading it when absent) and detects
 * its charset. It maps the header cells to a configured, comma-separated key list, so each later
 * row is read by key position rather than by physical column. Each data row is checked by
 * createObject and applied by handleImport, which creates, updates or deletes an end user, its
 * subscription period and its content-group links. Remote tagging goes through APIService.
 * Progress and errors are saved on the record after every row, so a later run resumes past the
 * saved count and a status change made elsewhere stops the loop. Collected errors are uploaded as
 * a text file, then the record is closed and both copies of the CSV are deleted.
 */
package com.miritor.system.scheduler;

import com.miritor.system.amazon.s3.AmazonS3Util;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.CharsetDetector;
import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.EmailUtil;
import com.miritor.system.common.util.MD5hash;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ImportCSVFile;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndContentGroup;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.helper.UserAndSubscriptionPlanHelper;
import com.miritor.system.helper.UserHelper;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.service.RedisLockService;
import com.miritor.system.redis.service.RedisSessionService;
import com.miritor.system.scheduler.model.ImportUserData;
import com.miritor.system.service.async_service.AsyncService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.import_csv_file.ImportCSVFileService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_content_group.UserAndContentGroupService;
import com.miritor.system.service.user_group.UserGroupService;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * Spring-managed JobWorker; of its hooks, only doWork carries the import, while the job type, name
 * and queue-state overrides return null or an empty name.
 */
@Component
public class ImportUserUpgradeWorker extends JobWorker {
    private static final Logger log = LoggerFactory.getLogger(ImportUserUpgradeWorker.class);
    /**
     * Parses the yyyyMMdd subscription and content-group dates in both createObject and
     * handleImport; a SimpleDateFormat is lenient by default, so an out-of-range day or month
     * rolls over into the next period instead of failing.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    private ImportCSVFileService importCSVFileService;
    private RedisLockService redisLockService;
    /**
     * Base name of the Redis lock; doWork locks on "lock_" followed by this value, so every worker
     * sharing the property competes for the same lock.
     */
    @Value("${spring.redis.data.user-data}")
    private String userData;
    private AppConfig appConfig;
    private AppUtil appUtil;
    private CharsetDetector charsetDetector;
    private CompanyService companyService;
    private ServiceAdminService serviceAdminService;
    private Environment env;
    private UserService userService;
    private AmazonS3Util amazonS3Util;
    private ContentGroupService contentGroupService;
    private APIService apiService;
    private RedisSessionService redisSessionService;
    private UserGroupService userGroupService;
    private UserHelper userHelper;
    private PasswordEncoder passwordEncoder;
    private UserAndContentGroupService userAndContentGroupService;
    private UserAndSubscriptionPlanHelper userAndSubscriptionPlanHelper;
    private final ServletContext servletContext;
    private AsyncService asyncService;
    private static final int LENGTH_32 = 32;
    private static final int LENGTH_64 = 64;
    private static final int LENGTH_255 = 255;
    private static final int MIN_LENGTH = 2;
    private static final int LENGTH_6 = 6;
    private static final int LENGTH_16 = 16;
    private static final int LENGTH_8 = 8;
    private static final int LENGTH_4 = 4;

    /**
     * Every collaborator except the property-backed userData field is supplied here; the
     * ServletContext is used to resolve the web root under which the CSV and error files are
     * written.
     */
    @Autowired
    public ImportUserUpgradeWorker(ServletContext servletContext, UserAndSubscriptionPlanHelper userAndSubscriptionPlanHelper, UserAndContentGroupService userAndContentGroupService,
                                   PasswordEncoder passwordEncoder, UserHelper userHelper, UserGroupService userGroupService, RedisSessionService redisSessionService, APIService apiService,
                                   ContentGroupService contentGroupService, AmazonS3Util amazonS3Util,
                                   UserService userService, Environment env,
                                   ServiceAdminService serviceAdminService, CompanyService companyService,
                                   CharsetDetector charsetDetector, AppUtil appUtil, AppConfig appConfig,
                                   RedisLockService redisLockService, ImportCSVFileService importCSVFileService, AsyncService asyncService) {
        this.servletContext = servletContext;
        this.userAndSubscriptionPlanHelper = userAndSubscriptionPlanHelper;
        this.userAndContentGroupService = userAndContentGroupService;
        this.passwordEncoder = passwordEncoder;
        this.userHelper = userHelper;
        this.userGroupService = userGroupService;
        this.redisSessionService = redisSessionService;
        this.apiService = apiService;
        this.contentGroupService = contentGroupService;
        this.amazonS3Util = amazonS3Util;
        this.userService = userService;
        this.env = env;
        this.serviceAdminService = serviceAdminService;
        this.companyService = companyService;
        this.charsetDetector = charsetDetector;
        this.appUtil = appUtil;
        this.appConfig = appConfig;
        this.redisLockService = redisLockService;
        this.importCSVFileService = importCSVFileService;
        this.asyncService = asyncService;
    }

    @Override
    public JobType getJobType() {
        return null;
    }

    @Override
    public String getJobName() {
        return "";
    }

    @Override
    public Boolean isQueueEmpty() {
        return null;
    }

    @Override
    public void doWork() {
        // Start time for the whole run, reported in the final log line together with the processed
        // and total record counts.
        long startTimeS = System.currentTimeMillis();
        String key = "lock_" + userData;
        boolean isLock;
        // Spins on tryLock with no pause or limit until the lock is taken; the lock only covers
        // finding a pending file and marking it, so two workers cannot claim the same record.
        do {
            isLock = redisLockService.tryLock(key);
        } while (!isLock);
        // Looks for a single active user CSV record still waiting (ON_PROCESS) whose
        // upgrade-version flag is true; a null result means there is nothing to import.
        ImportCSVFile importCSVFile = importCSVFileService.getOneByStatusAndProcessStatusAndTypeAndIsUpgradeVersion(
                Constant.Status.ACTIVE.getValue(), Constant.processStatus.ON_PROCESS.getValue(), Constant.type.CSV_USER.getValue(), true);
        if (importCSVFile != null) {
            // Moving the record to ON_IMPORT before the unlock takes it out of the query above for
            // other workers, and the row loop later keeps going only while this status holds.
            importCSVFile.setProcessStatus(Constant.processStatus.ON_IMPORT.getValue());
            importCSVFileService.saveAndUpdate(importCSVFile);
        }
        // The lock is released before any file or row work, so it is held only for the claim; with
        // no record found the method returns right after releasing it.
        redisLockService.unlock(key);
        if (importCSVFile == null) return;
        //Download file on S3
        String pathDirectory = appConfig.uploadDirectory + appConfig.companyUploadFileDirectory;
        StringBuilder filePathBuilder = new StringBuilder();
        filePathBuilder.append(servletContext.getRealPath("/"))
                .append(pathDirectory).append("/csv-file");
        // Local copy under the web root's csv-file folder; an existing copy from an earlier,
        // interrupted run is reused without downloading again.
        File fileUser = new File(filePathBuilder.toString() + "/" + importCSVFile.getName());
        log.info("start download s3");
        boolean isDownloaded = fileUser.exists();
        if (!isDownloaded) {
            // After a reported successful download the file's existence is checked again, so a
            // download call that returns true but leaves no file still counts as a failure.
            isDownloaded = appUtil.downloadFile(pathDirectory, filePathBuilder.toString(), importCSVFile.getName(), false);
            if (isDownloaded) {
                isDownloaded = fileUser.exists();
            }
        }
        // col[i] will hold the physical column of key i; it stays empty when setup fails, in which
        // case no row reads it.
        int[] col = new int[]{};
        CSVParser parser = null;
        // Cleared by any setup failure; rows are then skipped, but the error file, status update
        // and file deletion below still run.
        boolean isProcess = true;
        ServiceAdmin serviceAdmin = null;
        Company company = null;
        // Overwrite mode drops the is_deleted column from the expected header, which shifts the
        // position of the userId key read in createObject.
        boolean isOverwrite = false;
        CSVRecord csvRowHeader = null;
        try {
            if (!isDownloaded) {
                log.info("fail download s3");
                throw new ApplicationException(APIStatus.ERR_FILE_NOT_FOND);
            }
            company = companyService.getCompanyByIdAndStatus(importCSVFile.getCompanyId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
            serviceAdmin = serviceAdminService.getByIdAndCompanyId(importCSVFile.getServiceAdminId(), company.getId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            // Overwrite is chosen from the service admin's import option and holds for the whole
            // file.
            isOverwrite = Constant.OptionImportUser.OVERWRITE_EXISTING.getValue() == serviceAdmin.getOptionImportUser();
            try {
                // Only these charsets are tried; a null detection or any parse error becomes
                // ERR_INVALID_FILE, so the underlying cause is not recorded.
                String[] charsetsSupport = new String[]{"UTF-8", "Shift_JIS", "windows-1253", "ISO-8859-7"};
                Charset charset = charsetDetector.detectCharset(fileUser, charsetsSupport);
                if (charset != null) {
                    parser = CSVParser.parse(fileUser, charset, CSVFormat.EXCEL);
                    Iterator<CSVRecord> iterator = parser.iterator();
                    // The first record is the header; the for-each over the parser below continues
                    // from the second record, because a CSVParser iterates its input once.
                    if (iterator.hasNext()) {
                        csvRowHeader = iterator.next();
                    }
                } else {
                    throw new Exception("Unsupport endcode type");
                }
            } catch (Exception e) {
                throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
            }
            // The configured key list fixes what each index in col means: createObject reads full
            // name at 0, login id at 1, password at 2 and so on, up to is_deleted at 15 and userId
            // after it.
            String userKey = env.getProperty("user.key");
            if (userKey == null) throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
            // The login-id key is renamed to match the account type; replaceAll rewrites every
            // occurrence of "email" in the list, and ALL also appends userId as the last key.
            switch (serviceAdmin.getAccountType()) {
                case USERNAME:
                    userKey = userKey.replaceAll("email", "user_name");
                    break;
                case ALL:
                    userKey = userKey.replaceAll("email", "email_or_user_name") + ",userId";
                    break;
                case GAKKEN_ID:
                    userKey = userKey.replaceAll("email", "gidpk");
                    break;
                default:
                    // Do nothing
                    break;
            }
            // The removal needs the exact text ",is_deleted", with its leading comma, for the key
            // to disappear. Example with ALL and 17 keys: without overwrite userId is index 16,
            // and with overwrite it becomes index 15, as createObject expects.
            if (isOverwrite) {
                userKey = userKey.replaceAll(",is_deleted", "");
            }
            String[] userKeys = userKey.split(",");
            col = new int[userKeys.length];
            Arrays.fill(col, -1);
            log.info("csv header: " + csvRowHeader.size());
            // Every header cell is compared with every key, so a key that appears in two columns
            // maps to the later one; the comparison is exact and case-sensitive, and only the keys
            // are trimmed.
            for (int colIndex = 0; colIndex < csvRowHeader.size(); colIndex++) {
                for (int i = 0; i < userKeys.length; i++) {
                    String rowHeader = csvRowHeader.get(colIndex) != null ? csvRowHeader.get(colIndex) : "";
                    // A leading byte-order mark on a header cell is dropped, so a file saved with
                    // one still matches its first key.
                    if (rowHeader.trim().startsWith("\uFEFF")) {
                        rowHeader = rowHeader.substring(1);
                    }
                    if (rowHeader.equals(userKeys[i].trim())) {
                        col[i] = colIndex;
                    }
                }
            }
            // Any key with no matching header cell rejects the whole file before a single row is
            // read.
            for (int i = 0; i < col.length; i++) {
                if (col[i] < 0) {
                    throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
                }
            }
        } catch (ApplicationException ex) {
            //handle with exception custom
            isProcess = false;
            // Setup errors are recorded with the status's English description, except
            // ERR_BAD_REQUEST, whose own message wins when it is present.
            int code = ex.getApiStatus().getCode();
            APIStatus apiStatus = APIStatus.getEnum(code);
            if (importCSVFile.getErrorMessage() == null) {
                importCSVFile.setErrorMessage("");
            }
            String errorMessage = apiStatus.getDescription();
            if (apiStatus.equals(APIStatus.ERR_BAD_REQUEST) && ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                errorMessage = ex.getMessage();
            }
            // Messages accumulate one per line onto any text already on the record, with no
            // login-id prefix because no row is involved.
            importCSVFile.setErrorMessage(importCSVFile.getErrorMessage() + errorMessage + "\n");

        } catch (Exception e) {
            isProcess = false;
            if (importCSVFile.getErrorMessage() == null) {
                importCSVFile.setErrorMessage("");
            }
            // Unexpected setup exceptions are recorded only by their message text, which is
            // appended as "null" when the exception carries none.
            importCSVFile.setErrorMessage(importCSVFile.getErrorMessage() + e.getMessage() + "\n");
        }
        // Counts every data record read, including blank, short or skipped ones, so it lines up
        // with the saved totalContent for resuming.
        int numberImport = 0;
        if (isProcess) {
            // The first service-admin user found decides the language of the row error messages;
            // with none, English descriptions are used.
            List<User> userServiceAdmins = userService.getAllByCompanyIdAndServiceAdminIdAndRoleLevel(company.getId(), serviceAdmin.getId(), Constant.SystemRole.SERVICE_ADMIN.getLevel());
            User userServiceAdmin = null;
            if (userServiceAdmins != null && !userServiceAdmins.isEmpty()) {
                userServiceAdmin = userServiceAdmins.get(0);
            }
            for (CSVRecord csvRow : parser) {
                long startTime = System.currentTimeMillis();
                numberImport++;
                // The record is reloaded for every row so a status change made elsewhere is seen;
                // this replaces the in-memory object, which is safe because the previous row's
                // changes were already saved.
                importCSVFile = importCSVFileService.getNativeById(importCSVFile.getId());
                // Any status other than ON_IMPORT, such as a stop requested by a user, ends the
                // loop and leaves the remaining rows unprocessed.
                if (importCSVFile.getProcessStatus() != Constant.processStatus.ON_IMPORT.getValue()) {
                    break;
                }
                // Resume rule: rows numbered up to the saved totalContent are skipped and not
                // counted again. For example, with totalContent 3, data rows 1 to 3 are skipped
                // and row 4 is handled.
                if (numberImport <= importCSVFile.getTotalContent()) {
                    continue;
                }
                // Records with fewer than two cells, such as blank lines, are counted and saved
                // but never validated or reported.
                if (csvRow.size() >= 2) {
                    // The login id is read with a bounds check so that it can prefix the error
                    // line even when the row fails validation.
                    String email = col[1] < csvRow.size() ? csvRow.get(col[1]).trim() : "";
                    try {
                        ImportUserData importUserData = createObject(csvRow, company, serviceAdmin, col, csvRowHeader, isOverwrite);
                        // A null result means the row has no usable identifier and is skipped
                        // without an error entry.
                        if (importUserData != null) {
                            log.info("Importing user: " + email);
                            handleImport(company, serviceAdmin, importUserData);
                        }
                    } catch (ApplicationException ex) {
                        int code = ex.getApiStatus().getCode();
                        APIStatus apiStatus = APIStatus.getEnum(code);
                        String errorMessages;
                        // Japanese text is used when the admin user's language is "ja" and the
                        // status has a non-blank Japanese description; otherwise the English
                        // description is used.
                        if (userServiceAdmin != null && "ja".equals(userServiceAdmin.getLang())) {
                            errorMessages = apiStatus.getJaDescription();
                            if (errorMessages == null || errorMessages.trim().isEmpty()) {
                                errorMessages = apiStatus.getDescription();
                            }
                        } else {
                            errorMessages = apiStatus.getDescription();
                        }
                        if (importCSVFile.getErrorMessage() == null) {
                            importCSVFile.setErrorMessage("");
                        }
                        if (apiStatus.equals(APIStatus.ERR_BAD_REQUEST) && ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                            errorMessages = ex.getMessage();
                        }
                        // Each failed row adds a "loginId : message" line and raises errorNumber
                        // by one; the row still counts as processed below.
                        importCSVFile.setErrorMessage(importCSVFile.getErrorMessage() + email + " : " + errorMessages + "\n");
                        importCSVFile.setErrorNumber(importCSVFile.getErrorNumber() + 1);
                    } catch (Exception ex) {
                        if (importCSVFile.getErrorMessage() == null) importCSVFile.setErrorMessage("");
                        importCSVFile.setErrorMessage(importCSVFile.getErrorMessage() + email + " : " + ex.getMessage() + "\n");
                        importCSVFile.setErrorNumber(importCSVFile.getErrorNumber() + 1);
                    }
                }
                // The count rises for every handled row, whether it succeeded, failed or was
                // skipped, and is saved at once. Example: after row 5 is saved the count is 5, and
                // a rerun after a crash skips rows 1 to 5.
                importCSVFile.setTotalContent(importCSVFile.getTotalContent() + 1);
                importCSVFileService.saveAndUpdate(importCSVFile);
                long elapsedTime = System.currentTimeMillis() - startTime;
                log.info("Total elapsed handling each user data record in milliseconds: " + elapsedTime);
            }
        }
        //Create error file with S3
        if (importCSVFile.getErrorMessage() != null && !importCSVFile.getErrorMessage().isEmpty() && importCSVFile.getErrorFileName() == null) {
            try {
                // A random name is used; the same relative path serves as the local location under
                // the web root and as the upload key.
                String name = UUID.randomUUID().toString() + ".txt";
                StringBuilder fileErrorPathBuilder = new StringBuilder();
                fileErrorPathBuilder.append(appConfig.uploadDirectory).append(appConfig.companyFileErrorDirectory)
                        .append("/").append(name);
                String newErrorFilePath = servletContext.getRealPath("/") + fileErrorPathBuilder.toString();
                File errorFile = new File(newErrorFilePath);
                if (!errorFile.exists()) {
                    errorFile.getParentFile().mkdirs();
                }
                PrintWriter writer = new PrintWriter(errorFile, "UTF-8");
                writer.print(importCSVFile.getErrorMessage());
                writer.close();
                // Only a successful upload attaches the file name and clears the message text; on
                // failure the messages stay on the record and the local file is left in place.
                boolean isUploaded = amazonS3Util.uploadFile(newErrorFilePath, fileErrorPathBuilder.toString(), false);
                log.info("Error File " + errorFile.getName() + " is uploaded: " + isUploaded);
                if (isUploaded) {
                    importCSVFile.setErrorFileName(errorFile.getName());
                    importCSVFile.setErrorMessage(null);
                    if (errorFile.exists()) {
                        errorFile.delete();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                log.info(e.getMessage());
            }
        }
        // The record checked here is the one last reloaded, so a stop seen in the loop keeps
        // STOP_IMPORT; any other status becomes DONE with a UTC completion date.
        if (importCSVFile.getProcessStatus() != Constant.processStatus.STOP_IMPORT.getValue()) {
            importCSVFile.setProcessStatus(Constant.processStatus.DONE.getValue());
            importCSVFile.setCompletionDate(DateUtil.convertToUTC(new Date()));
        }
        importCSVFileService.saveAndUpdate(importCSVFile);
        //delete file
        if (fileUser != null) {
            if (parser != null) {
                try {
                    parser.close();
                } catch (IOException e) {
                    // A close failure is rethrown unchecked, and then neither the local copy nor
                    // the stored source file is deleted.
                    throw new RuntimeException(e);
                }
            }
            asyncService.deleteFile(fileUser);
            // The source file is removed from storage whatever the outcome, including a stop or a
            // failed setup, so a stopped import cannot be resumed from the same upload.
            amazonS3Util.deleteFile(pathDirectory + "/" + importCSVFile.getName(), false);
        }
        long elapsedTime = System.currentTimeMillis() - startTimeS;
        log.info("Total elapsed import users " + fileUser.getName() + " in milliseconds: " + elapsedTime
                + "\nResult import users: " + importCSVFile.getTotalContent() + "/" + importCSVFile.getTotalRecords());
    }

    /**
     * Turns one CSV record into ImportUserData: it checks the field count, the login id for the
     * account type, and, unless the row deletes a user, the subscription, content groups, password
     * presence, name, group code and parameters. It returns null when the row has no identifier,
     * and otherwise throws an ApplicationException with the first rule that fails.
     */
    private ImportUserData createObject(CSVRecord csvRow, Company company, ServiceAdmin serviceAdmin,
                                        int[] col, CSVRecord csvRowHeader, boolean isOverwrite) {
        // These reads happen before the size check below, so a row too short for col[0] or col[1]
        // fails with an index error that the caller records as a generic failure.
        String fullName = csvRow.get(col[0]).trim();
        String email = csvRow.get(col[1]).trim();
        // A blank login id skips the row, except for ALL, where the userId column may still
        // identify the user.
        if (email.trim().isEmpty() && !serviceAdmin.getAccountType().equals(AccountType.ALL)) return null;
        ImportUserData importUserData = new ImportUserData();
        importUserData.setEmail(email.trim());
        // The minimum is a raw cell count: 15 cells, or 16 for ALL, which also has the userId
        // column.
        int csvRowSize = 15;
        if (serviceAdmin.getAccountType().equals(AccountType.ALL)) {
            csvRowSize = 16;
        }
        if (csvRow.size() < csvRowSize) {
            throw new ApplicationException(APIStatus.ERR_DATA_RECORD);
        }
        String delete = "";
        String beUserId = null;
        // Without overwrite the row must have at least 16 cells, and the is_deleted value comes
        // from key 15; userId for ALL then comes from key 16, while with overwrite it comes from
        // key 15 and delete stays empty.
        if (!isOverwrite) {
            if (csvRow.size() < 16) {
                throw new ApplicationException(APIStatus.ERR_DATA_RECORD);
            }
            if (csvRow.get(col[15]) != null) {
                delete = csvRow.get(col[15]).trim();
            }
            if (serviceAdmin.getAccountType().equals(AccountType.ALL)) {
                beUserId = csvRow.get(col[16]).trim();
            }
        } else {
            if (serviceAdmin.getAccountType().equals(AccountType.ALL)) {
                beUserId = csvRow.get(col[15]).trim();
            }
        }
        // An ALL row with neither a login id nor a userId has nothing to match on and is skipped.
        if (serviceAdmin.getAccountType().equals(AccountType.ALL) && beUserId.trim().isEmpty() && email.trim().isEmpty()) {
            return null;
        }
        String password = csvRow.get(col[2]);
        String userGroupRefCode = csvRow.get(col[3]);
        String param01 = csvRow.get(col[4]);
        String param02 = csvRow.get(col[5]);
        String param03 = csvRow.get(col[6]);
        String param04 = csvRow.get(col[7]);
        String param05 = csvRow.get(col[8]);
        String subscriptionType = csvRow.get(col[9]);
        String subscriptionStart = csvRow.get(col[10]);
        String subscriptionEnd = csvRow.get(col[11]);
        String contentGroupRefCode = csvRow.get(col[12]);
        String contentGroupStart = csvRow.get(col[13]);
        String contentGroupEnd = csvRow.get(col[14]);
        // Only the exact trimmed value "Y" deletes a user, so "y" or "yes" is handled as a normal
        // create or update.
        importUserData.setDeleteUser(delete);
        switch (serviceAdmin.getAccountType()) {
            case USERNAME:
                // Length is checked before the pattern so that each failure gets its own code.
                // Example: "abc" gets ERR_MIN_LENGTH_USERNAME, while the seven characters "abc
                // def" pass the length checks but fail the pattern on the space.
                if (email.trim().length() < 6) {
                    throw new ApplicationException(APIStatus.ERR_MIN_LENGTH_USERNAME);
                }
                if (email.trim().length() > 64) {
                    throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_USERNAME);
                }
                boolean isFormat = email.matches("^[A-Za-z0-9_.-]{6,64}$");
                if (!isFormat) {
                    throw new ApplicationException(APIStatus.ERR_INVALID_USER_NAME_FORMAT);
                }
                break;
            case EMAIL:
                boolean isEmailFormat = EmailUtil.isEmailFormat(email.trim());
                if (isEmailFormat == false) {
                    throw new ApplicationException(APIStatus.ERR_INVALID_EMAIL_FORMAT);
                }
                if (email.trim().length() > 255) {
                    throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_EMAIL);
                }
                break;
            case ALL:
                // For ALL the checks are chosen by the text of the second physical header cell,
                // not by the mapped login-id column; any other text there rejects the row as an
                // invalid file.
                switch (csvRowHeader.get(1)) {
                    case "email":
                        isEmailFormat = EmailUtil.isEmailFormat(email.trim());
                        if (isEmailFormat == false) {
                            throw new ApplicationException(APIStatus.ERR_INVALID_EMAIL_FORMAT);
                        }
                        if (email.trim().length() > 255) {
                            throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_EMAIL);
                        }
                        break;
                    case "user_name":
                        if (email.trim().length() < 6) {
                            throw new ApplicationException(APIStatus.ERR_MIN_LENGTH_USERNAME);
                        }
                        if (email.trim().length() > 64) {
                            throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_USERNAME);
                        }
                        isFormat = email.matches("^[A-Za-z0-9_.-]{6,64}$");
                        if (!isFormat) {
                            throw new ApplicationException(APIStatus.ERR_INVALID_USER_NAME_FORMAT);
                        }
                        break;
                    // Here an email-shaped id gets only the 255-character limit, and anything else
                    // must meet the username rules of 6 to 64 characters from letters, digits,
                    // underscore, dot and hyphen.
                    case "email_or_user_name":
                        // A blank login id is left unchecked: the row is then identified by its
                        // userId (a row with neither was skipped above).
                        if (email == null || email.trim().isEmpty()) {
                            break;
                        }
                        isEmailFormat = EmailUtil.isEmailFormat(email.trim());
                        if (isEmailFormat) {
                            if (email.trim().length() > 255) {
                                throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_EMAIL);
                            }
                        } else {
                            if (email.trim().length() < 6) {
                                throw new ApplicationException(APIStatus.ERR_MIN_LENGTH_USERNAME);
                            }
                            if (email.trim().length() > 64) {
                                throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_USERNAME);
                            }
                            isFormat = email.matches("^[A-Za-z0-9_.-]{6,64}$");
                            if (!isFormat) {
                                throw new ApplicationException(APIStatus.ERR_INVALID_USER_NAME_FORMAT);
                            }
                        }
                        break;
                    default:
                        throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
                }
            // The ALL branch has no break after its inner switch, so it continues into this
            // 255-character check, which the limits above already cover.
            case GAKKEN_ID:
                if (email.trim().length() > 255) {
                    throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_GIDPK);
                }
                break;
            default:
                // Do nothing
        }
        // Rows that delete a user skip every check below, so a deletion needs only an identifier.
        if (!"Y".equals(delete)) {
            // A blank subscription type means "none"; any value other than login or none, compared
            // case-insensitively, rejects the row.
            String type = "none";
            if (subscriptionType != null && !subscriptionType.trim().isEmpty()) {
                type = subscriptionType.trim().toLowerCase();
            }
            if (!"login".equals(type) && !"none".equals(type)) {
                throw new ApplicationException(APIStatus.ERR_TYPE_INVALID);
            }
            if (contentGroupRefCode != null && !contentGroupRefCode.trim().isEmpty()) {
                // "NONE", in any case, means no content groups; handleImport then clears the
                // user's existing links without adding new ones.
                if (!contentGroupRefCode.trim().equalsIgnoreCase("NONE")) {
                    // The part count must equal slashes plus one; String.split drops trailing
                    // empty parts, so "A/B/" yields 2 parts against 3 expected and is rejected.
                    int contentGroups = StringUtils.countMatches(contentGroupRefCode.trim(), "/");
                    List<String> contentGroupRefCodeList = new ArrayList<>(Arrays.asList(contentGroupRefCode.split("/")));
                    if (contentGroupRefCodeList.size() != contentGroups + 1) {
                        throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                    }
                    // The lookup uses distinct codes but is compared against the full list, so a
                    // repeated code such as "A/A" finds 1 group against 2 entries and is rejected
                    // as not found.
                    List<String> refCodes = contentGroupRefCodeList.stream().distinct().collect(Collectors.toList());
                    List<ContentGroup> contentGroupList = contentGroupService.getAllByRefCodeInAndCompanyIdAndServiceAdminIdAndType(
                            refCodes,
                            company.getId(),
                            serviceAdmin.getId(),
                            Constant.TypeContentGroup.CONTENT_GROUP.getValue());
                    if (contentGroupList.size() != contentGroupRefCodeList.size()) {
                        throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                    }
                    // Start and end columns must both be blank or both be filled.
                    if ((contentGroupStart == null || contentGroupStart.trim().isEmpty()) && (contentGroupEnd != null && !contentGroupEnd.trim().isEmpty())) {
                        throw new ApplicationException(APIStatus.ERR_CG_DATE_INVALID);
                    }
                    if ((contentGroupStart != null && !contentGroupStart.trim().isEmpty()) && (contentGroupEnd == null || contentGroupEnd.trim().isEmpty())) {
                        throw new ApplicationException(APIStatus.ERR_CG_DATE_INVALID);
                    }
                    // The start and end lists need exactly as many slashes as the code list, so
                    // each code has one slot in each. The loop can run over refCodes because
                    // duplicates were already rejected, which makes its size equal to the list
                    // size.
                    if (contentGroupStart != null && !contentGroupStart.trim().isEmpty()) {
                        String[] contentGroupStarts = contentGroupStart.split("/");
                        String[] contentGroupEnds = contentGroupEnd.split("/");
                        int sizeStart = StringUtils.countMatches(contentGroupStart, "/");
                        int sizeEnd = StringUtils.countMatches(contentGroupEnd, "/");
                        if (contentGroups != sizeStart || contentGroups != sizeEnd) {
                            throw new ApplicationException(APIStatus.ERR_CG_DATE_INVALID);
                        }
                        for (int i = 0; i < refCodes.size(); i++) {
                            String groupStart = "";
                            // A slot missing after split, because trailing empties were dropped,
                            // counts as empty; each code must then have both dates or neither.
                            if (i <= contentGroupStarts.length - 1) groupStart = contentGroupStarts[i];
                            String groupEnd = "";
                            if (i <= contentGroupEnds.length - 1) groupEnd = contentGroupEnds[i];

                            if (groupStart.isEmpty() && !groupEnd.isEmpty() || !groupStart.isEmpty() && groupEnd.isEmpty()) {
                                throw new ApplicationException(APIStatus.ERR_CG_DATE_INVALID);
                            }
                            if (!groupStart.isEmpty()) {
                                Date startTime, endTime;
                                try {
                                    // Date parse errors here reuse the subscription start and end
                                    // codes, and a start later than the adjusted end is rejected.
                                    startTime = dateFormat.parse(groupStart.trim());
                                } catch (ParseException e) {
                                    throw new ApplicationException(APIStatus.ERR_SUB_START);
                                }
                                try {
                                    endTime = DateUtil.presetToEndOfDate(dateFormat.parse(groupEnd.trim()));
                                } catch (ParseException e) {
                                    throw new ApplicationException(APIStatus.ERR_SUB_END);
                                }
                                if (startTime.after(endTime)) {
                                    throw new ApplicationException(APIStatus.ERR_CONTENT_START_END_INVALID);
                                }
                            }
                        }
                    }
                }
                // The raw strings, untrimmed and including "NONE", are passed on; handleImport
                // splits them again the same way.
                importUserData.setContentGroupRefCode(contentGroupRefCode);
                importUserData.setContentGroupStart(contentGroupStart);
                importUserData.setContentGroupEnd(contentGroupEnd);
            }
            // Subscription defaults to NONE; only a login type with both dates, start not after
            // end, sets the period and the LOGIN level.
            importUserData.setSubscriptionType(Constant.UserLoginType.NONE.getLevel());
            if ("login".equals(type)) {
                if (subscriptionStart == null || subscriptionStart.trim().isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_SUB_START_EMPTY);
                }
                if (subscriptionEnd == null || subscriptionEnd.trim().isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_SUB_END_EMPTY);
                }
                Date startTime, endTime;
                try {
                    startTime = dateFormat.parse(subscriptionStart.trim());
                } catch (ParseException e) {
                    throw new ApplicationException(APIStatus.ERR_SUB_START);
                }
                try {
                    // The end date is passed through DateUtil.presetToEndOfDate before the
                    // comparison, and that adjusted value is what gets stored.
                    endTime = DateUtil.presetToEndOfDate(dateFormat.parse(subscriptionEnd.trim()));
                } catch (ParseException e) {
                    throw new ApplicationException(APIStatus.ERR_SUB_END);
                }
                if (startTime.after(endTime)) {
                    throw new ApplicationException(APIStatus.ERR_SUB_START_END_INVALID);
                }
                importUserData.setSubscriptionStart(startTime);
                importUserData.setSubscriptionEnd(endTime);
                importUserData.setSubscriptionType(Constant.UserLoginType.LOGIN.getLevel());
            }
            // A blank password is left null; handleImport then keeps the stored hash for existing
            // users and refuses new non-Gakken users.
            if (password != null && !password.trim().isEmpty()) {
                importUserData.setPassword(password.trim());
            }
            // Gakken rows carry no full name; for others the trimmed name must be 2 to 64
            // characters, and both bounds report ERR_MAX_LENGTH_FULL_NAME.
            if (!serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                if (fullName == null || fullName.trim().isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_FULL_NAME);
                }
                if (fullName.trim().length() > 64 || fullName.trim().length() < 2) {
                    throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_FULL_NAME);
                }
                importUserData.setFullName(fullName.trim());
            }
            // A user group code is required even for an update; its existence is checked later in
            // handleImport.
            if (userGroupRefCode == null || userGroupRefCode.trim().isEmpty()) {
                throw new ApplicationException(APIStatus.ERR_USER_GROUP_REF_CODE);
            }
            importUserData.setUserGroupRefCode(userGroupRefCode.trim());
            // Parameters are length-checked after trimming but stored untrimmed; handleImport
            // trims them when it copies them to the user.
            if (param01 != null) {
                if (param01.trim().length() > 255) {
                    throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_PARAM01);
                }
            }
            importUserData.setParam01(param01);
            if (param02 != null) {
                if (param02.trim().length() > 255) {
                    throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_PARAM02);
                }
            }
            importUserData.setParam02(param02);
            if (param03 != null) {
                if (param03.trim().length() > 255) {
                    throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_PARAM03);
                }
            }
            importUserData.setParam03(param03);
            if (param04 != null) {
                if (param04.trim().length() > 255) {
                    throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_PARAM04);
                }
            }
            importUserData.setParam04(param04);
            if (param05 != null) {
                if (param05.trim().length() > 255) {
                    throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_PARAM05);
                }
            }
            importUserData.setParam05(param05);
            // For ALL the userId is kept for matching in handleImport; a value over 255 characters
            // is reported with the PARAM05 length code.
            if (serviceAdmin.getAccountType().equals(AccountType.ALL)) {
                if (beUserId != null) {
                    if (beUserId.trim().length() > 255) {
                        throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_PARAM05);
                    }
                }
                importUserData.setBeUserId(beUserId);
            }
        }
        return importUserData;
    }

    /**
     * Applies one validated row. It first finds the existing user, by userId when one is given and
     * otherwise by login id for the account type. It then either deletes that user or creates or
     * updates it, with its password, group, contract period, fields and content-group links. Each
     * failure throws, and remote calls already made for the row are not reversed in this method.
     */
    private void handleImport(Company company, ServiceAdmin serviceAdmin, ImportUserData importUserData) throws NoSuchAlgorithmException {
        User user = null;
        // Only ALL rows carry a userId, and the user it names must exist and be active, or the row
        // fails as not found.
        if (importUserData.getBeUserId() != null && !importUserData.getBeUserId().isEmpty()) {
            user = userService.getByBeUserIDAndCompanyIdAndServiceAdminIdAndStatus(importUserData.getBeUserId(),
                    company.getId(),
                    serviceAdmin.getId(),
                    Constant.Status.ACTIVE);
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            if (importUserData.getEmail() != null && !importUserData.getEmail().isEmpty()) {
                switch (serviceAdmin.getAccountType()) {
                    case ALL:
                        // The stored login is the email when set, otherwise the username, and is
                        // compared with the row's id to decide whether the login changes.
                        String emailUser = user.getEmail() != null ? user.getEmail() : user.getUsername();
                        // A changed, email-shaped id must be unused by any active user and
                        // replaces the username; a changed plain id must be unused by active end
                        // users and replaces the email, so the user keeps a single login.
                        if (EmailUtil.isEmailFormat(importUserData.getEmail().trim())) {
                            if (!emailUser.equals(importUserData.getEmail().trim())) {
                                User userExist = userService.getByEmailAndServiceAdminIdAndCompanyIdAndStatus(
                                        importUserData.getEmail().trim(),
                                        serviceAdmin.getId(),
                                        company.getId(),
                                        Constant.Status.ACTIVE);
                                ValidatorUtil.mustNull(userExist, APIStatus.ERR_EMAIL_ALREADY_EXISTS);
                                user.setEmail(importUserData.getEmail().trim());
                                user.setUsername(null);
                            }
                        } else {
                            if (!emailUser.equals(importUserData.getEmail().trim())) {
                                User userExist = userService.getActiveByUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(importUserData.getEmail().trim(),
                                        company.getId(),
                                        serviceAdmin.getId(),
                                        Constant.SystemRole.END_USER.getLevel());
                                ValidatorUtil.mustNull(userExist, APIStatus.ERR_USER_NAME_ALREADY_EXISTS);
                                user.setEmail(null);
                                user.setUsername(importUserData.getEmail().trim());
                            }
                        }
                        break;
                    default:
                        // Do nothing
                }
            }
        } else {
            // Lookup by login id: the EMAIL, USERNAME and ALL paths restrict to active end users,
            // while the GAKKEN_ID lookup passes no status or role; no match means a new user is
            // created.
            switch (serviceAdmin.getAccountType()) {
                case USERNAME:
                    user = userService.getActiveByUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(
                            importUserData.getEmail(),
                            company.getId(),
                            serviceAdmin.getId(),
                            Constant.SystemRole.END_USER.getLevel());
                    break;
                case ALL:
                    user = userService.getActiveByEmailOrUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(
                            importUserData.getEmail(),
                            company.getId(),
                            serviceAdmin.getId(),
                            Constant.SystemRole.END_USER.getLevel());
                    break;
                case GAKKEN_ID:
                    user = userService.getByGakkenIdAndCompanyIdAndServiceAdminId(
                            importUserData.getEmail(),
                            company.getId(),
                            serviceAdmin.getId());
                    break;
                case EMAIL:
                    user = userService.getActiveByEmailAndCompanyIdAndServiceAdminIdAndRoleLevel(
                            importUserData.getEmail(),
                            company.getId(),
                            serviceAdmin.getId(),
                            Constant.SystemRole.END_USER.getLevel());
                    break;
                default:
                    // Do nothing
            }
        }
        // A delete row naming no existing user does nothing and raises no error.
        if ("Y".equals(importUserData.getDeleteUser())) {
            if (user != null) {
                // ユーザー情報を情報一覧、ファイルアップロード等NPAPIを利用するデータと紐付いている場合はnp側も削除
                userHelper.deleteUserBookend(user, company, serviceAdmin.getId());
                // Active subscription plans of the user are cancelled after the remote-side
                // deletion.
                userAndSubscriptionPlanHelper.cancelAllActiveSubscriptionPlanOfUser(Arrays.asList(user.getId()), serviceAdmin);
                // For Gakken accounts, deactivated end users with the same Gakken id lose their
                // content-group links and are set to INACTIVE before the agreement is removed on
                // the Gakken side.
                if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                    List<User> cancelUsersGakken = userService.getByGakkenIdAndServiceAdminIdAndCompanyIdAndStatusAndRoleLevel(user.getGakkenId(), serviceAdmin.getId(),
                            company.getId(), Constant.Status.DEACTIVE.getValue(), Constant.SystemRole.END_USER.getLevel());
                    List<Long> userIds = cancelUsersGakken.stream().map(User::getId).collect(Collectors.toList());
                    if (!userIds.isEmpty()) {
                        List<UserAndContentGroup> allUserAndContentGroup = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserIdIn(company.getId(), serviceAdmin.getId(), userIds);
                        if (!allUserAndContentGroup.isEmpty()) {
                            userAndContentGroupService.deleteAll(allUserAndContentGroup);
                        }
                        userService.deleteUserList(userIds, Constant.Status.INACTIVE.getValue());
                    }
                    // Gakken ID Side Delete All Data
                    userHelper.deleteAgreementUserOnGakkenSide(user.getGakkenId(), serviceAdmin.getGakkenServiceCode(),
                            serviceAdmin.getGakkenPrivilegedAccessToken());
                }
            }
        } else {
            // The group code must resolve within this company and service admin, for both new and
            // existing users.
            UserGroup userGroup = userGroupService.getByRefCodeAndCompanyIdAndServiceAdminId(importUserData.getUserGroupRefCode(), company.getId(), serviceAdmin.getId());
            ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
            String password = importUserData.getPassword();
            // A fresh salt is made every time, but an update with no new password discards it and
            // keeps the stored salt and hash.
            String salt = CommonUtil.generateSalt();
            String passwordHash = "";
            if (!serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                if (password != null && !password.trim().isEmpty()) {
                    String pattern;
                    // Strict mode requires 8 to 32 characters with at least one uppercase letter,
                    // one lowercase letter and one digit. Example: "abcdefg1" passes the length
                    // checks but, having no uppercase letter, fails the pattern.
                    if (serviceAdmin.isStrictPassword()) {
                        if (password.trim().length() < 8) {
                            throw new ApplicationException(APIStatus.ERR_MIN_LENGTH_PASSWORD);
                        }
                        if (password.trim().length() > 32) {
                            throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_PASSWORD);
                        }
                        pattern = "^(?=.*?\\p{Lu})(?=.*?\\p{Ll})(?=.*?\\d).{8,32}.*$";
                    } else {
                        // Weak mode accepts 4 to 16 characters; the length checks run first so
                        // that each bound has its own error code.
                        if (password.trim().length() < 4) {
                            throw new ApplicationException(APIStatus.ERR_MIN_LENGTH_PASSWORD_WEAK);
                        }
                        if (password.trim().length() > 16) {
                            throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_PASSWORD_WEAK);
                        }
                        // 空白を除く4文字以上16文字
                        pattern = "(?=\\S+$).{4,16}";
                    }
                    boolean isPassword = password.trim().matches(pattern);
                    if (!isPassword) {
                        throw new ApplicationException(APIStatus.ERR_PASSWORD_INVALID_FORMAT);
                    }
                }
            } else {
                // Gakken users never set a password from the file: existing users get an empty one
                // so that their stored hash is kept, and new users get a generated one.
                password = user != null ? "" : CommonUtil.generatePassword(serviceAdmin.isStrictPassword());
            }
            boolean isUpdate = user != null;
            // A new Gakken user must already be registered on the Gakken side, while other new
            // users must supply a password.
            if (!isUpdate) {
                if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                    boolean isRegisterOnGakkenSide = userHelper.isRegisterOnGakkenSide(importUserData.getEmail(), serviceAdmin.getGakkenServiceCode(),
                            serviceAdmin.getGakkenPrivilegedAccessToken());
                    if (!isRegisterOnGakkenSide) {
                        throw new ApplicationException(APIStatus.ERR_NOT_REGISTER_GAKKEN_MEMBER);
                    }
                } else {
                    if (password == null || password.trim().isEmpty()) {
                        throw new ApplicationException(APIStatus.ERR_PASSWORD);
                    }
                }
                log.info("PW original password received, email: " +  importUserData.getEmail());
                // The stored hash is the encoder applied to the MD5 of the password followed by
                // the salt; the match check only logs its result and never rejects the row.
                String md5Encrypt = MD5hash.MD5Encrypt(password);
                log.info("PW hashMD5 password computed, email: " +  importUserData.getEmail());
                passwordHash = passwordEncoder.encode(md5Encrypt.concat(salt));
                boolean isMatch = passwordEncoder.matches(md5Encrypt.concat(salt), passwordHash);
                log.info("Checking match PW: " + isMatch + " email: " +  importUserData.getEmail());
                // Before creating a user, the login id must be free among active users, and the
                // helper's duplicate checks are applied as well.
                User existedLoginUserId = userService.getByLoginUserIdAndServiceAdminIdAndCompanyIdAndStatus(importUserData.getEmail(), serviceAdmin.getId(), company.getId(), Constant.Status.ACTIVE);
                ValidatorUtil.mustNull(existedLoginUserId, APIStatus.ERR_LOGIN_ID_ALREADY_EXISTED);

                userHelper.checkDuplicateUsernameOrEmailOrGakkenId(importUserData.getEmail(), serviceAdmin);
                long totalUser = userService.countByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(), company.getId(), serviceAdmin.getId());
                // Quotas count existing users; example: a group with maxUser 50 and 50 members
                // refuses the row, and the service admin's limit on all end users is checked the
                // same way.
                if (totalUser >= userGroup.getMaxUser()) {
                    throw new ApplicationException(APIStatus.ERR_USER_GROUP_IS_LIMITED);
                }
                long totalUserCompany = userService.countByCompanyIdAndServiceAdminIdAndRoleLevel(company.getId(), serviceAdmin.getId(), Constant.SystemRole.END_USER.getLevel());
                if (totalUserCompany >= serviceAdmin.getMaxUser()) {
                    throw new ApplicationException(APIStatus.ERR_USER_SERVICE_IS_LIMITED);
                }
                String fullName = importUserData.getFullName() != null ? importUserData.getFullName().trim() : "";
                user = new User();
                // The helper builds the user, including its remote user id, which must not already
                // belong to another active user here.
                user = userHelper.createUserBookend(user, serviceAdmin, company, importUserData.getEmail(), fullName);
                User existedUserWithNpUserId = userService.getByBeUserIDAndCompanyIdAndServiceAdminIdAndStatus(user.getBeUserID(), company.getId(), serviceAdmin.getId(), Constant.Status.ACTIVE);
                ValidatorUtil.mustNull(existedUserWithNpUserId, APIStatus.ERR_BE_USER_ID_EXISTED);
                // New users start in Japanese, with the account-status flag false, active status,
                // END_USER role and mail subscription off, and the login id recorded as given.
                user.setLang("ja");
                user.setAccountStatus(false);
                user.setStatus(Constant.Status.ACTIVE.getValue());
                user.setRoleLevel(Constant.SystemRole.END_USER.getLevel());
                user.setCompanyId(company.getId());
                user.setServiceAdminId(serviceAdmin.getId());
                user.setLoginUserId(importUserData.getEmail());
                user.setKeyCreateSession(CommonUtil.generateUUID());
                user.setSubscribeMail(false);
            } else {
                // On update, a non-empty password is rehashed with the new salt; otherwise the
                // stored hash and salt are kept.
                if (password != null && !password.isEmpty()) {
                    String md5Encrypt = MD5hash.MD5Encrypt(password);
                    passwordHash = passwordEncoder.encode(md5Encrypt.concat(salt));
                } else {
                    passwordHash = user.getPasswordHash();
                    salt = user.getPasswordSalt();
                }
                List<ContentGroup> contentGroupList = null;
                // When the group changes or the row lists content groups, including "NONE", the
                // user is untagged remotely from every current group, and the links are deleted
                // only when the row lists groups.
                if (!user.getUserGroupId().equals(userGroup.getId()) ||
                        (importUserData.getContentGroupRefCode() != null && !importUserData.getContentGroupRefCode().trim().isEmpty())) {
                    List<UserAndContentGroup> userAndContentGroupList = userAndContentGroupService.
                            getAllByCompanyIdAndServiceAdminIdAndUserId(company.getId(), serviceAdmin.getId(), user.getId());
                    if (!userAndContentGroupList.isEmpty()) {
                        List<Long> contentGroupIds = userAndContentGroupList.stream().map(UserAndContentGroup::getContentGroupId).collect(Collectors.toList());
                        contentGroupList = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIds,
                                company.getId(), serviceAdmin.getId());
                        if (!contentGroupList.isEmpty()) {
                            for (ContentGroup contentGroup : contentGroupList) {
                                apiService.unTagNPUserToUserId(company.getApiKey(), contentGroup.getBeNPTagDataId(),
                                        user.getBeUserID());
                            }
                        }
                        //Xoa het content group user and u can den content group khac
                        if (importUserData.getContentGroupRefCode() != null && !importUserData.getContentGroupRefCode().trim().isEmpty()) {
                            if (!userAndContentGroupList.isEmpty()) {
                                userAndContentGroupService.deleteAll(userAndContentGroupList);
                            }
                        }
                    }
                }
                // Moving to another group checks the new group's quota; if the old group used
                // IP-address login, every open session is closed remotely and its tokens are
                // removed.
                if (!user.getUserGroupId().equals(userGroup.getId())) {
                    long totalUser = userService.countByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(), company.getId(), serviceAdmin.getId());
                    if (totalUser >= userGroup.getMaxUser()) {
                        throw new ApplicationException(APIStatus.ERR_USER_GROUP_IS_LIMITED);
                    }
                    UserGroup userGroupOld = userGroupService.getByIdAndCompanyIdAndServiceAdminId(user.getUserGroupId(), company.getId(), serviceAdmin.getId());
                    ValidatorUtil.notNull(userGroupOld, APIStatus.ERR_USER_GROUP_NOT_FOUND);
                    if (userGroupOld.getOptionLogin() == Constant.OptionLogin.LOGIN_BY_IP_ADDRESS.getValue()) {
                        List<RedisSession> redisSessionList = redisSessionService.getListRedisSessionByUserId(user.getId());
                        if (!redisSessionList.isEmpty()) {
                            //END SESSION
                            for (RedisSession session : redisSessionList) {
                                apiService.closeSession(company.getApiKey(), session.getBeSession());
                            }
                            redisSessionService.deleteAllToken(redisSessionList);
                        }
                    }
                    // A group change with no codes in the row re-tags the groups that were just
                    // untagged, so the user keeps them.
                    if ((importUserData.getContentGroupRefCode() == null || importUserData.getContentGroupRefCode().trim().isEmpty())
                            && contentGroupList != null && !contentGroupList.isEmpty()) {
                        for (ContentGroup contentGroup : contentGroupList) {
                            //Update them vao nhung content group da co
                            apiService.tagDataIdToNpUserId(company.getApiKey(), contentGroup.getBeNPTagDataId(),
                                    user.getBeUserID());
                        }
                    }
                }
            }
            // The row's login period wins; otherwise a group with a login type supplies the type
            // and contract dates; otherwise the contract dates are cleared and the type stays
            // NONE.
            int subscriptionType = importUserData.getSubscriptionType();
            if (importUserData.getSubscriptionType() != Constant.UserLoginType.NONE.getLevel()) {
                user.setContractStart(importUserData.getSubscriptionStart());
                user.setContractEnd(importUserData.getSubscriptionEnd());
            } else {
                if (userGroup.getLoginType() != Constant.UserLoginType.NONE.getLevel()) {
                    subscriptionType = userGroup.getLoginType();
                    user.setContractStart(userGroup.getContractStart());
                    user.setContractEnd(userGroup.getContractEnd());
                } else {
                    user.setContractStart(null);
                    user.setContractEnd(null);
                }
            }
            user.setLoginType(subscriptionType);
            // The login id is stored in the field of the account type. For ALL, email-shaped ids
            // go to email and all others to username; a blank one (a row identified by userId)
            // keeps the stored login. GAKKEN_ID fills both gakkenId and username.
            switch (serviceAdmin.getAccountType()) {
                case USERNAME:
                    user.setUsername(importUserData.getEmail());
                    break;
                case EMAIL:
                    user.setEmail(importUserData.getEmail());
                    break;
                case ALL:
                    if (EmailUtil.isEmailFormat(importUserData.getEmail())) {
                        user.setEmail(importUserData.getEmail());
                    } else if (!importUserData.getEmail().isEmpty()) {
                        user.setUsername(importUserData.getEmail());
                    }
                    break;
                case GAKKEN_ID:
                    user.setGakkenId(importUserData.getEmail());
                    user.setUsername(importUserData.getEmail());
                    break;
            }
            // Group, salt and hash are always written; for updates without a new password these
            // are the stored values read earlier.
            user.setUserGroupId(userGroup.getId());
            user.setPasswordSalt(salt);
            user.setPasswordHash(passwordHash);
            // Gakken users always get an empty full name; parameters are copied only when present,
            // so a null keeps any existing value.
            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                user.setFullName("");
            } else {
                user.setFullName(importUserData.getFullName() != null ? importUserData.getFullName().trim() : "");
            }
            if (importUserData.getParam01() != null) {
                user.setParam01(importUserData.getParam01().trim());
            }
            if (importUserData.getParam02() != null) {
                user.setParam02(importUserData.getParam02().trim());
            }
            if (importUserData.getParam03() != null) {
                user.setParam03(importUserData.getParam03().trim());
            }
            if (importUserData.getParam04() != null) {
                user.setParam04(importUserData.getParam04().trim());
            }
            if (importUserData.getParam05() != null) {
                user.setParam05(importUserData.getParam05().trim());
            }
            // The user is saved before the links are built because each link takes the user's id.
            userService.saveAndUpdate(user);
            List<UserAndContentGroup> userAndContentGroupList = new ArrayList<>();
            // Each code, except "NONE", is looked up on its own; a code no longer found is
            // skipped, and dates are stored only when both slots for that position are filled.
            if (importUserData.getContentGroupRefCode() != null && !importUserData.getContentGroupRefCode().trim().isEmpty()
                    && !importUserData.getContentGroupRefCode().trim().equalsIgnoreCase("NONE")) {
                String[] contentGroupRefCodes = importUserData.getContentGroupRefCode() != null ? importUserData.getContentGroupRefCode().split("/") : new String[0];
                String[] contentGroupStarts = importUserData.getContentGroupStart() != null ? importUserData.getContentGroupStart().split("/") : new String[0];
                String[] contentGroupEnds = importUserData.getContentGroupEnd() != null ? importUserData.getContentGroupEnd().split("/") : new String[0];
                for (int i = 0; i < contentGroupRefCodes.length; i++) {
                    UserAndContentGroup userAndContentGroup = new UserAndContentGroup();
                    try {
                        ContentGroup contentGroup = contentGroupService.getAllByRefCodeAndCompanyIdAndServiceAdminIdAndType(
                                contentGroupRefCodes[i].trim(),
                                company.getId(),
                                serviceAdmin.getId(),
                                Constant.TypeContentGroup.CONTENT_GROUP.getValue());
                        if (contentGroup == null)
                            continue;
                        userAndContentGroup.setUserId(user.getId());
                        userAndContentGroup.setCompanyId(company.getId());
                        userAndContentGroup.setContentGroupId(contentGroup.getId());
                        userAndContentGroup.setServiceAdminId(serviceAdmin.getId());
                        String groupStart = "";
                        if (i <= contentGroupStarts.length - 1) groupStart = contentGroupStarts[i];
                        String groupEnd = "";
                        if (i <= contentGroupEnds.length - 1) groupEnd = contentGroupEnds[i];
                        if (!groupStart.isEmpty() && !groupEnd.isEmpty()) {
                            userAndContentGroup.setContractStart(dateFormat.parse(groupStart.trim()));
                            userAndContentGroup.setContractEnd(DateUtil.presetToEndOfDate(dateFormat.parse(groupEnd.trim())));
                        }
                        // The remote tag is applied before the link is collected, so a failure on
                        // a later code throws before any link of this row is saved, while earlier
                        // codes are already tagged remotely.
                        apiService.tagDataIdToNpUserId(company.getApiKey(), contentGroup.getBeNPTagDataId(),
                                user.getBeUserID());
                    } catch (Exception ex) {
                        // Any failure on one code, including a parse or remote tagging error,
                        // rejects the row.
                        throw new RuntimeException(ex.getMessage(), ex);
                    }
                    userAndContentGroupList.add(userAndContentGroup);
                }
            } else if (!isUpdate && importUserData.getContentGroupRefCode() != null && importUserData.getContentGroupRefCode().trim().isEmpty()) {
            }
            // All collected links are saved together; the list is empty when the row gave no codes
            // or gave "NONE".
            userAndContentGroupService.saveAndUpdateAll(userAndContentGroupList);
        }
    }
}
