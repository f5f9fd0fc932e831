/*
 * Declares referrer link operations scoped by content id, company id and service admin id
 * together. It covers saving, reading all links in that scope or only those for one referrer page
 * or id list, and deleting either the whole scope or every link whose id is absent from a given
 * list.
 */
package com.miritor.system.service.referrer_link;

import com.miritor.system.common.enumManage.ReferrerPage;
import com.miritor.system.entity.ReferrerLink;

import java.util.List;

public interface ReferrerLinkService {
    void save(ReferrerLink referrerLink);
    void saveAll(List<ReferrerLink> referrerLinks);
    List<ReferrerLink> getByIdInAndContentIdAndCompanyIdAndServiceAdminId(List<Long> ids, String contentId, Long companyId, Long serviceAdminId);
    void deleteByIdNotInAndContentIdAndCompanyIdAndServiceAdminId(List<Long> ids, String contentId, Long companyId, Long serviceAdminId);
    List<ReferrerLink> getAllByContentIdAndCompanyIdAndServiceAdminIdAndReferrerPage(String contentId, Long companyId, Long serviceAdminId, ReferrerPage referrerPage);
    List<ReferrerLink> getAllByContentIdAndCompanyIdAndServiceAdminId(String contentId, Long companyId, Long serviceAdminId);
    void deleteByContentIdAndCompanyIdAndServiceAdminId(String contentId, Long companyId, Long serviceAdminId);
}
