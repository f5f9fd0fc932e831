/*
 * Declares footer operations scoped by company and service admin: save, look up, delete by entity,
 * by company or by company and service admin, and reassign the service admin.
 */
package com.miritor.system.service.footer;

import com.miritor.system.entity.Footer;

public interface FooterService {

    Footer saveAndUpdate(Footer footer);

    Footer getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    void delete(Footer footer);

    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);
}
