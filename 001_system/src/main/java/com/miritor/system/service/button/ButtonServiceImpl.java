/*
 * Spring service that implements button operations over ButtonRepository. Each read and the
 * service admin update pass the ACTIVE status value, so buttons in other states are left out,
 * while save and saveAll write buttons as given. The paged search turns its arguments into a
 * Spring Data PageRequest before calling the repository.
 */
package com.miritor.system.service.button;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.Button;
import com.miritor.system.repository.ButtonRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class ButtonServiceImpl implements ButtonService{
    @Autowired
    ButtonRepository buttonRepository;

    @Override
    public Button saveAndUpdate(Button button) {
        return buttonRepository.save(button);
    }

    @Override
    public Button getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAminId) {
        return buttonRepository.findByIdAndCompanyIdAndServiceAdminIdAndStatus(id, companyId, serviceAminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public Page<Button> getAllByButton(Long companyId, Long serviceAdminId, String searchKey, int page, int size, boolean isAsc) {
        // isAsc true gives ASC, so the oldest createdDate comes first; false gives DESC, newest
        // first.
        Sort.Direction sortDirection = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        String columnName = "createdDate";
        // The caller's page is 1-based while PageRequest is 0-based, so page 1 becomes index 0;
        // page 0 would become -1, and PageRequest.of throws IllegalArgumentException for that, as
        // it does for a size below 1.
        Pageable paging = PageRequest.of(page - 1, size, sortDirection, columnName);
        // The search key is trimmed and wrapped in % wildcards for a LIKE pattern, so "  red "
        // becomes "%red%" and an empty key becomes "%%", which matches any value; a null key
        // throws NullPointerException at trim.
        return buttonRepository.findAllByStatusAndCompanyIdAndServiceAdminId(Constant.Status.ACTIVE.getValue(), companyId, serviceAdminId, "%" + searchKey.trim() + "%",  paging);
    }

    @Override
    public List<Button> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return buttonRepository.findAllByCompanyIdAndServiceAdminIdAndStatus(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<Button> getAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId) {
        return buttonRepository.findAllByIdInAndCompanyIdAndServiceAdminIdAndStatus(ids, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<Button> saveAll(List<Button> buttons) {
        // The cast relies on saveAll returning a List at runtime; any other Iterable type would
        // throw ClassCastException here.
        return (List<Button>) buttonRepository.saveAll(buttons);
    }

    @Override
    public List<Button> getAllByCompanyId(Long companyId) {
        return buttonRepository.findAllByCompanyIdAndStatus(companyId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        buttonRepository.updateServiceAdminId(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }
}
