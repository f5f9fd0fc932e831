/*
 * Declares saving, fetching and deleting a company's header record, and reassigning its service
 * admin id, scoped by company and optionally by service admin.
 */
package com.miritor.system.service.header;

import com.miritor.system.entity.Header;

public interface HeaderService {

    Header saveAndUpdate(Header header);

    Header getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    void delete(Header header);

    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);
}
