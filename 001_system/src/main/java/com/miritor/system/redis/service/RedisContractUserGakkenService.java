/*
 * Spring service passing RedisContractUserGakken records to RedisContractUserGakkenRepository. It
 * saves records singly or in bulk, deletes a given list, and reads either all records or those for
 * one member id. It keeps no state and adds no checks, so empty, null or failing input is left to
 * the repository.
 */
package com.miritor.system.redis.service;

import com.miritor.system.redis.model.RedisContractUserGakken;
import com.miritor.system.redis.repository.RedisContractUserGakkenRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RedisContractUserGakkenService {

    @Autowired
    private RedisContractUserGakkenRepository redisContractUserGakkenRepository;

    public void save(RedisContractUserGakken redisContractUserGakken){
        redisContractUserGakkenRepository.save(redisContractUserGakken);
    }

    public void saveAll(List<RedisContractUserGakken> redisContractUserGakkens){
        redisContractUserGakkenRepository.saveAll(redisContractUserGakkens);
    }

    public void deleteAll(List<RedisContractUserGakken> redisContractUserGakkens){
        redisContractUserGakkenRepository.deleteAll(redisContractUserGakkens);
    }

    /**
     * Reads through the repository's findAllBy query rather than findAll, so the result needs no
     * cast to List.
     */
    public List<RedisContractUserGakken> getAll(){
        return redisContractUserGakkenRepository.findAllBy();
    }

    public List<RedisContractUserGakken> getAllByMemberId(String memberId){
        return redisContractUserGakkenRepository.findAllByMemberId(memberId);
    }
}
