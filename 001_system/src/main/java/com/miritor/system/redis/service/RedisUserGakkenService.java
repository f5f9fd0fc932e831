/*
 * Pass-through Spring service over the Redis repository of user records staged for import, read by
 * import status, service admin, or as a bounded first page; callers drive saving and deleting.
 */
package com.miritor.system.redis.service;

import com.miritor.system.redis.model.RedisUserGakken;
import com.miritor.system.redis.repository.RedisUserGakkenRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class RedisUserGakkenService {

    @Autowired
    private RedisUserGakkenRepository redisUserGakkenRepository;

    public void save(RedisUserGakken redisUserGakken) {
        redisUserGakkenRepository.save(redisUserGakken);
    }

    public void saveAll(List<RedisUserGakken> redisUserGakkens) {
        redisUserGakkenRepository.saveAll(redisUserGakkens);
    }

    public void deleteAll(List<RedisUserGakken> redisUserGakkens) {
        redisUserGakkenRepository.deleteAll(redisUserGakkens);
    }

    public List<RedisUserGakken> getSizeByStatusImport(int status, int size) {
        // Returns at most size records from the first page; PageRequest.of rejects a size below 1
        // with IllegalArgumentException.
        return redisUserGakkenRepository.findAllByStatusImport(status, PageRequest.of(0, size));
    }

    /**
     * Returns a single record with the given status, or whatever the repository yields when none
     * match.
     */
    public RedisUserGakken getFirstByStatusImport(int status) {
        return redisUserGakkenRepository.findFirstByStatusImport(status);
    }

    public List<RedisUserGakken> getByStatusImport(int status) {
        return redisUserGakkenRepository.findByStatusImport(status);
    }

    /**
     * Narrows the status filter to one service admin, so imports for different admins can be
     * handled separately.
     */
    public List<RedisUserGakken> getByStatusImportAndServiceAdminId(int status, Long serviceAdminId) {
        return redisUserGakkenRepository.findByStatusImportAndServiceAdminId(status, serviceAdminId);
    }

    public RedisUserGakken getFirstByStatusImportAndServiceAdminId(int status, Long serviceAdminId) {
        return redisUserGakkenRepository.findFirstByStatusImportAndServiceAdminId(status, serviceAdminId);
    }

    public List<RedisUserGakken> getByServiceAdminId(Long serviceAdminId) {
        return redisUserGakkenRepository.findByServiceAdminId(serviceAdminId);
    }

}
