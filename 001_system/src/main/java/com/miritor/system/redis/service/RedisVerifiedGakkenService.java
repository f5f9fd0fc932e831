/*
 * Pass-through Spring service over a Redis repository of verified external-login records, found by
 * gidpk or by authorize code and saved or deleted by the caller.
 */
package com.miritor.system.redis.service;

import com.miritor.system.redis.model.RedisVerifiedGakken;
import com.miritor.system.redis.repository.RedisVerifiedGakkenRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RedisVerifiedGakkenService {

    @Autowired
    private RedisVerifiedGakkenRepository redisVerifiedGakkenRepository;

    public void delete(RedisVerifiedGakken redisVerifiedGakken) {
        redisVerifiedGakkenRepository.delete(redisVerifiedGakken);
    }

    public RedisVerifiedGakken getByGidpk(String gidpk) {
        return redisVerifiedGakkenRepository.findByGidpk(gidpk);
    }

    /**
     * Looks a record up by the authorize code stored with it, independent of the gidpk key.
     */
    public RedisVerifiedGakken getByAuthorizeCode(String authorizeCode) {
        return redisVerifiedGakkenRepository.findByAuthorizeCode(authorizeCode);
    }

    public void save(RedisVerifiedGakken redisVerifiedGakken) {
        redisVerifiedGakkenRepository.save(redisVerifiedGakken);
    }
}
