/*
 * Records ExceededSession entries per user, company and service admin, and reports them. One
 * method looks up a user's entry for a calendar day through a native query. getPaging sums
 * amountExceededSession per user over an optional date range and pages the totals as
 * ExceededSessionResponse objects built from the user and the sum.
 */
package com.miritor.system.repository;

import com.miritor.system.controller.model.reponse.ExceededSessionResponse;
import com.miritor.system.entity.ExceededSession;

import java.util.Date;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ExceededSessionRepository extends PagingAndSortingRepository<ExceededSession, Long> {

    /**
     * DATE(es.date) drops the time part, so today must be a string the database reads as a date.
     * Despite "Between" in the name, only that one day is matched. More than one entry that day
     * raises an exception.
     */
    @Query(value =
            "SELECT es.* FROM exceeded_session es " +
            "WHERE es.user_id = :userId" +
            " AND es.company_id = :companyId AND es.service_admin_id = :serviceAdminId" +
            " AND DATE(es.date) = :today",
        nativeQuery = true
    )
    ExceededSession findOneByUserIdAndCompanyIdAndServiceAdminIdAndDateBetween(@Param("userId") Long userId, @Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("today") String today);

    /**
     * A null startDate or endDate turns off that bound. For example, a null startDate with endDate
     * set sums every entry up to endDate. Rows are grouped by es.userId, and the countQuery counts
     * distinct users under the same filters, so page totals match the number of grouped rows.
     */
    @Query(value = "SELECT new com.miritor.system.controller.model.reponse.ExceededSessionResponse(u, SUM(es.amountExceededSession) AS amountExceededSession)" +
            " FROM User u, ExceededSession es" +
            " WHERE es.companyId = :companyId AND es.serviceAdminId = :serviceAdminId" +
            " AND es.userId = u.id AND (:startDate is null OR :startDate <= es.date) AND (:endDate is null OR :endDate >= es.date)" +
            " AND (u.fullName like :searchKey OR u.email like :searchKey OR u.username like :searchKey)" +
            " group by es.userId",
            countQuery = "SELECT COUNT(DISTINCT es.userId)" +
            " FROM User u, ExceededSession es" +
            " WHERE es.companyId = :companyId AND es.serviceAdminId = :serviceAdminId" +
            " AND es.userId = u.id AND (:startDate is null OR :startDate <= es.date) AND (:endDate is null OR :endDate >= es.date)" +
            " AND (u.fullName like :searchKey OR u.email like :searchKey OR u.username like :searchKey)")
    Page<ExceededSessionResponse> getPaging(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("searchKey") String searchKey, @Param("startDate") Date startDate, @Param("endDate") Date endDate, Pageable pageable);

}
