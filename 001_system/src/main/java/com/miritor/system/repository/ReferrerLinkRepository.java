/*
 * Manages referrer links of one content within a company and service admin, letting callers keep a
 * chosen set of ids and drop the rest, or clear all of the content's links.
 */
package com.miritor.system.repository;

import com.miritor.system.common.enumManage.ReferrerPage;
import com.miritor.system.entity.ReferrerLink;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface ReferrerLinkRepository extends PagingAndSortingRepository<ReferrerLink, Long> {
    List<ReferrerLink> findByIdInAndContentIdAndCompanyIdAndServiceAdminId (List<Long> ids, String contentId, Long companyId, Long serviceAdminId);
    /**
     * Deletes this content's links whose ids are outside commandIds, e.g. stored ids 1, 2, 3 with
     * commandIds [2] removes 1 and 3.
     */
    @Transactional
    @Modifying
    void deleteByIdNotInAndContentIdAndCompanyIdAndServiceAdminId(List<Long> commandIds, String contentId, Long companyId, Long serviceAdminId);
    /**
     * Narrows the content's links to one ReferrerPage value.
     */
    List<ReferrerLink> findAllByContentIdAndCompanyIdAndServiceAdminIdAndReferrerPage(String contentId, Long companyId, Long serviceAdminId, ReferrerPage referrerPage);
    List<ReferrerLink> findAllByContentIdAndCompanyIdAndServiceAdminId(String contentId, Long companyId, Long serviceAdminId);
    @Transactional
    @Modifying
    void deleteByContentIdAndCompanyIdAndServiceAdminId(String contentId, Long companyId, Long serviceAdminId);
}
