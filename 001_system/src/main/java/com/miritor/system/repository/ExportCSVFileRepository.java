/*
 * Tracks export file jobs: callers claim a job with a conditional processStatus update and pick
 * the oldest job of a type.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.ExportCSVFile;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ExportCSVFileRepository extends PagingAndSortingRepository<ExportCSVFile, Long> {

    /**
     * Changes processStatus only while it still equals processStatusCheck and returns the changed
     * row count, e.g. updateById(5, 2, 1) on a row at 1 returns 1, and the same call repeated
     * returns 0.
     */
    @Modifying
    @Transactional
    @Query(value = "update ExportCSVFile set processStatus = :processStatusUpdate where id = :id and processStatus = :processStatusCheck")
    int updateById(@Param("id") Long id, @Param("processStatusUpdate") int processStatusUpdate, @Param("processStatusCheck") int processStatusCheck);

    ExportCSVFile findFirstByCompanyIdAndServiceAdminIdAndTypeOrderByCreatedDateAsc(Long companyId, Long serviceAdminId, int type);

    /**
     * Explicit IsNull picks only jobs stored without a service admin.
     */
    ExportCSVFile findFirstByCompanyIdAndTypeAndServiceAdminIdIsNullOrderByCreatedDateAsc(Long companyId, int type);
}
