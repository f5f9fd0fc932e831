/*
 * Declares CSV export record operations: save, find the earliest record for a company and type
 * with a given service admin or with none, delete one or many, and update a status by id.
 */
package com.miritor.system.service.export_csv_file;

import com.miritor.system.entity.ExportCSVFile;

import java.util.List;

public interface ExportCSVFileService {

    void save(ExportCSVFile exportCSVFile);

    ExportCSVFile getByCompanyIdAndServiceAdminIdAndType(Long companyId, Long serviceAdminId, int type);

    ExportCSVFile getByCompanyIdAndTypeAndServiceAdminIdIsNull(Long companyId, int type);

    void delete(ExportCSVFile exportCSVFile);

    void deleteAll(List<ExportCSVFile> exportCSVFiles);

    int updateById(Long id, int processStatusUpdate, int processStatusCheck);
}
