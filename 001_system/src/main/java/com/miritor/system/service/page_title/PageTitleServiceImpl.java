/*
 * Implements the page title operations by passing each call straight to the injected repository
 * with its arguments unchanged. It adds no checks, filtering or transaction handling of its own,
 * so results, nulls and exceptions come back exactly as the repository gives them.
 */
package com.miritor.system.service.page_title;

import com.miritor.system.entity.PageTitle;
import com.miritor.system.repository.PageTitleRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PageTitleServiceImpl implements PageTitleService {

    /**
     * Spring fills this by field injection, so it is only set on the managed bean; an instance
     * created with new has a null repository.
     */
    @Autowired
    private PageTitleRepository pageTitleRepository;

    @Override
    public PageTitle saveAndUpdate(PageTitle pageTitle) {
        // Returns the repository's result, which for Spring Data save is the persisted entity and
        // may be a different instance from the argument.
        return pageTitleRepository.save(pageTitle);
    }

    @Override
    public PageTitle getPageTitleByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return pageTitleRepository.findByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void delete(PageTitle pageTitle) {
        pageTitleRepository.delete(pageTitle);
    }

    @Override
    public void deleteAll(List<PageTitle> pageTitles) {
        pageTitleRepository.deleteAll(pageTitles);
    }

    @Override
    public List<PageTitle> getByCompanyId(Long companyId) {
        return pageTitleRepository.findByCompanyId(companyId);
    }

    @Override
    public void saveAll(List<PageTitle> pageTitles) {
        pageTitleRepository.saveAll(pageTitles);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        pageTitleRepository.updateServiceAdminId(companyId, serviceAdminId);
    }
}
