/*
 * A SINGLE-type job named CheckOrderWorker. Its doWork body is empty, so each scheduled run
 * returns at once, and isQueueEmpty always reports false.
 */
package com.miritor.system.scheduler;

import com.miritor.system.service.manage_coupon.ManageCouponService;
import com.miritor.system.service.transaction.TransactionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CheckOrderWorker extends JobWorker{

    @Autowired
    TransactionService transactionService;

    @Autowired
    ManageCouponService manageCouponService;

    @Override
    public JobType getJobType() {
        return JobType.SINGLE;
    }

    @Override
    public String getJobName() {
        return "CheckOrderWorker";
    }

    @Override
    public Boolean isQueueEmpty() {
        return false;
    }

    @Override
    public void doWork() {
    }
}
