/*
 * Implements the input service by passing each call to the input repository, in the same shape as
 * the header service. One save handles both create and update, and deletes work by entity, by
 * company, or by company and admin.
 */
package com.miritor.system.service.input;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.Input;
import com.miritor.system.repository.InputRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InputServiceImpl implements InputService {

    @Autowired
    InputRepository inputRepository;

    @Override
    public Input saveAndUpdate(Input input) {
        // The returned entity is the one the persistence layer manages, which may differ from the
        // argument passed in.
        return inputRepository.save(input);
    }

    @Override
    public Input getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return inputRepository.findByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void delete(Input input) {
        inputRepository.delete(input);
    }

    @Override
    public void deleteByCompanyId(Long companyId) {
        inputRepository.deleteByCompanyId(companyId);
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        inputRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // The active status value is added here as the repository's third argument, and callers
        // supply only the two ids.
        inputRepository.updateServiceAdminId(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }
}
