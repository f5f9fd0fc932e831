/*
 * Implements export-record access as thin delegation to the repository. It adds no checks,
 * transactions or logic of its own.
 */
package com.miritor.system.service.export_csv_file;

import com.miritor.system.entity.ExportCSVFile;
import com.miritor.system.repository.ExportCSVFileRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExportCSVFileServiceImpl implements ExportCSVFileService {

    @Autowired
    private ExportCSVFileRepository exportCSVFileRepository;

    @Override
    public void save(ExportCSVFile exportCSVFile) {
        exportCSVFileRepository.save(exportCSVFile);
    }

    @Override
    public ExportCSVFile getByCompanyIdAndServiceAdminIdAndType(Long companyId, Long serviceAdminId, int type) {
        // When several records match, the one with the oldest creation date is returned.
        return exportCSVFileRepository.findFirstByCompanyIdAndServiceAdminIdAndTypeOrderByCreatedDateAsc(companyId, serviceAdminId, type);
    }

    @Override
    public ExportCSVFile getByCompanyIdAndTypeAndServiceAdminIdIsNull(Long companyId, int type) {
        // This uses the same oldest-first rule, but only among records whose service admin id is
        // null. It serves company-wide exports that belong to no service admin.
        return exportCSVFileRepository.findFirstByCompanyIdAndTypeAndServiceAdminIdIsNullOrderByCreatedDateAsc(companyId, type);
    }

    @Override
    public void delete(ExportCSVFile exportCSVFile) {
        exportCSVFileRepository.delete(exportCSVFile);
    }

    @Override
    public void deleteAll(List<ExportCSVFile> exportCSVFiles) {
        // The whole list is handed to the repository in one call, and entries are not checked
        // here.
        exportCSVFileRepository.deleteAll(exportCSVFiles);
    }

    @Override
    public int updateById(Long id, int processStatusUpdate, int processStatusCheck) {
        // The repository's int result is returned unchanged. The update status goes before the
        // check status, in the same order the caller passed them.
        return exportCSVFileRepository.updateById(id, processStatusUpdate, processStatusCheck);
    }
}
