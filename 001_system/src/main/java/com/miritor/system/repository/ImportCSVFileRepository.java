/*
 * Repository for imported CSV file records, filtered by company, service admin, status,
 * processStatus, type and an upgrade flag. Screens page through files by a name pattern, and
 * workers poll by processStatus and take the oldest matching file first. updateServiceAdminId
 * moves company records stored with admin id 0 onto a real admin.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.ImportCSVFile;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface ImportCSVFileRepository extends PagingAndSortingRepository<ImportCSVFile, Long> {
    /**
     * Parameters bind by position, so the value named enabled is compared with processStatus; a
     * null result means the file is absent or not in that state.
     */
    ImportCSVFile findByIdAndCompanyIdAndServiceAdminIdAndStatusAndProcessStatusAndType(Long id, Long companyId, Long serviceAdminId, int status, int enabled, int type);
    ImportCSVFile findByIdAndCompanyIdAndStatusAndProcessStatusAndType(Long id, Long companyId, int status, int enabled, int type);
    ImportCSVFile findByNameAndType(String name, int type);
    List<ImportCSVFile> findAllByNameInAndType(List<String> name, int type);

    /**
     * searchKey is used as a raw LIKE pattern, so the caller adds the wildcards, e.g. "%sales%"
     * finds any fileName containing sales; the Pageable supplies sort and page, and a count query
     * is derived for the Page total.
     */
    @Query(value = "select i from ImportCSVFile i where i.companyId = :companyId and i.serviceAdminId = :serviceAdminId and i.status = :status and i.type = :type and i.fileName like :searchKey ")
    Page<ImportCSVFile> findAllByCompanyIdAndServiceAdminIdAndStatusAndType(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status, @Param("type") int type, @Param("searchKey") String searchKey, Pageable pageable);

    @Query(value = "select i from ImportCSVFile i where i.companyId = :companyId and i.status = :status and i.type = :type and i.fileName like :searchKey ")
    Page<ImportCSVFile> findAllByCompanyIdAndStatusAndType(@Param("companyId") Long companyId, @Param("status") int status, @Param("type") int type, @Param("searchKey") String searchKey, Pageable pageable);

    List<ImportCSVFile> findAllByCompanyIdAndServiceAdminIdAndStatusAndProcessStatusAndType(Long companyId, Long serviceAdminId, int status, int processStatus, int type);
    List<ImportCSVFile> findAllByCompanyIdAndStatusAndProcessStatusAndType(Long companyId, int status, int processStatus, int type);
    List<ImportCSVFile> findAllByCompanyIdAndServiceAdminIdAndStatus(Long companyId, Long serviceAdminId, int status);
    List<ImportCSVFile> findAllByStatusAndProcessStatusAndTypeAndIsUpgradeVersion(int status, int processStatus, int type, boolean isUpgradeVersion);
    /**
     * Same as the previous finder but accepts several processStatus values at once, returning
     * files in any of them.
     */
    List<ImportCSVFile> findAllByStatusAndProcessStatusInAndTypeAndIsUpgradeVersion(int status, List<Integer> processStatus, int type, boolean isUpgradeVersion);

    /**
     * Ordering by createdDate ascending puts the oldest matching file first; the result is null
     * when nothing matches.
     */
    ImportCSVFile findFirstByStatusAndProcessStatusAndTypeAndIsUpgradeVersionOrderByCreatedDateAsc(int status, int processStatus, int type, boolean isUpgradeVersion);

    /**
     * Native SQL against the import_csv_file table, so it relies on that table name rather than
     * the entity mapping.
     */
    @Query(value = "select * from import_csv_file where id = :id", nativeQuery = true)
    ImportCSVFile findNativeById(@Param("id") Long id);

    List<ImportCSVFile> findAllByCompanyIdAndStatus(Long companyId, int status);

    @Modifying
    @Transactional
    @Query("update ImportCSVFile b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 and b.status = :status")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);
}
