/*
 * Exposes REST endpoints for company administrators to bulk-import content from CSV: download a
 * header-only template, upload a file that is checked and registered for import, poll progress
 * kept in Redis, download an import's error file, page through past imports and soft-delete them.
 * The template and the upload check build the same expected column list from the content.key
 * property, trimmed by the company's mobile-app support and company type, so a template downloaded
 * for a company matches that company's header check. An accepted upload is saved as an
 * ImportCSVFile in ON_PROCESS state, and while one exists the same company's further uploads are
 * refused.
 */
package com.miritor.system.controller;

import com.miritor.system.amazon.s3.AmazonS3Util;
import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.enumManage.CompanyType;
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
import com.miritor.system.redis.model.RedisContentData;
import com.miritor.system.redis.service.RedisContentService;
import com.miritor.system.service.async_service.AsyncService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.import_csv_file.ImportCSVFileService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.user.UserService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.core.io.InputStreamResource;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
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

@Validated
@RestController
@RequestMapping(value = "/api/v1/import-csv-file")
public class ImportCSVFileController extends AbstractBaseController {

    private static final Logger log = LogManager.getLogger(ImportCSVFileController.class);
    /**
     * Source of the per-row import records that checkProgress groups into percentages and
     * deleteProgress clears.
     */
    @Autowired
    private RedisContentService redisContentService;

    @Autowired
    private AppUtil appUtil;

    @Autowired
    private AppConfig appConfig;

    @Autowired
    private Environment env;

    @Autowired
    private ImportCSVFileService importCSVFileService;

    /**
     * Used on upload to pick the encoding of the stored CSV from a fixed list of candidates.
     */
    @Autowired
    private CharsetDetector charsetDetector;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private ContentService contentService;

    @Autowired
    private ContentGroupService contentGroupService;

    @Autowired
    private AmazonS3Util amazonS3Util;

    @Autowired
    private UserService userService;

    @Autowired
    private ServiceAdminService serviceAdminService;

    @Autowired
    private AsyncService asyncService;


    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(value = "/download-template", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> downloadTemplate(HttpServletResponse response, @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        String csvFileName = "CSV_Template.csv";
        // content.key holds the comma-separated column names, e.g. "a,b,content_id_app"; it must
        // be set and non-empty or the call fails with an internal-server error.
        String contentKey = env.getProperty("content.key");
        ValidatorUtil.notNullAndNotEmpty(contentKey, APIStatus.ERR_INTERNAL_SERVER);
        if (!company.isSupportMobileApp()){
            // replaceAll removes the name together with its leading comma, so e.g.
            // "a,content_id_app,b" becomes "a,b"; a name placed first in the list, with no comma
            // before it, would not be removed.
            contentKey = contentKey.replaceAll(",content_id_app", "");
        }
        // Single-service companies have no service reference column, while other companies drop
        // the content-group code and watermark columns instead; the upload check applies the same
        // two branches.
        if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())){
            contentKey = contentKey.replaceAll(",service_id_ref", "");
        } else {
            contentKey = contentKey.replaceAll(",content_group_ref_code,is_enable_watermarks", "");
        }

        String[] headers = contentKey.split(",");

        response.setContentType("text/csv");

        String headerKey = "Content-Disposition";
        String headerValue = String.format("attachment; filename=\"%s\"",
                csvFileName);
        response.setHeader(headerKey, headerValue);

        try {
            Writer writer = new OutputStreamWriter(response.getOutputStream(), StandardCharsets.UTF_8);
            // Writing a byte-order mark first lets readers detect UTF-8; on upload the mark is
            // stripped from the first header cell so it still matches.
            writer.write('\ufeff');

            ICsvBeanWriter csvWriter = new CsvBeanWriter(writer, new CsvPreference.Builder(CsvPreference.STANDARD_PREFERENCE).useEncoder(new DefaultCsvEncoder()).build());

            // Only the header row is written, with no data rows.
            csvWriter.writeHeader(headers);
            csvWriter.flush();
            csvWriter.close();

        } catch (IOException e) {
            log.error("Error export users by team: " + e.getMessage());
            throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
        }
        return null;
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(
            value = "/upload-csv",
            method = RequestMethod.POST,
            consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    @ResponseBody
    public ResponseEntity<RestAPIResponse> uploadCSVFile(HttpServletRequest request,
                                                       @RequestPart("file") MultipartFile file, @AuthSession AuthUser authUser) {
        // Both the company and the calling user must be active, or the request fails before
        // anything is stored.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        ServiceAdmin serviceAdmin = null;
        User user = userService.getActiveById(authUser.getId());
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
        List<ImportCSVFile> importCSVFiles = importCSVFileService
                .getAllByCompanyIdAndStatusAndProcessStatusAndType(
                        company.getId(), Constant.Status.ACTIVE.getValue(),
                        Constant.processStatus.ON_PROCESS.getValue(), Constant.type.CSV_CONTENT.getValue());
        // One import per company at a time: any active ON_PROCESS CSV-content record, including
        // one saved by an earlier call of this method, blocks a new upload.
        if (!importCSVFiles.isEmpty()) {
            throw new ApplicationException(APIStatus.ERR_ANOTHER_CSV_FILE_IMPORTING);
        }
        String pathDirectory = appConfig.uploadDirectory + appConfig.companyUploadFileDirectory;
        String extensionType = FilenameUtils.getExtension(file.getOriginalFilename());
        // The check is on the original file name's extension and is case-sensitive, so "data.CSV"
        // is rejected.
        if (!"csv".equals(extensionType)) {
            throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
        }
        // The uploaded file is stored under a generated name; that name is then used to fetch a
        // working copy into a csv-file folder under the servlet's real path.
        String fileName = appUtil.uploadFile(
                pathDirectory, file, request, false);
        ImportCSVFile uploadFileCSV = new ImportCSVFile();
        uploadFileCSV.setName(fileName);
        uploadFileCSV.setFileName(file.getOriginalFilename());
        uploadFileCSV.setExtensionType(extensionType);
        uploadFileCSV.setCompanyId(authUser.getCompanyId());
        uploadFileCSV.setStatus(Constant.Status.ACTIVE.getValue());
        uploadFileCSV.setType(Constant.type.CSV_CONTENT.getValue());
        uploadFileCSV.setProcessStatus(Constant.processStatus.ON_PROCESS.getValue());

        StringBuilder filePathBuilder = new StringBuilder()
                .append(request.getServletContext().getRealPath("/"))
                .append(pathDirectory)
                .append("/csv-file");
        boolean isDownloaded = appUtil.downloadFile(pathDirectory, filePathBuilder.toString(), uploadFileCSV.getName(),
                false);
        if (!isDownloaded){
            throw new ApplicationException(APIStatus.ERR_FILE_NOT_FOND);
        }
        // After the download succeeds the builder is extended from the folder to the full path of
        // the local copy.
        filePathBuilder.append("/").append(uploadFileCSV.getName());

        File fileCSV = new File(filePathBuilder.toString());
        CSVParser parser = null;
        CSVRecord csvRowHeader = null;
        int totalRecords = 0;
        try {
            String[] charsetsSupport = new String[] {
                    "UTF-8",
                    "Shift_JIS",
                    "windows-1253",
                    "ISO-8859-7",
            };
            // Returns null when none of the listed charsets fits, which is turned into an
            // exception here so it reaches the catch below.
            Charset charset = charsetDetector.detectCharset(
                    fileCSV,
                    charsetsSupport
            );
            if (charset == null){
                throw new Exception("Unsupport endcode type");
            }

             // EXCEL format splits on commas; the loop reads every record, keeping the first as
             // the header and counting all of them, header included.
             parser = CSVParser.parse(fileCSV, charset, CSVFormat.EXCEL);
            for (CSVRecord record: parser) {
                if (totalRecords == 0){
                    csvRowHeader = record;
                }
                totalRecords++;
            }
            parser.close();
        } catch (Exception e){
            IOUtils.closeQuietly(parser);
            asyncService.deleteFile(fileCSV);
            throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
        }

        String contentKey = env.getProperty("content.key");
        ValidatorUtil.notNullAndNotEmpty(contentKey, APIStatus.ERR_INTERNAL_SERVER);
        if (!company.isSupportMobileApp()){
            contentKey = contentKey.replaceAll(",content_id_app", "");
        }

        // For a single-service company the first service admin found is taken; at least one must
        // exist or the upload fails.
        if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())){
            contentKey = contentKey.replaceAll(",service_id_ref", "");
            List<ServiceAdmin> serviceAdminList = serviceAdminService.getByCompanyId(company.getId());
            ValidatorUtil.notNullAndNotEmpty(serviceAdminList, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            serviceAdmin = serviceAdminList.get(0);
        } else {
            contentKey = contentKey.replaceAll(",content_group_ref_code,is_enable_watermarks", "");
        }

        String[] contentKeys = contentKey.split(",");

        int[] col = new int[contentKeys.length];
        Arrays.fill(col, -1);
        // Rejects a file with no rows, a header with only one cell (for example a file not
        // separated by commas), or a header whose cell count differs from the expected key count.
        if (csvRowHeader == null || (csvRowHeader != null && csvRowHeader.size() == 1) || contentKeys.length != csvRowHeader.size()) {
            asyncService.deleteFile(fileCSV);
            throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
        }
        // Maps each expected key to the header column holding it, e.g. keys "a,b,c" against header
        // "c,a,b" give col = [1,2,0]; if one name appears in two columns the later column wins,
        // and header cells are matched exactly while keys are trimmed.
        for (int colIndex = 0; colIndex < csvRowHeader.size(); colIndex++) {
            for (int i = 0; i < contentKeys.length; i++) {
                String rowHeader = csvRowHeader.get(colIndex) != null ? csvRowHeader.get(colIndex) : "";
                // Drop a leading BOM so the first column name still matches
                if (rowHeader.trim().startsWith("\uFEFF")) {
                    rowHeader = rowHeader.substring(1);
                }
                if (rowHeader.equals(contentKeys[i].trim())) {
                    col[i] = colIndex;
                }
            }
        }
        // A key left at -1 was not found in the header, so the file is rejected and its local copy
        // deleted.
        for (int i = 0; i < col.length; i++) {
            if (col[i] < 0) {
                asyncService.deleteFile(fileCSV);
                throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
            }
        }
        try {
            parser.close();
        } catch (IOException e) {
            log.error("Error closing parser");
            throw new RuntimeException(e);
        }
        // Counters start at zero; the stored row count leaves out the header, e.g. a header plus
        // 10 data rows gives 11 parsed records and 10 saved.
        uploadFileCSV.setTotalContent(0L);
        uploadFileCSV.setErrorNumber(0L);
        uploadFileCSV.setTotalRecords(totalRecords - 1);
        importCSVFileService.saveAndUpdate(uploadFileCSV);
        // The local copy is removed once the record is saved; the file stored under the generated
        // name is untouched here.
        asyncService.deleteFile(fileCSV);
        return responseUtil.successResponse(uploadFileCSV);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/check-import-progress", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> checkProgress(@AuthSession AuthUser authUser) {
        // Reads the caller's per-row import records and reports one entry per importing id, in map
        // order, which is not fixed.
        List<RedisContentData> redisContentDataList = redisContentService.getListRedisContentDataByUserId(authUser.getId());
        List<Map<String, Object>> result = new ArrayList<>();
        if (redisContentDataList != null && !redisContentDataList.isEmpty()) {
            Map<String, List<RedisContentData>> groupByImportingId = redisContentDataList.stream().collect(Collectors.groupingBy(RedisContentData::getImportingId));
            for (Map.Entry<String, List<RedisContentData>> entry : groupByImportingId.entrySet()) {
                String importingId = entry.getKey();
                List<RedisContentData> groupingRecords = entry.getValue();
                if (groupingRecords != null && !groupingRecords.isEmpty()) {
                    // Rows whose status is INACTIVE or ERROR count as finished, e.g. 3 finished
                    // out of 4 rows gives 75.0; the file name is taken from the group's first row.
                    long totalDone = groupingRecords.stream()
                            .filter(redisContentData ->
                                    redisContentData.getStatus() == Constant.StatusImport.INACTIVE.getValue() || redisContentData.getStatus() == Constant.StatusImport.ERROR.getValue())
                            .count();
                    double percent = ((1.0 * totalDone)/groupingRecords.size()) * 100;
                    Map<String, Object> progress = new HashMap<>();
                    progress.put("id", importingId);
                    progress.put("name", groupingRecords.get(0).getFileName());
                    progress.put("progress", percent);
                    result.add(progress);
                }
            }
        }
        return responseUtil.successResponse(result);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/public/delete-progress", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteProgress() {
        // Removes every record getAll returns, for all users and imports, not just the caller's.
        List<RedisContentData> redisContentDataList = redisContentService.getAll();
        redisContentService.delete(redisContentDataList);
        return responseUtil.successResponse("ok");
    }

    @RequestMapping(path = "/public/test-log", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> testLog() {
        String test = null;
        log.info("text info");
        log.error("test error");
        log.debug("test debug");
        log.warn("test warn");
        log.trace("test trace");
        test.toString();
        return responseUtil.successResponse("ok");
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(value = "/download-file-error", method = RequestMethod.GET)
    public ResponseEntity<InputStreamResource> downloadErrorFile(HttpServletRequest request, @RequestParam("id") long id, @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        if(company == null) {
            throw new ApplicationException(APIStatus.ERR_COMPANY_NOT_FOUND);
        }
        // Only a finished (DONE), active CSV-content import of the caller's own company can be
        // fetched; others answer as not found.
        ImportCSVFile importCSVFile =  importCSVFileService.getByIdAndCompanyIdAndStatusAndProcessStatusAndType(
                id, company.getId(), Constant.Status.ACTIVE.getValue(), Constant.processStatus.DONE.getValue(),Constant.type.CSV_CONTENT.getValue());
        if(importCSVFile == null) {
            throw new ApplicationException(APIStatus.ERR_IMPORT_FILE_NOT_FOND);
        }
        String pathDirectory = appConfig.uploadDirectory + appConfig.companyFileErrorDirectory;
        StringBuilder fileErrorPathBuilder = new StringBuilder()
                .append(request.getServletContext().getRealPath("/"))
                .append(pathDirectory);
        // The error file is fetched into the same error directory under the servlet's real path,
        // and its local copy is then streamed back.
        boolean isDownloaded = appUtil.downloadFile(pathDirectory, fileErrorPathBuilder.toString(), importCSVFile.getErrorFileName(),
                false);
        if (!isDownloaded){
            throw new ApplicationException(APIStatus.ERR_FILE_NOT_FOND);
        }
        fileErrorPathBuilder.append("/").append(importCSVFile.getErrorFileName());
        try {
            File file = new File(fileErrorPathBuilder.toString());
            HttpHeaders respHeaders = new HttpHeaders();
            // Sent as a generic binary attachment named after the stored error file, with the
            // length taken from the local copy.
            MediaType mediaType = MediaType.parseMediaType("application/octet-stream");
            respHeaders.setContentType(mediaType);
            respHeaders.setContentLength(file.length());
            respHeaders.setContentDispositionFormData("attachment", importCSVFile.getErrorFileName());
            InputStreamResource isr = new InputStreamResource(new FileInputStream(file));
            return new ResponseEntity<InputStreamResource>(isr, respHeaders, HttpStatus.OK);
        } catch (IOException e) {
            log.error(e.getMessage());
            throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
        }

    }
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/page", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getPageImportCSVFile(
            @RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
            @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
            @RequestParam(name = "page", required = false, defaultValue = "1") int page,
            @RequestParam(name = "size", required = false, defaultValue = "5") int size, @AuthSession AuthUser authUser) {
        Page<ImportCSVFile> importCSVFiles = importCSVFileService.getAllByCompanyIdAndStatusAndType(
                authUser.getCompanyId(), Constant.Status.ACTIVE.getValue(), Constant.type.CSV_CONTENT.getValue(),  page, size, searchKey, isAsc);
        return responseUtil.successResponse(new PagingResponse(importCSVFiles));
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/delete/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteCSVFileContent(@PathVariable("id") long id, @AuthSession AuthUser authUser) {
        // As with the error download, only DONE imports of the caller's company qualify, so an
        // import still in progress cannot be deleted.
        ImportCSVFile importCSVFile =  importCSVFileService.getByIdAndCompanyIdAndStatusAndProcessStatusAndType(
                id,  authUser.getCompanyId(), Constant.Status.ACTIVE.getValue(), Constant.processStatus.DONE.getValue(),Constant.type.CSV_CONTENT.getValue());
        ValidatorUtil.notNull(importCSVFile, APIStatus.ERR_IMPORT_FILE_NOT_FOND);
        if (importCSVFile.getErrorFileName() != null) {
            // Builds the error file's storage key from the same upload and error directories that
            // downloadErrorFile reads from.
            String deleteFileLogPathBuilder = appConfig.uploadDirectory + appConfig.companyFileErrorDirectory
                    + "/" + importCSVFile.getErrorFileName();
            amazonS3Util.deleteFile(deleteFileLogPathBuilder, false);
        }

        // Soft delete: the record is kept but marked inactive, which hides it from the page and
        // download queries that filter on active status.
        importCSVFile.setStatus(Constant.Status.INACTIVE.getValue());
        importCSVFileService.saveAndUpdate(importCSVFile);
        return responseUtil.successResponse("Delete Ok");
    }
}
