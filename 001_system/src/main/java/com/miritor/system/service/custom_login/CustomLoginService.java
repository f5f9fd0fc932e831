/*
 * Declares storage operations for custom login settings per company and service admin: save one or
 * many, look one up, reassign the service admin, and delete by company.
 */
package com.miritor.system.service.custom_login;

import com.miritor.system.entity.CustomLogin;

import java.util.List;

public interface CustomLoginService {
    void saveAndUpdate(CustomLogin customLogin);
    CustomLogin getByCompanyIdAndServiceAdminId(long companyId, long serviceAdminId);

    void saveAll(List<CustomLogin> customLogins);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
}
