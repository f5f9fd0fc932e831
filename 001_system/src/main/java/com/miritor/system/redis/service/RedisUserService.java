/*
 * Pass-through Spring service over the Redis repository of user-import records, used to store
 * batches, mark them pending, and read them by user, import id or status. getListByStatusAndSize
 * hands out the oldest records of a status first in bounded batches.
 */
package com.miritor.system.redis.service;

import com.miritor.system.common.util.Constant;
import com.miritor.system.redis.model.RedisUserData;
import com.miritor.system.redis.repository.RedisUserRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class RedisUserService {

    private RedisUserRepository redisUserRepository;

    @Autowired
    public RedisUserService(RedisUserRepository redisUserRepository) {
        this.redisUserRepository = redisUserRepository;
    }

    public void saveAll(List<RedisUserData> redisUserDataList) {
        redisUserRepository.saveAll(redisUserDataList);
    }

    public void save(RedisUserData redisUserData) {
        redisUserRepository.save(redisUserData);
    }

    public void updatePendingRecord(List<RedisUserData> redisUserDataList) {
        if (redisUserDataList != null && !redisUserDataList.isEmpty()) {
            // Each record's status is set to PENDING in place before saving, so the caller's
            // objects are changed too; a null or empty list writes nothing.
            redisUserRepository.saveAll(redisUserDataList.stream().peek(redisContentData -> {
                redisContentData.setStatus(Constant.StatusImport.PENDING.getValue());
            }).collect(Collectors.toList()));
        }
    }

    public List<RedisUserData> getAll() {
        return (List<RedisUserData>) redisUserRepository.findAll();
    }

    public void deleteAll(List<RedisUserData> redisUserDataList) {
        redisUserRepository.deleteAll(redisUserDataList);
    }

    public List<RedisUserData> getListRedisUserDataByUserId(long userId) {
        return redisUserRepository.findByUserId(userId);
    }

    public List<RedisUserData> getListByStatusAndSize(int status, int size) {
        // Fetches the first page only, ordered by creation date ascending, so repeated calls keep
        // returning the oldest matching records until their status changes; size must be at least
        // 1 for PageRequest.of.
        return redisUserRepository.findByStatusOrderByCreatedDateAsc(status, PageRequest.of(0, size));
    }

    public List<RedisUserData> getListRedisUSerDataByImportingId(String importingId) {
        return redisUserRepository.findByImportingId(importingId);
    }

    public List<RedisUserData> getByStatus(int status) {
        return redisUserRepository.findByStatus(status);
    }

    public List<RedisUserData> getListInactiveAndError() {
        // Returns records whose status is either INACTIVE or ERROR in one query.
        return redisUserRepository.findByStatusOrStatus(Constant.StatusImport.INACTIVE.getValue(), Constant.StatusImport.ERROR.getValue());
    }
}
