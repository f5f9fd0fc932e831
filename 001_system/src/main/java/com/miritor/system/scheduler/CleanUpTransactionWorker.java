/*
 * Deletes stale payment transactions. Each run computes a cutoff one day before now and removes
 * every PENDING transaction created before it that has no user subscription plan id.
 */
package com.miritor.system.scheduler;

import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.entity.Transaction;
import com.miritor.system.service.transaction.TransactionService;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class CleanUpTransactionWorker extends JobWorker {

    private final TransactionService transactionService;
    public CleanUpTransactionWorker(TransactionService transactionService) {

        this.transactionService = transactionService;
    }

    @Override
    public JobType getJobType() {
        return null;
    }

    @Override
    public String getJobName() {
        return null;
    }

    @Override
    public Boolean isQueueEmpty() {
        return null;
    }

    @Override
    public void doWork() {
        // remove pending transactions created more than one day ago
        Date now = new Date();
        // 86400000 ms is 24 × 60 × 60 × 1000, so the cutoff is exactly 24 hours earlier. The same
        // Date object is moved back and used as the cutoff.
        long time = now.getTime() - 86400000L;
        now.setTime(time);
        List<Transaction> expiredTransactions = transactionService.getAllByCreatedBillBeforeAndUserSubscriptionPlanIdIsNull(
                now, MpiStatus.PENDING);
        // The delete call is skipped when nothing matched.
        if (!expiredTransactions.isEmpty()) {
            transactionService.deleteAll(expiredTransactions);
        }
    }
}
