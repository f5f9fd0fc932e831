/*
 * Declares lookups of RedisSession entries by access token, user, user group and company.
 */
package com.miritor.system.redis.repository;

import com.miritor.system.redis.model.RedisSession;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface RedisSessionRepository extends PagingAndSortingRepository<RedisSession, String> {
    /**
     * Both access-token methods carry the same query; this one returns every match, while
     * findByAccessToken yields a single session.
     */
    @Query("select * from RedisSession where accessToken = ?1")
    List<RedisSession> findAllByAccessToken(String accessToken);

    @Query("select * from RedisSession where accessToken = ?1")
    RedisSession findByAccessToken(String accessToken);

    List<RedisSession> findByUserGroupId(long userGroupId);

    List<RedisSession> findByUserId(long userId);

    List<RedisSession> findByCompanyId(long companyId);

    /**
     * Takes boxed Long ids, unlike the other finders, and matches only sessions that have both the
     * company and the user group.
     */
    List<RedisSession> findByCompanyIdAndUserGroupId(Long companyId, Long userGroupId);
}
