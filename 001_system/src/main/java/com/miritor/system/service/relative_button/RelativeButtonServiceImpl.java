/*
 * Implements relative button access over the injected repository. Every read adds the ACTIVE
 * status value from Constant as a status filter, so buttons in any other status never come back
 * from these methods. Saves and deleteAll pass entities through with no status check.
 * updateServiceAdminId also sends that status value to the repository.
 */
package com.miritor.system.service.relative_button;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.RelativeButton;
import com.miritor.system.repository.RelativeButtonRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RelativeButtonServiceImpl implements RelativeButtonService {

    /**
     * This field is package-private rather than private, so other classes in this package can
     * reach it; Spring fills it by field injection.
     */
    @Autowired
    RelativeButtonRepository relativeButtonRepository;

    @Override
    public RelativeButton saveAndUpdate(RelativeButton relativeButton) {
        return relativeButtonRepository.save(relativeButton);
    }

    @Override
    public List<RelativeButton> saveAndUpdateAll(List<RelativeButton> relativeButtons) {
        // The cast fails with a ClassCastException if the repository returns an Iterable that is
        // not a List at runtime.
        return (List<RelativeButton>) relativeButtonRepository.saveAll(relativeButtons);
    }

    @Override
    public List<RelativeButton> getAllByButtonIdAndCompanyIdAndServiceAdminId(Long buttonId, Long companyId, Long serviceAdminId) {
        // Status is fixed to the ACTIVE value; for example, a button with this button id, company
        // and admin but another status is left out of the list.
        return relativeButtonRepository.findAllByButtonIdAndCompanyIdAndServiceAdminIdAndStatus(buttonId, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<RelativeButton> getAllByTabSettingIdAndCompanyIdAndServiceAdminId(Long tabSetting, Long companyId, Long serviceAdminId) {
        return relativeButtonRepository.findAllByTabSettingIdAndCompanyIdAndServiceAdminIdAndStatus(tabSetting, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<RelativeButton> getAllBySearchResultSettingIdAndCompanyIdAndServiceAdminId(Long searchResultSettingId, Long companyId, Long serviceAdminId) {
        return relativeButtonRepository.findAllBySearchResultSettingIdAndCompanyIdAndServiceAdminIdAndStatus(searchResultSettingId, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<RelativeButton> getAllByContentSearchResultSettingIdAndCompanyIdAndServiceAdminId(Long contentSearchResultSettingId, Long companyId, Long serviceAdminId) {
        return relativeButtonRepository.findAllByContentSearchResultSettingIdAndCompanyIdAndServiceAdminIdAndStatus(contentSearchResultSettingId, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public RelativeButton getByIdAndCompanyIdAndServiceAdminIdAndTabSettingId(Long id, Long companyId, Long serviceAdminId, Long tabSetting) {
        // All four id arguments are Long, so the compiler cannot catch a swapped order; the
        // repository call takes id, company, admin and setting, then status.
        return relativeButtonRepository.findByIdAndCompanyIdAndServiceAdminIdAndTabSettingIdAndStatus(id, companyId, serviceAdminId, tabSetting, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public RelativeButton getByIdAndCompanyIdAndServiceAdminIdAndSearchResultSettingId(Long id, Long companyId, Long serviceAdminId, Long searchResultSettingId) {
        return relativeButtonRepository.findByIdAndCompanyIdAndServiceAdminIdAndSearchResultSettingIdAndStatus(id, companyId, serviceAdminId, searchResultSettingId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public RelativeButton getByIdAndCompanyIdAndServiceAdminIdAndContentSearchResultSettingId(Long id, Long companyId, Long serviceAdminId, Long contentSearchResultSettingId) {
        return relativeButtonRepository.findByIdAndCompanyIdAndServiceAdminIdAndContentSearchResultSettingIdAndStatus(id, companyId, serviceAdminId, contentSearchResultSettingId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<RelativeButton> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return relativeButtonRepository.findAllByCompanyIdAndServiceAdminIdAndStatus(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<RelativeButton> getAllByCompanyId(Long companyId) {
        // Unlike the method above, there is no service admin filter, so active buttons of every
        // admin under the company come back.
        return relativeButtonRepository.findAllByCompanyIdAndStatus(companyId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void deleteAll(List<RelativeButton> relativeButtons) {
        // Deletes whatever entities it is given, active or not; no status filter applies here.
        relativeButtonRepository.deleteAll(relativeButtons);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // Passes the ACTIVE value as an extra argument that the interface method does not take, so
        // callers cannot choose which status the update uses.
        relativeButtonRepository.updateServiceAdminId(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }
}
