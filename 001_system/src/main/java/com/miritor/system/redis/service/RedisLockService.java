package com.miritor.system.redis.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.integration.redis.util.RedisLockRegistry;
import org.springframework.stereotype.Service;

/**
 * Cluster-wide locks by key over the RedisLockRegistry of RedisConfig. A lock is held by the
 * thread that took it, so unlock must run on that thread.
 */
@Service
public class RedisLockService {

    @Autowired
    private RedisLockRegistry redisLockRegistry;

    /**
     * Returns at once: true when the lock was taken, false when another holder has it.
     */
    public boolean tryLock(String key) {
        return redisLockRegistry.obtain(key).tryLock();
    }

    public void unlock(String key) {
        redisLockRegistry.obtain(key).unlock();
    }
}
