/*
 * Declares terms-and-conditions operations: look up by id, save, and look up the record for a
 * company and service admin.
 */
package com.miritor.system.service.gakken_terms_and_condition;

import com.miritor.system.entity.GakkenTermsAndCondition;

public interface GakkenTermsAndConditionService {

    GakkenTermsAndCondition getById(Long id);

    void save(GakkenTermsAndCondition gakkenTermsAndCondition);

    GakkenTermsAndCondition getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
}
