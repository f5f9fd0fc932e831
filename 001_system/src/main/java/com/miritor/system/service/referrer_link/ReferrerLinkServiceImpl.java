/*
 * Implements referrer link access by passing every call unchanged to the injected repository. Each
 * read and delete asks the repository to match content id, company id and service admin id
 * together. A link under another company or admin therefore does not match on content id alone.
 */
package com.miritor.system.service.referrer_link;

import com.miritor.system.common.enumManage.ReferrerPage;
import com.miritor.system.entity.ReferrerLink;
import com.miritor.system.repository.ReferrerLinkRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReferrerLinkServiceImpl implements ReferrerLinkService {
    @Autowired
    private ReferrerLinkRepository referrerLinkRepository;

    @Override
    public void save(ReferrerLink referrerLink) {
        referrerLinkRepository.save(referrerLink);
    }

    @Override
    public void saveAll(List<ReferrerLink> referrerLinks) {
        referrerLinkRepository.saveAll(referrerLinks);
    }

    @Override
    public List<ReferrerLink> getByIdInAndContentIdAndCompanyIdAndServiceAdminId(List<Long> ids, String contentId, Long companyId, Long serviceAdminId) {
        // Returns only those listed ids that also fall in the given scope, so an id belonging to
        // another company or admin is left out of the result.
        return  referrerLinkRepository.findByIdInAndContentIdAndCompanyIdAndServiceAdminId(ids, contentId, companyId, serviceAdminId);
    }

    @Override
    public void deleteByIdNotInAndContentIdAndCompanyIdAndServiceAdminId(List<Long> ids, String contentId, Long companyId, Long serviceAdminId) {
        // This works in the inverse direction: it removes links in the scope whose ids are not in
        // the list. For example, passing the ids to keep, [4, 7], deletes every other link for
        // that content, company and admin.
        referrerLinkRepository.deleteByIdNotInAndContentIdAndCompanyIdAndServiceAdminId(ids, contentId, companyId, serviceAdminId);
    }

    @Override
    public List<ReferrerLink> getAllByContentIdAndCompanyIdAndServiceAdminIdAndReferrerPage(String contentId, Long companyId, Long serviceAdminId, ReferrerPage referrerPage) {
        return referrerLinkRepository.findAllByContentIdAndCompanyIdAndServiceAdminIdAndReferrerPage(contentId, companyId, serviceAdminId, referrerPage);
    }

    @Override
    public List<ReferrerLink> getAllByContentIdAndCompanyIdAndServiceAdminId(String contentId, Long companyId, Long serviceAdminId) {
        return referrerLinkRepository.findAllByContentIdAndCompanyIdAndServiceAdminId(contentId, companyId, serviceAdminId);
    }

    @Override
    public void deleteByContentIdAndCompanyIdAndServiceAdminId(String contentId, Long companyId, Long serviceAdminId) {
        referrerLinkRepository.deleteByContentIdAndCompanyIdAndServiceAdminId(contentId, companyId, serviceAdminId);
    }
}
