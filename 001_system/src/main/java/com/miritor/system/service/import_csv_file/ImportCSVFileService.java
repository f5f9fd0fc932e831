/*
 * Declares the operations on imported CSV file records: saving one or many, deleting, and looking
 * them up by id, name, company, service admin, status, process status, type and upgrade-version
 * flag. Two lookups return a page filtered by a search key and sorted in a chosen direction. The
 * rest return a list or a single record.
 */
package com.miritor.system.service.import_csv_file;

import com.miritor.system.entity.ImportCSVFile;

import java.util.List;

import org.springframework.data.domain.Page;

public interface ImportCSVFileService {

    ImportCSVFile saveAndUpdate(ImportCSVFile importCSVFile);

    ImportCSVFile getByIdAndCompanyIdAndServiceAdminIdAndStatusAndProcessStatusAndType(Long id, Long companyId, Long serviceAdminId, int status, int processStatus, int type);

    ImportCSVFile getByIdAndCompanyIdAndStatusAndProcessStatusAndType(Long id, Long companyId, int status, int processStatus, int type);

    ImportCSVFile getByNameAndType(String name, int type);

    List<ImportCSVFile> getAllByNamesAndType(List<String> names, int type);

    /**
     * Callers count page from 1, searchKey must not be null, and isAsc picks ascending or
     * descending order.
     */
    Page<ImportCSVFile> getAllByCompanyIdAndServiceAdminIdAndStatusAndType(Long companyId, Long serviceAdminId, int status, int type, int page, int size, String searchKey, boolean isAsc);

    /**
     * Same paging and search rules as the admin-scoped search above, but without a service admin
     * filter.
     */
    Page<ImportCSVFile> getAllByCompanyIdAndStatusAndType(Long companyId, int status, int type, int page, int size, String searchKey, boolean isAsc);

    List<ImportCSVFile> getAllByCompanyIdAndServiceAdminIdAndStatusAndProcessStatusAndType(Long companyId, Long serviceAdminId, int status, int processStatus, int type);

    List<ImportCSVFile> getAllByCompanyIdAndStatusAndProcessStatusAndType(Long companyId, int status, int processStatus, int type);

    void delete(ImportCSVFile importCSVFile);

    List<ImportCSVFile> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    List<ImportCSVFile> saveAll(List<ImportCSVFile> importCSVFiles);

    List<ImportCSVFile> getAllByStatusAndProcessStatusAndTypeAndIsUpgradeVersion(int status, int processStatus, int type, boolean isUpgradeVersion);

    List<ImportCSVFile> getAllByStatusAndProcessStatusInAndTypeAndIsUpgradeVersion(int status, List<Integer> processStatuses, int type, boolean isUpgradeVersion);

    /**
     * Returns one record even when several match, and the implementation picks the one created
     * earliest.
     */
    ImportCSVFile getOneByStatusAndProcessStatusAndTypeAndIsUpgradeVersion(int status, int processStatus, int type, boolean isUpgradeVersion);

    List<ImportCSVFile> getAllByCompanyId(Long companyId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Looks up a record by id alone, with no company, status or type filter.
     */
    ImportCSVFile getNativeById(Long id);
}
