/*
 * Implements the header service by delegating each method to the header repository with the same
 * arguments. Creating and updating share one repository save. Reassigning the service admin is the
 * one exception, because it also supplies the active status value itself.
 */
package com.miritor.system.service.header;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.Header;
import com.miritor.system.repository.HeaderRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HeaderServiceImpl implements HeaderService {

    @Autowired
    HeaderRepository headerRepository;

    @Override
    public Header saveAndUpdate(Header header) {
        // Spring Data's save inserts a new entity or merges an existing one, so callers should use
        // the returned instance rather than the argument afterwards.
        return headerRepository.save(header);
    }

    @Override
    public Header getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return headerRepository.findByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void delete(Header header) {
        headerRepository.delete(header);
    }

    @Override
    public void deleteByCompanyId(Long companyId) {
        headerRepository.deleteByCompanyId(companyId);
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        headerRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // Callers give only the company and admin ids, and the active status value is added here
        // as the third repository argument.
        headerRepository.updateServiceAdminId(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }
}
