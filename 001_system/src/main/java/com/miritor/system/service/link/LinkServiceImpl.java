/*
 * Forwards each link call to LinkRepository. Lookups and the admin update that take no status
 * argument fix it to the ACTIVE value, while the three methods that take one pass the caller's
 * status through unchanged and so can also reach inactive links; save and saveAll apply no status
 * at all.
 */
package com.miritor.system.service.link;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.Link;
import com.miritor.system.repository.LinkRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LinkServiceImpl implements LinkService {

    @Autowired
    LinkRepository linkRepository;

    @Override
    public Link saveAndUpdate(Link link) {
        // save inserts new links and updates existing ones, and returns the persisted instance,
        // which callers should use in place of the argument.
        return linkRepository.save(link);
    }

    @Override
    public Link getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId) {
        // A derived single-entity query returns null when no active link matches all three ids.
        return linkRepository.findByIdAndCompanyIdAndServiceAdminIdAndStatus(id, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<Link> getByFooterIdAndCompanyIdAndServiceAdminId(Long footerId, Long companyId, Long serviceAdminId) {
        return linkRepository.findAllByFooterIdAndCompanyIdAndServiceAdminIdAndStatus(footerId, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<Link> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return linkRepository.findAllByCompanyIdAndServiceAdminIdAndStatus(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());

    }

    @Override
    public List<Link> saveAll(List<Link> links) {
        // The cast turns the repository's Iterable into a List and holds when the implementation
        // returns a List, as Spring Data JPA's default one does.
        return (List<Link>) linkRepository.saveAll(links);
    }

    @Override
    public List<Link> getAllByCompanyId(Long companyId) {
        return linkRepository.findAllByCompanyIdAndStatus(companyId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // One repository call reassigns the company's links to the new service admin, given the
        // ACTIVE value, without loading them here.
        linkRepository.updateServiceAdminId(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<Link> getAllByIdInAndPositionLinkAndCompanyIdAndServiceAdminIdAndStatus(List<Long> ids, int positionLink, Long companyId, Long serviceAdminId, int status) {
        // positionLink and status are compared exactly as the caller gives them; no ACTIVE default
        // is applied.
        return linkRepository.findAllByIdInAndPositionLinkAndCompanyIdAndServiceAdminIdAndStatus(ids, positionLink, companyId, serviceAdminId, status);
    }

    @Override
    public List<Link> getByFooterIdAndCompanyIdAndServiceAdminIdAndPositionLinkAndStatus(Long footerId, Long companyId, Long serviceAdminId, int positionLink, int status) {
        // Same footer lookup as above, but with position and a caller-chosen status in place of
        // the fixed ACTIVE value.
        return linkRepository.findAllByFooterIdAndCompanyIdAndServiceAdminIdAndPositionLinkAndStatus(footerId, companyId, serviceAdminId, positionLink, status);
    }

    @Override
    public List<Link> getAllByServiceAdminIdInAndStatus(List<Long> serviceAdminIds, int status) {
        // Collects links across several service admins at once, filtered by the caller's status.
        return linkRepository.findAllByServiceAdminIdInAndStatus(serviceAdminIds, status);

    }

    @Override
    public List<Link> getAllByOrdinalNumberIsNull() {
        // Only ACTIVE rows whose ordinal number is null are returned.
        return linkRepository.findAllByStatusAndOrdinalNumberIsNull(Constant.Status.ACTIVE.getValue());
    }
}
