/*
 * Declares status-based lookups over RedisEncodeQueue entries.
 */
package com.miritor.system.redis.repository;

import com.miritor.system.redis.model.RedisEncodeQueue;

import java.util.List;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface RedisEncodeQueueRepository extends PagingAndSortingRepository<RedisEncodeQueue, String> {
    List<RedisEncodeQueue> findByStatus(int status);

    List<RedisEncodeQueue> findAllByStatusOrStatus(int status, int status2);

    /**
     * Returns a single entry for the status: null when none matches, and Spring Data throws
     * IncorrectResultSizeDataAccessException when several do.
     */
    RedisEncodeQueue findRedisEncodeQueueByStatus(int status);
}
