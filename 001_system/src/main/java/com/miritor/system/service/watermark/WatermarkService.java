/*
 * Declares watermark operations keyed by company id and service admin id: single and batch saves,
 * lookups, deletions, and reassigning a company's admin id.
 */
package com.miritor.system.service.watermark;

import com.miritor.system.entity.Watermark;

import java.util.List;

public interface WatermarkService {

    void save(Watermark watermark);
    Watermark getByCompanyIdAndServiceAdminId(long companyId, long serviceAdminId);
    List<Watermark> getAllWatermarkByCompanyId(long companyId);
    /**
     * Takes a list of company ids and returns the watermarks belonging to any of them.
     */
    List<Watermark> getAllWatermarkByCompanyIdIn(List<Long> companyId);
    void saveAll(List<Watermark> watermarkList);
    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId,Long serviceAdminId);

    void updateServiceAdminId(Long companyId, Long newServiceAdminId);
}
