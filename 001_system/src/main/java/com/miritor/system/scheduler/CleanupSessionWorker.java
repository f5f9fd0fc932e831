/*
 * A SINGLE-type job registered under the name CleanupTokenWorker. Each run hands off to the Redis
 * session service's deleteOldToken, which takes no arguments, so any age rule lives in that
 * service.
 */
package com.miritor.system.scheduler;

import com.miritor.system.redis.service.RedisSessionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CleanupSessionWorker extends JobWorker {

    @Autowired
    private RedisSessionService redisSessionService;

    @Override
    public JobType getJobType() {
        return JobType.SINGLE;
    }

    @Override
    public String getJobName() {
        return "CleanupTokenWorker";
    }

    @Override
    public Boolean isQueueEmpty() {
        return false;
    }

    @Override
    public void doWork() {
        // delete old tokens
        redisSessionService.deleteOldToken();
    }
}
