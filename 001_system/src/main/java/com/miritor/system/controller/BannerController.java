/*
 * Serves the /api/v1/banner endpoints, which keep one banner per company and service admin and an
 * ordered list of slide images under it. Every endpoint except reset first loads the caller's
 * active company and passes it to companyHelper before touching data. Slide images carry ordinal
 * numbers meant to run 1..n without gaps: adding appends at the current maximum plus one,
 * update-ordinal shifts the neighbours between the old and new position, and delete closes the gap
 * left behind. The reset endpoint puts banners back to hidden message defaults, creates missing
 * ones and deletes all slide images in scope.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.FileUtil;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.BannerImageResponse;
import com.miritor.system.controller.model.reponse.BannerResponse;
import com.miritor.system.controller.model.request.AddSlideBannerRequest;
import com.miritor.system.controller.model.request.UpdateBannerRequest;
import com.miritor.system.controller.model.request.UpdateOrdinalNumber;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Banner;
import com.miritor.system.entity.BannerImage;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.service.banner.BannerService;
import com.miritor.system.service.banner_image.BannerImageService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.service_admin.ServiceAdminService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/v1/banner")
public class BannerController extends AbstractBaseController {

    @Autowired
    BannerService bannerService;

    @Autowired
    CompanyService companyService;

    /**
     * Supplies uploadDirectory and bannerDirectory, which every upload here concatenates into the
     * target directory for banner files.
     */
    @Autowired
    AppConfig appConfig;

    /**
     * uploadFile returns the stored file name that is written into the banner or slide record; a
     * null or empty name is treated as a failed upload.
     */
    @Autowired
    AppUtil appUtil;

    @Autowired
    private ServiceAdminService serviceAdminService;

    @Autowired
    private BannerImageService bannerImageService;

    /**
     * checkAuthUserForRoleService is run against the loaded company in every endpoint except
     * reset, before any banner data is read or changed.
     */
    @Autowired
    private CompanyHelper companyHelper;

    /**
     * Appends one slide to the caller's banner and switches the banner to slide mode. At least one
     * of the two images is required; content-data is optional and only supplies the link and link
     * type.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/add-slide", method = RequestMethod.POST, consumes = {MediaType.MULTIPART_FORM_DATA_VALUE})
    public ResponseEntity<RestAPIResponse> addSlideBanner(HttpServletRequest request,
                                                          @RequestPart(name = "desktop_slide_image_file", required = false) MultipartFile desktopSlideImageFile,
                                                          @RequestPart(name = "mobile_slide_image_file", required = false) MultipartFile mobileSlideImageFile,
                                                          @RequestPart(name = "content-data", required = false) @Valid AddSlideBannerRequest addSlideBannerRequest,
                                                          @AuthSession AuthUser authUser) {

        // An inactive or missing company ends the request with ERR_COMPANY_NOT_FOUND, so no
        // inactive company can receive uploads.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        companyHelper.checkAuthUserForRoleService(authUser, company);

        // A missing part and an empty part count alike, so the request must carry at least one
        // non-empty image.
        if ((desktopSlideImageFile == null || desktopSlideImageFile.isEmpty()) && (mobileSlideImageFile == null || mobileSlideImageFile.isEmpty())) {
            throw new ApplicationException(APIStatus.ERR_UPLOAD_FILE_NOT_FOUND);
        }

        // The 5000000-byte limit applies to each file on its own: a 4.9 MB desktop image plus a
        // 4.9 MB mobile image passes, while one 5.1 MB image fails.
        if ((desktopSlideImageFile != null && desktopSlideImageFile.getSize() > 5000000) || (mobileSlideImageFile != null && mobileSlideImageFile.getSize() > 5000000)) {
            throw new ApplicationException(APIStatus.ERR_FILE_SIZE);
        }

        // Extension checks run before anything is uploaded, so a rejected file aborts the request
        // before any file is stored.
        if (desktopSlideImageFile != null) {
            FileUtil.checkExtensionType(desktopSlideImageFile);
        }

        if (mobileSlideImageFile != null) {
            FileUtil.checkExtensionType(mobileSlideImageFile);
        }

        Banner banner = bannerService.getBannerByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(banner, APIStatus.ERR_BANNER_NOT_FOUND);

        // Changing the type here is persisted only by the saveAndUpdate call at the end, after the
        // slide itself has been saved.
        banner.setTypeBanner(Constant.TypeBanner.SLIDE.getValue());

        // The list is sorted by ordinal descending, so its first element holds the largest ordinal
        // in use.
        List<BannerImage> bannerImageListOld = bannerImageService.getAllByCompanyIdAndServiceAdminIdAndBannerIdAndOrdinalNumberDesc(banner.getCompanyId(), banner.getServiceAdminId(), banner.getId());
        // Caps a banner at 10 slides: with 10 already stored the request is rejected before
        // anything is uploaded.
        if (bannerImageListOld.size() >= 10) {
            throw new ApplicationException(APIStatus.ERR_EXCEED_MAXIMUM_NUMBER_FILE);
        }

        // Example: stored ordinals 3, 2, 1 give get(0) = 3, so the new slide gets 4; with no
        // slides the first one gets 1.
        int biggestOrdinalNumber = 1;
        if (bannerImageListOld.size() > 0) {
            biggestOrdinalNumber = bannerImageListOld.get(0).getOrdinalNumber() + 1;
        }

        String pathDirectory = appConfig.uploadDirectory + appConfig.bannerDirectory;

        BannerImage bannerImage = new BannerImage();
        bannerImage.setBannerId(banner.getId());
        bannerImage.setCompanyId(banner.getCompanyId());
        bannerImage.setServiceAdminId(banner.getServiceAdminId());
        bannerImage.setOrdinalNumber(biggestOrdinalNumber);
        bannerImage.setDesktopSlideImage(null);
        bannerImage.setMobileSlideImage(null);
        // The link type is optional on its own, but it must be present whenever a link is sent,
        // which the next block enforces.
        if (addSlideBannerRequest != null && addSlideBannerRequest.getBannerSlideLinkType() != null) {
            bannerImage.setBannerSlideLinkType(addSlideBannerRequest.getBannerSlideLinkType());
        }

        // A link is kept trimmed, and only when it is non-empty; sending a link without a link
        // type fails with "Type link is empty".
        if (addSlideBannerRequest != null && StringUtil.isNotNullAndNotEmpty(addSlideBannerRequest.getBannerSlideLink())) {
            ValidatorUtil.notNull(bannerImage.getBannerSlideLinkType(), APIStatus.ERR_BAD_REQUEST, "Type link is empty");
            bannerImage.setBannerSlideLink(addSlideBannerRequest.getBannerSlideLink().trim());
        }

        // Empty parts are skipped here, so a slide may end up with only a desktop image or only a
        // mobile image.
        if (desktopSlideImageFile != null && !desktopSlideImageFile.isEmpty()) {
            String fileNameDesktopSlideImage = appUtil.uploadFile(pathDirectory, desktopSlideImageFile, request, false);
            bannerImage.setDesktopSlideImage(fileNameDesktopSlideImage);
        }

        if (mobileSlideImageFile != null && !mobileSlideImageFile.isEmpty()) {
            String fileNameMobileSlideImage = appUtil.uploadFile(pathDirectory, mobileSlideImageFile, request, false);
            bannerImage.setMobileSlideImage(fileNameMobileSlideImage);
        }

        // Guards against uploads that returned no name: if neither slot got a file name the slide
        // is not saved.
        if (!StringUtil.isNotNullAndNotEmpty(bannerImage.getDesktopSlideImage()) && !StringUtil.isNotNullAndNotEmpty(bannerImage.getMobileSlideImage())) {
            throw new ApplicationException(APIStatus.ERR_UPLOAD_FILE_FAIL);
        }

        // The slide is saved before the banner, and the banner is saved only so that the SLIDE
        // type set above is persisted.
        bannerImageService.save(bannerImage);
        bannerService.saveAndUpdate(banner);

        BannerImageResponse bannerImageResponse = new BannerImageResponse(bannerImage);

        return responseUtil.successResponse(bannerImageResponse);
    }

    /**
     * Returns the caller's banner with its slides sorted by ordinal ascending, the display order,
     * each wrapped in a BannerImageResponse.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getDetail(@AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        companyHelper.checkAuthUserForRoleService(authUser, company);

        Banner banner = bannerService.getBannerByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(banner, APIStatus.ERR_BANNER_NOT_FOUND);

        List<BannerImage> bannerImageList = bannerImageService.getAllByCompanyIdAndServiceAdminIdAndBannerIdAndOrdinalNumberAsc(authUser.getCompanyId(), authUser.getServiceAdminId(), banner.getId());
        List<BannerImageResponse> bannerImageResponses = bannerImageList.stream().map(BannerImageResponse::new).collect(Collectors.toList());

        BannerResponse bannerResponse = new BannerResponse(banner);
        bannerResponse.setBannerImageResponseList(bannerImageResponses);

        return responseUtil.successResponse(bannerResponse);
    }

    /**
     * Edits the banner and, for slide banners, at most one slide. The type from the request is
     * applied first, and the branch below is chosen by the resulting type, so a type change and
     * the fields for the new type can arrive in one request.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(method = RequestMethod.PUT, consumes = {MediaType.MULTIPART_FORM_DATA_VALUE})
    public ResponseEntity<RestAPIResponse> update(HttpServletRequest request,
                                                  @RequestPart(name = "file", required = false) MultipartFile file,
                                                  @RequestPart(name = "desktop_slide_image_file", required = false) MultipartFile desktopSlideImageFile,
                                                  @RequestPart(name = "mobile_slide_image_file", required = false) MultipartFile mobileSlideImageFile,
                                                  @RequestPart(name = "content-data") @Valid UpdateBannerRequest bannerRequest,
                                                  @AuthSession AuthUser authUser) {

        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        companyHelper.checkAuthUserForRoleService(authUser, company);

        // Stays null unless the slide branch loads a slide, and that decides whether a slide is
        // saved at the end.
        BannerImage bannerImage = null;

        Banner banner = bannerService.getBannerByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(banner, APIStatus.ERR_BANNER_NOT_FOUND);

        // Fields absent from the request are left unchanged; this partial-update rule holds for
        // every field below.
        if (bannerRequest != null && bannerRequest.getIsShow() != null) {
            banner.setShow(bannerRequest.getIsShow());
        }

        if (bannerRequest != null && bannerRequest.getTypeBanner() != null) {
            Constant.TypeBanner typeBanner = Constant.TypeBanner.getEnum(bannerRequest.getTypeBanner());
            banner.setTypeBanner(typeBanner.getValue());
        }

        // IMAGE banners take only the optional file, which replaces the stored image name after
        // the extension check.
        if (banner.getTypeBanner() == Constant.TypeBanner.IMAGE.getValue()) {
            if (file != null && !file.isEmpty()) {
                FileUtil.checkExtensionType(file);
                String pathDirectory = appConfig.uploadDirectory + appConfig.bannerDirectory;
                String fileName = appUtil.uploadFile(pathDirectory, file, request, false);
                banner.setImage(fileName);
            }
        } else if (banner.getTypeBanner() == Constant.TypeBanner.SLIDE.getValue()) {
            // The slide is looked up by id together with the caller's company and service admin,
            // so a slide of another admin reports ERR_BANNER_NOT_FOUND.
            if (bannerRequest != null && bannerRequest.getBannerImageId() != null) {
                bannerImage = bannerImageService.getAllByIdAndCompanyIdAndServiceAdminId(bannerRequest.getBannerImageId(), authUser.getCompanyId(), authUser.getServiceAdminId());
                ValidatorUtil.notNull(bannerImage, APIStatus.ERR_BANNER_NOT_FOUND);

                if (bannerRequest.getBannerSlideLinkType() != null) {
                    bannerImage.setBannerSlideLinkType(bannerRequest.getBannerSlideLinkType());
                }

                // Unlike adding, an empty link is accepted here and stored as an empty string. The
                // link type may come from this request or from the slide's stored value, but one
                // of them must exist.
                if (bannerRequest.getBannerSlideLink() != null) {
                    ValidatorUtil.notNull(bannerImage.getBannerSlideLinkType(), APIStatus.ERR_BAD_REQUEST, "Type link is empty");
                    bannerImage.setBannerSlideLink(bannerRequest.getBannerSlideLink().trim());
                }

                if (FileUtil.isNotNullAndNotEmpty(desktopSlideImageFile) || FileUtil.isNotNullAndNotEmpty(mobileSlideImageFile)) {
                    String pathDirectory = appConfig.uploadDirectory + appConfig.bannerDirectory;

                    // A new desktop image is stored only when the slide has none yet; if one
                    // exists, the uploaded file is ignored and the old image is kept.
                    if ((bannerImage.getDesktopSlideImage() == null || bannerImage.getDesktopSlideImage().trim().isEmpty()) && desktopSlideImageFile != null && !desktopSlideImageFile.isEmpty()) {
                        FileUtil.checkExtensionType(desktopSlideImageFile);
                        String fileName = appUtil.uploadFile(pathDirectory, desktopSlideImageFile, request, false);
                        if (fileName != null) {
                            bannerImage.setDesktopSlideImage(fileName);
                        }
                    }

                    // The mobile slot follows the same rule: a file is taken only when no mobile
                    // image is stored, and a null upload name leaves the slot unchanged.
                    if ((bannerImage.getMobileSlideImage() == null || bannerImage.getMobileSlideImage().trim().isEmpty()) && mobileSlideImageFile != null && !mobileSlideImageFile.isEmpty()) {
                        FileUtil.checkExtensionType(mobileSlideImageFile);
                        String fileName = appUtil.uploadFile(pathDirectory, mobileSlideImageFile, request, false);

                        if (fileName != null) {
                            bannerImage.setMobileSlideImage(fileName);
                        }
                    }
                }
            }


            // Slide speed belongs to the banner and is applied whether or not a slide id was sent.
            if (bannerRequest.getSlideSpeed() != null) {
                banner.setSlideSpeed(bannerRequest.getSlideSpeed());
            }
        } else {
            // Any type other than IMAGE or SLIDE lands here. A blank message is ignored, but
            // colors are trimmed and stored even when they end up empty.
            if (bannerRequest.getMessage() != null && !bannerRequest.getMessage().trim().isEmpty()) {
                banner.setMessage(bannerRequest.getMessage().trim());
            }

            if (bannerRequest.getBackgroundColor() != null) {
                banner.setBackgroundColor(bannerRequest.getBackgroundColor().trim());
            }

            if (bannerRequest.getTextColor() != null) {
                banner.setTextColor(bannerRequest.getTextColor().trim());
            }

            if (bannerRequest.getFontSize() != null) {
                banner.setFontSize(bannerRequest.getFontSize());
            }
        }

        // Both heights apply to every banner type.
        if (bannerRequest.getHeightBanner() != null) {
            banner.setHeightBanner(bannerRequest.getHeightBanner());
        }

        if (bannerRequest.getMobileBannerHeight() != null) {
            banner.setMobileBannerHeight(bannerRequest.getMobileBannerHeight());
        }

        // The banner-level link is kept only for MESSAGE and IMAGE banners; slide banners use the
        // per-slide link instead.
        if (banner.getTypeBanner() == Constant.TypeBanner.MESSAGE.getValue() || banner.getTypeBanner() == Constant.TypeBanner.IMAGE.getValue()) {
            if (bannerRequest.getLink() != null) {
                banner.setLink(bannerRequest.getLink().trim());
            }
        }

        // The slide is saved before the banner; when no slide id was sent only the banner is
        // written.
        if (bannerImage != null) {
            bannerImageService.save(bannerImage);
        }
        bannerService.saveAndUpdate(banner);
        // The response carries the Banner entity itself, not a BannerResponse, so it lists no
        // slides.
        return responseUtil.successResponse(banner);
    }

    /**
     * Moves one slide to a new ordinal and shifts the slides between the old and new positions by
     * one, keeping the sequence without gaps or duplicates.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update-ordinal", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateOrdinalNumberBannerImageSlide(@RequestBody UpdateOrdinalNumber updateOrdinalNumber, @AuthSession AuthUser authUser) {

        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        companyHelper.checkAuthUserForRoleService(authUser, company);

        List<BannerImage> bannerImageList = new ArrayList<>();
        // The slide must belong to the caller's company and service admin, or the request fails
        // with ERR_BANNER_NOT_FOUND.
        BannerImage bannerImage = bannerImageService.getAllByIdAndCompanyIdAndServiceAdminId(updateOrdinalNumber.getId(), authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(bannerImage, APIStatus.ERR_BANNER_NOT_FOUND);

        Integer newOrdinalNumber = updateOrdinalNumber.getOrdinalNumber();

        // When the ordinal is unchanged nothing is saved and the slide is returned as it is.
        if (bannerImage.getOrdinalNumber() != newOrdinalNumber.intValue()) {
            // Only slides of the same banner as the moved slide are loaded, so the shifting stays
            // inside that banner.
            List<BannerImage> bannerImages = bannerImageService.getAllByCompanyIdAndServiceAdminIdAndBannerIdAndOrdinalNumberAsc(authUser.getCompanyId(), authUser.getServiceAdminId(), bannerImage.getBannerId());

            // Collectors.toMap throws IllegalStateException on a repeated key, so two slides
            // sharing an ordinal make this request fail. The loops below also expect every ordinal
            // between the two positions to be present.
            Map<Integer, BannerImage> bannerImageMapByOrdinalNumber = bannerImages.stream().collect(Collectors.toMap(BannerImage::getOrdinalNumber, Function.identity()));

            // The target cannot be below 1 or go past the current largest ordinal, which is the
            // last entry because the list is ascending.
            if (newOrdinalNumber.intValue() < 1 || (bannerImages.size() > 0 && newOrdinalNumber.intValue() > bannerImages.get(bannerImages.size() - 1).getOrdinalNumber())) {
                throw new ApplicationException(APIStatus.ERR_ORDINAL_NUMBER_INVALID);
            }

            // Moving down. Example: ordinals 1..5, move the slide at 2 to 4; i runs 3..4, those
            // two slides drop to 2 and 3, and the moved slide takes 4.
            if (newOrdinalNumber.intValue() > bannerImage.getOrdinalNumber()) {
                for (int i = bannerImage.getOrdinalNumber() + 1, end = newOrdinalNumber; i <= end; i++) {
                    BannerImage bannerImage1 = bannerImageMapByOrdinalNumber.get(i);

                    if (bannerImage1.getId() != bannerImage.getId()) {
                        bannerImage1.setOrdinalNumber(bannerImage1.getOrdinalNumber() - 1);
                        bannerImageList.add(bannerImage1);
                    }
                }
            } else {
                // Moving up. Example: move the slide at 4 to 2; i runs 2..3, those slides rise to
                // 3 and 4, and the moved slide takes 2.
                for (int i = newOrdinalNumber.intValue(), end = bannerImage.getOrdinalNumber() - 1; i <= end; i++) {
                    BannerImage bannerImage1 = bannerImageMapByOrdinalNumber.get(i);

                    if (bannerImage1.getId() != bannerImage.getId()) {
                        bannerImage1.setOrdinalNumber(bannerImage1.getOrdinalNumber() + 1);
                        bannerImageList.add(bannerImage1);
                    }
                }
            }

            // The moved slide is updated last and saved in the same saveAll call as the shifted
            // ones, so the whole reordering is written together.
            bannerImage.setOrdinalNumber(newOrdinalNumber);
            bannerImageList.add(bannerImage);
        }

        if (!bannerImageList.isEmpty()) {
            bannerImageService.saveAll(bannerImageList);
        }
        return responseUtil.successResponse(bannerImage);
    }

    /**
     * Deletes one slide and moves every slide above it down one place, so ordinals stay 1..n.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/banner-image-slide/delete/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteBannerImageSlide(@PathVariable(name = "id") Long id, @AuthSession AuthUser authUser) {

        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        companyHelper.checkAuthUserForRoleService(authUser, company);

        BannerImage bannerImage = bannerImageService.getAllByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(bannerImage, APIStatus.ERR_BANNER_NOT_FOUND);

        // Loads every slide of the caller's company and service admin, not only those of one
        // banner, and uses the count as the largest ordinal. This assumes ordinals run exactly
        // 1..count.
        List<BannerImage> bannerImageList = bannerImageService.getAllByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        int biggestOrdinalNumber = bannerImageList.size();

        List<BannerImage> bannerImageListUpdateOrdinal = new ArrayList<>();

        // Example: 4 slides, deleting ordinal 2 moves 3 and 4 to 2 and 3. Deleting the last slide,
        // or the only one, shifts nothing.
        if (bannerImageList.size() > 1 && bannerImage.getOrdinalNumber() != biggestOrdinalNumber) {
            Map<Integer, BannerImage> bannerImageMapByOrdinalNumber = bannerImageList.stream().collect(Collectors.toMap(BannerImage::getOrdinalNumber, Function.identity()));
            for (int i = bannerImage.getOrdinalNumber() + 1; i <= biggestOrdinalNumber; i++) {
                BannerImage bannerImage1 = bannerImageMapByOrdinalNumber.get(i);
                bannerImage1.setOrdinalNumber(bannerImage1.getOrdinalNumber() - 1);
                bannerImageListUpdateOrdinal.add(bannerImage1);
            }
        }

        // The shifted ordinals are saved before the slide is removed.
        if (!bannerImageListUpdateOrdinal.isEmpty()) {
            bannerImageService.saveAll(bannerImageListUpdateOrdinal);
        }

        bannerImageService.delete(bannerImage);

        return responseUtil.successResponse("OK");
    }

    /**
     * Resets banners for a whole company (company admin) or for every company that has an active
     * service admin (system admin). Existing banners return to a hidden MESSAGE banner with font
     * size 16 and height 60, missing banners are created with the same defaults, and all slide
     * images in scope are deleted.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName())")
    @RequestMapping(value = "/reset-banner", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> resetAllBanner(@AuthSession AuthUser authUser) {
        // Stays null for any role not handled in the switch, which then gives a null payload.
        List<Banner> banners = null;

        switch (authUser.getSystemRole()){
            case COMPANY_ADMIN:
                // Every service admin of the company should end up with one banner; this list is
                // what missing banners are found against.
                List<ServiceAdmin> serviceAdminList = serviceAdminService.getByCompanyId(authUser.getCompanyId());

                banners = bannerService.getAllByCompanyId(authUser.getCompanyId());
                if(!serviceAdminList.isEmpty()){
                    List<Long> serviceAdminIdList = serviceAdminList.stream().map(ServiceAdmin::getId).collect(Collectors.toList());

                    if(!banners.isEmpty()){
                        List<Long> serviceAdminIds = banners.stream().map(Banner::getServiceAdminId).collect(Collectors.toList());

                        // After removal only the ids of service admins without a banner remain.
                        // Example: admins 1, 2, 3 with banners for 1 and 3 leave 2, and a new
                        // banner is created for 2.
                        serviceAdminIdList.removeAll(serviceAdminIds);

                        // Content fields are cleared and display settings restored. Slide speed is
                        // not touched.
                        for (Banner banner : banners){
                            banner.setTypeBanner(Constant.TypeBanner.MESSAGE.getValue());
                            banner.setLink(null);
                            banner.setTextColor(null);
                            banner.setBackgroundColor(null);
                            banner.setMessage(null);
                            banner.setImage(null);
                            banner.setMobileBannerHeight(null);
                            banner.setFontSize(16);
                            banner.setHeightBanner(60);
                            banner.setShow(false);
                        }
                    }

                    if (!serviceAdminList.isEmpty()) {
                        for (Long serviceAdminId : serviceAdminIdList) {
                            Banner newBanner = new Banner();
                            newBanner.setCompanyId(authUser.getCompanyId());
                            newBanner.setServiceAdminId(serviceAdminId);
                            newBanner.setTypeBanner(Constant.TypeBanner.MESSAGE.getValue());
                            newBanner.setShow(false);
                            newBanner.setFontSize(16);
                            newBanner.setHeightBanner(60);
                            newBanner.setMobileBannerHeight(null);

                            // New banners join the same list, so the single saveAll writes both
                            // the reset and the created banners.
                            banners.add(newBanner);
                        }
                    }

                    // Banners are reset and saved only when the company has service admins;
                    // without any, its banners stay unchanged while its slide images are still
                    // deleted below.
                    bannerService.saveAll(banners);
                }

                // All slide images of the company are removed, which matches the reset banners now
                // being of MESSAGE type.
                List<BannerImage> bannerImageList = bannerImageService.getAllByCompanyId(authUser.getCompanyId());

                if (!bannerImageList.isEmpty()){
                    bannerImageService.deleteAll(bannerImageList);
                }
                break;

            case SYSTEM_ADMIN:
                // Only active service admins are considered; their distinct company ids set which
                // companies are reset.
                List<ServiceAdmin> serviceAdminListC = serviceAdminService.getByStatus(Constant.Status.ACTIVE.getValue());

                List<Long> companyIds = serviceAdminListC.stream().map(ServiceAdmin::getCompanyId).distinct().collect(Collectors.toList());

                // Maps each service admin id to its record, so a banner created below can take the
                // company id of its admin.
                Map<Long, ServiceAdmin> serviceAdminMap = serviceAdminListC.stream().collect(Collectors.toMap(ServiceAdmin::getId, Function.identity()));

                // Banners of every listed company are reset, including banners that belong to
                // service admins outside the active list.
                banners = bannerService.getAllByCompanyIdIn(companyIds);
                if(!serviceAdminListC.isEmpty()){
                    List<Long> serviceAdminIdList = serviceAdminListC.stream().map(ServiceAdmin::getId).collect(Collectors.toList());

                    if(!banners.isEmpty()){
                        List<Long> serviceAdminIds = banners.stream().map(Banner::getServiceAdminId).collect(Collectors.toList());

                        serviceAdminIdList.removeAll(serviceAdminIds);

                        for (Banner banner : banners){
                            banner.setTypeBanner(Constant.TypeBanner.MESSAGE.getValue());
                            banner.setLink(null);
                            banner.setTextColor(null);
                            banner.setBackgroundColor(null);
                            banner.setMessage(null);
                            banner.setImage(null);
                            banner.setMobileBannerHeight(null);
                            banner.setFontSize(16);
                            banner.setHeightBanner(60);
                            banner.setShow(false);
                        }
                    }

                    if (!serviceAdminListC.isEmpty()) {
                        for (Long serviceAdminId : serviceAdminIdList) {
                            // Every id left in serviceAdminIdList comes from serviceAdminListC, so
                            // the lookup finds the admin whose company owns the new banner.
                            ServiceAdmin serviceAdmin = serviceAdminMap.get(serviceAdminId);

                            Banner newBanner = new Banner();
                            newBanner.setCompanyId(serviceAdmin.getCompanyId());
                            newBanner.setServiceAdminId(serviceAdminId);
                            newBanner.setTypeBanner(Constant.TypeBanner.MESSAGE.getValue());
                            newBanner.setShow(false);
                            newBanner.setFontSize(16);
                            newBanner.setHeightBanner(60);
                            newBanner.setMobileBannerHeight(null);

                            banners.add(newBanner);
                        }
                    }

                    bannerService.saveAll(banners);
                }

                // Skips the IN query when no company is in scope, so an empty id list never
                // reaches the slide-image query.
                if (!companyIds.isEmpty()){
                    List<BannerImage> bannerImageListC = bannerImageService.getAllByCompanyIdIn(companyIds);

                    if (!bannerImageListC.isEmpty()){
                        bannerImageService.deleteAll(bannerImageListC);
                    }
                }
                break;

            default:
                break;
        }

        // Returns the reset and created banners; new ones were added to the same list, so whatever
        // saveAll set on them is included.
        return responseUtil.successResponse(banners);
    }

}
