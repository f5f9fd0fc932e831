/*
 * Looks up Content records by id, company, status, encode flag, back-end content id and publish
 * date, and supports dynamic criteria through JpaSpecificationExecutor. Some queries join
 * ContentServiceAdmin so that only content linked to a given service admin is returned. The search
 * queries match title, author or beContentsId with LIKE, so any wildcard characters must already
 * be inside searchKey. The variants named CheckPublishDate take a "now" value and treat a null
 * publish date as already published.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.Content;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ContentRepository extends PagingAndSortingRepository<Content, Long>, JpaSpecificationExecutor<Content> {

    /**
     * This is a single-result derived query. It returns null when nothing matches and raises
     * IncorrectResultSizeDataAccessException when more than one row matches.
     */
    Content findContentByIdAndCompanyIdAndStatus(String id, Long companyId, int status);

    Content findByIdAndStatus(String id, int status);

    /**
     * searchKey is bound to LIKE as given. "%abc%" matches anywhere in the field, while a key
     * without % only matches the whole value. The Page result also triggers a derived count query.
     */
    @Query(value =
            "select c from Content c " +
           " where c.status = :status" +
           " and c.companyId = :companyId" +
           " and (c.title like :searchKey or c.author like :searchKey or c.beContentsId like :searchKey)")
    Page<Content> findContentsByCompanyIdAndStatus(@Param("status") int status, @Param("companyId") Long companyId, @Param("searchKey") String searchKey, Pageable pageable);

    /**
     * Same single-result rule: null when nothing matches, an exception when several rows match.
     */
    Content findByBeContentsIdAndStatus(String beContentsId, int status);

    /**
     * This List variant returns every match. The Page overload below applies the Pageable and also
     * runs a count query.
     */
    List<Content> findAllByCompanyIdAndEncodeAndStatusOrderByCreatedDateDesc(Long companyId, int encode, int status);

    Page<Content> findAllByCompanyIdAndEncodeAndStatusOrderByCreatedDateDesc(Long companyId, int encode, int status, Pageable pageable);

    /**
     * Returns a List even though it takes a Pageable, so no count query runs. The Pageable only
     * sets the offset, the limit and any sort order.
     */
    List<Content> findAllByCompanyIdAndBeContentsIdInAndStatus(Long companyId, List<String> beContentsIds, int status, Pageable pageable);

    Page<Content> findAllByIdInAndCompanyIdAndEncodeAndStatus(List<String> ids, long companyId, int encode, int status, Pageable pageable);

    List<Content> findAllByCompanyIdAndStatusAndBeContentsIdInOrderByTitle(Long companyId, int status, List<String> beContentsIds);

    /**
     * Keeps content whose publishDate is null or not later than now, sorted by title ascending.
     * For example, with now at noon, an item published at 11:00 is returned and one published at
     * 13:00 is not.
     */
    @Query(value =
            "select c from Content c where c.companyId = :companyId and c.status = :status and c.beContentsId in :beContentIds and (c.publishDate is null or c.publishDate <= :now)" +
            " order by c.title ASC ")
    List<Content> findAllByCompanyIdAndStatusAndBeContentsIdInAndCheckPublishDateOrderByTitle(@Param("companyId") Long companyId, @Param("status") int status, @Param("beContentIds") List<String> beContentIds, @Param("now") Date now);

    List<Content> findAllByCompanyIdAndIdInAndStatusAndEncode(Long companyId, List<String> ids, int status, int encode);

    /**
     * Applies the same publish-date rule as the query above, but selects by content ids and encode
     * flag instead of back-end ids.
     */
    @Query(value =
            "select c from Content c" +
            " where c.companyId = :companyId and c.id IN :ids and c.status = :status and c.encode = :encode and (c.publishDate is null or c.publishDate <= :now) ")
    List<Content> findAllByCompanyIdAndIdInAndStatusAndEncodeAndCheckPublishDate(@Param("companyId") Long companyId, @Param("ids") List<String> ids, @Param("status") int status, @Param("encode") int encode, @Param("now") Date now);

    /**
     * createdDate is bounded inclusively at both ends.
     */
    List<Content> findAllByCompanyIdAndEncodeAndStatusAndCreatedDateBetween(long companyId, int encode, int status, Date fromDate, Date toDate);

    List<Content> findAllByIdInAndStatusAndEncode(List<String> ids, int status, int encode);

    /**
     * The join makes the result null when the content is not linked to that service admin. The
     * company filter applies only to the link row, not to the content.
     */
    @Query(value =
            "select c from Content c, ContentServiceAdmin csa" +
            " where csa.serviceAdminId = :serviceAdminId and csa.companyId = :companyId and csa.contentId = :id" +
            " and csa.contentId = c.id and c.status = :status")
    Content findContentByIdAndCompanyIdAndServiceAdminId(@Param("id") String id, @Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

    /**
     * Requires both the link row and the content to carry companyId, and filters on title, author
     * or back-end id the same way as findContentsByCompanyIdAndStatus.
     */
    @Query(value =
            "select c from Content c, ContentServiceAdmin csa" +
            " where csa.serviceAdminId = :serviceAdminId and csa.companyId = :companyId" +
            " and csa.contentId = c.id" +
            " and c.status = :status" +
            " and c.companyId = :companyId" +
            " and (c.title like :searchKey or c.author like :searchKey or c.beContentsId like :searchKey)")
    Page<Content> findContentsByServiceAdmin(@Param("status") int status, @Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("searchKey") String searchKey, Pageable pageable);

    /**
     * Returns every content with any non-null contentIdApp, whatever its company or status.
     */
    List<Content> findAllByContentIdAppIsNotNull();
}
