/*
 * Supports subscription-plan features: it creates and saves the links between a plan and its
 * content groups, resolves the signed-in User from an AuthUser according to system role, converts
 * a duration into days, and computes an expiry date for each subscription term. Apart from the
 * injected link service, the methods share no state and can be called in any order.
 */
package com.miritor.system.helper;

import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.enumManage.SubscriptionTerm;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.SubscriptionPlan;
import com.miritor.system.entity.SubscriptionPlanAndContentGroup;
import com.miritor.system.entity.User;
import com.miritor.system.service.subscription_plan_content_group.SubscriptionPlanAndContentGroupService;
import com.miritor.system.service.user.UserService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SubscriptionPlanHelper {

    @Autowired
    private SubscriptionPlanAndContentGroupService subscriptionPlanAndContentGroupService;

    /**
     * Builds one link per content group, copying company and service admin ids from the plan, so
     * the plan must already have its id. An empty list skips the save and returns an empty list,
     * and a duplicate group yields a duplicate link.
     */
    public List<SubscriptionPlanAndContentGroup> addSubscriptionPlanAndContentGroup(List<ContentGroup> contentGroups, SubscriptionPlan subscriptionPlan){
        List<SubscriptionPlanAndContentGroup> subscriptionPlanAndContentGroups = new ArrayList<>();
        for (ContentGroup contentGroup : contentGroups) {
            SubscriptionPlanAndContentGroup subscriptionContentGroup = new SubscriptionPlanAndContentGroup();
            subscriptionContentGroup.setCompanyId(subscriptionPlan.getCompanyId());
            subscriptionContentGroup.setServiceAdminId(subscriptionPlan.getServiceAdminId());
            subscriptionContentGroup.setContentGroupId(contentGroup.getId());
            subscriptionContentGroup.setSubscriptionPlanId(subscriptionPlan.getId());
            subscriptionPlanAndContentGroups.add(subscriptionContentGroup);
        }
        if (!subscriptionPlanAndContentGroups.isEmpty()) this.subscriptionPlanAndContentGroupService.saveAll(subscriptionPlanAndContentGroups);
        return subscriptionPlanAndContentGroups;
    }
    /**
     * End users are looked up by their id and active status. Any other role is looked up by
     * passing the AuthUser id as the user-group id together with the company and service admin
     * ids. A null result is rejected with ERR_USER_NOT_FOUND.
     */
    public User getUser(AuthUser authUser, UserService userService){
        User user;
        if (authUser.getSystemRole().equals(Constant.SystemRole.END_USER))
            user = userService.getByIdAndStatus(authUser.getId(),Constant.Status.ACTIVE.getValue());
        else  user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(authUser.getId(), authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
        return  user;
    }
    // Converts a duration into days: type 1 counts 30-day months, type 2 counts 365-day years
    public int getDuration(int duration, int type){
        // For example, 3 with type 1 gives 90 and with type 2 gives 1095; any other type returns
        // the duration unchanged, and large values can overflow int.
        switch (type){
            case 1:
                duration = duration * 30;
                break;
            case 2:
                duration = duration * 365;
                break;
            default:
                break;
        }
        return duration;
    }
    /**
     * BY_DAYS adds numberDate days and keeps the time of day, so Jan 30 plus 5 gives Feb 4.
     * END_OF_MONTH gives midnight on the first of the next month, so Mar 17 gives Apr 1. Any other
     * term returns the input instant. Calendar uses the default time zone, and the milliseconds
     * are never cleared.
     */
    public Date calculateExpiredDate(Date date, SubscriptionTerm subscriptionTerm, int numberDate){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        switch (subscriptionTerm){
            case BY_DAYS:
                calendar.add(Calendar.DAY_OF_MONTH, numberDate);
                break;
            case BY_DATE:
                // Calendar is lenient by default, so a day past the month's end rolls into the
                // next month; for example, 31 in April resolves to May 1.
                calendar.set(Calendar.DAY_OF_MONTH , numberDate );
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                // Only a target strictly after the start is kept: with a start of the 20th at
                // 10:00, numberDate 15 moves to the 15th of the next month, while 25 stays in the
                // current month.
                if ((calendar.getTime().getTime() - date.getTime()) <= 0)
                    calendar.add(Calendar.MONTH, 1);
                break;
            case END_OF_MONTH:
                calendar.add(Calendar.MONTH, 1);
                calendar.set(Calendar.DAY_OF_MONTH , 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                break;
            default:
                break;
        }
        return calendar.getTime();
    }
}
