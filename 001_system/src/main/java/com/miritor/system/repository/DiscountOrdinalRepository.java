/*
 * Holds DiscountOrdinal rows, each with an ordinal, a status, a company and a service admin. Reads
 * are filtered by status. Deletion is soft: both delete methods set status to the value passed in
 * instead of removing rows. The interface-level @Transactional covers every method.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.DiscountOrdinal;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface DiscountOrdinalRepository extends PagingAndSortingRepository<DiscountOrdinal, Long>, JpaSpecificationExecutor<DiscountOrdinal> {

    /**
     * The Page result runs a count query derived from the same conditions to compute totals.
     */
    @Query("select do from DiscountOrdinal do where do.status = :status" +
            " and do.companyId = :companyId" +
            " and do.serviceAdminId = :serviceAdminId")
    Page<DiscountOrdinal> getDiscountOrderPaging(@Param("companyId") long companyId, @Param("serviceAdminId") long serviceAdminId, @Param("status") int status, Pageable pageable);

    DiscountOrdinal findByIdAndCompanyIdAndServiceAdminIdAndStatus(long id, long companyId, Long serviceAdminId, int status);

    /**
     * Looks up the entry with exactly this ordinal. Several matches raise an exception.
     */
    DiscountOrdinal findByOrdinalAndCompanyIdAndServiceAdminIdAndStatus(int ordinal, long companyId, Long serviceAdminId, int status);

    /**
     * Returns entries whose ordinal does not exceed the given one, highest first. For example,
     * with ordinals 1, 3 and 5 and ordinal 4, the result is 3 then 1, and a Pageable of size 1
     * keeps only 3. The List return type means no count query runs.
     */
    @Query("select do from DiscountOrdinal do where do.status = :status" +
            " and do.companyId = :companyId" +
            " and do.serviceAdminId = :serviceAdminId" +
            " and do.ordinal <= :ordinal order by do.ordinal desc")
    List<DiscountOrdinal> getDiscountOrdinal(@Param("ordinal") int ordinal, @Param("companyId") long companyId, @Param("serviceAdminId") long serviceAdminId, @Param("status") int status, Pageable pageable);

    /**
     * Only rows at service admin 0 that also have the given status are reassigned.
     */
    @Modifying
    @Transactional
    @Query("update DiscountOrdinal b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 and b.status = :status")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

    /**
     * Sets the given status on every row of the company, whatever its current status or service
     * admin.
     */
    @Transactional
    @Modifying
    @Query("update DiscountOrdinal d set d.status = :status where d.companyId = :companyId")
    void deleteByCompanyId(@Param("companyId") Long companyId, @Param("status") int status);

    /**
     * Sets the status only on the rows of this company and service admin.
     */
    @Transactional
    @Modifying
    @Query("update DiscountOrdinal d set d.status = :status where d.companyId = :companyId and d.serviceAdminId = :serviceAdminId")
    void deleteByCompanyIdAndServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

}
