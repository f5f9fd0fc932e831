/*
 * Pages one user's subscription-plan rows with native MySQL. A union subquery picks the rows to
 * show and is joined to subscription_plan to filter by plan name. The same FROM and ORDER BY text
 * feeds a list query with a LIMIT clause and a count query without one. The page is rebuilt from
 * the 1-based page number the caller passes.
 */
package com.miritor.system.repository.custom;

import com.miritor.system.entity.UserAndSubscriptionPlan;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
public class CustomizedUserAndSubscriptionPlanRepositoryImpl implements CustomizedUserAndSubscriptionPlanRepository{
    private static final Logger log = LoggerFactory.getLogger(CustomizedUserAndSubscriptionPlanRepositoryImpl.class);

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public Page<UserAndSubscriptionPlan> getPageCustomUserSubscriptionPlanByUserId(long userId, String searchKey, int numberPage, int numberSize, boolean isAsc, String sortField) {
        String typeSort = isAsc ? "ASC" : "DESC";
        // Only expired_date is kept; any other value becomes created_date, so only these two
        // column names reach the ORDER BY. A null sortField throws NullPointerException at the
        // switch.
        switch (sortField) {
            case "expired_date":
                break;
            default:
                sortField = "created_date";
                break;
        }
        String getSql = "SELECT sub.*";
        String countAll = "SELECT count(sub.id)";
        // The first branch covers each plan that has no status 1 row for this user, keeping that
        // plan's status 3 row whose created_date is not older than any other status 3 row of the
        // same plan. The union then adds every status 1 row. For example, a plan with status 3
        // rows created at t1 < t2 and no status 1 row contributes only the t2 row. Rows with equal
        // created_date values are both kept.
        String sql = " FROM (SELECT * FROM `user_subscription_plan` usp1 WHERE user_id = :userId AND status = 3\n" +
                "AND id IN (SELECT id FROM user_subscription_plan usp3 WHERE status = 3 and user_id = :userId \n" +
                "           AND usp3.created_date >= ALL (SELECT usp4.created_date FROM user_subscription_plan usp4 WHERE status = 3 and user_id = :userId and usp4.subscription_plan_id = usp3.subscription_plan_id) )\n" +
                "AND NOT EXISTS (SELECT * FROM user_subscription_plan usp5 WHERE user_id = :userId AND status = 1 AND usp5.subscription_plan_id = usp1.subscription_plan_id)\n" +
                "UNION\n" +
                "SELECT * from user_subscription_plan where status = 1 and user_id = :userId) sub LEFT JOIN subscription_plan sp on sub.subscription_plan_id = sp.id WHERE sp.name like :searchKey ORDER BY sub.";
        sql += sortField + " " + typeSort;
        String page = " LIMIT %d,%d";
        // numberPage counts from 1, so page 2 of size 10 gives LIMIT 10,10. These values are
        // formatted into the text as integers, not bound as parameters.
        page = String.format(page, numberSize * (numberPage - 1), numberSize);
        Query queryUserAndSubscriptionPlans = entityManager.createNativeQuery(getSql + sql + page, UserAndSubscriptionPlan.class);
        queryUserAndSubscriptionPlans.setParameter("userId", userId);
        queryUserAndSubscriptionPlans.setParameter("searchKey", "%" + searchKey + "%");

        // The count is built without the LIMIT, so it totals all matching rows.
        Query countUserAndSubscriptionPlans = entityManager.createNativeQuery(countAll + sql);
        countUserAndSubscriptionPlans.setParameter("userId", userId);
        countUserAndSubscriptionPlans.setParameter("searchKey", "%" + searchKey + "%");
        List<UserAndSubscriptionPlan> userAndSubscriptionPlans = queryUserAndSubscriptionPlans.getResultList();
        List<?> count = countUserAndSubscriptionPlans.getResultList();
        // The native count comes back as one untyped value. It is parsed from its string form, and
        // an empty result counts as zero.
        long total = count != null && !count.isEmpty() ? Long.parseLong(count.get(0).toString()) : 0;
        // PageRequest is zero-based, hence numberPage - 1. A numberPage below 1 makes it throw
        // IllegalArgumentException.
        Pageable pageable = PageRequest.of(numberPage - 1, numberSize);
        return new PageImpl<>(userAndSubscriptionPlans, pageable, total);
    }
}
