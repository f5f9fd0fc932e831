package com.miritor.system.scheduler;

/**
 * Base of the scheduled workers run by SchedulerService.
 */
public abstract class JobWorker {

    /** How a job may run: SINGLE = one instance at a time. */
    public enum JobType {
        SINGLE, MULTIPLE
    }

    public abstract JobType getJobType();

    public abstract String getJobName();

    public abstract Boolean isQueueEmpty();

    public abstract void doWork();
}
