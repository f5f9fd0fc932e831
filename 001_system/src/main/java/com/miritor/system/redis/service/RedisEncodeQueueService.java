/*
 * Spring service over RedisEncodeQueueRepository for encode-queue entries whose status takes
 * values from Constant.EncodeQueueStatus. Entries are saved, looked up by status either as a list
 * or as a single entry, listed when finished or in error, and deleted one at a time or as a list.
 * Its only logic is choosing which statuses to query.
 */
package com.miritor.system.redis.service;

import com.miritor.system.common.util.Constant;
import com.miritor.system.redis.model.RedisEncodeQueue;
import com.miritor.system.redis.repository.RedisEncodeQueueRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RedisEncodeQueueService {

    private RedisEncodeQueueRepository redisEncodeQueueRepository;

    @Autowired
    public RedisEncodeQueueService(RedisEncodeQueueRepository redisEncodeQueueRepository) {
        this.redisEncodeQueueRepository = redisEncodeQueueRepository;
    }

    public void save(RedisEncodeQueue redisEncodeQueue){
        redisEncodeQueueRepository.save(redisEncodeQueue);
    }

    /**
     * Returns every entry with the given status; compare findRedisEncodeQueueByStatus below, which
     * returns only one.
     */
    public List<RedisEncodeQueue> findAllByStatus(int status){
        return redisEncodeQueueRepository.findByStatus(status);
    }

    /**
     * Returns entries whose status is either finish or error, with a single repository call.
     */
    public List<RedisEncodeQueue> getAllByFinishOrError(){
        return redisEncodeQueueRepository.findAllByStatusOrStatus(Constant.EncodeQueueStatus.FINISH.getValue(),
                Constant.EncodeQueueStatus.ERROR.getValue());
    }

    /**
     * Returns a single entry rather than a list. The repository decides what comes back when no
     * entry or several entries match.
     */
    public RedisEncodeQueue findRedisEncodeQueueByStatus(int status){
        return redisEncodeQueueRepository.findRedisEncodeQueueByStatus(status);
    }

    public void delete(RedisEncodeQueue redisEncodeQueue){
        redisEncodeQueueRepository.delete(redisEncodeQueue);
    }

    public List<RedisEncodeQueue> findAll(){
        return (List<RedisEncodeQueue>) redisEncodeQueueRepository.findAll();
    }

    public void deleteAll(List<RedisEncodeQueue> redisEncodeQueueList){
        redisEncodeQueueRepository.deleteAll(redisEncodeQueueList);
    }
}
