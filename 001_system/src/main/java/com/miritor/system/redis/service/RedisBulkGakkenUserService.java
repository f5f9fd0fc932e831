/*
 * Thin Spring service that passes RedisBulkGakkenUser records straight to
 * RedisBulkGakkenUserRepository. It saves single records, looks one up by the three-part key of
 * base64 string, service admin id and company id, reads all records, and deletes either a given
 * list or everything. It adds no checks or state of its own, so null, missing or failing input is
 * handled by the repository.
 */
package com.miritor.system.redis.service;

import com.miritor.system.redis.model.RedisBulkGakkenUser;
import com.miritor.system.redis.repository.RedisBulkGakkenUserRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RedisBulkGakkenUserService {

    @Autowired
    private RedisBulkGakkenUserRepository redisBulkGakkenUserRepository;

    public void save(RedisBulkGakkenUser redisBulkGakkenUser) {
        redisBulkGakkenUserRepository.save(redisBulkGakkenUser);
    }

    public RedisBulkGakkenUser getByStringBase64GidpkAndServiceAdminIdAndCompanyId(String stringBase64Gidpk, Long serviceAdminId,
                                                                                   Long companyId) {
        return redisBulkGakkenUserRepository.findByStringBase64GidpkAndServiceAdminIdAndCompanyId(stringBase64Gidpk, serviceAdminId,
                companyId);
    }

    public List<RedisBulkGakkenUser> getAll() {
        return (List<RedisBulkGakkenUser>) redisBulkGakkenUserRepository.findAll();
    }

    public void deleteAll(List<RedisBulkGakkenUser> redisBulkGakkenUsers) {
        redisBulkGakkenUserRepository.deleteAll(redisBulkGakkenUsers);
    }

    /**
     * Removes every stored record, unlike the list overload above, which removes only the given
     * ones.
     */
    public void deleteAll() {
        redisBulkGakkenUserRepository.deleteAll();
    }
}
