package com.miritor.system.controller;
import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.request.AddFavoritesRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionPlanAndContentGroup;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndContentGroup;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.entity.UserGroupAndContentGroup;
import com.miritor.system.helper.ContentAndContentGroupHelper;
import com.miritor.system.helper.ContentHelper;
import com.miritor.system.redis.model.RedisEncodeQueue;
import com.miritor.system.redis.service.RedisEncodeQueueService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.subscription_plan_content_group.SubscriptionPlanAndContentGroupService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_content_group.UserAndContentGroupService;
import com.miritor.system.service.user_group.UserGroupService;
import com.miritor.system.service.user_group_content_group.UserGroupAndContentGroupService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * REST endpoints under /api/v1/content for adding and removing a user's favorites and for
 * replacing a content's file. Every lookup is scoped to the caller's company and service admin.
 */
@Validated
@RestController
@RequestMapping("/api/v1/content")
public class ContentController extends AbstractBaseController {

    @Autowired
    ContentService contentService;
    @Autowired
    RedisEncodeQueueService redisEncodeQueueService;
    @Autowired
    ContentAndContentGroupHelper contentAndContentGroupHelper;
    @Autowired
    ContentAndContentGroupService contentAndContentGroupService;
    @Autowired
    ContentGroupService contentGroupService;
    @Autowired
    UserGroupService userGroupService;
    @Autowired
    UserService userService;
    @Autowired
    UserGroupAndContentGroupService userGroupAndContentGroupService;
    @Autowired
    UserAndContentGroupService userAndContentGroupService;
    @Autowired
    private AppConfig appConfig;
    @Autowired
    private AppUtil appUtil;
    @Autowired
    private SubscriptionPlanAndContentGroupService subscriptionPlanAndContentGroupService;
    @Autowired
    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;
    @Autowired
    private ContentHelper contentHelper;
    @Autowired
    private ServiceAdminService serviceAdminService;

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName(), T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName())")
    @RequestMapping(path = "/favorites/add", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> addContentInFavorites(@Valid @RequestBody AddFavoritesRequest addFavorites, @AuthSession AuthUser authUser) {
        Content content = contentService.getContentUserByIdAndCompanyId(addFavorites.getContentId(), authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        // Favorites are held in the one content group of type FAVORITES for this company and
        // service admin. Both add and delete resolve it the same way.
        ContentGroup contentGroupFa = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(content.getCompanyId(), authUser.getServiceAdminId(), Constant.TypeContentGroup.FAVORITES.getValue());
        ValidatorUtil.notNull(contentGroupFa, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
        User user;
        List<Long> contentGroupIds;
        UserGroup userGroup;
        if (authUser.getSystemRole().equals(Constant.SystemRole.END_USER)) {
            user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(authUser.getCompanyId(), authUser.getServiceAdminId(), user.getId());
            contentGroupIds = userAndContentGroups.stream().distinct().map(UserAndContentGroup::getContentGroupId).collect(Collectors.toList());
            userGroup = userGroupService.getById(user.getUserGroupId());
        } else {
            // For a group user, the authenticated id is used as the user group id, and the user
            // record is then found through that group. Favorites are stored against that user's
            // id.
            userGroup = userGroupService.getById(authUser.getId());
            user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(), authUser.getCompanyId(), authUser.getServiceAdminId());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(authUser.getCompanyId(), authUser.getServiceAdminId(), user.getId());
            contentGroupIds = userAndContentGroups.stream().distinct().map(UserAndContentGroup::getContentGroupId).collect(Collectors.toList());
        }
        ContentGroup contentGroup = null;
        // A contentGroupId of null or 0 means no group was supplied. In that case contentGroup
        // stays null.
        if (addFavorites.getContentGroupId() != null && addFavorites.getContentGroupId() != 0) {
            contentGroup = contentGroupService.getByIdAndCompanyIdAndServiceAdminId(addFavorites.getContentGroupId(), authUser.getCompanyId(), authUser.getServiceAdminId());
            ValidatorUtil.notNull(contentGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
        }
        // Subscription rules apply only when the service admin has subscription status enabled.
        // Otherwise any reachable content can be added.
        if (serviceAdmin.isShowSubscriptionStatus()) {
            // A supplied group of type CONTENT_GROUP is checked against its own plan links. A
            // missing group, or a group of another type, falls back to the per-content plan check.
            if (contentGroup != null && contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()) {
                List<SubscriptionPlanAndContentGroup> subscriptionPlans = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupId(content.getCompanyId(), authUser.getServiceAdminId(), contentGroup.getId());
                // A group with no linked plans is open, so adding is refused only when plans exist
                // and the query returns no plan row for this user.
                if (!subscriptionPlans.isEmpty()) {
                    Date expiredDate = DateUtil.convertToUTC(new Date());
                    List<String> subscriptionPlanIds = subscriptionPlans.stream().map(SubscriptionPlanAndContentGroup::getSubscriptionPlanId).collect(Collectors.toList());
                    List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.getAllByCompanyIdAndServiceAdminIdAndUserIdAndSubscriptionPlanIdInAndExpiredDateBefore(content.getCompanyId(), authUser.getServiceAdminId(), user.getId(), subscriptionPlanIds, expiredDate);
                    if (userAndSubscriptionPlans.isEmpty()) {
                        throw new ApplicationException(APIStatus.CANNOT_ADD_FAVORITES);
                    }
                }
            } else {
                contentHelper.checkSubscriptionPlan(content, user, APIStatus.CANNOT_ADD_FAVORITES);
            }
        }
        // Access is the union of two sets: groups assigned directly to the user and groups
        // assigned to the user's group. Duplicates are dropped before the content query.
        List<UserGroupAndContentGroup> userGroupAndContentGroups = userGroupAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserGroupId(authUser.getCompanyId(), authUser.getServiceAdminId(), userGroup.getId());
        List<Long> contentGroupIds1 = userGroupAndContentGroups.stream().map(UserGroupAndContentGroup::getContentGroupId).collect(Collectors.toList());
        contentGroupIds.addAll(contentGroupIds1);
        contentGroupIds = contentGroupIds.stream().distinct().collect(Collectors.toList());
        List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIds(authUser.getCompanyId(), authUser.getServiceAdminId(), contentGroupIds);
        // With no reachable groups, or groups with no content, the request fails with the same
        // message as when the content is simply not among them.
        if (contentAndContentGroups.isEmpty()) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "User does not contain this Content");
        }
        List<String> contentIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentId).distinct().collect(Collectors.toList());
        // The content must belong to at least one group the user can reach. The favorites group
        // itself counts if it was assigned to the user or group.
        boolean isContentGroupId = contentIds.contains(content.getId());
        if (!isContentGroupId) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "User does not contain this Content");
        }
        // The duplicate check uses the resolved user's company and service admin together with the
        // single favorites group. Adding the same content twice is rejected, not ignored.
        ContentAndContentGroup contentAndContentGroupExited = contentAndContentGroupService.getByCompanyIdAndServiceAdminIdAndUserIdAndContentIdAndContentGroupId(user.getCompanyId(), user.getServiceAdminId(), user.getId(), content.getId(), contentGroupFa.getId());
        if (contentAndContentGroupExited != null) {
            throw new ApplicationException(APIStatus.CONTENT_HAS_BEEN_ADDED_TO_FAVORITES);
        }
        ContentAndContentGroup contentAndContentGroup = contentAndContentGroupHelper.addNewContentToFavorites(contentGroupFa, content, authUser.getCompanyId(), authUser.getServiceAdminId(), user.getId());
        return responseUtil.successResponse(contentAndContentGroup);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName(), T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName())")
    @RequestMapping(path = "/favorites/delete/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteContentInFavorites(@PathVariable(name = "id") String contentId, @AuthSession AuthUser authUser) {
        Content content = contentService.getContentUserByIdAndCompanyId(contentId, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
        ContentGroup contentGroup = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(content.getCompanyId(), authUser.getServiceAdminId(), Constant.TypeContentGroup.FAVORITES.getValue());
        ValidatorUtil.notNull(contentGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
        User user;
        if (authUser.getSystemRole().equals(Constant.SystemRole.END_USER)) {
            user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
        } else {
            // As in add, the authenticated id of a group user is treated as a user group id when
            // finding the user whose favorites are removed.
            user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(authUser.getId(), authUser.getCompanyId(), authUser.getServiceAdminId());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
        }
        // The delete is keyed the same way as the duplicate check in add, so it removes the link
        // that add created.
        contentAndContentGroupService.deleteByCompanyIdAndServiceAdminIdAndUserIdAndContentIdAndContentGroupId(user.getCompanyId(), user.getServiceAdminId(), user.getId(), content.getId(), contentGroup.getId());
        return responseUtil.successResponse("Delete Ok");
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @Transactional(timeout = 1200000)
    @RequestMapping(path = "/replace-content/{id}", method = RequestMethod.PUT, consumes = "multipart/form-data")
    public ResponseEntity<RestAPIResponse> replaceContent(HttpServletRequest request, @RequestPart("file") MultipartFile file,
                                                          @PathVariable(name = "id") String contentId,
                                                          @AuthSession AuthUser authUser) {

        // Zero-byte uploads are rejected before any file is written.
        if (file.getSize() < 1) {
            throw new ApplicationException(APIStatus.ERR_FILE_SIZE_EMPTY);
        }
        // The extension is lowercased so "PDF" and "pdf" both match. A name without an extension
        // yields "" and is rejected.
        String extensionType = FilenameUtils.getExtension(file.getOriginalFilename()).toLowerCase();
        String[] extensions = new String[]{Constant.DocumentType.PDF.getType(), Constant.DocumentType.EPUB.getType()};
        if (!Arrays.asList(extensions).contains(extensionType)) {
            throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
        }
        Content content = contentService.getByIdAndCompanyId(contentId, authUser.getCompanyId());
        ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
        // pathDirectory is the relative location kept on the queue entry. filePathBuilder prefixes
        // it with the servlet context's real path to give the directory on disk.
        String pathDirectory = appConfig.uploadDirectory + appConfig.companyUploadFileDirectory;
        StringBuilder filePathBuilder = new StringBuilder().append(request.getServletContext().getRealPath("/")).append(pathDirectory);

        String fileName = appUtil.uploadEncodedFile(file, filePathBuilder.toString(), pathDirectory, false);

        // The stored file name without its last extension names the output folder, e.g. "abc.pdf"
        // gives "abc".
        String folderName = fileName.substring(0, fileName.lastIndexOf("."));
        filePathBuilder.append("/").append(folderName);
        // EPUB content always has watermarking turned off. PDF keeps its current setting.
        if (Constant.DocumentType.EPUB.getType().equals(extensionType)) {
            content.setEnableWatermark(false);
        }
        // The old backend contents id is read before it is cleared below, so the queue entry can
        // still carry it.
        String oldBeContentsId = content.getBeContentsId();

        content.setName(fileName);
        content.setFileName(file.getOriginalFilename());
        content.setExtensionType(extensionType);

        if (Constant.DocumentType.EPUB.getType().equals(extensionType)) {
            content.setEnableWatermark(false);
        }
        // The content is saved in the ENCODING state with an empty backend id before the job is
        // queued. Until encoding finishes, it no longer points at the previous encoded output.
        content.setEncode(Constant.EncodeStatus.ENCODING.getValue());
        content.setBeContentsId("");
        contentService.saveAndUpdate(content);

        // A WAITING job for this content, holding the relative path, the absolute folder and the
        // previous backend id.
        RedisEncodeQueue redisEncodeQueue = new RedisEncodeQueue();
        redisEncodeQueue.setContentId(content.getId());
        redisEncodeQueue.setFilePath(pathDirectory);
        redisEncodeQueue.setRealPath(filePathBuilder.toString());
        redisEncodeQueue.setStatus(Constant.EncodeQueueStatus.WAITING.getValue());
        redisEncodeQueue.setCreatedDate(new Date());
        redisEncodeQueue.setOldBeContentId(oldBeContentsId);
        redisEncodeQueueService.save(redisEncodeQueue);

        return responseUtil.successResponse(content);
    }

}
