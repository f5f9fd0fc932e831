/*
 * Passes each layout setting call straight to LayoutSettingRepository. The lookups and the service
 * admin update add the ACTIVE status value, so lookups skip rows of any other status, while save
 * and delete act on the entity as given.
 */
package com.miritor.system.service.layout_setting;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.LayoutSetting;
import com.miritor.system.repository.LayoutSettingRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LayoutSettingServiceImpl implements LayoutSettingService {

    @Autowired
    LayoutSettingRepository layoutSettingRepository;

    @Override
    public LayoutSetting getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        // Yields one entity rather than a list, so it expects at most one active setting per
        // company and service admin pair; Spring Data throws
        // IncorrectResultSizeDataAccessException if several match and returns null if none do.
        return layoutSettingRepository.findByCompanyIdAndServiceAdminIdAndStatus(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public LayoutSetting saveAndUpdate(LayoutSetting layoutSetting) {
        // Spring Data's save inserts a new entity and merges an existing one, which is why one
        // method serves both creating and updating.
        return layoutSettingRepository.save(layoutSetting);
    }

    @Override
    public List<LayoutSetting> saveAll(List<LayoutSetting> layoutSettings) {
        // The cast turns the repository's Iterable result into a List and holds when the
        // implementation returns a List, as Spring Data JPA's default one does.
        return (List<LayoutSetting>) layoutSettingRepository.saveAll(layoutSettings);
    }

    @Override
    public void delete(LayoutSetting layoutSetting) {
        layoutSettingRepository.delete(layoutSetting);
    }

    @Override
    public List<LayoutSetting> getAllByCompanyId(Long companyId) {
        return layoutSettingRepository.findAllByCompanyIdAndStatus(companyId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<LayoutSetting> getAllByCompanyIdIn(List<Long> companyIds) {
        return layoutSettingRepository.findAllByCompanyIdInAndStatus(companyIds, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // Hands the company id, the new admin id and the ACTIVE value to one repository call, so
        // the company's settings are reassigned without being loaded here.
        layoutSettingRepository.updateServiceAdminId(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }
}
