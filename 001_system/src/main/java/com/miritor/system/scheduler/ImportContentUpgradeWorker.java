/*
 * Runs a background import that takes one pending content CSV at a time and creates or updates a
 * Content record for each data row. doWork claims a file under a Redis lock by moving it from
 * ON_PROCESS to ON_IMPORT, then fetches it, checks its header against the configured column list
 * and builds a column index array. createImportContentData uses that array to turn each row into a
 * validated ImportContentData, and handleImportContentData applies it to the database, the remote
 * content API and the service admin and content group links. Row failures are gathered into the
 * file record's error message, and progress is saved after every row so a stopped run can resume.
 * At the end the errors are uploaded as a text file and both copies of the CSV are deleted.
 */
package com.miritor.system.scheduler;

import com.miritor.system.amazon.s3.AmazonS3Util;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.bookend.api.model.BeContentDetail;
import com.miritor.system.common.enumManage.CompanyType;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.CharsetDetector;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.StringUtil;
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
import com.miritor.system.redis.service.RedisLockService;
import com.miritor.system.scheduler.model.ImportContentData;
import com.miritor.system.service.async_service.AsyncService;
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
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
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
import org.springframework.stereotype.Component;

/**
 * doWork is the entry point for this JobWorker, and each call handles at most one CSV file.
 */
@Component
public class ImportContentUpgradeWorker extends JobWorker {
    private static final Logger log = LoggerFactory.getLogger(ImportContentUpgradeWorker.class);

    /**
     * Suffix of the Redis lock key; any worker reading the same property value contends for the
     * same key in redisLockService.
     */
    @Value("${spring.redis.data.content-data}")
    private String contentData;

    private ServiceAdminService serviceAdminService;
    private ContentService contentService;
    private ContentServiceAdminService contentServiceAdminService;
    private ContentGroupService contentGroupService;
    private APIService apiService;
    private ContentMostPopularService contentMostPopularService;
    private ContentAndContentGroupService contentAndContentGroupService;
    private AppConfig appConfig;
    /**
     * Supplies the web application's real root path, under which the CSV is downloaded and the
     * error file is written.
     */
    private final ServletContext servletContext;
    private AppUtil appUtil;
    private Environment env;
    private RedisLockService redisLockService;
    private ImportCSVFileService importCSVFileService;
    private CompanyService companyService;
    private CharsetDetector charsetDetector;
    private AsyncService asyncService;
    private UserService userService;
    private AmazonS3Util amazonS3Util;
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Used after group links are removed, to run checkDeleteContent for the content and service
     * admin.
     */
    private final ContentAndContentGroupHelper contentAndContentGroupHelper;

    /**
     * Spring injects every collaborator through this constructor.
     */
    @Autowired
    public ImportContentUpgradeWorker(ServiceAdminService serviceAdminService, ContentService contentService,
                                      ContentServiceAdminService contentServiceAdminService, ContentGroupService contentGroupService,
                                      APIService apiService, ContentMostPopularService contentMostPopularService,
                                      ContentAndContentGroupService contentAndContentGroupService,
                                      AppConfig appConfig, ServletContext servletContext, AppUtil appUtil, Environment env,
                                      RedisLockService redisLockService, ImportCSVFileService importCSVFileService,
                                      CompanyService companyService, CharsetDetector charsetDetector, AsyncService asyncService,
                                      UserService userService, AmazonS3Util amazonS3Util, ContentAndContentGroupHelper contentAndContentGroupHelper) {
        this.serviceAdminService = serviceAdminService;
        this.contentService = contentService;
        this.contentServiceAdminService = contentServiceAdminService;
        this.contentGroupService = contentGroupService;
        this.apiService = apiService;
        this.contentMostPopularService = contentMostPopularService;
        this.contentAndContentGroupService = contentAndContentGroupService;
        this.appConfig = appConfig;
        this.servletContext = servletContext;
        this.appUtil = appUtil;
        this.env = env;
        this.redisLockService = redisLockService;
        this.importCSVFileService = importCSVFileService;
        this.companyService = companyService;
        this.charsetDetector = charsetDetector;
        this.asyncService = asyncService;
        this.userService = userService;
        this.amazonS3Util = amazonS3Util;
        this.contentAndContentGroupHelper = contentAndContentGroupHelper;
    }

    /**
     * Claims one upgrade-version CSV content import, validates its header, imports its rows and
     * then finalizes the file record; returns at once when no file is waiting.
     */
    @Override
    public void doWork() {

        // The key guards only the claim of the next file, not the row import that follows.
        String key = "lock_" + contentData;

        boolean isLock;
        // Calls tryLock back to back until it returns true, with no pause and no limit, so this
        // call waits for as long as another holder keeps the key.
        do {
            isLock = redisLockService.tryLock(key);
        } while (!isLock);

        long startTimeS = System.currentTimeMillis();

        // Picks one active CSV_CONTENT file that is flagged as an upgrade version and is still
        // ON_PROCESS.
        ImportCSVFile importCSVFile = importCSVFileService.getOneByStatusAndProcessStatusAndTypeAndIsUpgradeVersion(Constant.Status.ACTIVE.getValue(), Constant.processStatus.ON_PROCESS.getValue(), Constant.type.CSV_CONTENT.getValue(), true);

        // Setting ON_IMPORT and saving while the lock is held means another worker's query for
        // ON_PROCESS can no longer match this file.
        if (importCSVFile != null) {
            importCSVFile.setProcessStatus(Constant.processStatus.ON_IMPORT.getValue());
            importCSVFileService.saveAndUpdate(importCSVFile);
        }

        // Unlocking before the empty check means the early return leaves no key held; the long
        // import below runs outside the lock.
        redisLockService.unlock(key);
        if (importCSVFile == null) {
            return;
        }

        // The local path is the real root, then the upload and company directories, then
        // /csv-file/ and the file name; the same relative directory plus the name is the S3 key
        // deleted at the end.
        String pathDirectory = appConfig.uploadDirectory + appConfig.companyUploadFileDirectory;
        StringBuilder filePathBuilder = new StringBuilder().append(servletContext.getRealPath("/")).append(pathDirectory).append("/csv-file");
        File fileCSV = new File(filePathBuilder.toString() + "/" + importCSVFile.getName());
        log.info("start download s3");
        // A file left on disk by an earlier run is reused rather than downloaded again. After a
        // download the existence check is repeated, so isDownloaded is true only if the file is
        // really there.
        boolean isDownloaded = fileCSV.exists();
        if (!isDownloaded) {
            isDownloaded = appUtil.downloadFile(pathDirectory, filePathBuilder.toString(), importCSVFile.getName(), false);
            if (isDownloaded) {
                isDownloaded = fileCSV.exists();
            }
        }

        // These are set inside the try block and read after it. isProcess turns false on any setup
        // or header failure, which skips the row loop but still runs finalization.
        CSVParser parser = null;
        Company company = null;
        ServiceAdmin serviceAdmin = null;
        boolean isProcess = true;
        // col[i] will hold the CSV column index of the i-th configured key.
        int[] col = {};
        try {
            // A file that could not be fetched is reported as ERR_FILE_NOT_FOND and recorded like
            // any other setup error.
            if (!isDownloaded) {
                log.info("fail download s3");
                throw new ApplicationException(APIStatus.ERR_FILE_NOT_FOND);
            }

            // Only an active company is accepted; notNull throws ERR_COMPANY_NOT_FOUND otherwise.
            company = companyService.getCompanyByIdAndStatus(importCSVFile.getCompanyId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

            // Only these four encodings are tried. A file in any other encoding gives a null
            // charset and fails the whole import with a plain exception message.
            String[] charsetsSupport = {"UTF-8", "Shift_JIS", "windows-1253", "ISO-8859-7"};
            Charset charset = charsetDetector.detectCharset(fileCSV, charsetsSupport);
            if (charset == null) {
                throw new Exception("Unsupport endcode type");
            }
            // commons-csv parsers iterate their records only once, so after the first record is
            // taken as the header, the later for-each over the parser continues with the data
            // rows.
            parser = CSVParser.parse(fileCSV, charset, CSVFormat.EXCEL);
            CSVRecord csvRowHeader = null;
            Iterator iterator = parser.iterator();
            if (iterator.hasNext()) {
                csvRowHeader = (CSVRecord) iterator.next();
            }

            // get header
            String contentKey = this.env.getProperty("content.key");
            // content.key is a comma-separated list of the expected header names. Its order fixes
            // the positions in col that createImportContentData reads, so reordering it changes
            // which field each column fills.
            ValidatorUtil.notNullAndNotEmpty(contentKey, APIStatus.ERR_INTERNAL_SERVER);
            List<ServiceAdmin> serviceAdminList = null;
            // Single-service companies drop the service_id_ref column and work with their first
            // service admin. Other companies drop the group reference code and watermark columns.
            if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                contentKey = contentKey.replaceAll(",service_id_ref", "");
                serviceAdminList = serviceAdminService.getByCompanyId(company.getId());
                ValidatorUtil.notNullAndNotEmpty(serviceAdminList, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
                // serviceAdmin stays null for other company types, and createImportContentData
                // relies on that to skip group reference handling.
                serviceAdmin = serviceAdminList.get(0);
            } else {
                contentKey = contentKey.replaceAll(",content_group_ref_code,is_enable_watermarks", "");
            }
            // Companies without mobile app support also drop the content_id_app column.
            if (!company.isSupportMobileApp()) {
                contentKey = contentKey.replaceAll(",content_id_app", "");
            }
            // Every entry starts at -1, so after the scan any key without a matching header column
            // can be detected.
            String[] contentKeys = contentKey.split(",");
            col = new int[contentKeys.length];
            Arrays.fill(col, -1);

            // The header must have exactly as many columns as there are remaining keys, and a
            // one-column header is rejected outright. Example: 18 keys and a 17-column header fail
            // here before any name matching.
            if (csvRowHeader == null || csvRowHeader.size() == 1 || contentKeys.length != csvRowHeader.size()) {
                throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
            }
            // Each header cell is compared with every key. If a header name repeats, the later
            // column wins because col[i] is overwritten.
            for (int colIndex = 0; colIndex < csvRowHeader.size(); colIndex++) {
                for (int i = 0; i < contentKeys.length; i++) {
                    String rowHeader = csvRowHeader.get(colIndex) != null ? csvRowHeader.get(colIndex) : "";
                    // strip a leading byte order mark
                    if (rowHeader.trim().startsWith("\uFEFF")) {
                        rowHeader = rowHeader.substring(1);
                    }
                    // Matching is exact and case-sensitive against the trimmed key, while the
                    // header cell itself is not trimmed.
                    if (rowHeader.equals(contentKeys[i].trim())) {
                        col[i] = colIndex;
                    }
                }
            }

            // Any key still at -1 means a required column is missing or misspelled, which fails
            // the whole file.
            for (int i = 0; i < col.length; i++) {
                if (col[i] < 0) {
                    throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
                }
            }
        } catch (ApplicationException ex) {
            // Setup errors are appended to any message already on the record, one per line.
            // ERR_BAD_REQUEST uses the exception's own message when it has one; other statuses use
            // their English description.
            isProcess = false;
            int code = ex.getApiStatus().getCode();
            APIStatus apiStatus = APIStatus.getEnum(code);
            if (importCSVFile.getErrorMessage() == null) {
                importCSVFile.setErrorMessage("");
            }
            String errorMessage = apiStatus.getDescription();
            if (apiStatus.equals(APIStatus.ERR_BAD_REQUEST) && ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                errorMessage = ex.getMessage();
            }
            importCSVFile.setErrorMessage(importCSVFile.getErrorMessage() + errorMessage + "\n");
        } catch (Exception e) {
            // Other failures, such as the unsupported charset or an I/O error while parsing,
            // append the raw exception message.
            if (importCSVFile.getErrorMessage() == null) {
                importCSVFile.setErrorMessage("");
            }
            isProcess = false;
            importCSVFile.setErrorMessage(importCSVFile.getErrorMessage() + e.getMessage() + "\n");
        }

        // numberImport counts data rows from 1 in file order, including rows that are skipped on
        // resume.
        int numberImport = 0;

        if (isProcess) {
            // The company admin's language chooses Japanese or English row error text; with no
            // such admin the text is English.
            User userCompany = userService.getByCompanyIdAndRoleLevel(company.getId(), Constant.SystemRole.COMPANY_ADMIN.getLevel());

            try {
            for (CSVRecord csvRow : parser) {
                long startTime = System.currentTimeMillis();
                numberImport++;
                // The record is reloaded on every row so that a status change made elsewhere is
                // seen. Because the reload replaces the in-memory object, each iteration must save
                // its counters and messages before the next one starts.
                importCSVFile = importCSVFileService.getNativeById(importCSVFile.getId());
                // Any status other than ON_IMPORT, such as STOP_IMPORT set elsewhere, ends the
                // loop before this row is processed.
                if (importCSVFile.getProcessStatus() != Constant.processStatus.ON_IMPORT.getValue()) {
                    break;
                }

                // skip rows already handled in an earlier run
                if (numberImport <= importCSVFile.getTotalContent()) {
                    // Example: totalContent of 40 from a stopped run skips data rows 1 through 40
                    // and resumes at row 41, because totalContent grows by one for every row
                    // handled, whether it failed or not.
                    continue;
                }
                // beContentsId here only labels error messages; it is empty when the row is
                // shorter than the first column index.
                if (csvRow.size() >= 1) {
                    String beContentsId = csvRow.size() > col[0] ? csvRow.get(col[0]) : "";
                    try {
                        // A null result means the BE contents id was blank. Such a row still
                        // counts toward totalContent but is neither imported nor reported.
                        ImportContentData importContentData = createImportContentData(csvRow, col, company, serviceAdmin);

                        if (importContentData != null) {
                            log.info("Importing content: " + beContentsId);
                            handleImportContentData(importContentData, company);
                        }
                    } catch (ApplicationException ex) {
                        // Each row error becomes a line of the form ContentsID: id: message and
                        // increments errorNumber. A blank Japanese description falls back to
                        // English, and ERR_BAD_REQUEST prefers the exception's own message.
                        int code = ex.getApiStatus().getCode();
                        APIStatus apiStatus = APIStatus.getEnum(code);
                        String errorMessages;
                        if (userCompany != null && "ja".equals(userCompany.getLang())) {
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

                        importCSVFile.setErrorMessage(importCSVFile.getErrorMessage() + "ContentsID: " + beContentsId + ": " + errorMessages + "\n");
                        importCSVFile.setErrorNumber(importCSVFile.getErrorNumber() + 1L);
                    } catch (Exception ex) {
                        if (importCSVFile.getErrorMessage() == null) {
                            importCSVFile.setErrorMessage("");
                        }
                        importCSVFile.setErrorMessage(importCSVFile.getErrorMessage() + "ContentsID: " + beContentsId + ": " + ex.getMessage() + "\n");
                        importCSVFile.setErrorNumber(importCSVFile.getErrorNumber() + 1L);
                    }
                }
                // Progress is committed after every row, success or failure; this is what lets a
                // later run resume after the last saved row.
                importCSVFile.setTotalContent(importCSVFile.getTotalContent() + 1L);
                importCSVFileService.saveAndUpdate(importCSVFile);

                long elapsedTime = System.currentTimeMillis() - startTime;
                log.info("Total elapsed handling each content data record in milliseconds: " + elapsedTime);
            }
            } catch (Exception e) {
                // A failure in the iteration itself, such as a record the parser cannot read, ends
                // the loop. Rows already saved keep their progress.
                if (importCSVFile.getErrorMessage() == null) {
                    importCSVFile.setErrorMessage("");
                }
                importCSVFile.setErrorMessage(importCSVFile.getErrorMessage() + e.getMessage() + "\n");
            }
        }

        // An error file is made at most once per record. A record that already names one keeps any
        // new text in its message field.
        if (importCSVFile.getErrorMessage() != null && !importCSVFile.getErrorMessage().isEmpty() && importCSVFile.getErrorFileName() == null) {
            try {
                // A random UUID name keeps imports from overwriting each other's error files, and
                // the relative path doubles as the S3 key.
                String name = UUID.randomUUID().toString() + ".txt";
                StringBuilder fileErrorPathBuilder = new StringBuilder().append(appConfig.uploadDirectory)
                        .append(appConfig.companyFileErrorDirectory).append("/").append(name);
                String newErrorFilePath = this.servletContext.getRealPath("/") + fileErrorPathBuilder.toString();
                File errorFile = new File(newErrorFilePath);
                // mkdirs creates the error directory the first time it is needed.
                if (!errorFile.exists()) {
                    errorFile.getParentFile().mkdirs();
                }
                // The file is written as UTF-8 so that Japanese error text does not depend on the
                // platform charset.
                PrintWriter writer = new PrintWriter(errorFile, "UTF-8");
                writer.print(importCSVFile.getErrorMessage());
                writer.close();

                // After a successful upload the record keeps only the file name, its message is
                // cleared and the local copy is deleted. If the upload fails, the message stays on
                // the record and the local file is left in place.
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
                // Failures while writing the error file are only logged, and finalization
                // continues.
                e.printStackTrace();
                log.info(e.getMessage());
            }
        }

        // A run stopped through STOP_IMPORT keeps that status and gets no completion date. Every
        // other outcome, setup failures included, ends as DONE with the current UTC time.
        if (importCSVFile.getProcessStatus() != Constant.processStatus.STOP_IMPORT.getValue()) {
            importCSVFile.setProcessStatus(Constant.processStatus.DONE.getValue());
            importCSVFile.setCompletionDate(DateUtil.convertToUTC(new Date()));
        }
        // This save is also what persists a setup error message, because the row loop never ran
        // when isProcess was false.
        importCSVFileService.saveAndUpdate(importCSVFile);

        // The parser is closed before the file is deleted. A close failure is rethrown unchecked,
        // which skips both deletions.
        if (fileCSV != null) {
            if (parser != null) {
                try {
                    parser.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            // The local copy is deleted asynchronously and the uploaded CSV is removed from S3,
            // whatever the outcome, including a stop.
            asyncService.deleteFile(fileCSV);
            amazonS3Util.deleteFile(pathDirectory + "/" + importCSVFile.getName(), false);
        }

        // Logs the elapsed time and totalContent against totalRecords; totalRecords is read from
        // the record, not computed here.
        long elapsedTime = System.currentTimeMillis() - startTimeS;
        log.info("Total elapsed import contents " + fileCSV.getName() + " in milliseconds: "
                + elapsedTime + "\nResult import contents: " + importCSVFile.getTotalContent()
                + "/" + importCSVFile.getTotalRecords());
    }

    /**
     * Reads one CSV row through the col index array and validates it into an ImportContentData, or
     * returns null when the BE contents id is blank. Positions 0 to 14 are fixed fields. After
     * them come the group ref code, watermark flag and optional app id for single-service
     * companies, or the service id reference and optional app id for other companies. Failures
     * throw ApplicationException with a field-specific status, which doWork records against the
     * row.
     */
    private ImportContentData createImportContentData(CSVRecord csvRow, int[] col, Company company, ServiceAdmin serviceAdmin) {
        ImportContentData importContentData = new ImportContentData();

        if (csvRow.size() < 1 && csvRow.size() != col.length) {
            return null;
        }

        // commons-csv throws an index exception when a row has fewer cells than a requested index;
        // doWork reports that as the row's error.
        String beContentsId = csvRow.get(col[0]);
        String author = csvRow.get(col[1]);
        String title = csvRow.get(col[2]);
        String keywords = csvRow.get(col[3]);
        String toc = csvRow.get(col[4]);
        String distributorName = csvRow.get(col[5]);
        String description = csvRow.get(col[6]);
        String param1 = csvRow.get(col[7]);
        String param2 = csvRow.get(col[8]);
        String param3 = csvRow.get(col[9]);
        String param4 = csvRow.get(col[10]);
        String param5 = csvRow.get(col[11]);
        String publishDateStr = csvRow.get(col[12]);
        String printable = csvRow.get(col[13]);
        String serviceIdRef = null;
        Boolean isEnableWatermarks = null;
        String refCode = null;
        String contentIdApp = null;
        // Boolean.parseBoolean reads only the text true, in any letter case, as true; anything
        // else turns watermarks off.
        if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
            refCode = csvRow.get(col[15]);
            isEnableWatermarks = Boolean.parseBoolean(csvRow.get(col[16]));
            contentIdApp = company.isSupportMobileApp() ? csvRow.get(col[17]) : null;
        } else {
            serviceIdRef = csvRow.get(col[15]);
            contentIdApp = company.isSupportMobileApp() ? csvRow.get(col[16]) : null;
        }

        // A blank id makes the row a silent skip rather than an error.
        if (beContentsId == null || beContentsId.trim().isEmpty()) {
            return null;
        }
        importContentData.setBeContentsId(beContentsId.trim());
        // The view flag follows the same parseBoolean rule.
        importContentData.setView(Boolean.parseBoolean(csvRow.get(col[14])));

        // An empty printable cell defaults to DO_NOT_ALLOW. A value that is not an integer, or any
        // exception from getEnum, becomes ERR_PRINTABLE_CONTENT.
        Constant.PrintableContent printableContent = Constant.PrintableContent.DO_NOT_ALLOW;
        if (printable != null && !printable.trim().isEmpty()) {
            try {
                printableContent = Constant.PrintableContent.getEnum(Integer.parseInt(printable.trim()));
            } catch (Exception ex) {
                throw new ApplicationException(APIStatus.ERR_PRINTABLE_CONTENT);
            }
        }
        if (publishDateStr != null && !publishDateStr.trim().isEmpty()) {
            // Publish times are read in the Asia/Tokyo zone unless the company names its own. An
            // unknown zone id is reported as PUBLISH_DATE_INVALID rather than falling back to the
            // default.
            ZoneId zoneId = ZoneId.of("Asia/Tokyo");
            if (company.getTimeZone() != null && !company.getTimeZone().isEmpty()) {
                try {
                    zoneId = ZoneId.of(company.getTimeZone());
                } catch (Exception e) {
                    throw new ApplicationException(APIStatus.PUBLISH_DATE_INVALID);
                }
            }
            // The expected text format is MM/dd/yyyy HH:mm:ss, and a null conversion result is
            // rejected. An empty cell leaves the publish date unset.
            Date publishDate = DateUtil.convertToUTC(zoneId, publishDateStr.trim(), "MM/dd/yyyy HH:mm:ss");

            ValidatorUtil.notNull(publishDate, APIStatus.PUBLISH_DATE_INVALID);
            importContentData.setPublishDate(publishDate);
        }

        // Title and author are required and are limited to 255 characters after trimming.
        if (title == null || title.trim().isEmpty()) {
            throw new ApplicationException(APIStatus.ERR_TITLE_REQUEST);
        } else if (title.trim().length() > 255) {
            throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_TITLE);
        }

        if (author == null || author.trim().isEmpty()) {
            throw new ApplicationException(APIStatus.ERR_AUTHOR_REQUEST);
        } else if (author.trim().length() > 255) {
            throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_AUTHOR);
        }

        // Group references apply only when doWork found a service admin. The ref code is
        // slash-separated, and each code must resolve to a group of this company and admin.
        if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType()) && serviceAdmin != null) {
            if (refCode == null || refCode.trim().isEmpty()) {
                throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_REF_CODE);
            }

            // Example: A/B/C contains two slashes, so three groups must be found. If each distinct
            // code yields one group, a repeated code such as A/A yields one group against the two
            // expected and fails.
            int refCodes = StringUtils.countMatches(refCode.trim(), "/");
            List<String> refCodeList = new ArrayList<>(Arrays.asList(refCode.trim().split("/")));
            List<ContentGroup> contentGroupList = contentGroupService.getAllByRefCodeInAndCompanyIdAndServiceAdminId(refCodeList, company.getId(), serviceAdmin.getId());
            if (contentGroupList.size() != refCodes + 1) {
                throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
            }
            // Stored comma-joined, for example A,B,C, so that handleImportContentData can split it
            // again.
            String contentUserRefCodes = refCodeList.stream().map(String::valueOf)
                    .collect(Collectors.joining(","));
            importContentData.setContentGroupRefCode(contentUserRefCodes);
            importContentData.setEnableWaterMarks(isEnableWatermarks);
            // Single-service content is assigned to exactly the one admin that doWork chose.
            importContentData.setServiceAdminIds(Collections.singletonList(serviceAdmin.getId()));
        }

        // Example: S1/ S2//S1 is trimmed, loses its empty part and its duplicate, giving [S1, S2];
        // both must exist for the company or the row fails.
        if (serviceIdRef != null && !serviceIdRef.trim().isEmpty()) {
            String[] serviceIdRefArray = serviceIdRef.trim().split("/");
            List<String> serviceAdminPathList = Arrays.stream(serviceIdRefArray).map(String::trim)
                    .filter(x -> x.length() != 0).distinct().collect(Collectors.toList());
            List<ServiceAdmin> serviceAdminList = serviceAdminService.
                    getByServiceIdRefInAndCompanyId(serviceAdminPathList, company.getId());
            if (serviceAdminList.size() != serviceAdminPathList.size()) {
                throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            }
            // The resolved admin ids, not the reference strings, are carried on to
            // handleImportContentData.
            importContentData.setServiceAdminIds(serviceAdminList.stream().map(ServiceAdmin::getId).collect(Collectors.toList()));
        }

        // Optional text fields are checked only for length, at most 255 characters after trimming;
        // an empty cell is allowed.
        if (keywords != null && keywords.trim().length() > 255) {
            throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_KEYWORDS);
        }

        if (distributorName != null && distributorName.trim().length() > 255) {
            throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_DISTRIBUTOR_NAME);
        }

        if (param1 != null && param1.trim().length() > 255) {
            throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_PARAM1);
        }

        if (param2 != null && param2.trim().length() > 255) {
            throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_PARAM2);
        }

        if (param3 != null && param3.trim().length() > 255) {
            throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_PARAM3);
        }

        if (param4 != null && param4.trim().length() > 255) {
            throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_PARAM4);
        }

        if (param5 != null && param5.trim().length() > 255) {
            throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_PARAM5);
        }

        if (contentIdApp != null && contentIdApp.trim().length() > 255) {
            throw new ApplicationException(APIStatus.ERR_MAX_LENGTH_PARAM5);
        }

        // Text fields are stored trimmed, and toc and description also pass through
        // StringUtil.replaceAllStr.
        importContentData.setTitle(title.trim());
        importContentData.setAuthor(author.trim());
        importContentData.setPrintableContent(printableContent.getValue());

        if (keywords != null) {
            importContentData.setKeywords(keywords.trim());
        }

        if (distributorName != null) {
            importContentData.setDistributorName(distributorName.trim());
        }

        if (toc != null) {
            String tocStr = StringUtil.replaceAllStr(toc.trim());
            importContentData.setToc(tocStr);
        }

        if (description != null) {
            String descriptionStr = StringUtil.replaceAllStr(description.trim());
            importContentData.setDescription(descriptionStr);
        }

        if (param1 != null) {
            importContentData.setParam1(param1.trim());
        }

        if (param2 != null) {
            importContentData.setParam2(param2.trim());
        }

        if (param3 != null) {
            importContentData.setParam3(param3.trim());
        }

        if (param4 != null) {
            importContentData.setParam4(param4.trim());
        }

        if (param5 != null) {
            importContentData.setParam5(param5.trim());
        }

        if (contentIdApp != null) {
            importContentData.setContentIdApp(contentIdApp.trim());
        }

        return importContentData;
    }

    /**
     * Applies one validated row. It updates the active content with the same BE contents id or
     * creates a new one, sends its metadata to the remote API, and rebuilds the service admin and
     * content group links. Ownership, group, admin and quota checks all run before any write.
     * Exceptions propagate to doWork, which records them as row errors.
     */
    private void handleImportContentData(ImportContentData data, Company company) {
        Content content = contentService.getByBeContentsIdAndStatus(data.getBeContentsId(), Constant.Status.ACTIVE.getValue());

        // A BE contents id already used by another company's active content is rejected.
        if (content != null && !content.getCompanyId().equals(company.getId())) {
            throw new ApplicationException(APIStatus.ERR_BE_CONTENT_ID_INVALID);
        }

        ServiceAdmin serviceAdmin = null;
        List<Long> contentGroupIds = null;
        Map<Long, ContentGroup> contentGroupMap = new HashMap<>();
        // For single-service companies, the row's ref codes are resolved again against the
        // company's first service admin.
        if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
            List<ServiceAdmin> serviceAdminList = serviceAdminService.getByCompanyId(company.getId());
            ValidatorUtil.notNullAndNotEmpty(serviceAdminList, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            serviceAdmin = serviceAdminList.get(0);
            List<String> contentGroupRefCodes = new ArrayList<>(Arrays.asList(data.getContentGroupRefCode().split(",")));
            // Duplicates are removed here, so the count check below compares against distinct
            // codes.
            List<String> refCodes = contentGroupRefCodes.stream().distinct().collect(Collectors.toList());
            List<ContentGroup> contentGroupList = contentGroupService.getAllByRefCodeInAndCompanyIdAndServiceAdminId(refCodes, company.getId(), serviceAdmin.getId());
            // The id map is built before system groups are filtered out, so it still holds every
            // group found for the codes.
            contentGroupMap = contentGroupList.stream().collect(Collectors.toMap(ContentGroup::getId, Function.identity()));
            // New content, most popular, favorites and recently read groups cannot be selected by
            // a row. Example: codes A and B, where B is a most popular group, leave one id against
            // two codes and fail.
            contentGroupList.removeIf(contentGroup1 ->
                    contentGroup1.getType() == Constant.TypeContentGroup.NEW_CONTENT.getValue() ||
                            contentGroup1.getType() == Constant.TypeContentGroup.MOST_POPULAR.getValue() ||
                            contentGroup1.getType() == Constant.TypeContentGroup.FAVORITES.getValue() ||
                            contentGroup1.getType() == Constant.TypeContentGroup.RECENTLY_READ.getValue()
            );
            contentGroupIds = contentGroupList.stream().map(ContentGroup::getId).collect(Collectors.toList());
            if (contentGroupIds.isEmpty() || contentGroupIds.size() != refCodes.size()) {
                throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
            }
        }

        // An empty admin list is treated like none; then no quota, link or new-content group work
        // happens.
        List<Long> serviceAdminIds = null;
        if (data.getServiceAdminIds() != null && !data.getServiceAdminIds().isEmpty()) {
            serviceAdminIds = data.getServiceAdminIds();
        }

        Map<Long, ContentGroup> contentGroupNewMap = null;
        if (serviceAdminIds != null) {
            List<ServiceAdmin> serviceAdminList = serviceAdminService.getByIdInAndCompanyId(serviceAdminIds, company.getId());
            // Every requested admin must belong to the company.
            if (serviceAdminIds.size() != serviceAdminList.size()) {
                throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            }

            // Quota check per admin. Example: with maxContent 100 and 100 linked contents, a new
            // link is rejected because 101 > 100. It passes when this content is already one of
            // the 100.
            for (ServiceAdmin serviceAdminSelected : serviceAdminList) {
                List<Content> contents = contentServiceAdminService.getByAndCompanyIdAndServiceAdminId(company.getId(), serviceAdminSelected.getId());
                List<String> contentIds = contents.stream().map(Content::getId).collect(Collectors.toList());
                if (content != null) {
                    if (!contentIds.contains(content.getId()) && contents.size() + 1 > serviceAdminSelected.getMaxContent()) {
                        throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_REACH_MAX_CONTENT);
                    }
                } else {
                    if (contents.size() + 1 > serviceAdminSelected.getMaxContent()) {
                        throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_REACH_MAX_CONTENT);
                    }
                }
            }

            // Each requested admin needs exactly one new-content group. The map is keyed by admin
            // id, and Collectors.toMap throws on a repeated key.
            List<ContentGroup> contentGroupsNew = contentGroupService.getByCompanyIdAndServiceAdminIdInAndType(company.getId(), serviceAdminIds, Constant.TypeContentGroup.NEW_CONTENT.getValue());
            if (contentGroupsNew.size() != serviceAdminList.size()) {
                throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
            }
            contentGroupNewMap = contentGroupsNew.stream().collect(Collectors.toMap(ContentGroup::getServiceAdminId, Function.identity()));
        }

        // For existing content, every field is overwritten from the row, so an empty cell replaces
        // the stored value with empty text; an empty app id is stored as null.
        if (content != null) {
            boolean isChangePublishDate = false;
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
            // Watermark is reset to false, and only single-service rows set it from the file.
            content.setEnableWatermark(false);
            content.setContentIdApp(data.getContentIdApp() != null && !data.getContentIdApp().trim().isEmpty() ? data.getContentIdApp().trim() : null);

            if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                content.setEnableWatermark(data.isEnableWaterMarks());
            }
            // The publish date changes only when the row gives one that differs to the
            // millisecond; an empty cell keeps the stored date. isChangePublishDate later drives
            // the remote group date updates.
            if (data.getPublishDate() != null && (content.getPublishDate() == null || data.getPublishDate().getTime() != content.getPublishDate().getTime())) {
                content.setPublishDate(data.getPublishDate());
                isChangePublishDate = true;
            }

            // All local writes for existing content happen inside this block, so without an API
            // key or BE id the row leaves the content unchanged.
            if (company.getApiKey() != null && content.getBeContentsId() != null) {
                BeContentDetail beContentDetail = apiService.getContentDetail(company.getApiKey(), content.getBeContentsId(), 1);
                if (beContentDetail == null) {
                    throw new ApplicationException(APIStatus.ERR_CONTENT_NOT_FOUND);
                }
                // Content deleted remotely is marked inactive locally and then reported as not
                // found, so the row counts as an error even though that save took place.
                if (beContentDetail.getDeleteFlag()) {
                    content.setStatus(Constant.Status.INACTIVE.getValue());
                    contentService.saveAndUpdate(content);
                    throw new ApplicationException(APIStatus.ERR_CONTENT_NOT_FOUND);
                }

                String description = content.getDescription();
                String toc = content.getToc();

                // Remote file type codes 10 and 34 set the PDF and EPUB extension types; any other
                // code leaves the extension as it was.
                if ("10".equals(beContentDetail.getFileType())) {
                    content.setExtensionType(Constant.DocumentType.PDF.getType());
                } else if ("34".equals(beContentDetail.getFileType())) {
                    content.setExtensionType(Constant.DocumentType.EPUB.getType());
                }
                // The remote update sends the fields already overwritten above. The local save and
                // link sync run only when it reports success, and a false result ends the row
                // without an error.
                boolean updateSuccess = apiService.updateBeContent(company.getApiKey(), content.getBeContentsId(), content.getTitle(),
                        content.getAuthor(), content.getDistributorName(), description, toc, content.getKeywords(),
                        content.getParam1(), content.getParam2(), content.getParam3(), content.getParam4(), content.getParam5());
                if (updateSuccess) {
                    contentService.saveAndUpdate(content);

                    // check add content group
                    if (serviceAdminIds != null) {
                        // Whether this list is empty decides between the first-time branch and the
                        // diff branch for companies that are not single-service.
                        List<ContentServiceAdmin> contentServiceAdmins = contentServiceAdminService.getByContentId(content.getId());
                        List<ContentServiceAdmin> contentServiceAdminsSave = new ArrayList<>();
                        List<ContentAndContentGroup> contentAndContentGroupsNew = new ArrayList<>();
                        // Single-service path: compares the content's current links for this admin
                        // with the groups selected in the row.
                        if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType()) && serviceAdmin != null && contentGroupIds != null) {
                            List<Long> contentGroupIdsSelected = contentGroupIds;
                            List<ContentAndContentGroup> currentContentAndContentGroup = contentAndContentGroupService
                                    .getAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNull(company.getId(),
                                            serviceAdmin.getId(), content.getId());
                            List<Long> currentContentGroupIds = currentContentAndContentGroup.stream().map(ContentAndContentGroup::getContentGroupId).collect(Collectors.toList());
                            // Example: current [1,2] and selected [2,3] give exist [2], delete [1]
                            // and add [3].
                            List<Long> existContentGroupIds = currentContentGroupIds.stream().filter(contentGroupIdsSelected::contains).collect(Collectors.toList());
                            List<Long> deleteContentGroupIds = currentContentGroupIds.stream().filter(contentGroupId -> !contentGroupIdsSelected.contains(contentGroupId)).collect(Collectors.toList());
                            List<Long> addContentGroupIds = contentGroupIds.stream().filter(contentGroupId -> !existContentGroupIds.contains(contentGroupId)).collect(Collectors.toList());

                            // add content to newly selected groups
                            if (!addContentGroupIds.isEmpty()) {
                                List<ContentGroup> groupsWillAdd = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminId(addContentGroupIds, company.getId(), serviceAdmin.getId());
                                for (ContentGroup contentGroup : groupsWillAdd) {
                                    // Only CONTENT_GROUP groups are sent to the remote service, so
                                    // only they get addContentToGroup.
                                    if (contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()) {
                                        apiService.addContentToGroup(company.getBeLoginName(), company.getBePassword(), contentGroup.getBeContentGroupId(), content.getBeContentsId(), content.getPublishDate());
                                    }
                                }
                            }

                            // A link entity is built for every selected group, including groups
                            // already linked, and saveAndUpdateAll writes them all at the end.
                            for (Long contentGroupId : contentGroupIds) {
                                ContentAndContentGroup contentAndContentGroup = new ContentAndContentGroup();
                                contentAndContentGroup.setCompanyId(company.getId());
                                contentAndContentGroup.setServiceAdminId(serviceAdmin.getId());
                                contentAndContentGroup.setContentGroupId(contentGroupId);
                                contentAndContentGroup.setContentId(content.getId());
                                contentAndContentGroup.setAddNewContent(false);
                                contentAndContentGroupsNew.add(contentAndContentGroup);
                            }
                            // update the publish date in the selected groups
                            if (isChangePublishDate) {
                                // Remote publish dates are updated only for encoded content and
                                // only in CONTENT_GROUP groups; the last argument is false here
                                // and true on the removal paths.
                                List<ContentGroup> contentGroups = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndType(contentGroupIdsSelected, company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.CONTENT_GROUP.getValue());
                                if (!contentGroups.isEmpty()) {
                                    if (content.getEncode() == Constant.EncodeStatus.ENCODED.getValue()) {
                                        for (ContentGroup contentGroup : contentGroups) {
                                            apiService.updateAndRemoveContentOutGroup(company.getBeLoginName(), company.getBePassword(), contentGroup.getBeContentGroupId(), content.getBeContentsId(), content.getPublishDate(), false);
                                        }
                                    }
                                }
                            }

                            // remove old
                            if (!deleteContentGroupIds.isEmpty()) {
                                // Removal touches the remote service and the local links only for
                                // CONTENT_GROUP groups, and checkDeleteContent then runs for this
                                // company, admin and content.
                                List<ContentGroup> groupsWillRemove = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminId(deleteContentGroupIds, company.getId(), serviceAdmin.getId());
                                List<ContentAndContentGroup> contentAndContentGroupsWillDelete = new ArrayList<>();
                                for (ContentGroup contentGroup : groupsWillRemove) {
                                    if (contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()) {
                                        apiService.updateAndRemoveContentOutGroup(company.getBeLoginName(), company.getBePassword(), contentGroup.getBeContentGroupId(), content.getBeContentsId(), content.getPublishDate(), true);
                                        currentContentAndContentGroup.stream().filter(ccg -> ccg.getContentGroupId().equals(contentGroup.getId())).findFirst().ifPresent(contentAndContentGroupsWillDelete::add);
                                    }
                                }
                                contentAndContentGroupService.deleteAll(contentAndContentGroupsWillDelete);
                                contentAndContentGroupHelper.checkDeleteContent(company.getId(), serviceAdmin.getId(), content.getId());
                            }

                            // The link to the admin's new-content group is refreshed: an existing
                            // link has its created date reset to now, and otherwise a new link is
                            // built.
                            ContentGroup contentGroupNewContent = contentGroupNewMap.get(serviceAdmin.getId());
                            ContentAndContentGroup contentAndContentGroupNew = contentAndContentGroupService.getByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupId(company.getId(), serviceAdmin.getId(), content.getId(), contentGroupNewContent.getId());
                            if (contentAndContentGroupNew != null) {
                                contentAndContentGroupNew.setCreatedDate(DateUtil.convertToUTC(new Date()));
                                contentAndContentGroupsNew.add(contentAndContentGroupNew);
                            } else {
                                ContentAndContentGroup contentAndContentGroup = new ContentAndContentGroup();
                                contentAndContentGroup.setCompanyId(company.getId());
                                contentAndContentGroup.setServiceAdminId(serviceAdmin.getId());
                                contentAndContentGroup.setContentGroupId(contentGroupNewContent.getId());
                                contentAndContentGroup.setContentId(content.getId());
                                contentAndContentGroup.setAddNewContent(false);
                                contentAndContentGroupsNew.add(contentAndContentGroup);
                            }

                        } else if (contentServiceAdmins.isEmpty()) {
                            // First-time assignment: each admin gets a ContentServiceAdmin row,
                            // plus a new-content link while the content is younger than that
                            // group's period.
                            for (Long serviceAdminId : serviceAdminIds) {
                                // Example: periodForNewContent of 7 gives 7 × 86,400,000 =
                                // 604,800,000 ms. Content created 3 days ago, at 259,200,000 ms,
                                // is still new and is linked.
                                boolean isAddNew = (DateUtil.convertToUTC(new Date()).getTime() - content.getCreatedDate().getTime()) < (86400000L * contentGroupNewMap.get(serviceAdminId).getPeriodForNewContent().intValue());
                                // add service admin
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

                                if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType()) && contentGroupIds != null) {
                                    for (Long contentGroupId : contentGroupIds) {
                                        ContentAndContentGroup selectedContentAndContentGroup = new ContentAndContentGroup();
                                        selectedContentAndContentGroup.setCompanyId(company.getId());
                                        selectedContentAndContentGroup.setServiceAdminId(serviceAdminId);
                                        selectedContentAndContentGroup.setContentGroupId(contentGroupId);
                                        selectedContentAndContentGroup.setContentId(content.getId());
                                        selectedContentAndContentGroup.setAddNewContent(false);
                                        contentAndContentGroupsNew.add(selectedContentAndContentGroup);
                                    }
                                }
                            }
                        } else {
                            // Example: old admins {1,2} and requested [2,3] give new {3} and,
                            // after the removals, old {1}. Admin 3 is added, admin 1 is detached
                            // and admin 2 is kept.
                            Set<Long> serviceAdminIdsOld = contentServiceAdmins.stream().map(ContentServiceAdmin::getServiceAdminId).collect(Collectors.toSet());
                            Set<Long> serviceAdminIdsNew = new HashSet<>(serviceAdminIds);
                            serviceAdminIdsNew.removeAll(serviceAdminIdsOld);
                            serviceAdminIds.forEach(serviceAdminIdsOld::remove);

                            for (Long serviceAdminId : serviceAdminIdsNew) {
                                boolean isAddNew = (DateUtil.convertToUTC(new Date()).getTime() - content.getCreatedDate().getTime()) < (86400000L * contentGroupNewMap.get(serviceAdminId).getPeriodForNewContent().intValue());
                                // add service admin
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

                                if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType()) && contentGroupIds != null) {
                                    for (Long contentGroupId : contentGroupIds) {
                                        ContentAndContentGroup selectedContentAndContentGroup = new ContentAndContentGroup();
                                        selectedContentAndContentGroup.setCompanyId(company.getId());
                                        selectedContentAndContentGroup.setServiceAdminId(serviceAdminId);
                                        selectedContentAndContentGroup.setContentGroupId(contentGroupId);
                                        selectedContentAndContentGroup.setContentId(content.getId());
                                        selectedContentAndContentGroup.setAddNewContent(false);
                                        contentAndContentGroupsNew.add(selectedContentAndContentGroup);
                                    }
                                }
                            }

                            // Detaching an admin deletes its group links and most popular entries
                            // for this content; encoded content is first removed from that admin's
                            // remote content groups.
                            for (Long serviceAdminId : serviceAdminIdsOld) {
                                List<ContentMostPopular> contentMostPopulars = contentMostPopularService.getByCompanyIdAndServiceAdminIdAndContentId(company.getId(), serviceAdminId, content.getId());
                                List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentId(company.getId(), serviceAdminId, content.getId());
                                List<Long> oldContentGroupIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentGroupId).collect(Collectors.toList());
                                List<ContentGroup> contentGroups = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(oldContentGroupIds, company.getId(), serviceAdminId);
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

                            // For kept admins, the remote publish date is updated in their content
                            // groups. Newly added admins are skipped because their links are not
                            // saved until the end.
                            if (isChangePublishDate) {
                                for (Long serviceAdminId : serviceAdminIds) {
                                    if (serviceAdminIdsNew.contains(serviceAdminId)) {
                                        continue;
                                    }
                                    List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentId(company.getId(), serviceAdminId, content.getId());
                                    List<Long> oldContentGroupIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentGroupId).collect(Collectors.toList());
                                    List<ContentGroup> contentGroups = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndType(oldContentGroupIds, company.getId(), serviceAdminId, Constant.TypeContentGroup.CONTENT_GROUP.getValue());
                                    if (!contentAndContentGroups.isEmpty()) {
                                        if (content.getEncode() == Constant.EncodeStatus.ENCODED.getValue()) {
                                            for (ContentGroup contentGroup : contentGroups) {
                                                apiService.updateAndRemoveContentOutGroup(company.getBeLoginName(), company.getBePassword(), contentGroup.getBeContentGroupId(), content.getBeContentsId(), content.getPublishDate(), false);
                                            }
                                        }
                                    }
                                }
                            }

                            // ContentServiceAdmin rows are deleted last, after the detached
                            // admins' links and rankings are gone.
                            if (!serviceAdminIdsOld.isEmpty()) {
                                contentServiceAdminService.deleteByServiceAdminIdInAndContentId(serviceAdminIdsOld, content.getId());
                            }
                        }

                        // Collected rows are saved in one batch per type, after all remote calls
                        // for this content have returned.
                        if (!contentServiceAdminsSave.isEmpty()) {
                            contentServiceAdminService.saveAll(contentServiceAdminsSave);
                        }
                        if (!contentAndContentGroupsNew.isEmpty()) {
                            contentAndContentGroupService.saveAndUpdateAll(contentAndContentGroupsNew);
                        }
                    }
                }
            }
        } else {
            // New content is created active and encoded, with every field taken from the row.
            Content newContent = new Content();
            newContent.setCompanyId(company.getId());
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
            newContent.setPublishDate(data.getPublishDate());

            if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                newContent.setEnableWatermark(data.isEnableWaterMarks());
            }
            newContent.setStatus(Constant.Status.ACTIVE.getValue());
            newContent.setEncode(Constant.EncodeStatus.ENCODED.getValue());

            // Link rows are built before the content exists and receive its id after the save
            // below.
            List<ContentServiceAdmin> contentServiceAdmins = null;
            List<ContentAndContentGroup> contentAndContentGroups = null;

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
                    // For every admin, new content gets a link to that admin's new-content group
                    // regardless of age.
                    contentAndContentGroup.setContentGroupId(contentGroupNewMap.get(serviceAdminId).getId());
                    contentAndContentGroup.setAddNewContent(false);
                    contentAndContentGroups.add(contentAndContentGroup);

                    if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType()) && contentGroupIds != null) {
                        for (Long contentGroupId : contentGroupIds) {
                            ContentGroup contentGroup = contentGroupMap.get(contentGroupId);
                            ContentAndContentGroup selectedContentAndContentGroup = new ContentAndContentGroup();
                            selectedContentAndContentGroup.setCompanyId(company.getId());
                            selectedContentAndContentGroup.setServiceAdminId(serviceAdminId);
                            selectedContentAndContentGroup.setContentGroupId(contentGroupId);
                            selectedContentAndContentGroup.setAddNewContent(false);
                            // Remote group membership is added here, before the remote detail
                            // check and the local save, so a later failure in this method does not
                            // undo it.
                            if (contentGroup != null && contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()) {
                                apiService.addContentToGroup(company.getBeLoginName(), company.getBePassword(), contentGroup.getBeContentGroupId(), newContent.getBeContentsId(), newContent.getPublishDate());
                            }
                            contentAndContentGroups.add(selectedContentAndContentGroup);
                        }
                    }
                }
            }

            // A remote detail that is missing or flagged deleted rejects the row before any local
            // save.
            if (company.getApiKey() != null && newContent.getBeContentsId() != null) {
                BeContentDetail beContentDetail = apiService.getContentDetail(company.getApiKey(), newContent.getBeContentsId(), 1);
                if (beContentDetail == null || beContentDetail.getDeleteFlag()) {
                    throw new ApplicationException(APIStatus.ERR_CONTENT_NOT_FOUND);
                }

                String description = newContent.getDescription();
                String toc = newContent.getToc();

                if ("10".equals(beContentDetail.getFileType())) {
                    newContent.setExtensionType(Constant.DocumentType.PDF.getType());
                } else if ("34".equals(beContentDetail.getFileType())) {
                    newContent.setExtensionType(Constant.DocumentType.EPUB.getType());
                }
                boolean updateSuccess = apiService.updateBeContent(company.getApiKey(), newContent.getBeContentsId(), newContent.getTitle(),
                        newContent.getAuthor(), newContent.getDistributorName(), description, toc, newContent.getKeywords(),
                        newContent.getParam1(), newContent.getParam2(), newContent.getParam3(), newContent.getParam4(), newContent.getParam5());
                // Unlike the update path, a failed remote update throws here, so no local content
                // is saved.
                if (!updateSuccess) {
                    throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
                }
            }
            // After this save, newContent's id is copied into the pending ContentServiceAdmin and
            // link rows before they are saved.
            contentService.saveAndUpdate(newContent);

            if (contentServiceAdmins != null) {
                contentServiceAdmins.forEach(x -> x.setContentId(newContent.getId()));
                contentServiceAdminService.saveAll(contentServiceAdmins);
            }

            if (contentAndContentGroups != null) {
                contentAndContentGroups.forEach(x -> x.setContentId(newContent.getId()));
                contentAndContentGroupService.saveAndUpdateAll(contentAndContentGroups);
            }
        }
    }

    /**
     * This worker supplies no job type to the JobWorker base, so any caller must handle the null
     * result.
     */
    @Override
    public JobType getJobType() {
        return null;
    }

    @Override
    public String getJobName() {
        return "";
    }

    /**
     * Returns a null Boolean; this worker keeps no queue field of its own, since doWork fetches
     * its input through importCSVFileService.
     */
    @Override
    public Boolean isQueueEmpty() {
        return null;
    }
}
