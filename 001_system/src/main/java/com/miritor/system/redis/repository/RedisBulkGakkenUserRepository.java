/*
 * Declares Spring Data derived lookups of RedisBulkGakkenUser entries by stringBase64Gidpk, either
 * alone or together with serviceAdminId and companyId.
 */
package com.miritor.system.redis.repository;

import com.miritor.system.redis.model.RedisBulkGakkenUser;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface RedisBulkGakkenUserRepository extends PagingAndSortingRepository<RedisBulkGakkenUser, String> {
    RedisBulkGakkenUser findByStringBase64Gidpk(String string_base64_gidpk);

    /**
     * All three properties must match, and the single result is null when nothing does.
     */
    RedisBulkGakkenUser findByStringBase64GidpkAndServiceAdminIdAndCompanyId(String string_base64_gidpk, Long serviceAdmin, Long company);
}
