/*
 * Manages the hashtags of one service admin within one company, along with that admin's hashtag
 * search box and multiple-select flag. Most endpoints first resolve an ACTIVE company and a
 * service admin inside it, and every hashtag read, write and duplicate check is scoped by those
 * two ids. Each hashtag's ordinal number is treated as its position. Adding appends after the
 * current maximum, updating moves one tag and shifts the tags in between, and deleting renumbers
 * the rest from 0. A public endpoint returns the same list when given the company and service
 * admin ids as query parameters.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.request.AddHashTagRequest;
import com.miritor.system.controller.model.request.MultipleSelectHashTagRequest;
import com.miritor.system.controller.model.request.UpdateHashTagRequest;
import com.miritor.system.controller.model.request.UpdateSearchBoxHashTagRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Hashtag;
import com.miritor.system.entity.SearchBox;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.helper.HashTagHelper;
import com.miritor.system.helper.SubscriptionPlanHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.hash_tag.HashTagService;
import com.miritor.system.service.search_box.SearchBoxService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.user.UserService;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/hash-tag")
public class HashTagController extends AbstractBaseController {
    @Autowired
    private HashTagService hashTagService;
    @Autowired
    private SubscriptionPlanHelper subscriptionPlanHelper;
    @Autowired
    private UserService userService;
    @Autowired
    private CompanyService companyService;
    @Autowired
    private HashTagHelper hashTagHelper;
    @Autowired
    private SearchBoxService searchBoxService;
    @Autowired
    private ServiceAdminService serviceAdminService;

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
    		+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/add", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> addHashTag(@Valid @RequestBody AddHashTagRequest addHashTagRequest, @AuthSession AuthUser authUser) {
        // A null body is rejected with ERR_BAD_PARAMS before any lookup runs.
        if (addHashTagRequest == null) throw new ApplicationException(APIStatus.ERR_BAD_PARAMS);
        // The company comes from the stored ACTIVE user rather than straight from the session, so
        // an inactive user is reported as ERR_USER_NOT_FOUND before the company is checked.
        User user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
        Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        // Trimming happens before both the duplicate check and the save, so " sale " is compared
        // and stored as "sale".
        String value = addHashTagRequest.getValue().trim();
        Hashtag biggestOrdinalHashTag = null;
        List<Hashtag> nameExisted = hashTagService.getAllByCompanyIdAndServiceAdminIdAndValue(company.getId(), serviceAdmin.getId(), value);

        // Any tag already holding this value under the same company and service admin rejects the
        // add with ERR_HASH_TAG_EXISTED.
        if (!nameExisted.isEmpty())
            throw new ApplicationException(APIStatus.ERR_HASH_TAG_EXISTED);

        List<Hashtag> allHashTag = hashTagService.getAllByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        if (!allHashTag.isEmpty()) {
//            The biggestOrdinalHashTag using to know which is the greatest ordinal number
            biggestOrdinalHashTag = allHashTag.stream()
                    .max(Comparator.comparing(Hashtag::getOrdinalNumber))
                    .orElse(null);
        }

        // New tags go after the current maximum rather than filling gaps: ordinals 0, 1 and 4 give
        // 5, and an empty list gives 0.
        int nextOrdinalNumber;
        if (biggestOrdinalHashTag != null)
            nextOrdinalNumber = biggestOrdinalHashTag.getOrdinalNumber() + 1;
        else
            nextOrdinalNumber = 0;

        Hashtag hashtag = hashTagHelper.createHashTag(value, nextOrdinalNumber, company.getId(), serviceAdmin.getId());
        hashTagService.save(hashtag);
        return responseUtil.successResponse(hashtag);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
    		+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update/{id}", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateHashTag(@PathVariable("id") String id, @Valid @RequestBody UpdateHashTagRequest updateHashTagRequest, @AuthSession AuthUser authUser) {
        // The resolution chain matches add: an ACTIVE user, then that user's ACTIVE company, then
        // the session's service admin inside that company.
        User user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
        Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        // The path id is trimmed, and the tag must belong to this company and service admin, so a
        // tag held by another admin is reported as ERR_HASH_TAG_NOT_EXISTED.
        Hashtag hashtag = hashTagService.getOneByIdAndCompanyIdAndServiceAdminId(id.trim(), company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(hashtag, APIStatus.ERR_HASH_TAG_NOT_EXISTED);

        // A null or blank value leaves the name as it is. The duplicate query runs only when the
        // trimmed value differs from the stored one, so resubmitting the current name does not
        // collide with the tag itself.
        if (updateHashTagRequest.getValue() != null && !updateHashTagRequest.getValue().trim().isEmpty()) {
            if (!updateHashTagRequest.getValue().trim().equals(hashtag.getValue())) {
                List<Hashtag> nameExisted = hashTagService.getAllByCompanyIdAndServiceAdminIdAndValue(company.getId(), serviceAdmin.getId(), updateHashTagRequest.getValue().trim());

                if (!nameExisted.isEmpty())
                    throw new ApplicationException(APIStatus.ERR_HASH_TAG_EXISTED);

                hashtag.setValue(updateHashTagRequest.getValue().trim());
            }
        }

        if (updateHashTagRequest.getOrdinalNumber() != null) {
            if (updateHashTagRequest.getOrdinalNumber() != hashtag.getOrdinalNumber()) {
                int newOrdinalNumber = updateHashTagRequest.getOrdinalNumber();
                // The list is ordered by ordinal and still contains the tag being moved. The
                // shifting below relies on each ordinal equalling its list index, from 0 to n-1.
                List<Hashtag> hashtagList = hashTagService.getAllByCompanyIdAndServiceAdminIdOrderByOrdinalNumber(company.getId(), serviceAdmin.getId());

                // the last valid position is the last index of the list
                if (newOrdinalNumber >= hashtagList.size())
                    newOrdinalNumber = hashtagList.size() - 1;

                // Removing the moved tag leaves only the others, so index i then names the tag
                // that belongs at position i, or i+1, once the moved tag is placed again.
                hashtagList.removeIf(ht -> ht.getId().equals(hashtag.getId()));
                int oldOrdinalNumber = hashtag.getOrdinalNumber();

                // When moving toward the front, every other tag from the target position onward
                // shifts up by one. With A0 B1 C2 D3 and D moved to 1, the list is A B C, B
                // becomes 2, C becomes 3, and D is set to 1 below.
                if (oldOrdinalNumber > newOrdinalNumber) {
                    for (int i = newOrdinalNumber; i < hashtagList.size(); i++) {
                        hashtagList.get(i).setOrdinalNumber(i + 1);
                    }
                } else {
                    // When moving toward the back, the tags from the old position up to the target
                    // slide down by one. With A0 B1 C2 D3 and A moved to 2, the list is B C D, B
                    // becomes 0, C becomes 1, A is set to 2 and D keeps 3.
                    for (int i = oldOrdinalNumber; i < newOrdinalNumber; i++) {
                        hashtagList.get(i).setOrdinalNumber(i);
                    }
                }

                // The shifted tags are saved before the moved tag's own ordinal is set. The moved
                // tag is written once, at the end, together with any name change.
                hashTagService.saveAll(hashtagList);
                hashtag.setOrdinalNumber(newOrdinalNumber);
            }
        }

        hashTagService.save(hashtag);
        // The response is the literal "ok" rather than the updated tag.
        return responseUtil.successResponse("ok");
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
    		+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/delete/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteHashTag(@PathVariable(name = "id") String id, @AuthSession AuthUser authUser) {
        User user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
        Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        Hashtag hashtag = hashTagService.getOneByIdAndCompanyIdAndServiceAdminId(id.trim(), company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(hashtag, APIStatus.ERR_HASH_TAG_NOT_EXISTED);
        // The remaining tags are numbered 0, 1, 2 and so on in the order the service returns them,
        // which closes the gap left by the deleted tag. For example, A0 B1 C2 with B deleted gives
        // A0 C1 if the service returns them in ordinal order.
        List<Hashtag> hashtags = hashTagService.getAllByCompanyIdAndServiceAdminIdAndIdNotEqual(company.getId(), serviceAdmin.getId(), hashtag.getId());
        int ordinalNumber = 0;

        for (Hashtag ht : hashtags) {
            ht.setOrdinalNumber(ordinalNumber);
            ordinalNumber++;
        }

        // When the deleted tag was the only one, there is nothing to renumber and saveAll is
        // skipped.
        if (!hashtags.isEmpty())
            hashTagService.saveAll(hashtags);

        // The tag is removed only after the other tags have been renumbered and saved.
        hashTagService.delete(hashtag);
        return responseUtil.successResponse("ok");
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
    		+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/get-all-hashtag", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getAll(@AuthSession AuthUser authUser) {
        User user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
        Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        // This uses the service admin resolved within the session's company, so it returns the
        // same list the public endpoint gives for those ids.
        List<Hashtag> hashtags = hashTagService.getPageByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        return responseUtil.successResponse(hashtags);
    }

    /**
     * This method carries no PreAuthorize check. The ids come from query parameters instead of a
     * session, and the service admin must still belong to the given ACTIVE company.
     */
    @RequestMapping(path = "/public/get-all-hashtag", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getAllForUser(@RequestParam(name = "company_id", required = true) Long companyId, @RequestParam(name = "service_admin_id", required = true) Long serviceAdminId) {
        Company company = companyService.getCompanyByIdAndStatus(companyId, Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(serviceAdminId, company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        List<Hashtag> hashtags = hashTagService.getPageByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        return responseUtil.successResponse(hashtags);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
    		+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/get-search-box", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getSearchBox(@AuthSession AuthUser authUser) {
        // This reads straight from the session ids without first checking the company or service
        // admin. Only an ACTIVE search box flagged as the hashtag box is returned.
        SearchBox searchBox = searchBoxService.getByCompanyIdAndServiceAdminIdAndIsHashTagAndStatus(authUser.getCompanyId(), authUser.getServiceAdminId(), true, Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(searchBox, APIStatus.ERR_SEARCH_BOX_NOT_FOUND);
        return responseUtil.successResponse(searchBox);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
    		+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update-search-box-hash-tag", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateSearchBox(@Valid @RequestBody UpdateSearchBoxHashTagRequest updateSearchBoxHashTagRequest, @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        // The company id comes from the session and the service admin id from the resolved record,
        // and both lookups above must pass first.
        SearchBox searchBox = searchBoxService.getByCompanyIdAndServiceAdminIdAndIsHashTagAndStatus(authUser.getCompanyId(), serviceAdmin.getId(), true, Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(searchBox, APIStatus.ERR_SEARCH_BOX_NOT_FOUND);

        // This stays null when the request list is null or empty, which clears the stored fields.
        String newSearchFields = null;

        if (updateSearchBoxHashTagRequest.getSearchFields() != null && !updateSearchBoxHashTagRequest.getSearchFields().isEmpty()) {
            // Duplicates are dropped while keeping the order of first occurrence, so [3, 1, 3] is
            // stored as "3,1".
            List<Integer> searchFields = updateSearchBoxHashTagRequest.getSearchFields().stream().distinct().collect(Collectors.toList());
            // validates each value; unknown search fields are rejected by getEnum
            searchFields.forEach(sf -> Constant.SearchField.getEnum(sf));
            newSearchFields = searchFields.stream().map(String::valueOf).collect(Collectors.joining(","));
        }

        // The value is set unconditionally, so omitting searchFields erases the previous selection
        // rather than keeping it.
        searchBox.setSearchFields(newSearchFields);
        searchBoxService.saveAndUpdate(searchBox);
        return responseUtil.successResponse(searchBox);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
    		+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/multiple-select-hash-tag", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateIsMultipleSelectHashTag(@RequestBody MultipleSelectHashTagRequest multipleSelectHashTagRequest, @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        // A null flag changes nothing and skips the save, and the service admin is returned either
        // way.
        if (multipleSelectHashTagRequest.getIsMultipleSelect() != null) {
            serviceAdmin.setMultipleSelectHashTag(multipleSelectHashTagRequest.getIsMultipleSelect());
            serviceAdminService.save(serviceAdmin);
        }

        return responseUtil.successResponse(serviceAdmin);
    }
}
