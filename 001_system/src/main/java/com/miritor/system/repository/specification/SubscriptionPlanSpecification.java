/*
 * Builds a specification for active subscription plans of one company and service admin, ordered
 * newest created first. It can add a name search and a public-only rule for users, and it can
 * exclude given plan ids. When a non-zero content group id is given, it adds the plan-to-group
 * link table as a second root so that only plans linked to that group remain.
 */
package com.miritor.system.repository.specification;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.SubscriptionPlan;
import com.miritor.system.entity.SubscriptionPlanAndContentGroup;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;

@Component
public class SubscriptionPlanSpecification {

    /**
     *  Filter subscription plans excluding the ids in the list. Get all status is active of subscription plans.
     * */
    public Specification<SubscriptionPlan> doFilterSubscriptionPlan(List<String> ids, Long companyId,
                                                                    Long serviceAdminId, Long contentGroupId,
                                                                    String searchKey, boolean isUser) {
        return (subscriptionPlanRoot, cq, cb) -> {
            cq.distinct(true);
            List<Predicate> predicates = new ArrayList<>();

            // Blank or whitespace-only keys are skipped. Otherwise the untrimmed key is wrapped in
            // % wildcards, so "gold" becomes "%gold%". The or around a single predicate matches
            // exactly that predicate.
            if(searchKey != null && !searchKey.trim().isEmpty()) {
                predicates.add(cb.or(
                        cb.like(subscriptionPlanRoot.get("name"), "%" + searchKey + "%")
                ));
            }

            predicates.add(cb.equal(subscriptionPlanRoot.get("status"), Constant.Status.ACTIVE.getValue()));
            predicates.add(cb.equal(subscriptionPlanRoot.get("companyId"), companyId));
            predicates.add(cb.equal(subscriptionPlanRoot.get("serviceAdminId"), serviceAdminId));

            // Users only see plans shown to the public.
            if(isUser) {
                predicates.add(cb.equal(subscriptionPlanRoot.get("isShowPublic"), true));
            }

            // A null or empty id list adds no exclusion.
            if(ids != null && !ids.isEmpty()) {
                predicates.add(subscriptionPlanRoot.get("id").in(ids).not());
            }

            // A contentGroupId of 0 is treated like null, and no group restriction is added.
            if(contentGroupId != null && contentGroupId != 0) {
                // The link table is an extra root, tied to the plan by subscriptionPlanId.
                Root<SubscriptionPlanAndContentGroup> subscriptionPlanAndContentGroupRoot = cq.from(SubscriptionPlanAndContentGroup.class);
                predicates.add(cb.equal(subscriptionPlanRoot.get("id"), subscriptionPlanAndContentGroupRoot.get("subscriptionPlanId")));
                predicates.add(cb.equal(subscriptionPlanAndContentGroupRoot.get("contentGroupId"), contentGroupId));
            }

            cq.orderBy(cb.desc(subscriptionPlanRoot.get("createdDate")));
            return cb.and(predicates.toArray(new Predicate[0]));
        };
    }
}
