/*
 * Declares hashtag operations for one company and service admin pair. It covers saving singly or
 * in bulk and single lookup by string id. It also covers several list lookups: all, ordered by
 * ordinal number, by value, excluding one id, limited to given ids, or a page query that takes no
 * page arguments. Deletion is included too.
 */
package com.miritor.system.service.hash_tag;

import com.miritor.system.entity.Hashtag;

import java.util.List;

public interface HashTagService {

    void save(Hashtag hashtag);

    void saveAll(List<Hashtag> hashtags);

    List<Hashtag> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    List<Hashtag> getAllByCompanyIdAndServiceAdminIdOrderByOrdinalNumber(Long companyId, Long serviceAdminId);

    List<Hashtag> getAllByCompanyIdAndServiceAdminIdAndValue(Long companyId, Long serviceAdminId, String value);

    Hashtag getOneByIdAndCompanyIdAndServiceAdminId(String id, Long companyId, Long serviceAdminId);

    void delete(Hashtag hashtagNew);

    List<Hashtag> getAllByCompanyIdAndServiceAdminIdAndIdNotEqual(Long companyId, Long serviceAdminId, String id);

    List<Hashtag> getPageByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    List<Hashtag> getAllByCompanyIdAndServiceAdminIdAndIdIn(Long companyId, Long serviceAdminId, List<String> ids);
}
