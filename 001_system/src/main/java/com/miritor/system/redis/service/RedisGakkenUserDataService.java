/*
 * Spring service giving access to RedisGakkenUserData records through
 * RedisGakkenUserDataRepository. It saves records in bulk or singly, deletes a list or everything,
 * looks a record up by its string id, and reads all records. Only getById adds logic, turning the
 * repository's Optional into a plain value.
 */
package com.miritor.system.redis.service;

import com.miritor.system.redis.model.RedisGakkenUserData;
import com.miritor.system.redis.repository.RedisGakkenUserDataRepository;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RedisGakkenUserDataService {

    @Autowired
    private RedisGakkenUserDataRepository redisGakkenUserDataRepository;

    public void saveAll(List<RedisGakkenUserData> redisGakkenUserDataList){
        redisGakkenUserDataRepository.saveAll(redisGakkenUserDataList);
    }

    public void deleteAll(List<RedisGakkenUserData> redisGakkenUserDataList){
        redisGakkenUserDataRepository.deleteAll(redisGakkenUserDataList);
    }

    /**
     * Removes every stored record, unlike the overload above, which removes only the given list.
     */
    public void deleteAll(){
        redisGakkenUserDataRepository.deleteAll();
    }

    public void save(RedisGakkenUserData redisGakkenUserData){
        redisGakkenUserDataRepository.save(redisGakkenUserData);
    }

    /**
     * Returns null, not an Optional, when no record has this id, so callers must check for null
     * before using the result.
     */
    public RedisGakkenUserData getById(String id){
        Optional<RedisGakkenUserData> gakkenUserData = redisGakkenUserDataRepository.findById(id);
        if (gakkenUserData.isPresent()){
            return gakkenUserData.get();
        }
        else {
            return null;
        }
    }

    public List<RedisGakkenUserData> getAll(){
        return (List<RedisGakkenUserData>) redisGakkenUserDataRepository.findAll();
    }
}
