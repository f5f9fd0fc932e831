/*
 * Declares single-result lookups of RedisVerifiedGakken entries by gidpk or by authorizeCode, each
 * returning null when nothing matches.
 */
package com.miritor.system.redis.repository;

import com.miritor.system.redis.model.RedisVerifiedGakken;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface RedisVerifiedGakkenRepository extends PagingAndSortingRepository<RedisVerifiedGakken, String> {
    RedisVerifiedGakken findByGidpk(String gidpk);

    RedisVerifiedGakken findByAuthorizeCode(String authorizeCode);
}
