/*
 * Declares lookups and writes for links of a company and service admin, optionally narrowed by
 * footer, position or a list of ids; LinkServiceImpl fulfils them through LinkRepository.
 */
package com.miritor.system.service.link;

import com.miritor.system.entity.Link;

import java.util.List;

public interface LinkService {

    Link saveAndUpdate(Link link);

    Link getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId);

    List<Link> getByFooterIdAndCompanyIdAndServiceAdminId(Long footerId, Long companyId, Long serviceAdminId);

    List<Link> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    List<Link> saveAll(List<Link> links);

    List<Link> getAllByCompanyId(Long companyId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Unlike most lookups here, the status is chosen by the caller rather than fixed to active.
     */
    List<Link> getAllByIdInAndPositionLinkAndCompanyIdAndServiceAdminIdAndStatus(List<Long> ids, int positionLink, Long companyId, Long serviceAdminId, int status);

    List<Link> getByFooterIdAndCompanyIdAndServiceAdminIdAndPositionLinkAndStatus(Long footerId, Long companyId, Long serviceAdminId, int positionLink, int status);

    List<Link> getAllByServiceAdminIdInAndStatus(List<Long> serviceAdminIds, int status);

    /**
     * Only active links with no ordinal number are returned.
     */
    List<Link> getAllByOrdinalNumberIsNull();
}
