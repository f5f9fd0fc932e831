/*
 * Implements the custom login service as a Spring bean that passes each call straight to its
 * repository with no added logic.
 */
package com.miritor.system.service.custom_login;

import com.miritor.system.entity.CustomLogin;
import com.miritor.system.repository.CustomLoginRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomLoginServiceImpl implements CustomLoginService {
    @Autowired
    CustomLoginRepository customLoginRepository;
    @Override
    public void saveAndUpdate(CustomLogin customLogin) {
        // Spring Data save inserts the entity when it is new and merges it otherwise, which is how
        // one method covers both save and update.
        customLoginRepository.save(customLogin);
    }

    @Override
    public CustomLogin getByCompanyIdAndServiceAdminId(long companyId, long serviceAdminId) {
        // Both ids are primitive longs, so callers holding null Long values fail on unboxing
        // before the lookup.
        return customLoginRepository.findByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void saveAll(List<CustomLogin> customLogins) {
        customLoginRepository.saveAll(customLogins);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        customLoginRepository.updateServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void deleteByCompanyId(Long companyId) {
        customLoginRepository.deleteByCompanyId(companyId);
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        customLoginRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId);

    }
}
