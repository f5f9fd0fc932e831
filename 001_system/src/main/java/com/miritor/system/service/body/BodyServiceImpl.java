/*
 * Spring service that forwards body operations to BodyRepository. It adds the ACTIVE status value
 * from Constant to the lookup and to the service admin update, while save and the deletes pass no
 * status.
 */
package com.miritor.system.service.body;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.Body;
import com.miritor.system.repository.BodyRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BodyServiceImpl implements BodyService{
    @Autowired
    BodyRepository bodyRepository;

    @Override
    public Body saveAndUpdate(Body body) {
        return bodyRepository.save(body);
    }

    @Override
    public Body getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        // Only a body in ACTIVE status is returned, so a body saved with another status is not
        // found here even though it is stored.
        return bodyRepository.findByCompanyIdAndServiceAdminIdAndStatus(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void delete(Body body) {
        bodyRepository.delete(body);
    }

    @Override
    public void deleteByCompanyId(Long companyId) {
        bodyRepository.deleteByCompanyId(companyId);
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        bodyRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // Unlike the two deletes above, this call passes the ACTIVE status value to the repository
        // along with the ids.
        bodyRepository.updateServiceAdminId(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }
}
