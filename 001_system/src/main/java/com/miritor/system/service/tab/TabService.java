/*
 * Declares the operations on tab records scoped by company and service admin: single and list
 * lookups, an ordered listing, single and batch saves, deletes and a bulk reassignment of the
 * service admin. TabServiceImpl backs each one with a single repository call.
 */
package com.miritor.system.service.tab;

import com.miritor.system.entity.Tab;

import java.util.List;

public interface TabService {

    Tab saveAndUpdate(Tab tab);

    Tab getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId);

    List<Tab> getListByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    List<Tab> getAllByCompanyId(Long companyId);

    void delete(Tab tab);

    Tab getByTitleAndCompanyIdAndServiceAdminId(String title, Long companyId, Long serviceAdminId);

    List<Tab> getAllByCompanyIdAndServiceAdminIdOrderByOrdinalNumber(Long companyId, Long serviceAdminId);

    List<Tab> saveAndUpdate(List<Tab> tabList);

    List<Tab> getAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId);

    void deleteAll(List<Tab> tabList);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);
}
