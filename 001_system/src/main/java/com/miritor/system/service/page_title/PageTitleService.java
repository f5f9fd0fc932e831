/*
 * Declares page title operations: saving one or many, lookup by company or by company and service
 * admin, deleting one or many, and reassigning the service admin id.
 */
package com.miritor.system.service.page_title;

import com.miritor.system.entity.PageTitle;

import java.util.List;

public interface PageTitleService {
    PageTitle saveAndUpdate(PageTitle pageTitle);
    PageTitle getPageTitleByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
    void delete(PageTitle pageTitle);
    void deleteAll(List<PageTitle> pageTitles);
    List<PageTitle> getByCompanyId(Long companyId);
    void saveAll(List<PageTitle> pageTitles);
    void updateServiceAdminId(Long companyId, Long serviceAdminId);
}
