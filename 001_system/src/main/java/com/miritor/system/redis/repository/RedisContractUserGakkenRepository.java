/*
 * Declares lookups of RedisContractUserGakken entries, either all of them or those with a given
 * memberId.
 */
package com.miritor.system.redis.repository;

import com.miritor.system.redis.model.RedisContractUserGakken;

import java.util.List;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface RedisContractUserGakkenRepository extends PagingAndSortingRepository<RedisContractUserGakken, String> {
    /**
     * Having no criteria, this returns every entity as a List rather than the Iterable from
     * findAll.
     */
    List<RedisContractUserGakken> findAllBy();

    List<RedisContractUserGakken> findAllByMemberId(String memberId);
}
