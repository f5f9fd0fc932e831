/*
 * Implements footer access by delegating to the repository. The only value added here is the
 * active status constant that updateServiceAdminId supplies to the repository update.
 */
package com.miritor.system.service.footer;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.Footer;
import com.miritor.system.repository.FooterRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FooterServiceImpl implements FooterService{

    @Autowired
    FooterRepository footerRepository;

    @Override
    public Footer saveAndUpdate(Footer footer) {
        // Returns the entity that the repository save hands back. Callers should use it in place
        // of the argument, since the saved instance is the one that carries any generated id.
        return footerRepository.save(footer);
    }

    @Override
    public Footer getByCompanyIdAndServiceAdminId(Long CompanyId, Long ServiceAdminId) {
        return footerRepository.findByCompanyIdAndServiceAdminId(CompanyId, ServiceAdminId);
    }

    @Override
    public void delete(Footer footer) {
        footerRepository.delete(footer);
    }

    @Override
    public void deleteByCompanyId(Long CompanyId) {
        // Only the company id is passed, whereas the method below also passes the service admin
        // id.
        footerRepository.deleteByCompanyId(CompanyId);
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long CompanyId, Long ServiceAdminId) {
        footerRepository.deleteByCompanyIdAndServiceAdminId(CompanyId, ServiceAdminId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // The active status constant is passed as the third argument, so callers never supply a
        // status themselves.
        footerRepository.updateServiceAdminId(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }


}
