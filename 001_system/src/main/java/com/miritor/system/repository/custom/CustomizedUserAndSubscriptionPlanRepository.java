/*
 * Declares a paged lookup of one user's subscription plans, with a 1-based page number, a
 * plan-name search term and a sort field.
 */
package com.miritor.system.repository.custom;

import com.miritor.system.entity.UserAndSubscriptionPlan;

import org.springframework.data.domain.Page;

public interface CustomizedUserAndSubscriptionPlanRepository {
    Page<UserAndSubscriptionPlan> getPageCustomUserSubscriptionPlanByUserId(long userId, String searchKey, int numberPage, int numberSize, boolean isAsc, String sortField);
}
