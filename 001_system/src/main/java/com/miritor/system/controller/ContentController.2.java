package com.miritor.system.controller;
import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.controller.model.request.UploadContentRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ContentServiceAdmin;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.redis.model.RedisEncodeQueue;
import com.miritor.system.redis.service.RedisEncodeQueueService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.content_service_admin.ContentServiceAdminService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Validated
@RestController
@RequestMapping(path = "/api/v1/content")
public class ContentController extends AbstractBaseController {
	@Autowired
	ContentService contentService;

	@Autowired
	RedisEncodeQueueService redisEncodeQueueService;

	@Autowired
	ContentAndContentGroupService contentAndContentGroupService;

	@Autowired
	ContentGroupService contentGroupService;

	@Autowired
	private AppConfig appConfig;

	@Autowired
	private AppUtil appUtil;

	@Autowired
	private CompanyHelper companyHelper;

	@Autowired
	private ServiceAdminService serviceAdminService;

	@Autowired
	private ContentServiceAdminService contentServiceAdminService;

	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(value = "/upload-add", method = RequestMethod.POST, consumes = "multipart/form-data")
	@Transactional(timeout = 1200000)
	public ResponseEntity<RestAPIResponse> uploadAndAddFile(HttpServletRequest request,
			@RequestPart("file") MultipartFile file,
			@RequestPart(value = "content-data") @Valid UploadContentRequest contentRequest,
			@AuthSession AuthUser authUser) {

		Company company = companyHelper.getCompanyById(authUser.getCompanyId());

		List<Long> serviceAdminIds = null;
		// Ids are de-duplicated so the size checks below compare unique ids only; a null or empty
		// list skips all service admin linking.
		if(contentRequest.getServiceAdminIds() != null && !contentRequest.getServiceAdminIds().isEmpty()){
			serviceAdminIds = contentRequest.getServiceAdminIds().stream().distinct().collect(Collectors.toList());
		}

		List<ContentGroup> contentGroupsSelected = null;
		// Selected groups are looked up only for a user who has a service admin id; otherwise they
		// are ignored.
		if(contentRequest.getContentGroupIds() != null && !contentRequest.getContentGroupIds().isEmpty() && authUser.getServiceAdminId() != null){
			List<Long> contentGroupIds = contentRequest.getContentGroupIds().stream().distinct().collect(Collectors.toList());
			contentGroupsSelected = contentGroupService.getAllByCompanyIdAndServiceAdminIdAndIdIn(company.getId(), authUser.getServiceAdminId(), contentGroupIds);
		}
		Constant.PrintableContent.getEnum(contentRequest.getPrintableContent());

		Map<Long, Long> contentGroupNewMap = null;
		if(serviceAdminIds != null){
			List<ServiceAdmin> serviceAdminList = serviceAdminService.getByIdInAndCompanyId(serviceAdminIds, company.getId());
			// Any id not found under this company makes the counts differ and rejects the request.
			if(serviceAdminIds.size() != serviceAdminList.size()){
				throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
			}

			serviceAdminList.forEach(serviceAdmin -> {
						List<Content> contents = contentServiceAdminService.getByAndCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
						// Rejects when adding this one content would pass the limit: with max 10,
						// 10 existing fail (11 > 10) and 9 existing pass.
						if((contents.size() + 1) > serviceAdmin.getMaxContent()){
							throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_REACH_MAX_CONTENT);
						}
					});


			List<ContentGroup> contentGroupsNew =  contentGroupService.getByCompanyIdAndServiceAdminIdInAndType(company.getId(), serviceAdminIds ,Constant.TypeContentGroup.NEW_CONTENT.getValue());
			// Each chosen service admin needs its NEW_CONTENT group; the map below throws if two
			// such groups share a service admin.
			if(contentGroupsNew.size() != serviceAdminList.size()){
				throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
			}

			contentGroupNewMap = contentGroupsNew.stream().collect(Collectors.toMap(ContentGroup::getServiceAdminId, ContentGroup::getId));
		}

		// Empty files are rejected before anything is written to disk.
		if (file.getSize() < 1) {
			throw new ApplicationException(APIStatus.ERR_FILE_SIZE_EMPTY);
		}
		// Lowercased so "Report.PDF" matches the pdf type.
		String extensionType = FilenameUtils.getExtension(file.getOriginalFilename()).toLowerCase();
		String[] extensions = {Constant.DocumentType.PDF.getType(), Constant.DocumentType.EPUB.getType()};
		if (!Arrays.asList(extensions).contains(extensionType)) {
			throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
		}
		String pathDirectory = appConfig.uploadDirectory + appConfig.companyUploadFileDirectory;
		StringBuilder filePathBuilder = new StringBuilder();
		// The relative directory goes to the queue as the file path; the absolute one, under the
		// servlet real path, is where the file is written.
		filePathBuilder.append(request.getServletContext().getRealPath("/")).append(pathDirectory);

		String fileName = appUtil.uploadEncodedFile(file, filePathBuilder.toString(), pathDirectory, false);
		// remove file type from file name
		String folderName = fileName.substring(0, fileName.lastIndexOf("."));
		filePathBuilder.append("/").append(folderName);

		Content content = new Content();
		content.setName(fileName);
		content.setFileName(file.getOriginalFilename());
		content.setExtensionType(extensionType);
		content.setCompanyId(authUser.getCompanyId());
		content.setStatus(Constant.Status.ACTIVE.getValue());
		content.setPrintableContent(contentRequest.getPrintableContent());
		// Watermarking is honoured only for PDF; EPUB content always has it off.
		content.setEnableWatermark(false);
		if(Constant.DocumentType.PDF.getType().equals(content.getExtensionType())){
			content.setEnableWatermark(contentRequest.isEnableWatermark());
		}
		// Marked as encoding now; the queue entry below starts as WAITING.
		content.setEncode(Constant.EncodeStatus.ENCODING.getValue());

		if (contentRequest.getDistributorName() != null) {
			content.setDistributorName(contentRequest.getDistributorName().trim());
		}

		if (contentRequest.getAuthor() != null) {
			content.setAuthor(contentRequest.getAuthor().trim());
		}

		if (contentRequest.getTitle() != null) {
			content.setTitle(contentRequest.getTitle().trim());
		}

		if (contentRequest.getKeywords() != null) {
			content.setKeywords(contentRequest.getKeywords().trim());
		}

		if (contentRequest.getDescription() != null) {
			content.setDescription(contentRequest.getDescription().trim());
		}

		if (contentRequest.getToc() != null) {
			content.setToc(contentRequest.getToc().trim());
		}

		if (contentRequest.getParam1() != null) {
			content.setParam1(contentRequest.getParam1().trim());
		}

		if (contentRequest.getParam2() != null) {
			content.setParam2(contentRequest.getParam2().trim());
		}
		if (contentRequest.getParam3() != null) {
			content.setParam3(contentRequest.getParam3().trim());
		}

		if (contentRequest.getParam4() != null) {
			content.setParam4(contentRequest.getParam4().trim());
		}
		if (contentRequest.getParam5() != null) {
			content.setParam5(contentRequest.getParam5().trim());
		}

		if (contentRequest.getPublishDate() != null) {
			// Used only when the company has no time zone; a company zone that cannot be parsed
			// fails the request instead of falling back.
			ZoneId zoneId = ZoneId.of("Asia/Tokyo");
			if(company != null && company.getTimeZone() != null && !company.getTimeZone().isEmpty()){
				try{
					zoneId = ZoneId.of(company.getTimeZone());
				}catch (Exception e){
					throw new ApplicationException(APIStatus.ERR_ZONE_ID);
				}

			}
			// The date string is read in the company zone and stored as UTC.
			Date publishDate = DateUtil.convertToUTC(zoneId, contentRequest.getPublishDate().trim());
			content.setPublishDate(publishDate);
		}
		content.setView(contentRequest.isView());

		List<ContentServiceAdmin> contentServiceAdmins = null;
		List<ContentAndContentGroup> contentAndContentGroups = null;
		if(serviceAdminIds != null){
			contentServiceAdmins = new ArrayList<>();
			contentAndContentGroups = new ArrayList<>();
			for(Long serviceAdminId: serviceAdminIds){
				ContentServiceAdmin contentServiceAdmin = new ContentServiceAdmin();
				contentServiceAdmin.setCompanyId(company.getId());
				contentServiceAdmin.setServiceAdminId(serviceAdminId);
				contentServiceAdmins.add(contentServiceAdmin);

				ContentAndContentGroup contentAndContentGroup = new ContentAndContentGroup();
				contentAndContentGroup.setCompanyId(company.getId());
				contentAndContentGroup.setServiceAdminId(serviceAdminId);
				// The automatic NEW_CONTENT group link is always stored with addNewContent false.
				contentAndContentGroup.setContentGroupId(contentGroupNewMap.get(serviceAdminId));
				contentAndContentGroup.setAddNewContent(false);
				contentAndContentGroups.add(contentAndContentGroup);

				// Every selected group is linked once per service admin: 2 admins and 3 selected
				// groups give 2 + 6 = 8 group rows.
				if(contentGroupsSelected != null) {
					for (ContentGroup contentGroup : contentGroupsSelected) {
						ContentAndContentGroup contentAndContentGroupSelected = new ContentAndContentGroup();
						contentAndContentGroupSelected.setCompanyId(company.getId());
						contentAndContentGroupSelected.setServiceAdminId(serviceAdminId);
						contentAndContentGroupSelected.setContentGroupId(contentGroup.getId());
						// True only when the selected group is itself a NEW_CONTENT group.
						contentAndContentGroupSelected.setAddNewContent(contentGroup.getType() == Constant.TypeContentGroup.NEW_CONTENT.getValue());

						contentAndContentGroups.add(contentAndContentGroupSelected);
					}
				}
			}
		}

		// Saved first so the link rows and the queue entry can take its generated id.
		contentService.saveAndUpdate(content);

		if(contentServiceAdmins != null) {
			contentServiceAdmins.forEach(x -> x.setContentId(content.getId()));
			contentServiceAdminService.saveAll(contentServiceAdmins);
		}
		if(contentAndContentGroups != null) {
			contentAndContentGroups.forEach(x -> x.setContentId(content.getId()));
			contentAndContentGroupService.saveAndUpdateAll(contentAndContentGroups);
		}

		// Enqueued last, after the content and its links are saved, so the entry points at a saved
		// content id.
		RedisEncodeQueue redisEncodeQueue = new RedisEncodeQueue();
		redisEncodeQueue.setContentId(content.getId());
		redisEncodeQueue.setFilePath(pathDirectory);
		redisEncodeQueue.setRealPath(filePathBuilder.toString());
		redisEncodeQueue.setStatus(Constant.EncodeQueueStatus.WAITING.getValue());
		redisEncodeQueue.setCreatedDate(new Date());
		redisEncodeQueueService.save(redisEncodeQueue);

		return responseUtil.successResponse(content);

	}
}
