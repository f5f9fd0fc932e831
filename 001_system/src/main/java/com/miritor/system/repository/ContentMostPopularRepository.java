/*
 * Stores per-day view counts of content, keyed by company, service admin, content id and view
 * date, and reads them back by those keys or by a date range. Counts are written in two steps:
 * addContentMostPopular inserts a row only when none exists yet for the four keys, and
 * updateNumberOfViews adds to the count of a row that already exists. updateServiceAdminId moves a
 * company's rows whose service admin id is 0 to a given admin. The interface-level @Transactional
 * puts every method in a transaction.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.ContentMostPopular;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface ContentMostPopularRepository extends PagingAndSortingRepository<ContentMostPopular, Long> {

    /**
     * The date is matched exactly against dateView, so any time part must equal the stored value
     * for a row to match.
     */
    List<ContentMostPopular> findByCompanyIdAndServiceAdminIdAndContentIdAndDateView(long companyId, Long serviceAdminId, String contentId, Date sDateView);

    /**
     * A derived Between is inclusive at both ends, so rows dated exactly fromDate or toDate are
     * included.
     */
    List<ContentMostPopular> findByCompanyIdAndServiceAdminIdAndDateViewBetween(Long companyId, Long serviceAdminId, Date fromDate, Date toDate);

    List<ContentMostPopular> findByCompanyIdAndContentId(Long companyId, String contentId);

    List<ContentMostPopular> findByCompanyIdAndServiceAdminIdAndContentId(Long companyId, Long serviceAdminId, String contentId);

    List<ContentMostPopular> findByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    List<ContentMostPopular> findByCompanyId(Long companyId);

    /**
     * Only rows still at service admin 0 change, and rows already assigned keep their admin. The
     * method returns void, so the number of updated rows is not reported.
     */
    @Modifying
    @Transactional
    @Query("update ContentMostPopular b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);

    /**
     * The INSERT ... SELECT ... WHERE NOT EXISTS returns 1 when a row was added and 0 when a row
     * with the same company, admin, content and date_view already exists. The dates are bound as
     * strings, so their format must compare equal to the stored date_view for the existence check
     * to find a match.
     */
    @Modifying
    @Transactional
    @Query(value =
            "INSERT INTO content_most_popular (company_id, service_admin_id, content_id, date_view, number_of_views, created_date)\n" +
                    "SELECT :companyId, :serviceAdminId, :contentId, :dateView, :numberOfViews, :createdDate\n" +
                    "WHERE NOT EXISTS (\n" +
                    "    SELECT 1\n" +
                    "    FROM content_most_popular\n" +
                    "    WHERE company_id = :companyId and service_admin_id = :serviceAdminId and content_id = :contentId and date_view = :dateView\n" +
                    "    LIMIT 1\n" +
                    ")", nativeQuery = true)
    int addContentMostPopular(
            @Param("companyId") Long companyId
            , @Param("serviceAdminId") Long serviceAdminId
            , @Param("contentId") String contentId
            , @Param("dateView") String sDateView
            , @Param("numberOfViews") int numberOfViews
            , @Param("createdDate") String sCreatedDate
    );

    /**
     * Adds numberOfViews to the stored count instead of overwriting it. For example, a stored
     * count of 5 with numberOfViews 3 becomes 8. The method returns the number of rows changed,
     * which is 0 when no row matches the four keys.
     */
    @Modifying
    @Transactional
    @Query("update ContentMostPopular b set " +
            "b.numberOfViews = b.numberOfViews + :numberOfViews, " +
            "b.updatedDate = :updatedDate " +
            "where b.companyId = :companyId and b.serviceAdminId = :serviceAdminId and b.contentId = :contentId and b.dateView = :dateView")
    int updateNumberOfViews(
            @Param("companyId") Long companyId
            , @Param("serviceAdminId") Long serviceAdminId
            , @Param("contentId") String contentId
            , @Param("dateView") Date dateView
            , @Param("numberOfViews") int numberOfViews
            , @Param("updatedDate") Date sUpdatedDate
    );

}
