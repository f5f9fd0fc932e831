package com.miritor.system.controller;

import com.miritor.system.amazon.s3.AmazonS3Util;
import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.enumManage.CompanyType;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.ExportCSVModel;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ContentServiceAdmin;
import com.miritor.system.entity.ExportCSVFile;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.ContentHelper;
import com.miritor.system.service.async_service.AsyncService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.content_service_admin.ContentServiceAdminService;
import com.miritor.system.service.export_csv_file.ExportCSVFileService;
import com.miritor.system.service.service_admin.ServiceAdminService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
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
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.supercsv.encoder.DefaultCsvEncoder;
import org.supercsv.io.CsvBeanWriter;
import org.supercsv.io.ICsvBeanWriter;
import org.supercsv.prefs.CsvPreference;

/**
 * Company-admin endpoints for exporting the company's active content as CSV. The ExportCSVFile
 * record with no service admin is the per-company export state, and its processStatus drives what
 * export-csv does.
 */
@Validated
@RestController
@RequestMapping(value = "/api/v1/content")
public class ContentController extends AbstractBaseController {
    
    private static final Logger log = LoggerFactory.getLogger(ContentController.class);

    @Autowired
    ContentService contentService;

    @Autowired
    ContentAndContentGroupService contentAndContentGroupService;

    @Autowired
    ContentGroupService contentGroupService;
    
    @Autowired
    private AppConfig appConfig;

    @Autowired
    private AppUtil appUtil;

    @Autowired
    private Environment env;

    @Autowired
    private CompanyHelper companyHelper;

    @Autowired
    private ContentHelper contentHelper;

    @Autowired
    private ServiceAdminService serviceAdminService;

    @Autowired
    private ContentServiceAdminService contentServiceAdminService;

    @Autowired
    private ExportCSVFileService exportCSVFileService;

    @Autowired
    private AsyncService asyncService;

    @Autowired
    private AmazonS3Util amazonS3Util;

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(value = "/export-csv-status", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getStatusExport(
            @AuthSession AuthUser authUser) {
        // The status record is created lazily, so the first poll for a company returns a DONE
        // record. After that, export-csv can always find one.
        ExportCSVFile exportCSVFile = exportCSVFileService.getByCompanyIdAndTypeAndServiceAdminIdIsNull(
                authUser.getCompanyId(), Constant.ExportType.CONTENT.getValue());

        if (exportCSVFile == null) {
            exportCSVFile = new ExportCSVFile();
            exportCSVFile.setCompanyId(authUser.getCompanyId());
            exportCSVFile.setServiceAdminId(null);
            exportCSVFile.setType(Constant.ExportType.CONTENT.getValue());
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
        // Unlike the status endpoint, this one never creates the record. A company that has never
        // polled gets a bad request.
        ExportCSVFile exportCSVFile = exportCSVFileService.getByCompanyIdAndTypeAndServiceAdminIdIsNull(
                authUser.getCompanyId(), Constant.ExportType.CONTENT.getValue());

        if (exportCSVFile == null) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "exportCSVFile is null");
        }

        // The caller must send the status it last saw. A second DONE request while an async export
        // is in PROCESS is rejected here, so only one export runs per company.
        if (exportCSVFile.getProcessStatus() != processStatus) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, 
                                          "processStatus is wrong => " + exportCSVFile.getProcessStatus());
        }

        if (processStatus == Constant.StatusExport.DONE.getValue()) {
            Company company = companyHelper.getCompanyById(authUser.getCompanyId());

            // With a page size of 1, the page count equals the number of active contents. The
            // synchronous branch below therefore only runs for zero or one content.
            int size = 1;

            Page<Content> contentPage = contentService.getPageContent(company.getId(), 
                                                                         Constant.Status.ACTIVE.getValue(),
                                                                         1, 
                                                                         size);

            // more than one page: export asynchronously
            if (contentPage.getTotalPages() > 1) {
                // PROCESS is saved before the async task starts. Polls then see PROCESS, and
                // repeated DONE requests fail the status check above.
                exportCSVFile.setProcessStatus(Constant.StatusExport.PROCESS.getValue());
                exportCSVFileService.save(exportCSVFile);

                String servletPath = request.getServletContext().getRealPath("/");

                // The first page is handed over as is. The async service gets the real path of the
                // web root as the base for writing its file.
                asyncService.exportContent(exportCSVFile, company, contentPage, servletPath);
            } else {
                String csvFileName = "Content_CSV_File_" + new Date().getTime() + ".csv";
    
                // content.key is a comma-separated list of CSV column keys. Columns are dropped by
                // deleting ",key" from it. A key listed first has no leading comma and would not
                // be removed.
                String contentKey = env.getProperty("content.key");
                if (contentKey == null) {
                    throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
                }

                if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                    // The example "a,service_id_ref,b" becomes "a,b". These keys hold no regex
                    // metacharacters, so replaceAll acts as a plain substring removal.
                    contentKey = contentKey.replaceAll(",service_id_ref", "");
                } else {
                    contentKey = contentKey.replaceAll(",content_group_ref_code,is_enable_watermarks", "");
                }

                if (!company.isSupportMobileApp()) {
                    contentKey = contentKey.replaceAll(",content_id_app", "");
                }

                // The mapping is derived from the trimmed headers, so it must come after every
                // removal above. Otherwise headers and values would not line up.
                String[] headers = contentKey.split(",");
                String[] mapping = contentHelper.getMappingCSV(headers);

                response.setContentType("text/csv");
                String headerKey = "Content-Disposition";
                String headerValue = String.format("attachment; filename=\"%s\"", csvFileName);
                response.setHeader(headerKey, headerValue);
                response.setHeader("Download-File", "true");
    
                try {
                    Writer writer = new OutputStreamWriter(response.getOutputStream(), StandardCharsets.UTF_8);
                    // The byte-order mark lets spreadsheet programs detect UTF-8. Without it,
                    // non-ASCII titles can show up garbled.
                    writer.write('\ufeff'); // UTF-8 BOM
                    ICsvBeanWriter csvWriter = new CsvBeanWriter(writer,
                    new CsvPreference.Builder(CsvPreference.STANDARD_PREFERENCE)
                            .useEncoder(new DefaultCsvEncoder())
                            .build());
    
                    // export content as csv file
                    csvWriter.writeHeader(headers);
                    
                    List<Content> contents = contentPage.getContent();

                    List<ContentAndContentGroup> contentAndContentGroups = null;
                    List<ContentGroup> contentGroups = null;
                    
                    if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                        List<ServiceAdmin> serviceAdminList = serviceAdminService.getByCompanyId(company.getId());
                        // This must reject an empty list before get(0) below. A single-service
                        // company uses its first service admin for all group lookups.
                        ValidatorUtil.notNullAndNotEmpty(serviceAdminList, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
    
                        contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdInAndUserIdIsNull(
                            company.getId(), serviceAdminList.get(0).getId(), contents.stream().map(Content::getId).collect(Collectors.toList())
                        );

                        List<Long> contentGroupIds = contentAndContentGroups.stream().map(
                            ContentAndContentGroup::getContentGroupId
                            ).distinct().collect(Collectors.toList());

                        contentGroups = contentGroupService.getAllByCompanyIdAndServiceAdminIdAndIdIn(
                            company.getId(), serviceAdminList.get(0).getId(), contentGroupIds
                        );

                        // System-defined group types are dropped, so only ordinary groups appear
                        // in the content_group_ref_code column.
                        contentGroups.removeIf(contentGroup -> (
                            contentGroup.getType() == Constant.TypeContentGroup.NEW_CONTENT.getValue() ||
                            contentGroup.getType() == Constant.TypeContentGroup.MOST_POPULAR.getValue() ||
                            contentGroup.getType() == Constant.TypeContentGroup.FAVORITES.getValue() ||
                            contentGroup.getType() == Constant.TypeContentGroup.RECENTLY_READ.getValue()
                        ));
                    }
    
                    // With no content, only the header row is written.
                    if (!contents.isEmpty()) {
                        List<String> contentIds = contents.stream().map(Content::getId)
                                .collect(Collectors.toList());
                        List<ContentServiceAdmin> contentServiceAdminList = contentServiceAdminService
                                .getByContentIdInAndCompany(contentIds, company.getId());
                        Map<String, List<ContentServiceAdmin>> contentServiceAdminMap = contentServiceAdminList.stream()
                                .collect(Collectors.groupingBy(ContentServiceAdmin::getContentId));
    
                        Map<Long, ServiceAdmin> serviceAdminMap = new HashMap<>();
    
                        // An empty id list would make the IN query pointless. The map then stays
                        // empty and no service ref codes are filled in.
                        if (!contentServiceAdminList.isEmpty()) {
                            List<Long> serviceAdminIds = contentServiceAdminList.stream().map(ContentServiceAdmin::getServiceAdminId)
                                    .distinct().collect(Collectors.toList());
                            List<ServiceAdmin> serviceAdminOfCompany = serviceAdminService
                                    .getByIdInAndCompanyId(serviceAdminIds, company.getId());
                            // Collectors.toMap throws IllegalStateException if two admins share an
                            // id.
                            serviceAdminMap = serviceAdminOfCompany.stream()
                                    .collect(Collectors.toMap(ServiceAdmin::getId, Function.identity()));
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
                            // A null app id becomes "" so the cell is empty rather than holding
                            // the text "null".
                            exportCSVModel.setContentIdApp(content.getContentIdApp() == null ? "" : content.getContentIdApp());

                            if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                                exportCSVModel.setIsEnableWatermarks(String.valueOf(content.isEnableWatermark()));
                            }

                            if (content.getPublishDate() != null) {
                                // Asia/Tokyo is the fallback when the company has no time zone
                                // set. The company's zone is used only when it is non-empty.
                                TimeZone _tz = TimeZone.getTimeZone("Asia/Tokyo");
                                if (company.getTimeZone() != null && !company.getTimeZone().isEmpty()) {
                                    try {
                                        _tz = TimeZone.getTimeZone(company.getTimeZone());
                                    } catch (Exception e) {
                                        throw new ApplicationException(APIStatus.ERR_ZONE_ID);
                                    }
                                }
    
                                // Dates are written as, for example, 03/15/2024 09:30:00 in the
                                // chosen zone.
                                exportCSVModel.setPublishDate(DateUtil.getConvertDateString(content.getPublishDate(), _tz, "MM/dd/yyyy HH:mm:ss"));
                            }
    
                            List<ContentServiceAdmin> contentServiceAdmins = contentServiceAdminMap.get(content.getId());
                            // Service ref codes are filled only for multi-service company types.
                            // For single-service companies that column was removed from the
                            // headers.
                            if (contentServiceAdmins != null && !contentServiceAdmins.isEmpty()
                                    && (CompanyType.MULTIPLE_SERVICE.equals(company.getCompanyType())
                                            || CompanyType.GAKKEN_SERVICE.equals(company.getCompanyType()))) {
                                List<Long> serviceAdminIdsOwnContent = contentServiceAdmins.stream()
                                        .map(ContentServiceAdmin::getServiceAdminId).distinct()
                                        .collect(Collectors.toList());
                                List<String> serviceAdminRefCodes = new ArrayList<>();
    
                                for (Long id : serviceAdminIdsOwnContent) {
                                    ServiceAdmin serviceAdmin = serviceAdminMap.get(id);
                                    // Admins not found for this company are skipped, so a stale
                                    // link does not add an empty code.
                                    if (serviceAdmin != null) {
                                        serviceAdminRefCodes.add(serviceAdmin.getServiceIdRef());
                                    }
                                }
    
                                // Ref codes are joined with "/", for example "S1/S2". The order
                                // follows the first appearance of each admin id in the links.
                                String refCodeString = serviceAdminRefCodes.stream().collect(Collectors.joining("/"));
                                exportCSVModel.setServiceIdRef(refCodeString);
                            }
    
                            if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                                exportCSVModel.setIsEnableWatermarks(String.valueOf(content.isEnableWatermark()));

                                // Both lists are set only in the single-service branch above.
                                // Content with no group link gets an empty group ref code.
                                if (contentAndContentGroups != null && contentGroups != null) {
                                    // Get relations between contentGroup and currentContent
                                    List<ContentAndContentGroup> contentAndContentGroups1 = 
                                        contentAndContentGroups.stream().filter(x -> x.getContentId().equals(content.getId())).collect(Collectors.toList());
    
                                    List<Long> contentGroups1Id = contentAndContentGroups1.stream().map(
                                        ContentAndContentGroup::getContentGroupId
                                    ).collect(Collectors.toList());
    
                                    // Groups are emitted in the order of contentGroups, not in
                                    // link order. Groups removed by type above are left out.
                                    exportCSVModel.setContentGroupRefCode(
                                        contentGroups.stream().filter(x -> contentGroups1Id.contains(x.getId())).map(ContentGroup::getRefCode).collect(Collectors.joining("/")
                                    ));
                                }
                            }
                            
                            // Fields are written in mapping order, which matches the header order.
                            csvWriter.write(exportCSVModel, mapping);
                        }
                    }
    
                    // Closing the bean writer also closes the underlying writer and the response
                    // stream.
                    csvWriter.flush();
                    csvWriter.close();
                } catch (IOException e) {
                    log.error("Error export users by team: " + e.getMessage());
                    throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
                }
            }
        } else if (processStatus == Constant.StatusExport.DOWNLOAD.getValue()) {
            // DONE is saved before the file name check. A failed download still returns the
            // company to a state where a new export can start.
            exportCSVFile.setProcessStatus(Constant.StatusExport.DONE.getValue());
            exportCSVFileService.save(exportCSVFile);
            if (exportCSVFile.getFileName() == null) {
                throw new ApplicationException(APIStatus.EXPORT_FILE_FAIL);
            }

            String pathDirectory = appConfig.uploadDirectory + appConfig.companyUploadFileDirectory;
            StringBuilder filePathBuilder = new StringBuilder()
                .append(request.getServletContext().getRealPath("/"))
                .append(pathDirectory);
            // The file is fetched into the local directory under the web root before it is
            // streamed. This is a local copy, while line 383 deletes the stored copy.
            boolean isDownloaded = appUtil.downloadFile(pathDirectory, filePathBuilder.toString(), exportCSVFile.getFileName(), false);
            if (!isDownloaded) {
                throw new ApplicationException(APIStatus.ERR_FILE_NOT_FOND);
            }

            filePathBuilder.append("/")
                .append(exportCSVFile.getFileName());
            File file = new File(filePathBuilder.toString());
            
            try {
                HttpHeaders respHeaders = new HttpHeaders();
                MediaType mediaType = MediaType.parseMediaType("application/octet-stream");
                respHeaders.setContentType(mediaType); 
                respHeaders.setContentLength(file.length()); 
                // The stored file name is reused as the download name.
                respHeaders.setContentDispositionFormData("attachment", exportCSVFile.getFileName());
    
                InputStreamResource isr = new InputStreamResource(Files.newInputStream(file.toPath())); 
                
                return new ResponseEntity<InputStreamResource>(isr, respHeaders, HttpStatus.OK);
            } catch (IOException e) {
                log.error(e.getMessage());
                throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
            } finally {
                // This cleanup runs on success and on failure. The local file, the stored copy and
                // the file name are all cleared, so a DOWNLOAD can be served only once per export.
                asyncService.deleteFile(file);
                amazonS3Util.deleteFile(pathDirectory + "/" + exportCSVFile.getFileName(), false);
                exportCSVFile.setFileName(null);
                exportCSVFileService.save(exportCSVFile);
            }
        } 
        
        // A PROCESS request that matches the stored status falls through here and returns the
        // record unchanged, which lets clients poll through this endpoint too.
        return responseUtil.successResponse(exportCSVFile);
    }
}
