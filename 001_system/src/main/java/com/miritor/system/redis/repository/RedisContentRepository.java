/*
 * Declares derived queries over RedisContentData by status, userId or importingId.
 */
package com.miritor.system.redis.repository;

import com.miritor.system.redis.model.RedisContentData;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface RedisContentRepository extends PagingAndSortingRepository<RedisContentData, String> {
    /**
     * Returns one page of records in the given status, oldest createdDate first; the Pageable sets
     * the page size and offset.
     */
    List<RedisContentData> findByStatusOrderByCreatedDateAsc(int status, Pageable pageable);

    List<RedisContentData> findByUserId(long userId);

    List<RedisContentData> findByImportingId(String importingId);

    List<RedisContentData> findByStatus(int status);

    /**
     * Matches records whose status equals either argument, so two states come back in one call.
     */
    List<RedisContentData> findByStatusOrStatus(int statusPending, int statusRunning);
}
