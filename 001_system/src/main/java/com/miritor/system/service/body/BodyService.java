/*
 * Declares body operations for a company and service admin: save, fetch one, delete by entity or
 * by ids, and move a company's body to another service admin.
 */
package com.miritor.system.service.body;

import com.miritor.system.entity.Body;

public interface BodyService {
    Body saveAndUpdate(Body body);

    Body getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    void delete(Body body);

    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);
}
