/*
 * Implements terms-and-conditions access over the repository. An absent row found by id becomes
 * null, and the company lookup considers only records with the active status.
 */
package com.miritor.system.service.gakken_terms_and_condition;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.GakkenTermsAndCondition;
import com.miritor.system.repository.GakkenTermsAndConditionRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GakkenTermsAndConditionServiceImpl implements GakkenTermsAndConditionService {

    @Autowired
    private GakkenTermsAndConditionRepository gakkenTermsAndConditionRepository;

    @Override
    public GakkenTermsAndCondition getById(Long id) {
        // The Optional is unwrapped to null, so callers must null-check the result rather than
        // expect an exception.
        return gakkenTermsAndConditionRepository.findById(id).orElse(null);
    }

    @Override
    public void save(GakkenTermsAndCondition gakkenTermsAndCondition) {
        gakkenTermsAndConditionRepository.save(gakkenTermsAndCondition);
    }

    @Override
    public GakkenTermsAndCondition getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        // Filters on the active status constant and takes the first match, so inactive records are
        // skipped even when they are the only ones for that company and service admin.
        return gakkenTermsAndConditionRepository.findFirstByCompanyIdAndServiceAdminIdAndStatus(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }
}
