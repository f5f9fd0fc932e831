/*
 * Implements the tab operations as one-line delegations to TabRepository and holds no state of its
 * own. Every lookup adds the active status value from Constant.Status, so inactive tabs are never
 * returned. Save, delete and deleteAll pass the entities through unchanged. Ordered lists come
 * back sorted by ordinal number.
 */
package com.miritor.system.service.tab;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.Tab;
import com.miritor.system.repository.TabRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TabServiceImpl implements TabService {

    @Autowired
    TabRepository tabRepository;

    @Override
    public Tab saveAndUpdate(Tab tab) {
        return tabRepository.save(tab);
    }

    @Override
    public Tab getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId) {
        // The id alone is not enough: the row must also match the company, the service admin and
        // the active status, so a tab id that belongs to another company does not match.
        return tabRepository.findByIdAndCompanyIdAndServiceAdminIdAndStatus(id, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<Tab> getListByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        // This calls the same repository query as
        // getAllByCompanyIdAndServiceAdminIdOrderByOrdinalNumber, so the two methods return
        // identical lists in ordinal order.
        return tabRepository.findAllByCompanyIdAndServiceAdminIdAndStatusOrderByOrdinalNumber(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<Tab> getAllByCompanyId(Long companyId) {
        // Filters by company and active status only, so tabs of every service admin in the company
        // are included.
        return tabRepository.findAllByCompanyIdAndStatus(companyId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void delete(Tab tab) {
        tabRepository.delete(tab);
    }

    @Override
    public Tab getByTitleAndCompanyIdAndServiceAdminId(String title, Long companyId, Long serviceAdminId) {
        return tabRepository.findByTitleAndCompanyIdAndServiceAdminIdAndStatus(title, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<Tab> getAllByCompanyIdAndServiceAdminIdOrderByOrdinalNumber(Long companyId, Long serviceAdminId) {
        return tabRepository.findAllByCompanyIdAndServiceAdminIdAndStatusOrderByOrdinalNumber(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<Tab> saveAndUpdate(List<Tab> tabList) {
        // saveAll is typed as Iterable, so its result is cast to List; the cast holds only when
        // the repository returns a List instance.
        return (List<Tab>) tabRepository.saveAll(tabList);
    }

    @Override
    public List<Tab> getAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId) {
        return tabRepository.findAllByIdInAndCompanyIdAndServiceAdminIdAndStatus(ids, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void deleteAll(List<Tab> tabList) {
        tabRepository.deleteAll(tabList);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        tabRepository.updateServiceAdminId(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }
}
