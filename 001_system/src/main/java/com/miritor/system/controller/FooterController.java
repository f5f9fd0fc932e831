/*
 * Manages one footer and its links for the caller's company and service admin: reading and editing
 * the footer, and adding, reading, editing, soft-deleting and reordering links. Every endpoint
 * first loads the caller's active company and passes it to
 * CompanyHelper.checkAuthUserForRoleService. Every footer or link lookup is keyed by the caller's
 * company id and service admin id. Links are grouped by position, and within a position the active
 * links carry an ordinal number. nextOrdinalNumber appends new or moved links after the highest
 * ordinal, while the update-ordinal endpoint rewrites a whole position to 1..n.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.FooterLinkResponse;
import com.miritor.system.controller.model.request.LinkRequest;
import com.miritor.system.controller.model.request.OrdinalNumber;
import com.miritor.system.controller.model.request.UpdateFooterRequest;
import com.miritor.system.controller.model.request.UpdateLinkRequest;
import com.miritor.system.controller.model.request.UpdateOrdinalFooterLinkRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Footer;
import com.miritor.system.entity.Link;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.footer.FooterService;
import com.miritor.system.service.link.LinkService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/v1/footer")
public class FooterController extends AbstractBaseController {
    @Autowired
    private FooterService footerService;

    @Autowired
    private LinkService linkService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private CompanyHelper companyHelper;

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/detail", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getFooterDetail(@AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        Footer footer = footerService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(footer, APIStatus.ERR_FOOTER_NOT_FOUND);

        // The links are fetched by footer, company and service admin with no status argument,
        // unlike the active-only position queries used for ordering below.
        List<Link> links = linkService.getByFooterIdAndCompanyIdAndServiceAdminId(footer.getId(), authUser.getCompanyId(), authUser.getServiceAdminId());

        return responseUtil.successResponse(new FooterLinkResponse(footer, links));
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateFooter(@Valid @RequestBody UpdateFooterRequest updateFooterRequest,
                                                        @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        Footer footer = footerService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(footer, APIStatus.ERR_FOOTER_NOT_FOUND);

        // String fields are trimmed and are overwritten only when sent, so a request without them
        // keeps the stored values.
        if (updateFooterRequest.getBackgroundColor() != null) {
            footer.setBackgroundColor(updateFooterRequest.getBackgroundColor().trim());
        }
        if (updateFooterRequest.getBackgroundImage() != null) {
            footer.setBackgroundImage(updateFooterRequest.getBackgroundImage().trim());
        }
        if (updateFooterRequest.getColor() != null) {
            footer.setColor(updateFooterRequest.getColor().trim());
        }
        if (updateFooterRequest.getCopyRight() != null) {
            footer.setCopyRight(updateFooterRequest.getCopyRight().trim());
        }
        // Unlike the string fields, font size and both positions are cleared to null when the
        // request omits them, so a client changing only the colour must resend these to keep them.
        if (updateFooterRequest.getFontSize() != null) {
            footer.setFontSize(updateFooterRequest.getFontSize());
        } else {
            footer.setFontSize(null);
        }
        if (updateFooterRequest.getPositionInternal() != null) {
            // getEnum is called here only as a check of the value; its result is discarded and the
            // raw value is stored.
            Constant.Position.getEnum(updateFooterRequest.getPositionInternal());
            footer.setPositionInternal(updateFooterRequest.getPositionInternal());
        } else {
            footer.setPositionInternal(null);
        }
        if (updateFooterRequest.getPositionExternal() != null) {
            Constant.Position.getEnum(updateFooterRequest.getPositionExternal());
            footer.setPositionExternal(updateFooterRequest.getPositionExternal());
        } else {
            footer.setPositionExternal(null);
        }
        // The horizontal link position is kept when absent, and a value that
        // HorizontalLinkPosition.isExist rejects ends the request with ERR_BAD_REQUEST before the
        // save below is reached.
        if (updateFooterRequest.getHorizontalLinkPosition() != null) {
            if (!Constant.HorizontalLinkPosition.isExist(updateFooterRequest.getHorizontalLinkPosition())) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Horizontal link position is invalid");
            }
            footer.setHorizontalLinkPosition(updateFooterRequest.getHorizontalLinkPosition());
        }
        // saveAndUpdate is reached only after every check above has passed.
        footerService.saveAndUpdate(footer);

        return responseUtil.successResponse(footer);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/add", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> createLink(@Valid @RequestBody LinkRequest linkRequest,
                                                      @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        // Type and position are checked before the footer lookup in the same way as the footer
        // positions are checked, by calling getEnum and discarding the result.
        Constant.TypeLink.getEnum(linkRequest.getTypeLink());
        Constant.PositionLink.getEnum(linkRequest.getPositionLink());

        Footer footer = footerService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(footer, APIStatus.ERR_FOOTER_NOT_FOUND);

        // Only active links in the target position are counted, so soft-deleted links hold no
        // number: with active ordinals 1 and 2 and a deleted link at 3, the new link gets 3.
        List<Link> allPositionLinkOfFooter = linkService.getByFooterIdAndCompanyIdAndServiceAdminIdAndPositionLinkAndStatus(footer.getId(),
                authUser.getCompanyId(), authUser.getServiceAdminId(), linkRequest.getPositionLink(), Constant.Status.ACTIVE.getValue());

        Link newLink = new Link();
        newLink.setCompanyId(authUser.getCompanyId());
        newLink.setServiceAdminId(authUser.getServiceAdminId());
        newLink.setFooterId(footer.getId());
        newLink.setTypeLink(linkRequest.getTypeLink());
        newLink.setPositionLink(linkRequest.getPositionLink());
        newLink.setStatus(Constant.Status.ACTIVE.getValue());
        newLink.setLabel(linkRequest.getLabel().trim());
        newLink.setUrl(linkRequest.getUrl().trim());
        // The new link is appended after the highest active ordinal in its position. With active
        // ordinals 1..3 there, it gets ordinal 4.
        newLink.setOrdinalNumber(nextOrdinalNumber(allPositionLinkOfFooter));

        // Colour and font size are optional and stay unset when absent, whereas label and url are
        // always set.
        if (linkRequest.getColor() != null) {
            newLink.setColor(linkRequest.getColor().trim());
        }
        if (linkRequest.getFontSize() != null) {
            newLink.setFontSize(linkRequest.getFontSize());
        }
        linkService.saveAndUpdate(newLink);

        return responseUtil.successResponse(newLink);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/detail/{id}", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getLinkDetail(@PathVariable("id") Long id,
                                                         @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        // Matching the id is not enough: the link must also belong to the caller's company and
        // service admin, or the request ends with ERR_LINK_NOT_FOUND.
        Link link = linkService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(link, APIStatus.ERR_LINK_NOT_FOUND);

        return responseUtil.successResponse(link);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update/{id}", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateLink(@PathVariable("id") Long id,
                                                      @Valid @RequestBody UpdateLinkRequest updateLinkRequest,
                                                      @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        Link link = linkService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(link, APIStatus.ERR_LINK_NOT_FOUND);

        // Each field changes only when present in the request; the type is checked through getEnum
        // before it is stored.
        if (updateLinkRequest.getTypeLink() != null) {
            Constant.TypeLink.getEnum(updateLinkRequest.getTypeLink());
            link.setTypeLink(updateLinkRequest.getTypeLink());
        }
        // Moving a link to another position appends it after the highest active ordinal there.
        if (updateLinkRequest.getPositionLink() != null) {
            Constant.PositionLink.getEnum(updateLinkRequest.getPositionLink());
            // When the position is unchanged the ordinal is kept. When it changes, the ordinal is
            // computed from the target position's active links before the link's own position is
            // set, so the link does not count itself. Ordinals left in the old position are not
            // renumbered: moving ordinal 2 out of 1, 2, 3 leaves 1 and 3 there.
            if (updateLinkRequest.getPositionLink() != link.getPositionLink()) {
                link.setOrdinalNumber(nextOrdinalNumber(linkService.getByFooterIdAndCompanyIdAndServiceAdminIdAndPositionLinkAndStatus(link.getFooterId(),
                        authUser.getCompanyId(), authUser.getServiceAdminId(), updateLinkRequest.getPositionLink(), Constant.Status.ACTIVE.getValue())));
            }
            link.setPositionLink(updateLinkRequest.getPositionLink());
        }
        // A label or url that is blank after trimming is ignored and the old value kept, whereas a
        // blank colour is stored as an empty string.
        if (updateLinkRequest.getLabel() != null && !updateLinkRequest.getLabel().trim().isEmpty()) {
            link.setLabel(updateLinkRequest.getLabel().trim());
        }
        if (updateLinkRequest.getUrl() != null && !updateLinkRequest.getUrl().trim().isEmpty()) {
            link.setUrl(updateLinkRequest.getUrl().trim());
        }
        if (updateLinkRequest.getColor() != null) {
            link.setColor(updateLinkRequest.getColor().trim());
        }
        if (updateLinkRequest.getFontSize() != null) {
            link.setFontSize(updateLinkRequest.getFontSize());
        }
        linkService.saveAndUpdate(link);

        return responseUtil.successResponse(link);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/delete/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteLink(@PathVariable("id") Long id,
                                                      @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        Link link = linkService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(link, APIStatus.ERR_LINK_NOT_FOUND);

        // Deletion is soft: the link is marked INACTIVE and kept, so it drops out of the
        // active-only position queries. The remaining links keep their ordinals, and the gap left
        // behind does not affect nextOrdinalNumber, which uses the maximum.
        link.setStatus(Constant.Status.INACTIVE.getValue());
        linkService.saveAndUpdate(link);

        return responseUtil.successResponse("DELETE OK");
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update-ordinal", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateOrdinalNumberLink(@RequestBody @Valid UpdateOrdinalFooterLinkRequest updateOrdinalFooterLinkRequest,
                                                                   @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        companyHelper.checkAuthUserForRoleService(authUser, company);

        Constant.PositionLink.getEnum(updateOrdinalFooterLinkRequest.getPositionLink());

        Footer footer = footerService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(footer, APIStatus.ERR_FOOTER_NOT_FOUND);

        List<Link> allPositionLinkOfFooter = linkService.getByFooterIdAndCompanyIdAndServiceAdminIdAndPositionLinkAndStatus(footer.getId(),
                authUser.getCompanyId(), authUser.getServiceAdminId(), updateOrdinalFooterLinkRequest.getPositionLink(), Constant.Status.ACTIVE.getValue());
        // A position with no active links has nothing to reorder and is reported as
        // ERR_LINK_NOT_FOUND.
        if (allPositionLinkOfFooter.isEmpty()) {
            throw new ApplicationException(APIStatus.ERR_LINK_NOT_FOUND);
        }

        // Ids are de-duplicated before the lookup, so a request naming one link twice finds fewer
        // links than it has entries and fails the size check below.
        List<Long> linkIds = updateOrdinalFooterLinkRequest.getOrdinalNumbers().stream().map(OrdinalNumber::getId)
                .distinct()
                .collect(Collectors.toList());

        List<Link> linkList = linkService.getAllByIdInAndPositionLinkAndCompanyIdAndServiceAdminIdAndStatus(linkIds,
                updateOrdinalFooterLinkRequest.getPositionLink(), authUser.getCompanyId(), authUser.getServiceAdminId(), Constant.Status.ACTIVE.getValue());
        // The request must name every active link of the position exactly once: found links,
        // request entries and active links must all have the same count. With three active links,
        // a request of two entries, or of three where one id is inactive or in another position,
        // falls through to ERR_LINK_NOT_FOUND.
        if (linkList.size() == updateOrdinalFooterLinkRequest.getOrdinalNumbers().size()
                && linkList.size() == allPositionLinkOfFooter.size()) {
            Map<Long, Link> linkMapById = linkList.stream().collect(Collectors.toMap(Link::getId, Function.identity()));
            // Entries are sorted by requested ordinal, and the i-th entry must carry ordinal i +
            // 1, so the set must be exactly 1..n. For three links, ordinals 2, 1, 3 pass; 1, 2, 4
            // fail at the third entry and 1, 1, 2 fail at the second, both with
            // ERR_ORDINAL_NUMBER_INVALID.
            List<OrdinalNumber> ordinalNumberList = updateOrdinalFooterLinkRequest.getOrdinalNumbers().stream()
                    .sorted(Comparator.comparing(OrdinalNumber::getOrdinalNumber))
                    .collect(Collectors.toList());
            List<Link> updatedLinks = new ArrayList<>();
            for (int i = 0; i < ordinalNumberList.size(); i++) {
                Link linkToUpdate = linkMapById.get(ordinalNumberList.get(i).getId());
                ValidatorUtil.notNull(linkToUpdate, APIStatus.ERR_LINK_NOT_FOUND);
                if (ordinalNumberList.get(i).getOrdinalNumber() != (i + 1)) {
                    throw new ApplicationException(APIStatus.ERR_ORDINAL_NUMBER_INVALID);
                }
                linkToUpdate.setOrdinalNumber(ordinalNumberList.get(i).getOrdinalNumber());
                updatedLinks.add(linkToUpdate);
            }
            // saveAll is reached only after every entry has passed its checks, and the response
            // lists the links in their new order.
            if (!updatedLinks.isEmpty()) {
                linkService.saveAll(updatedLinks);
            }

            return responseUtil.successResponse(new FooterLinkResponse(footer, updatedLinks));
        }
        throw new ApplicationException(APIStatus.ERR_LINK_NOT_FOUND);
    }

    /**
     * Returns one more than the highest ordinal in the given links, or 1 for an empty list. Gaps
     * are ignored, so ordinals 1 and 3 give 4.
     */
    private int nextOrdinalNumber(List<Link> links) {
        return links.stream().mapToInt(Link::getOrdinalNumber).max().orElse(0) + 1;
    }
}
