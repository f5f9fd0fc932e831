/*
 * Exposes a REST API under /api/v1/manage-coupon for service or company admins to create, read,
 * list, update and soft-delete coupons, and for end or group users to look up a coupon by code for
 * one subscription plan. Each admin handler first loads the caller's active company and passes it
 * to CompanyHelper.checkAuthUserForRoleService. It then scopes its coupon, plan and link queries
 * by the caller's company id and service admin id. Links between a coupon and its plans are
 * separate CouponAndSubscriptionPlan rows, written after the coupon is saved, and responses pair
 * each coupon with its linked plans. Expiry dates arrive as yyyy/MM/dd, are set to 23:59:59 in the
 * service admin's time zone and are stored through DateUtil.convertToUTC.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.client_reponse.UserCouponResponse;
import com.miritor.system.controller.model.reponse.CouponSubscriptionPlan;
import com.miritor.system.controller.model.reponse.ManageCouponResponse;
import com.miritor.system.controller.model.reponse.PagingResponse;
import com.miritor.system.controller.model.request.AddManageCoupon;
import com.miritor.system.controller.model.request.UpdateManageCoupon;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.CouponAndSubscriptionPlan;
import com.miritor.system.entity.ManageCoupon;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionPlan;
import com.miritor.system.entity.User;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.coupon_subscription_plan.CouponAndSubscriptionPlanService;
import com.miritor.system.service.manage_coupon.ManageCouponService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.subscription_plan.SubscriptionPlanService;
import com.miritor.system.service.user.UserService;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The handlers share the date formatters and injected services below and hold no other state;
 * responseUtil and validatePageSize come from AbstractBaseController.
 */
@RestController
@RequestMapping("/api/v1/manage-coupon")
public class ManageCouponController extends AbstractBaseController {
    private static final Logger log = LoggerFactory.getLogger(ManageCouponController.class);
    /**
     * Produces the six-digit coupon suffix, two digits each for year, month and day of the
     * creation date. Together with the name it forms the uniqueness key checked on create and
     * update.
     */
    private final SimpleDateFormat stringFormat = new SimpleDateFormat("yyMMdd");
    /**
     * Parses the expiry date as the client sends it in add and update requests; no time part is
     * expected.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Turns the end-of-day expiry back into text so DateUtil.convertToUTC can read it as local
     * time in the chosen zone.
     */
    private final SimpleDateFormat timeDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Autowired
    private SubscriptionPlanService subscriptionPlanService;
    @Autowired
    private CouponAndSubscriptionPlanService couponAndSubscriptionPlanService;
    @Autowired
    private ManageCouponService manageCouponService;
    @Autowired
    private ServiceAdminService serviceAdminService;
    @Autowired
    private UserService userService;
    @Autowired
    private CompanyService companyService;
    @Autowired
    private CompanyHelper companyHelper;

    /**
     * Creates a coupon and its plan links. The caller's service admin must exist and have
     * isShowSubscriptionStatus set, otherwise the request fails with ERR_FORBIDDEN before anything
     * is written.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/add", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> addManageCoupon(@Valid @RequestBody AddManageCoupon addManageCoupon, @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        if (!serviceAdmin.isShowSubscriptionStatus()) {
            throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
        }
        // The service admin's user record supplies the time zone used to interpret the expiry
        // date.
        User userServiceAdmin = userService.getUserServiceAdmin(serviceAdmin.getId(), serviceAdmin.getCompanyId());
        ValidatorUtil.notNull(userServiceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        // The return value is discarded, so this line only matters for whatever check getEnum
        // performs on the requested type.
        Constant.CouponType.getEnum(addManageCoupon.getCouponType());
        Date expiredDate = DateUtil.parseStringToDate(addManageCoupon.getExpiredDate().trim(), dateFormat);
        // Moves the parsed midnight to 23:59:59.000 so the coupon stays valid for the whole final
        // day rather than expiring as it begins.
        expiredDate = DateUtil.setTime(expiredDate, 23, 59, 59, 0);
        String expiredDateStr = timeDateFormat.format(expiredDate);
        // Asia/Tokyo is the default zone when the admin user has no time zone or only blank text.
        ZoneId zoneId = ZoneId.of("Asia/Tokyo");

        // ZoneId.of throws on an unknown or malformed id; the catch maps that to ERR_ZONE_ID, the
        // same error used when the conversion below returns null.
        try {
            if (userServiceAdmin.getTimeZone() != null && !userServiceAdmin.getTimeZone().trim().isEmpty()) {
                zoneId = ZoneId.of(userServiceAdmin.getTimeZone());
            }
        } catch (Exception e) {
            throw new ApplicationException(APIStatus.ERR_ZONE_ID);
        }

        Date expiredDateUtc = DateUtil.convertToUTC(zoneId, expiredDateStr);
        if (expiredDateUtc == null) {
            throw new ApplicationException(APIStatus.ERR_ZONE_ID);
        }

        // Stays null when no plan ids are sent, which later skips link creation and leaves the
        // response's plan list empty.
        List<SubscriptionPlan> subscriptionPlans = null;
        if (!addManageCoupon.getSubscriptionPlanIds().isEmpty()) {
            subscriptionPlans = subscriptionPlanService.getAllByIdInAndCompanyIdAndServiceAdminId(addManageCoupon.getSubscriptionPlanIds(),
                    authUser.getCompanyId(), authUser.getServiceAdminId());
            // The count check rejects the whole request if any id is missing or belongs to another
            // company or service admin. Example: three ids with only two found under this admin
            // gives ERR_SUBSCRIPTION_PLAN_NOT_FOUND.
            if (addManageCoupon.getSubscriptionPlanIds().size() != subscriptionPlans.size()) {
                throw new ApplicationException(APIStatus.ERR_SUBSCRIPTION_PLAN_NOT_FOUND);
            }
        }

        // The suffix is taken from the server's current date, so the same name can be reused on a
        // different day but not twice on the same day.
        String suffix = this.stringFormat.format(new Date());
        String name = addManageCoupon.getName().trim();
        StringUtil.isValidFormatName(name);
        // Lookup of an existing coupon with the same company, service admin, name and today's
        // suffix; any match fails the request with ERR_NAME_EXISTED.
        ManageCoupon exitedName = manageCouponService.getByCompanyIdAndServiceAdminIdAndNameAndSuffix(authUser.getCompanyId(), authUser.getServiceAdminId(),
                name, suffix);
        ValidatorUtil.mustNull(exitedName, APIStatus.ERR_NAME_EXISTED);

        ManageCoupon manageCoupon = new ManageCoupon();
        manageCoupon.setUnlimited(addManageCoupon.isUnlimited());
        // A limited coupon needs an explicit usage cap; an unlimited one leaves numberOfUsages
        // unset.
        if (!manageCoupon.isUnlimited()) {
            if (addManageCoupon.getNumberOfUsages() == null) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "NumberOfUsage is null");
            }
            manageCoupon.setNumberOfUsages(addManageCoupon.getNumberOfUsages());
        }
        manageCoupon.setCompanyId(authUser.getCompanyId());
        manageCoupon.setServiceAdminId(authUser.getServiceAdminId());
        manageCoupon.setName(name);
        manageCoupon.setSuffix(suffix);
        manageCoupon.setCouponType(addManageCoupon.getCouponType());
        manageCoupon.setExpiredDate(expiredDateUtc);
        manageCoupon.setStatus(Constant.Status.ACTIVE.getValue());
        // Only the field matching the coupon type is copied, so a percentage coupon gets no
        // currency value and any other type gets no percentage.
        if (Constant.CouponType.PERCENTAGE.getValue() == manageCoupon.getCouponType()) {
            manageCoupon.setPercentage(addManageCoupon.getPercentage());
        } else {
            manageCoupon.setCurrency(addManageCoupon.getCurrency());
        }

        // The coupon is saved first because the link rows below read manageCoupon.getId().
        manageCouponService.save(manageCoupon);

        List<CouponSubscriptionPlan> couponSubscriptionPlans = new ArrayList<>();
        if (subscriptionPlans != null) {
            List<CouponAndSubscriptionPlan> couponAndSubscriptionPlans = new ArrayList<>();
            // Each found plan produces two objects: a link entity to persist and a
            // CouponSubscriptionPlan for the response.
            for (SubscriptionPlan subscriptionPlan : subscriptionPlans) {
                CouponAndSubscriptionPlan couponAndSubscriptionPlan = new CouponAndSubscriptionPlan();
                couponAndSubscriptionPlan.setCompanyId(manageCoupon.getCompanyId());
                couponAndSubscriptionPlan.setServiceAdminId(manageCoupon.getServiceAdminId());
                couponAndSubscriptionPlan.setManageCouponId(manageCoupon.getId());
                couponAndSubscriptionPlan.setSubscriptionPlanId(subscriptionPlan.getId());
                couponAndSubscriptionPlans.add(couponAndSubscriptionPlan);
                couponSubscriptionPlans.add(new CouponSubscriptionPlan(manageCoupon, subscriptionPlan));
            }
            if (!couponAndSubscriptionPlans.isEmpty()) {
                couponAndSubscriptionPlanService.saveAll(couponAndSubscriptionPlans);
            }
        }
        return responseUtil.successResponse(new ManageCouponResponse(manageCoupon, couponSubscriptionPlans));
    }

    /**
     * Lets an end or group user check a coupon code against one subscription plan. It returns the
     * coupon only if it exists for the caller's company and service admin, still has uses left,
     * has not expired and is linked to that plan. The usage count is only read here, never
     * incremented.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName(),T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName())")
    @RequestMapping(method = RequestMethod.GET, path = "/user/get")
    public ResponseEntity<RestAPIResponse> getManageCouponUser(@RequestParam("coupon_code") String couponCode,
                                                               @RequestParam(name = "subscription_plan_id") String subscriptionPlanId,
                                                               @AuthSession AuthUser authUser) {
        ManageCoupon manageCoupon = manageCouponService.getByCouponCode(authUser.getCompanyId(), authUser.getServiceAdminId(), couponCode.trim());
        ValidatorUtil.notNull(manageCoupon, APIStatus.ERR_COUPON_INVALID);
        // A limited coupon is rejected once its used count reaches the cap. Example: with
        // numberOfUsages 5, numberOfUsed 5 is rejected and 4 passes.
        if (!manageCoupon.isUnlimited() && manageCoupon.getNumberOfUsed() >= manageCoupon.getNumberOfUsages()) {
            throw new ApplicationException(APIStatus.ERR_COUPON_HAS_REACHED_ITS_MAXIMUM_NUMBER);
        }

        log.info("UTC now: " + DateUtil.convertToUTC(new Date()));
        log.info("Expired Date coupon: " + manageCoupon.getExpiredDate());
        // Expiry is compared with DateUtil.convertToUTC(new Date()), the same helper family used
        // to store the expiry; a coupon stays usable up to and including its stored instant.
        if (DateUtil.convertToUTC(new Date()).after(manageCoupon.getExpiredDate())) {
            throw new ApplicationException(APIStatus.ERR_COUPON_INVALID);
        }

        // An empty result means the coupon is not attached to the requested plan, reported with
        // the same ERR_COUPON_INVALID code as an unknown or expired coupon.
        List<CouponAndSubscriptionPlan> couponAndSubscriptionPlans =
                couponAndSubscriptionPlanService.getAllByManageCouponIdAndSubscriptionPlanId(manageCoupon.getId(), subscriptionPlanId);
        if (couponAndSubscriptionPlans.isEmpty()) {
            throw new ApplicationException(APIStatus.ERR_COUPON_INVALID);
        }

        return responseUtil.successResponse(new UserCouponResponse(manageCoupon));
    }

    /**
     * Returns one coupon of the caller's company and service admin with its linked plans. Links
     * come from the link table and are resolved to plan entities in one batch query.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/{id}", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getDetail(@PathVariable(value = "id") Long id, @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        ManageCoupon manageCoupon = manageCouponService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(manageCoupon, APIStatus.ERR_MANAGE_COUPON_NOT_FOUND);

        List<CouponAndSubscriptionPlan> couponAndSubscriptionPlans =
                couponAndSubscriptionPlanService.getAllByManageCouponIdAndCompanyIdAndServiceAdminId(manageCoupon.getId(), authUser.getCompanyId(), authUser.getServiceAdminId());
        List<CouponSubscriptionPlan> couponSubscriptionPlans = new ArrayList<>();
        if (!couponAndSubscriptionPlans.isEmpty()) {
            List<String> subscriptionPlanIds =
                    couponAndSubscriptionPlans.stream().map(CouponAndSubscriptionPlan::getSubscriptionPlanId).collect(Collectors.toList());
            List<SubscriptionPlan> subscriptionPlans =
                    subscriptionPlanService.getAllByIdInAndCompanyIdAndServiceAdminId(subscriptionPlanIds, authUser.getCompanyId(), authUser.getServiceAdminId());
            // Plans are listed in the order the plan lookup returns them, not the order of the
            // link rows.
            subscriptionPlans.forEach(subscriptionPlan -> couponSubscriptionPlans.add(new CouponSubscriptionPlan(manageCoupon, subscriptionPlan)));
        }

        return responseUtil.successResponse(new ManageCouponResponse(manageCoupon, couponSubscriptionPlans));
    }

    /**
     * Applies a partial update: each field is changed only when present in the request and, for
     * name, coupon type and unlimited flag, only when it differs from the stored value. All
     * changes are written with a single save at the end, after the plan links are replaced.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/{id}", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateManageCoupon(@PathVariable(value = "id") Long id,
                                                              @Valid @RequestBody UpdateManageCoupon updateManageCoupon,
                                                              @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        ManageCoupon manageCoupon = manageCouponService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(manageCoupon, APIStatus.ERR_MANAGE_COUPON_NOT_FOUND);
        // The user record is loaded on every update, even without a new expiry date, so a missing
        // service admin user fails the request.
        User userServiceAdmin = userService.getUserServiceAdmin(authUser.getServiceAdminId(), authUser.getCompanyId());
        ValidatorUtil.notNull(userServiceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        // Names are compared case-insensitively after trimming. Example: stored "SUMMER" and
        // requested "summer " are treated as equal, so the name stays "SUMMER" and no duplicate
        // check runs.
        if (updateManageCoupon.getName() != null && !updateManageCoupon.getName().trim().isEmpty() &&
                !manageCoupon.getName().toUpperCase().equals(updateManageCoupon.getName().trim().toUpperCase())) {
            String name = updateManageCoupon.getName().trim();
            StringUtil.isValidFormatName(name);
            // The duplicate check uses the coupon's original suffix, so a rename is unique only
            // within the day the coupon was created.
            ManageCoupon exitedName = manageCouponService.getByCompanyIdAndServiceAdminIdAndNameAndSuffix(authUser.getCompanyId(),
                    authUser.getServiceAdminId(),
                    name,
                    manageCoupon.getSuffix());
            // A match on the coupon itself is allowed, and only a different coupon with that name
            // and suffix blocks the rename.
            if (exitedName != null && !exitedName.getId().equals(manageCoupon.getId())) {
                throw new ApplicationException(APIStatus.ERR_NAME_EXISTED);
            }
            manageCoupon.setName(name);
        }

        // Same end-of-day and time zone handling as in addManageCoupon; a blank or missing date
        // leaves the stored expiry unchanged.
        if (updateManageCoupon.getExpiredDate() != null && !updateManageCoupon.getExpiredDate().trim().isEmpty()) {
            Date expiredDate = DateUtil.parseStringToDate(updateManageCoupon.getExpiredDate().trim(), dateFormat);
            expiredDate = DateUtil.setTime(expiredDate, 23, 59, 59, 0);
            String expiredDateStr = timeDateFormat.format(expiredDate);
            ZoneId zoneId = ZoneId.of("Asia/Tokyo");

            try {
                if (userServiceAdmin.getTimeZone() != null && !userServiceAdmin.getTimeZone().trim().isEmpty()) {
                    zoneId = ZoneId.of(userServiceAdmin.getTimeZone());
                }
            } catch (Exception e) {
                throw new ApplicationException(APIStatus.ERR_ZONE_ID);
            }

            Date expiredDateUtc = DateUtil.convertToUTC(zoneId, expiredDateStr);
            if (expiredDateUtc == null) {
                throw new ApplicationException(APIStatus.ERR_ZONE_ID);
            }
            manageCoupon.setExpiredDate(expiredDateUtc);
        }

        // Switching type requires the value for the new type in the same request. Example:
        // switching to the percentage type with no percentage fails with "Percentage is null".
        if (updateManageCoupon.getCouponType() != null && updateManageCoupon.getCouponType() != manageCoupon.getCouponType()) {
            if (updateManageCoupon.getCouponType() == Constant.CouponType.PERCENTAGE.getValue() && updateManageCoupon.getPercentage() == null) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Percentage is null");
            }

            if (updateManageCoupon.getCouponType() == Constant.CouponType.CURRENCY.getValue() && updateManageCoupon.getCurrency() == null) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Currency is null");
            }
            manageCoupon.setCouponType(updateManageCoupon.getCouponType());
        }

        // Turning unlimited on clears the cap; turning it off requires numberOfUsages in the
        // request, which the next block then stores.
        if (updateManageCoupon.getIsUnlimited() != null && updateManageCoupon.getIsUnlimited() != manageCoupon.isUnlimited()) {
            manageCoupon.setUnlimited(updateManageCoupon.getIsUnlimited());
            if (manageCoupon.isUnlimited()) {
                manageCoupon.setNumberOfUsages(null);
            } else if (updateManageCoupon.getNumberOfUsages() == null) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "NumberOfUsage is null");
            }
        }

        // A new cap applies only to limited coupons and may not drop below the uses already
        // consumed. Example: with 7 used, a cap of 5 is rejected and a cap of 7 is accepted; for
        // an unlimited coupon a sent cap is ignored.
        if (!manageCoupon.isUnlimited() && updateManageCoupon.getNumberOfUsages() != null) {
            if (updateManageCoupon.getNumberOfUsages() < manageCoupon.getNumberOfUsed()) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "NumberOfUsage must be greater than NumberOfUsed");
            }
            manageCoupon.setNumberOfUsages(updateManageCoupon.getNumberOfUsages());
        }

        // Percentage and currency are kept mutually exclusive: setting the value for the current
        // type nulls the other. If neither value is sent, both stay as stored.
        if (manageCoupon.getCouponType() == Constant.CouponType.PERCENTAGE.getValue()) {
            if (updateManageCoupon.getPercentage() != null) {
                manageCoupon.setPercentage(updateManageCoupon.getPercentage());
                manageCoupon.setCurrency(null);
            }
        } else {
            if (updateManageCoupon.getCurrency() != null) {
                manageCoupon.setPercentage(null);
                manageCoupon.setCurrency(updateManageCoupon.getCurrency());
            }
        }

        List<CouponSubscriptionPlan> couponSubscriptionPlans = new ArrayList<>();
        // A null plan id list leaves the existing links untouched, and the response then carries
        // an empty plan list.
        if (updateManageCoupon.getSubscriptionPlanIds() != null) {
            // The existing links are read before the new ones are saved, so the later deleteAll
            // removes only the previous set and the new rows remain.
            List<CouponAndSubscriptionPlan> couponAndSubscriptionPlans =
                    couponAndSubscriptionPlanService.getAllByManageCouponIdAndCompanyIdAndServiceAdminId(manageCoupon.getId(), authUser.getCompanyId(),
                            authUser.getServiceAdminId());
            List<SubscriptionPlan> subscriptionPlans = subscriptionPlanService.getAllByIdInAndCompanyIdAndServiceAdminId(updateManageCoupon.getSubscriptionPlanIds(),
                    authUser.getCompanyId(), authUser.getServiceAdminId());
            // Any id not found under this company and service admin fails the update before links
            // are changed.
            if (updateManageCoupon.getSubscriptionPlanIds().size() != subscriptionPlans.size()) {
                throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
            }

            List<CouponAndSubscriptionPlan> couponAndSubscriptionPlanList = new ArrayList<>();
            for (SubscriptionPlan subscriptionPlan : subscriptionPlans) {
                CouponAndSubscriptionPlan couponAndSubscriptionPlan = new CouponAndSubscriptionPlan();
                couponAndSubscriptionPlan.setCompanyId(manageCoupon.getCompanyId());
                couponAndSubscriptionPlan.setServiceAdminId(manageCoupon.getServiceAdminId());
                couponAndSubscriptionPlan.setManageCouponId(manageCoupon.getId());
                couponAndSubscriptionPlan.setSubscriptionPlanId(subscriptionPlan.getId());
                couponAndSubscriptionPlanList.add(couponAndSubscriptionPlan);
            }
            if (!couponAndSubscriptionPlanList.isEmpty()) {
                couponAndSubscriptionPlanService.saveAll(couponAndSubscriptionPlanList);
            }

            if (!couponAndSubscriptionPlans.isEmpty()) {
                couponAndSubscriptionPlanService.deleteAll(couponAndSubscriptionPlans);
            }
            // The response lists the newly linked plans as returned by the lookup.
            subscriptionPlans.forEach(subscriptionPlan -> couponSubscriptionPlans.add(new CouponSubscriptionPlan(manageCoupon, subscriptionPlan)));
        }

        manageCouponService.save(manageCoupon);

        return responseUtil.successResponse(new ManageCouponResponse(manageCoupon, couponSubscriptionPlans));
    }

    /**
     * Soft-deletes a coupon: its plan links are removed, and the coupon row is kept with status
     * INACTIVE. It then returns the fixed text "Delete ok".
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> delete(@PathVariable(value = "id") Long id,
                                                  @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        ManageCoupon manageCoupon = manageCouponService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(manageCoupon, APIStatus.ERR_MANAGE_COUPON_NOT_FOUND);

        List<CouponAndSubscriptionPlan> couponAndSubscriptionPlans =
                couponAndSubscriptionPlanService.getAllByManageCouponIdAndCompanyIdAndServiceAdminId(manageCoupon.getId(),
                        authUser.getCompanyId(), authUser.getServiceAdminId());
        if (!couponAndSubscriptionPlans.isEmpty()) {
            couponAndSubscriptionPlanService.deleteAll(couponAndSubscriptionPlans);
        }
        manageCoupon.setStatus(Constant.Status.INACTIVE.getValue());
        manageCouponService.save(manageCoupon);

        return responseUtil.successResponse("Delete ok");
    }

    /**
     * Returns one page of the caller's coupons with their plan links. Page defaults to 1 and size
     * to 10, sort=false passes isAsc false, and search_key defaults to an empty string. The page
     * numbering and sort field are decided by ManageCouponService.getManageCouponPaging.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/page", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getPageManageCoupon(@RequestParam(name = "page", required = false, defaultValue = "1") int page,
                                                               @RequestParam(name = "size", required = false, defaultValue = "10") int size,
                                                               @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
                                                               @RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
                                                               @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        validatePageSize(page, size);
        Page<ManageCoupon> manageCouponPage = this.manageCouponService.getManageCouponPaging(authUser.getCompanyId(), authUser.getServiceAdminId(), page,
                size, isAsc, searchKey);
        List<ManageCouponResponse> manageCouponResponses = new ArrayList<>();

        if (!manageCouponPage.getContent().isEmpty()) {
            // One batch query loads the links for every coupon on the page, and the loop then
            // splits them per coupon by manageCouponId instead of querying once per coupon.
            List<Long> ids = manageCouponPage.getContent().stream().map(ManageCoupon::getId).collect(Collectors.toList());
            List<CouponSubscriptionPlan> couponSubscriptionPlans =
                    couponAndSubscriptionPlanService.getCouponSubscriptionPlan(ids, authUser.getCompanyId(), authUser.getServiceAdminId());

            for (ManageCoupon manageCoupon : manageCouponPage.getContent()) {
                List<CouponSubscriptionPlan> subscriptionPlans =
                        couponSubscriptionPlans.stream().filter(couponSubscriptionPlan -> couponSubscriptionPlan.getManageCouponId().
                                equals(manageCoupon.getId())).collect(Collectors.toList());
                manageCouponResponses.add(new ManageCouponResponse(manageCoupon, subscriptionPlans));
            }
        }
        // PagingResponse receives the built list together with the Page, so paging totals come
        // from the query while the items carry their plans.
        return responseUtil.successResponse(new PagingResponse(manageCouponResponses, manageCouponPage));
    }

    /**
     * Lists all of the caller's coupons without paging. subscription_plan_id is optional and
     * passed to the service as null when absent; how it filters is decided by
     * getAllByCompanyIdAndServiceAdminId.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getManageCoupons(@RequestParam(name = "subscription_plan_id", required = false) String subscriptionPlanId,
                                                            @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        List<ManageCouponResponse> manageCouponResponses = new ArrayList<>();

        List<ManageCoupon> manageCouponList =
                manageCouponService.getAllByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId(),
                        subscriptionPlanId);
        // Plans are attached with the same single batch query and in-memory split by coupon id as
        // in getPageManageCoupon.
        if (!manageCouponList.isEmpty()) {
            List<Long> ids = manageCouponList.stream().map(ManageCoupon::getId).collect(Collectors.toList());
            List<CouponSubscriptionPlan> couponSubscriptionPlans =
                    couponAndSubscriptionPlanService.getCouponSubscriptionPlan(ids, authUser.getCompanyId(), authUser.getServiceAdminId());
            for (ManageCoupon manageCoupon : manageCouponList) {
                List<CouponSubscriptionPlan> subscriptionPlans =
                        couponSubscriptionPlans.stream().filter(couponSubscriptionPlan -> couponSubscriptionPlan.getManageCouponId().
                                equals(manageCoupon.getId())).collect(Collectors.toList());
                manageCouponResponses.add(new ManageCouponResponse(manageCoupon, subscriptionPlans));
            }
        }
        return responseUtil.successResponse(manageCouponResponses);
    }
}
