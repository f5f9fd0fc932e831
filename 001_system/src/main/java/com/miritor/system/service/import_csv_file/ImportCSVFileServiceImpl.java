/*
 * Implements the import CSV file service on top of its repository. Most methods forward their
 * arguments unchanged. The two paged searches build a zero-based page request sorted by
 * createdDate and wrap the trimmed search key in % wildcards. Several list and update methods add
 * the active status value themselves. The single-record status lookup asks the repository for the
 * oldest match.
 */
package com.miritor.system.service.import_csv_file;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.ImportCSVFile;
import com.miritor.system.repository.ImportCSVFileRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class ImportCSVFileServiceImpl implements ImportCSVFileService {

    @Autowired
    private ImportCSVFileRepository importCSVFileRepository;

    @Override
    public ImportCSVFile saveAndUpdate(ImportCSVFile importCSVFile) {
        // Spring Data's save inserts or merges, and the returned instance is the one to keep
        // using.
        return this.importCSVFileRepository.save(importCSVFile);
    }

    @Override
    public ImportCSVFile getByIdAndCompanyIdAndServiceAdminIdAndStatusAndProcessStatusAndType(Long id, Long companyId, Long serviceAdminId, int status, int processStatus, int type) {
        return this.importCSVFileRepository.findByIdAndCompanyIdAndServiceAdminIdAndStatusAndProcessStatusAndType(id, companyId, serviceAdminId, status, processStatus, type);
    }

    @Override
    public ImportCSVFile getByIdAndCompanyIdAndStatusAndProcessStatusAndType(Long id, Long companyId, int status, int processStatus, int type) {
        return this.importCSVFileRepository.findByIdAndCompanyIdAndStatusAndProcessStatusAndType(id, companyId, status, processStatus, type);
    }

    @Override
    public ImportCSVFile getByNameAndType(String name, int type) {
        return this.importCSVFileRepository.findByNameAndType(name, type);
    }

    @Override
    public List<ImportCSVFile> getAllByNamesAndType(List<String> names, int type) {
        // Matches records whose name is any one of the given names and whose type also matches.
        return this.importCSVFileRepository.findAllByNameInAndType(names, type);
    }

    @Override
    public Page<ImportCSVFile> getAllByCompanyIdAndServiceAdminIdAndStatusAndType(Long companyId, Long serviceAdminId, int status, int type, int page, int size, String searchKey, boolean isAsc) {
        // When isAsc is true, results run oldest first by createdDate; when false, newest first.
        Sort.Direction direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        String sort = "createdDate";
        // Callers count pages from 1 while PageRequest counts from 0, so page 1 becomes index 0. A
        // page of 0 or less gives a negative index, which PageRequest rejects with
        // IllegalArgumentException, as it does a size below 1.
        Pageable pageable = PageRequest.of(page - 1, size, direction, sort);

        // The key is trimmed and wrapped in % signs, so " abc " becomes "%abc%". A null key throws
        // NullPointerException at trim.
        return this.importCSVFileRepository.findAllByCompanyIdAndServiceAdminIdAndStatusAndType(companyId, serviceAdminId, status, type, "%" + searchKey.trim() + "%", pageable);
    }

    @Override
    public Page<ImportCSVFile> getAllByCompanyIdAndStatusAndType(Long companyId, int status, int type, int page, int size, String searchKey, boolean isAsc) {
        Sort.Direction direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        String sort = "createdDate";
        // Paging works as in the admin-scoped search: with page 3 and size 20, the index is 2, so
        // rows 40 to 59 are requested in createdDate order.
        Pageable pageable = PageRequest.of(page - 1, size, direction, sort);

        // Unlike the method above, this applies no service admin filter, and the search key gets
        // the same trim and % wrapping.
        return this.importCSVFileRepository.findAllByCompanyIdAndStatusAndType(companyId, status, type, "%" + searchKey.trim() + "%", pageable);
    }

    @Override
    public List<ImportCSVFile> getAllByCompanyIdAndServiceAdminIdAndStatusAndProcessStatusAndType(Long companyId, Long serviceAdminId, int status, int processStatus, int type) {
        return this.importCSVFileRepository.findAllByCompanyIdAndServiceAdminIdAndStatusAndProcessStatusAndType(companyId, serviceAdminId, status, processStatus, type);
    }

    @Override
    public List<ImportCSVFile> getAllByCompanyIdAndStatusAndProcessStatusAndType(Long companyId, int status, int processStatus, int type) {
        return this.importCSVFileRepository.findAllByCompanyIdAndStatusAndProcessStatusAndType(companyId, status, processStatus, type);
    }

    @Override
    public void delete(ImportCSVFile importCSVFile) {
        this.importCSVFileRepository.delete(importCSVFile);
    }

    @Override
    public List<ImportCSVFile> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        // The active status filter is added here even though the method name does not mention
        // status, so inactive records are left out.
        return this.importCSVFileRepository.findAllByCompanyIdAndServiceAdminIdAndStatus(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<ImportCSVFile> saveAll(List<ImportCSVFile> importCSVFiles) {
        // The repository's saveAll result is cast to List to match this interface's return type.
        return (List<ImportCSVFile>) this.importCSVFileRepository.saveAll(importCSVFiles);
    }

    @Override
    public List<ImportCSVFile> getAllByStatusAndProcessStatusAndTypeAndIsUpgradeVersion(int status, int processStatus, int type, boolean isUpgradeVersion) {
        return this.importCSVFileRepository.findAllByStatusAndProcessStatusAndTypeAndIsUpgradeVersion(status, processStatus, type, isUpgradeVersion);
    }

    @Override
    public List<ImportCSVFile> getAllByStatusAndProcessStatusInAndTypeAndIsUpgradeVersion(int status, List<Integer> processStatuses, int type, boolean isUpgradeVersion) {
        return this.importCSVFileRepository.findAllByStatusAndProcessStatusInAndTypeAndIsUpgradeVersion(status, processStatuses, type, isUpgradeVersion);
    }

    @Override
    public ImportCSVFile getOneByStatusAndProcessStatusAndTypeAndIsUpgradeVersion(int status, int processStatus, int type, boolean isUpgradeVersion) {
        // Ordering by createdDate ascending and taking the first means that when several records
        // match, the one created earliest is returned.
        return this.importCSVFileRepository.findFirstByStatusAndProcessStatusAndTypeAndIsUpgradeVersionOrderByCreatedDateAsc(status, processStatus, type, isUpgradeVersion);
    }

    @Override
    public List<ImportCSVFile> getAllByCompanyId(Long companyId) {
        // As in the admin-scoped list, only records with the active status value are returned.
        return this.importCSVFileRepository.findAllByCompanyIdAndStatus(companyId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // The active status value is supplied here as an extra argument, and callers pass only the
        // company id and the new admin id.
        this.importCSVFileRepository.updateServiceAdminId(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public ImportCSVFile getNativeById(Long id) {
        // Delegates to the repository's native lookup by id, which applies no company, status or
        // type filter.
        return this.importCSVFileRepository.findNativeById(id);
    }

}
