/*
 * Declares derived queries over RedisUserData on its indexed status, userId and importingId
 * fields.
 */
package com.miritor.system.redis.repository;

import com.miritor.system.redis.model.RedisUserData;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface RedisUserRepository extends PagingAndSortingRepository<RedisUserData, String> {
    /**
     * Returns one page of records in the given status, oldest createdDate first; the Pageable sets
     * the page size and offset.
     */
    List<RedisUserData> findByStatusOrderByCreatedDateAsc(int status, Pageable pageable);

    List<RedisUserData> findByUserId(long userId);

    List<RedisUserData> findByImportingId(String importingId);

    List<RedisUserData> findByStatus(int status);

    /**
     * Matches records whose status equals either argument in a single query.
     */
    List<RedisUserData> findByStatusOrStatus(int statusPending, int statusRunning);
}
