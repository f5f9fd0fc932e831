/*
 * Declares button operations: save one or many, fetch by id, by company and service admin or by
 * company alone, a paged text search with a 1-based page and a chosen sort direction, and move
 * buttons to another service admin.
 */
package com.miritor.system.service.button;

import com.miritor.system.entity.Button;

import java.util.List;

import org.springframework.data.domain.Page;

public interface ButtonService {
    Button saveAndUpdate(Button button);

    Button getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAminId);

    Page<Button> getAllByButton(Long companyId, Long serviceAdminId, String searchKey, int page, int size, boolean isAsc);

    List<Button> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    List<Button> getAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId);

    List<Button> saveAll(List<Button> buttons);

    List<Button> getAllByCompanyId(Long companyId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);
}
