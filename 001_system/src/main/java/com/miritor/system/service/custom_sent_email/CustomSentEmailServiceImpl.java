/*
 * Implements the custom sent email service as a Spring bean. Each method forwards its arguments
 * unchanged to one repository method and returns its result, so the filtering by company, service
 * admin and type happens in the repository queries.
 */
package com.miritor.system.service.custom_sent_email;

import com.miritor.system.entity.CustomSentEmail;
import com.miritor.system.repository.CustomSentEmailRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomSentEmailServiceImpl implements CustomSentEmailService {
    @Autowired
    private CustomSentEmailRepository customSentEmailRepository;
    @Override
    public CustomSentEmail getByCompanyIdAndServiceAdminIdAndType(long companyId, Long serviceAdminId, int type) {
        // Returns a single entity, so the repository query decides what happens when no row or
        // several rows match the company, admin and type.
        return customSentEmailRepository.findByCompanyIdAndServiceAdminIdAndType(companyId, serviceAdminId, type);
    }

    @Override
    public List<CustomSentEmail> getByCompanyIdAndServiceAdminId(long companyId, long serviceAdminId) {
        return customSentEmailRepository.findByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void save(CustomSentEmail customSentEmail) {
        customSentEmailRepository.save(customSentEmail);
    }

    @Override
    public List<CustomSentEmail> getAllByCompanyIdAndType(long companyId, int type) {
        return customSentEmailRepository.findAllByCompanyIdAndType(companyId, type);
    }

    @Override
    public List<CustomSentEmail> getAllByCompanyIdInAndType(List<Long> companyIds, int type) {
        // Matches any company in the list; the list is passed as is, so the repository decides how
        // an empty list is handled.
        return customSentEmailRepository.findAllByCompanyIdInAndType(companyIds, type);
    }

    @Override
    public void saveAll(List<CustomSentEmail> customSentEmails) {
        // Spring Data saveAll persists each entity in the list, inserting new ones and merging
        // existing ones.
        customSentEmailRepository.saveAll(customSentEmails);
    }

    @Override
    public void deleteByCompanyId(Long companyId) {
        customSentEmailRepository.deleteByCompanyId(companyId);
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        customSentEmailRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }


    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        customSentEmailRepository.updateServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public List<CustomSentEmail> getByServiceAdminIdInAndType(List<Long> serviceAdminId, int type) {
        // Despite the singular parameter name, this takes a list of service admin ids and matches
        // rows for any of them with the given type.
        return customSentEmailRepository.findByServiceAdminIdInAndType(serviceAdminId, type);
    }
}
