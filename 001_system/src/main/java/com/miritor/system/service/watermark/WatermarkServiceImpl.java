/*
 * Implements the watermark operations by passing each call straight to the injected
 * WatermarkRepository, with no checks, conversion or logic of its own, so its results and failures
 * are those of the repository.
 */
package com.miritor.system.service.watermark;

import com.miritor.system.entity.Watermark;
import com.miritor.system.repository.WatermarkRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WatermarkServiceImpl implements WatermarkService {


    /**
     * Field-injected by Spring; if the class is created with new outside the container this stays
     * null and every method throws NullPointerException.
     */
    @Autowired
    WatermarkRepository watermarkRepository;

    @Override
    public void save(Watermark watermark) {
        watermarkRepository.save(watermark);
    }

    @Override
    public Watermark getByCompanyIdAndServiceAdminId(long companyId, long serviceAdminId) {
        return watermarkRepository.findByCompanyIdAndServiceAdminId(companyId,serviceAdminId);
    }

    @Override
    public List<Watermark> getAllWatermarkByCompanyId(long companyId) {
        return watermarkRepository.findByCompanyId(companyId);
    }

    @Override
    public List<Watermark> getAllWatermarkByCompanyIdIn(List<Long> companyId) {
        return watermarkRepository.findByCompanyIdIn(companyId);
    }

    @Override
    public void saveAll(List<Watermark> watermarkList) {
        watermarkRepository.saveAll(watermarkList);
    }
    @Override
    public void deleteByCompanyId(Long companyId) {
       watermarkRepository.deleteByCompanyId(companyId);
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId,Long serviceAdminId) {
        watermarkRepository.deleteByCompanyIdAndServiceAdminId(companyId,serviceAdminId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long newServiceAdminId) {
        watermarkRepository.updateServiceAdminId(companyId,newServiceAdminId);
    }
}
