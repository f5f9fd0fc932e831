/*
 * Builds a specification for active coupons of one company and service admin, ordered newest
 * first. When a subscription plan id is given, it also adds the coupon-to-plan link table as a
 * second root. It then keeps only coupons tied to that plan that still have uses left and whose
 * expiry is no earlier than one day before the query is built.
 */
package com.miritor.system.repository.specification;

import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.entity.CouponAndSubscriptionPlan;
import com.miritor.system.entity.ManageCoupon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;

@Component
public class ManageCouponSpecification {

    /**
     *  Filter manage coupons.
     * */
    public Specification<ManageCoupon> doFilterManageCoupon(long companyId, Long serviceAdminId,
                                                            String subscriptionPlanId) {
        return (couponRoot, cq, cb) -> {
            cq.distinct(true);
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(cb.equal(couponRoot.get("status"), Constant.Status.ACTIVE.getValue()));
            predicates.add(cb.equal(couponRoot.get("companyId"), companyId));
            predicates.add(cb.equal(couponRoot.get("serviceAdminId"), serviceAdminId));

            // With a null plan id, only the status, company and service admin filters apply, and
            // usage and expiry are not checked.
            if(subscriptionPlanId != null) {
                // The link table is added as an extra root and tied to the coupon by
                // manageCouponId.
                Root<CouponAndSubscriptionPlan> couponAndSubscriptionPlanRoot = cq.from(CouponAndSubscriptionPlan.class);
                predicates.add(cb.equal(couponRoot.get("id"), couponAndSubscriptionPlanRoot.get("manageCouponId")));
                predicates.add(cb.equal(couponAndSubscriptionPlanRoot.get("subscriptionPlanId"), subscriptionPlanId));

                // If unlimited or number of used less than number of usages.
                predicates.add(cb.or(
                        cb.equal(couponRoot.get("isUnlimited"), true),
                        cb.lessThan(couponRoot.get("numberOfUsed"), couponRoot.get("numberOfUsages"))
                ));

                // Expired date is not earlier than one day ago.
                final Date date = DateUtil.addDays(new Date(), -1);
                // The cutoff is one day before the moment the query is built. For example, a query
                // built at 10:00 keeps coupons whose expiredDate is at or after 10:00 the previous
                // day.
                predicates.add(cb.greaterThanOrEqualTo(couponRoot.get("expiredDate"), date));
            }

            // Coupons are returned newest created first in both branches.
            cq.orderBy(cb.desc(couponRoot.get("createdDate")));
            return cb.and(predicates.toArray(new Predicate[0]));
        };
    }
}
