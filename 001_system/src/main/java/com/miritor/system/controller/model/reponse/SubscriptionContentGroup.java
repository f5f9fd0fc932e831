/*
 * Pairs a subscription plan's id with one content group's id and name in a single flat row.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.SubscriptionPlan;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class SubscriptionContentGroup {

    private Long contentGroupId;
    private String subscriptionPlanId;
    private String contentGroupName;

    /**
     * Reads only the plan's id and the group's id and name; a null for either argument throws
     * NullPointerException.
     */
    public SubscriptionContentGroup(SubscriptionPlan subscriptionPlan, ContentGroup contentGroup) {
        contentGroupId = contentGroup.getId();
        subscriptionPlanId = subscriptionPlan.getId();
        contentGroupName = contentGroup.getName();
    }
}
