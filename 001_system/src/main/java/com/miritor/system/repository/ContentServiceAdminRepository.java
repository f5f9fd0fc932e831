/*
 * Manages ContentServiceAdmin link rows that tie a content id to a service admin within a company.
 * Joins turn those links into Content or ServiceAdmin entities. Lookups can filter on the linked
 * content's status and encode flag, or on the service admin's status. Deletes remove links by row
 * ids, by content id, or by content id together with a set of service admin ids.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentServiceAdmin;
import com.miritor.system.entity.ServiceAdmin;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface ContentServiceAdminRepository extends PagingAndSortingRepository<ContentServiceAdmin, Long> {

    /**
     * Returns Content entities rather than link rows. A content linked more than once to the same
     * admin appears once per link.
     */
    @Query("select c from ContentServiceAdmin csa, Content c" +
            " where csa.contentId = c.id" +
            " and csa.companyId = :companyId and csa.serviceAdminId = :serviceAdminId and c.status = :status")
    List<Content> findByCompanyIdAndServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

    /**
     * createdDate is compared with an inclusive BETWEEN, and the content must also match the given
     * encode flag.
     */
    @Query("select c from ContentServiceAdmin csa, Content c" +
            " where csa.contentId = c.id" +
            " and csa.companyId = :companyId and csa.serviceAdminId = :serviceAdminId and c.status = :status and c.encode = :encode" +
            " and c.createdDate between :fromDate and :toDate")
    List<Content> findByCompanyIdAndServiceAdminIdDateBetween(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId,
                                                              @Param("status") int status, @Param("encode") int encode,
                                                              @Param("fromDate") Date fromDate, @Param("toDate") Date toDate);
    /**
     * A derived delete loads the matching entities and removes them one by one inside the
     * transaction.
     */
    @Transactional
    void deleteByIdIn(List<Long> ids);

    @Query("select c from ContentServiceAdmin csa, Content c" +
            " where csa.contentId = :contentId" +
            " and csa.contentId = c.id and csa.companyId = :companyId and csa.serviceAdminId = :serviceAdminId and c.status = :status")
    Content findFirstByContentIdAndCompanyIdAndServiceAdminId(@Param("contentId") String contentId, @Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

    /**
     * Removes every link of the content except those whose admin id is in serviceAdminIds.
     */
    @Transactional
    void deleteByContentIdAndServiceAdminIdNotIn(String contentId, List<Long> serviceAdminIds);

    /**
     * Removes only the links of this content to the listed admins.
     */
    @Transactional
    void deleteByServiceAdminIdInAndContentId(Set<Long> serviceAdminIds, String contentId);

    List<ContentServiceAdmin> findByContentIdAndServiceAdminIdIn(String contentId, List<Long> serviceAdminIds);

    /**
     * Returns the admins linked to the content within the company, keeping only those whose own
     * status equals status.
     */
    @Query("SELECT sa from ServiceAdmin sa, ContentServiceAdmin ca" +
            " where ca.contentId = :contentId and ca.companyId = :companyId and ca.serviceAdminId = sa.id and sa.status = :status")
    List<ServiceAdmin> getServiceAdminsByContentIdAndCompanyId(@Param("companyId") Long companyId, @Param("contentId") String contentId, @Param("status") int status);

    List<ContentServiceAdmin> findByContentId(String contentId);

    void deleteByContentId(String contentId);

    /**
     * Only links still at service admin 0 are reassigned.
     */
    @Modifying
    @Transactional
    @Query("update ContentServiceAdmin b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);

    /**
     * Single-result lookup of one link. It is null when absent and raises an exception when
     * duplicates exist.
     */
    ContentServiceAdmin findByContentIdAndCompanyIdAndServiceAdminId(String contentId, Long companyId, Long serviceAdminId);

    ContentServiceAdmin findByDetailIdAndCompanyIdAndServiceAdminId(String detailId, Long companyId, Long serviceAdminId);

    ContentServiceAdmin findByTokenIdAndCompanyIdAndServiceAdminId(String tokenId, Long companyId, Long serviceAdminId);

    /**
     * Returns the links of any listed content within the company, for all of its service admins.
     */
    List<ContentServiceAdmin> findByContentIdInAndCompanyId(List<String> contentIds, Long companyId);

}
