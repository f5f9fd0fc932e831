/*
 * Spring service wrapping RedisContentRepository for RedisContentData records whose status takes
 * values from Constant.StatusImport. Records are saved, fetched in batches by status, looked up by
 * user or importing id, and deleted. updatePendingRecord is the only method that changes data
 * itself: it sets each given record's status to pending before storing the batch.
 */
package com.miritor.system.redis.service;

import com.miritor.system.common.util.Constant;
import com.miritor.system.redis.model.RedisContentData;
import com.miritor.system.redis.repository.RedisContentRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class RedisContentService {

    private RedisContentRepository redisContentRepository;

    @Autowired
    public RedisContentService(RedisContentRepository redisContentRepository) {
        this.redisContentRepository = redisContentRepository;
    }

    public void save(RedisContentData redisContentData) {
        redisContentRepository.save(redisContentData);
    }

    /**
     * Does nothing for a null or empty list. Otherwise the passed objects themselves are set to
     * pending, so callers holding them see the new status as well, and then all of them are stored
     * in one saveAll call.
     */
    public void updatePendingRecord(List<RedisContentData> redisContentDataList) {
        if (redisContentDataList == null || redisContentDataList.isEmpty()) {
            return;
        }
        redisContentRepository.saveAll(
                redisContentDataList.stream().peek(redisContentData -> redisContentData.setStatus(Constant.StatusImport.PENDING.getValue())).collect(Collectors.toList())
        );
    }

    /**
     * Requests only page 0 with the given size, so each call returns at most size records. A size
     * below 1 makes PageRequest.of throw IllegalArgumentException.
     */
    public List<RedisContentData> getListRedisSectionDataByStatusAndSize(int status, int size) {
        return redisContentRepository.findByStatusOrderByCreatedDateAsc(status, PageRequest.of(0, size));
    }

    public List<RedisContentData> getListRedisContentDataByUserId(long userId) {
        return redisContentRepository.findByUserId(userId);
    }

    public void delete(List<RedisContentData> redisContentDataList) {
        redisContentRepository.deleteAll(redisContentDataList);
    }

    public List<RedisContentData> getListRedisContentDataByImportingId(String importingId) {
        return redisContentRepository.findByImportingId(importingId);
    }

    public void saveAll(List<RedisContentData> RedisSectionDataList) {
        redisContentRepository.saveAll(RedisSectionDataList);
    }

    /**
     * Fetches records in either the inactive or the error status with a single repository call.
     */
    public List<RedisContentData> getListInactiveAndError() {
        return redisContentRepository.findByStatusOrStatus(Constant.StatusImport.INACTIVE.getValue(),
                Constant.StatusImport.ERROR.getValue());
    }

    public List<RedisContentData> getAll() {
        return (List<RedisContentData>) redisContentRepository.findAll();
    }

    /**
     * Removes every stored record, not just a given list.
     */
    public void delete() {
        redisContentRepository.deleteAll();
    }
}
