/*
 * Declares saving, fetching and deleting a company's input record, and reassigning its service
 * admin id, scoped by company and optionally by service admin.
 */
package com.miritor.system.service.input;

import com.miritor.system.entity.Input;

public interface InputService {

    Input saveAndUpdate(Input input);

    Input getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    void delete(Input input);

    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);
}
