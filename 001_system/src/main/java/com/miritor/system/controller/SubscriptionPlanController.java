/*
 * Serves the REST endpoints under /api/v1/subscription-plan that manage subscription plans, their
 * content-group links and their discount rules, and users' registrations to those plans. Admin
 * endpoints scope their lookups by the caller's company id and service admin id. Each writes the
 * plan first, then rebuilds its link rows and discount rows: one DISCOUNT record for a flat
 * discount, and one UPGRADE record per combination of other plans, each with child
 * SubscriptionDiscountSubscription rows. Public endpoints resolve company and service admin from
 * an X-Access-Token Redis session or from domain and path, then price plans per end user. The
 * payment callback and cancel endpoints move UserAndSubscriptionPlan, Transaction and the user's
 * card status between states.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.enumManage.CancelProcess;
import com.miritor.system.common.enumManage.CancelReason;
import com.miritor.system.common.enumManage.CardStatus;
import com.miritor.system.common.enumManage.CompanyType;
import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.SubscriptionDiscountType;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.FileUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.CouponResponse;
import com.miritor.system.controller.model.reponse.CustomPair;
import com.miritor.system.controller.model.reponse.PagingResponse;
import com.miritor.system.controller.model.reponse.SubscriptionContentGroup;
import com.miritor.system.controller.model.reponse.SubscriptionPlanDiscountResponse;
import com.miritor.system.controller.model.reponse.SubscriptionPlanResponse;
import com.miritor.system.controller.model.reponse.UserSubscriptionPlan;
import com.miritor.system.controller.model.request.AddSubscriptionPlan;
import com.miritor.system.controller.model.request.UpdateSubscriptionPlan;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.CustomSentEmail;
import com.miritor.system.entity.DiscountOrdinal;
import com.miritor.system.entity.ManageCoupon;
import com.miritor.system.entity.PaymentSetting;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionDiscount;
import com.miritor.system.entity.SubscriptionDiscountSubscription;
import com.miritor.system.entity.SubscriptionPlan;
import com.miritor.system.entity.SubscriptionPlanAndContentGroup;
import com.miritor.system.entity.Transaction;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndCoupon;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.ServiceAdminHelper;
import com.miritor.system.helper.SubscriptionPlanHelper;
import com.miritor.system.helper.UserAndSubscriptionPlanHelper;
import com.miritor.system.notification.helper.EmailSenderHelper;
import com.miritor.system.payment_gateway.gakken_id.GakkenService;
import com.miritor.system.payment_gateway.drarito.DraritoCardService;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.service.RedisSessionService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.coupon_subscription_plan.CouponAndSubscriptionPlanService;
import com.miritor.system.service.custom_sent_email.CustomSentEmailService;
import com.miritor.system.service.discount_ordinal.DiscountOrdinalService;
import com.miritor.system.service.manage_coupon.ManageCouponService;
import com.miritor.system.service.payment_setting.PaymentSettingService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.subscription_discount.SubscriptionDiscountService;
import com.miritor.system.service.subscription_discount_subscription.SubscriptionDiscountSubscriptionService;
import com.miritor.system.service.subscription_plan.SubscriptionPlanService;
import com.miritor.system.service.subscription_plan_content_group.SubscriptionPlanAndContentGroupService;
import com.miritor.system.service.transaction.TransactionService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_coupon.UserAndCouponService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import jp.drarito.tercerog.mdk.dto.MpiGetResultResponseDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

/**
 * REST controller whose responses go through responseUtil and whose paging checks go through
 * validatePageSize, both inherited from AbstractBaseController since neither is declared in this
 * class.
 */
@RestController
@RequestMapping("/api/v1/subscription-plan")
public class SubscriptionPlanController extends AbstractBaseController {
    private static final Logger log = LoggerFactory.getLogger(SubscriptionPlanController.class);
    @Autowired
    private SubscriptionPlanService subscriptionPlanService;

    @Autowired
    private SubscriptionPlanAndContentGroupService subscriptionPlanAndContentGroupService;

    @Autowired
    private ContentGroupService contentGroupService;

    @Autowired
    private SubscriptionPlanHelper subscriptionPlanHelper;

    @Autowired
    private UserService userService;

    @Autowired
    private ManageCouponService manageCouponService;

    @Autowired
    private CouponAndSubscriptionPlanService couponAndSubscriptionPlanService;

    @Autowired
    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;

    @Autowired
    private UserAndCouponService userAndCouponService;

    @Autowired
    private TransactionService transactionService;

    /**
     * Card gateway client; userRegister uses it only to fetch the 3-D Secure result for an order
     * id before deciding success or failure.
     */
    @Autowired
    private DraritoCardService cardService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private SubscriptionDiscountService subscriptionDiscountService;

    @Autowired
    private DiscountOrdinalService discountOrdinalService;

    @Autowired
    private SubscriptionDiscountSubscriptionService subscriptionDiscountSubscriptionService;

    @Autowired
    private ServiceAdminService serviceAdminService;

    /**
     * Supplies the upload directory pieces and the Gakken limits; the limits are strings, parsed
     * with Integer.parseInt on every add and update request.
     */
    @Autowired
    private AppConfig appConfig;

    @Autowired
    private AppUtil appUtil;

    @Autowired
    private PaymentSettingService paymentSettingService;

    @Autowired
    private ServiceAdminHelper serviceAdminHelper;

    /**
     * Package-private, unlike the other fields; the public endpoints use it to validate the
     * X-Access-Token header and obtain the session's user id.
     */
    @Autowired
    RedisSessionService redisSessionService;

    /**
     * Supplies the set of plan ids a user counts as registered to; getDetail and the user listing
     * use it to zero out free terms on plans already held.
     */
    @Autowired
    private UserAndSubscriptionPlanHelper userAndSubscriptionPlanHelper;

    @Autowired
    private CompanyHelper companyHelper;

    @Autowired
    private EmailSenderHelper emailSenderHelper;

    @Autowired
    private CustomSentEmailService customSentEmailService;

    /**
     * Used by cancelUserRegistered to cancel a pending order remotely when the active payment
     * setting's gateway is GAKKEN_ID.
     */
    @Autowired
    private GakkenService gakkenService;

    /**
     * Creates a plan for the caller's service admin from a multipart request: an image part "file"
     * and a JSON part "content-data". Every validation, including the name, content-group and
     * discount-plan lookups, runs before the image upload and the first save, so a rejected
     * request writes nothing. After the plan is saved, the UPGRADE and DISCOUNT discount rows are
     * saved one by one to get their ids. Their children and the content-group links are then saved
     * in two batches.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(value = "/add", method = RequestMethod.POST, consumes = {MediaType.MULTIPART_FORM_DATA_VALUE})
    public ResponseEntity<RestAPIResponse> addSubscriptionPlan(HttpServletRequest request, @RequestPart(name = "file") MultipartFile file,
                                                               @RequestPart("content-data") @Valid AddSubscriptionPlan addSubscriptionPlan,
                                                               @AuthSession AuthUser authUser) {

        // The caller's company must exist with ACTIVE status, else ERR_COMPANY_NOT_FOUND; the same
        // company object is then handed to the role check.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        companyHelper.checkAuthUserForRoleService(authUser, company);

        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        // A service admin whose subscription display flag is off gets ERR_FORBIDDEN here;
        // updateSubscriptionPlan has no such gate.
        if (!serviceAdmin.isShowSubscriptionStatus()) {
            throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
        }

        PaymentSetting paymentSetting = paymentSettingService.getActiveByCompanyIdAndServiceAdminId(serviceAdmin.getCompanyId(), serviceAdmin.getId());
        ValidatorUtil.notNull(paymentSetting, APIStatus.ERR_PAYMENT_SETTING_NOT_FOUND);

        // For the GAKKEN_ID gateway both the free-term count and the price are capped by
        // configuration. For example, with a free-term cap of 3, a request with numberFreeTerm 4
        // fails with ERR_NUMBER_FREE_TERM_TOO_LARGE. The price cap is checked only after the
        // free-term check has passed, so a request that breaks both reports only the free-term
        // error.
        if (paymentSetting.getPaymentGateway().equals(PaymentGateway.GAKKEN_ID)) {
            if (addSubscriptionPlan.getNumberFreeTerm() > Integer.parseInt(appConfig.numberFreeTermGakken)) {
                throw new ApplicationException(APIStatus.ERR_NUMBER_FREE_TERM_TOO_LARGE);
            } else if (addSubscriptionPlan.getPrice() > Integer.parseInt(appConfig.priceGakken)) {
                throw new ApplicationException(APIStatus.ERR_MAXIMUM_GAKKEN_PRICE);
            }
        }
        // The image extension is checked before any database lookup that follows, so a bad file is
        // rejected cheaply.
        FileUtil.checkExtensionType(file);

        // discount and subscriptionIds must be sent together. Discount 10 with a null or empty id
        // list fails here, and ids [a, b] with a null discount fails in the next check. Sending
        // neither means no DISCOUNT record is created.
        if (addSubscriptionPlan.getDiscount() != null && (addSubscriptionPlan.getSubscriptionIds() == null || addSubscriptionPlan.getSubscriptionIds().isEmpty())) {
            throw new ApplicationException(APIStatus.ERR_BAD_PARAMS, "Subscription Ids is null or empty");
        }

        if (addSubscriptionPlan.getSubscriptionIds() != null && !addSubscriptionPlan.getSubscriptionIds().isEmpty() && addSubscriptionPlan.getDiscount() == null) {
            throw new ApplicationException(APIStatus.ERR_BAD_PARAMS, "Discount is null");
        }
        // The term decides which field is required: BY_DAYS needs duration and BY_DATE needs
        // dayOfMonth. Any other term value passes without either check.
        switch (addSubscriptionPlan.getSubscriptionTerm()) {
            case BY_DAYS:
                if (addSubscriptionPlan.getDuration() == null) {
                    throw new ApplicationException(APIStatus.ERR_BAD_PARAMS, "Duration is null");
                }
                break;
            case BY_DATE:
                if (addSubscriptionPlan.getDayOfMonth() == null) {
                    throw new ApplicationException(APIStatus.ERR_BAD_PARAMS, "DayOfMonth is null");
                }
                break;
        }

        // notifyBeforeRenewal may not exceed the duration. For example, duration 30 with
        // notifyBeforeRenewal 31 is rejected with ERR_BAD_REQUEST.
        if (addSubscriptionPlan.getNotifyBeforeRenewal() > addSubscriptionPlan.getDuration()) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Maximum of NotifyBeforeRenewal is" + addSubscriptionPlan.getDuration());
        }
        List<SubscriptionPlan> subscriptionPlansOfDiscount = null;
        if (addSubscriptionPlan.getSubscriptionIds() != null && !addSubscriptionPlan.getSubscriptionIds().isEmpty()) {

            // Duplicates are found by comparing set size to list size: [a, a, b] gives a set of 2
            // against a list of 3 and is rejected.
            Set<String> subscriptionIdSet = new HashSet<>(addSubscriptionPlan.getSubscriptionIds());
            if (subscriptionIdSet.size() != addSubscriptionPlan.getSubscriptionIds().size()) {
                throw new ApplicationException(APIStatus.ERR_BAD_PARAMS, "Duplicate Subscription Ids");
            }

            // The lookup count must equal the requested id count. Any id that is unknown, or
            // belongs to another company or service admin, makes the sizes differ and yields
            // ERR_SUBSCRIPTION_PLAN_NOT_FOUND. The loaded plans are kept for building the DISCOUNT
            // record's children.
            subscriptionPlansOfDiscount =
                    subscriptionPlanService.getAllByIdInAndCompanyIdAndServiceAdminId(addSubscriptionPlan.getSubscriptionIds(), authUser.getCompanyId(), authUser.getServiceAdminId());

            if (subscriptionPlansOfDiscount.size() != addSubscriptionPlan.getSubscriptionIds().size()) {
                throw new ApplicationException(APIStatus.ERR_SUBSCRIPTION_PLAN_NOT_FOUND);
            }
        }

        // Each UPGRADE combination is normalised by sorting its ids, so [b, a] and [a, b] collapse
        // into one set entry. A set smaller than the list of combinations therefore means some
        // combination was sent twice, which gives ERR_DUPLICATE_SUBSCRIPTION_DISCOUNT.
        Set<List<String>> subscriptionIdCheck = null;
        if (addSubscriptionPlan.getSubscriptionDiscounts() != null && !addSubscriptionPlan.getSubscriptionDiscounts().isEmpty()) {
            subscriptionIdCheck = addSubscriptionPlan.getSubscriptionDiscounts().stream().map(x -> x.getSubscriptionIds().stream().sorted().collect(Collectors.toList())).collect(Collectors.toSet());
            if (subscriptionIdCheck.size() != addSubscriptionPlan.getSubscriptionDiscounts().size()) {
                throw new ApplicationException(APIStatus.ERR_DUPLICATE_SUBSCRIPTION_DISCOUNT);
            }
        }

        // The name is trimmed both for this uniqueness check and when stored, so "Gold " clashes
        // with an existing "Gold" in the same company and service admin.
        SubscriptionPlan subscriptionPlanExist = subscriptionPlanService.getByNameAndCompanyIdAndServiceAdminId(addSubscriptionPlan.getName().trim(), authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.mustNull(subscriptionPlanExist, APIStatus.ERR_NAME_ALREADY_EXISTED);

        List<ContentGroup> contentGroups =
                contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(addSubscriptionPlan.getContentGroupIds(),
                        authUser.getCompanyId(), authUser.getServiceAdminId());
        // Every requested content-group id must resolve to a group of the content-group type in
        // the caller's scope; a single miss fails the whole request.
        if (addSubscriptionPlan.getContentGroupIds().size() != contentGroups.size())
            throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);


        List<SubscriptionPlan> subscriptionPlans = null;
        List<String> subscriptionPlanIds = null;

        if (subscriptionIdCheck != null) {
            // All combinations are flattened into distinct ids so that existence is checked in one
            // query. For example, [[a, b], [b, c]] becomes [a, b, c], and the query must return
            // exactly three plans.
            subscriptionPlanIds = subscriptionIdCheck.stream().flatMap(Collection::stream).distinct().collect(Collectors.toList());
            subscriptionPlans = subscriptionPlanService.getAllByIdInAndCompanyIdAndServiceAdminId(subscriptionPlanIds, authUser.getCompanyId(), authUser.getServiceAdminId());

            if (subscriptionPlanIds.size() != subscriptionPlans.size()) {
                throw new ApplicationException(APIStatus.ERR_SUBSCRIPTION_PLAN_NOT_FOUND);
            }
        }

        // Upload happens only after every check above has passed. The file name that uploadFile
        // returns is what gets stored as the plan's imageName.
        String pathDirectory = appConfig.uploadDirectory + appConfig.companySubscriptionDirectory;
        String fileName = appUtil.uploadFile(pathDirectory, file, request, false);

        SubscriptionPlan subscriptionPlan = new SubscriptionPlan();
        subscriptionPlan.setCompanyId(authUser.getCompanyId());
        subscriptionPlan.setServiceAdminId(authUser.getServiceAdminId());
        subscriptionPlan.setName(addSubscriptionPlan.getName().trim());
        subscriptionPlan.setPrice(addSubscriptionPlan.getPrice());
        subscriptionPlan.setStatus(Constant.Status.ACTIVE.getValue());
        // New plans always get the DAY duration type; only updateSubscriptionPlan can change it.
        subscriptionPlan.setDurationType(Constant.DurationType.DAY.getValue());
        subscriptionPlan.setNotifyBeforeRenewal(addSubscriptionPlan.getNotifyBeforeRenewal());
        subscriptionPlan.setNumberFreeTerm(addSubscriptionPlan.getNumberFreeTerm());
        subscriptionPlan.setImageName(fileName);
        subscriptionPlan.setShowPublic(addSubscriptionPlan.getIsShowPublic());
        if (addSubscriptionPlan.getDescription() != null) {
            subscriptionPlan.setDescription(addSubscriptionPlan.getDescription().trim());
        }
        subscriptionPlan.setSubscriptionTerm(addSubscriptionPlan.getSubscriptionTerm());
        // itemId and the ref code each get their own generateCode value. getDetail accepts the ref
        // code as an alternative to the plan id.
        subscriptionPlan.setItemId(CommonUtil.generateCode());
        subscriptionPlan.setSubscriptionPlanRefCode(CommonUtil.generateCode());

        // Only the field belonging to the chosen term is stored, so a BY_DATE plan keeps no
        // duration even if one was sent.
        switch (addSubscriptionPlan.getSubscriptionTerm()) {
            case BY_DAYS:
                subscriptionPlan.setDuration(addSubscriptionPlan.getDuration());
                break;
            case BY_DATE:
                subscriptionPlan.setDayOfMonth(addSubscriptionPlan.getDayOfMonth());
                break;
        }

        // Saving first gives the plan its id, which every link row and discount row built below
        // refers to.
        subscriptionPlan = subscriptionPlanService.save(subscriptionPlan);

        List<SubscriptionPlanAndContentGroup> subscriptionContentGroupList = new ArrayList<>();

        List<SubscriptionContentGroup> subscriptionContentGroups = new ArrayList<>();

        for (ContentGroup contentGroup : contentGroups) {
            SubscriptionPlanAndContentGroup subscriptionContentGroup = new SubscriptionPlanAndContentGroup();
            subscriptionContentGroup.setCompanyId(subscriptionPlan.getCompanyId());
            subscriptionContentGroup.setServiceAdminId(subscriptionPlan.getServiceAdminId());
            subscriptionContentGroup.setContentGroupId(contentGroup.getId());
            subscriptionContentGroup.setSubscriptionPlanId(subscriptionPlan.getId());
            subscriptionContentGroupList.add(subscriptionContentGroup);

            subscriptionContentGroups.add(new SubscriptionContentGroup(subscriptionPlan, contentGroup));
        }

        List<SubscriptionDiscountSubscription> subscriptionDiscountSubscriptions = new ArrayList<>();

        if (subscriptionPlans != null) {
            // An effectively final copy is needed because subscriptionPlan was reassigned by save
            // and cannot be captured by the lambda.
            SubscriptionPlan finalSubscriptionPlan = subscriptionPlan;
            // Each combination becomes one UPGRADE SubscriptionDiscount whose numberSubscription
            // is the combination size, for example 2 for [a, b]. It is saved at once because its
            // children need its id. The children are only collected here and saved in a single
            // batch further down.
            addSubscriptionPlan.getSubscriptionDiscounts().forEach(x -> {
                SubscriptionDiscount subscriptionDiscount = new SubscriptionDiscount();
                subscriptionDiscount.setSubscriptionId(finalSubscriptionPlan.getId());
                subscriptionDiscount.setCompanyId(authUser.getCompanyId());
                subscriptionDiscount.setServiceAdminId(authUser.getServiceAdminId());
                subscriptionDiscount.setDiscount(x.getDiscount());
                subscriptionDiscount.setNumberSubscription(x.getSubscriptionIds().size());
                subscriptionDiscount.setSubscriptionDiscountType(SubscriptionDiscountType.UPGRADE);
                subscriptionDiscount = subscriptionDiscountService.save(subscriptionDiscount);

                SubscriptionDiscount finalSubscriptionDiscount1 = subscriptionDiscount;
                x.getSubscriptionIds().forEach(y -> {
                    SubscriptionDiscountSubscription subscriptionDiscountSubscription = new SubscriptionDiscountSubscription();
                    subscriptionDiscountSubscription.setSubscriptionId(y);
                    subscriptionDiscountSubscription.setSubscriptionDiscountId(finalSubscriptionDiscount1.getId());
                    subscriptionDiscountSubscription.setCompanyId(authUser.getCompanyId());
                    subscriptionDiscountSubscription.setServiceAdminId(authUser.getServiceAdminId());
                    subscriptionDiscountSubscriptions.add(subscriptionDiscountSubscription);
                });
            });
        }
        // A flat discount becomes one DISCOUNT record that covers every plan in subscriptionIds,
        // with numberSubscription equal to how many plans were found.
        if (subscriptionPlansOfDiscount != null) {
            SubscriptionDiscount subscriptionDiscount = new SubscriptionDiscount();
            subscriptionDiscount.setSubscriptionId(subscriptionPlan.getId());
            subscriptionDiscount.setCompanyId(authUser.getCompanyId());
            subscriptionDiscount.setServiceAdminId(authUser.getServiceAdminId());
            subscriptionDiscount.setDiscount(addSubscriptionPlan.getDiscount());
            subscriptionDiscount.setNumberSubscription(subscriptionPlansOfDiscount.size());
            subscriptionDiscount.setSubscriptionDiscountType(SubscriptionDiscountType.DISCOUNT);
            subscriptionDiscount = subscriptionDiscountService.save(subscriptionDiscount);


            SubscriptionDiscount finalSubscriptionDiscount = subscriptionDiscount;
            subscriptionPlansOfDiscount.forEach(x -> {
                SubscriptionDiscountSubscription subscriptionDiscountSubscription = new SubscriptionDiscountSubscription();
                subscriptionDiscountSubscription.setSubscriptionId(x.getId());
                subscriptionDiscountSubscription.setSubscriptionDiscountId(finalSubscriptionDiscount.getId());
                subscriptionDiscountSubscription.setCompanyId(authUser.getCompanyId());
                subscriptionDiscountSubscription.setServiceAdminId(authUser.getServiceAdminId());
                subscriptionDiscountSubscriptions.add(subscriptionDiscountSubscription);
            });
        }

        // Children of both UPGRADE and DISCOUNT records are saved in one batch. The content-group
        // links follow, so the plan and its discount rows exist before any link points at them.
        if (!subscriptionDiscountSubscriptions.isEmpty()) {
            subscriptionDiscountSubscriptionService.saveAll(subscriptionDiscountSubscriptions);
        }

        if (!subscriptionContentGroupList.isEmpty()) {
            subscriptionPlanAndContentGroupService.saveAll(subscriptionContentGroupList);
        }
        // The response is built with the admin flag set to true, since only admins can reach this
        // endpoint.
        return responseUtil.successResponse(new SubscriptionPlanResponse(subscriptionPlan, subscriptionContentGroups, true));
    }

    /**
     * Returns one plan to an anonymous visitor, an end user or an admin. A token fixes the scope
     * through the session user, while an anonymous call resolves scope from domain and path.
     * Visibility rules then depend on the role, and for END_USER the response is also priced with
     * free-term, registration and discount data.
     */
    @RequestMapping(value = "/public/{id}", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getDetail(
            @RequestHeader(value = "X-Access-Token", required = false, defaultValue = "") String accessToken,
            @RequestParam(name = "domain", required = false, defaultValue = "") String domain,
            @RequestParam(name = "path", required = false, defaultValue = "") String path,
            @PathVariable("id") String id) {
        Company company = null;
        ServiceAdmin serviceAdmin = null;
        User user = null;
        // A blank or absent X-Access-Token header (default "") takes the anonymous branch;
        // whitespace-only headers count as blank because of trim.
        if (!accessToken.trim().isEmpty()) {
            RedisSession session = this.redisSessionService.findAndValidate(accessToken.trim(), null);
            ValidatorUtil.notNull(session, APIStatus.ERR_INVALID_TOKEN);

            user = userService.getByIdAndStatus(session.getUserId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            // End users need an ACTIVE company, which is then used to find their service admin.
            // Admin tokens skip the company status check and look up the service admin with the
            // user's own company id.
            if (user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel()) {
                company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
                ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

                serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
                ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            } else {
                serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), user.getCompanyId());
                ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            }
        } else {
            CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
            company = pair.getValue1();
            serviceAdmin = pair.getValue2();
        }

        // The path id is first tried as a plan primary key within the resolved company and service
        // admin.
        SubscriptionPlan subscriptionPlan = subscriptionPlanService.getByIdAndCompanyIdAndServiceAdminId(id, serviceAdmin.getCompanyId(), serviceAdmin.getId());

        // isAdmin is true only for SERVICE_ADMIN or COMPANY_ADMIN tokens. Admins see any plan
        // found by id whatever its showPublic flag, and get a response built in admin mode.
        boolean isAdmin = user != null && (user.getRoleLevel() == Constant.SystemRole.SERVICE_ADMIN.getLevel() || user.getRoleLevel() == Constant.SystemRole.COMPANY_ADMIN.getLevel());
        if (isAdmin) {
            ValidatorUtil.notNull(subscriptionPlan, APIStatus.ERR_SUBSCRIPTION_PLAN_NOT_FOUND);
        } else if (subscriptionPlan == null) {
            // When a non-admin's id does not match a primary key, the same id is retried as a
            // subscriptionPlanRefCode in the same scope.
            subscriptionPlan = subscriptionPlanService.getBySubscriptionPlanRefCodeAndCompanyIdAndServiceAdminIdAndStatus(
                    id, serviceAdmin.getCompanyId(), serviceAdmin.getId());
            ValidatorUtil.notNull(subscriptionPlan, APIStatus.ERR_SUBSCRIPTION_PLAN_NOT_FOUND);
            if (subscriptionPlan.isShowPublic()) throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
        } else {
            // For a plan found by id, an end user holding a registration to it, whether active or
            // cancelled, may see it even when it is not public. Anonymous callers, and end users
            // with no registration, get ERR_FORBIDDEN for non-public plans.
            UserAndSubscriptionPlan userAndSubscriptionPlan = null;
            if (user != null && user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel()) {
                userAndSubscriptionPlan = userAndSubscriptionPlanService.getByUserIdAndSubscriptionPlanId(user.getId(), subscriptionPlan.getId());
                if (userAndSubscriptionPlan == null)
                    userAndSubscriptionPlan = userAndSubscriptionPlanService.getOneCancelByUserIdAndSubscriptionPlanId(user.getId(), subscriptionPlan.getId());
            }
            if (userAndSubscriptionPlan == null) {
                if (!subscriptionPlan.isShowPublic()) {
                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                }
            }
        }

        // The plan's content groups are reached through its link rows and then reloaded with the
        // content-group type filter, so a linked id that the filter excludes is simply left out of
        // the response.
        List<SubscriptionPlanAndContentGroup> subscriptionContentGroupList = subscriptionPlanAndContentGroupService.
                getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanId(serviceAdmin.getCompanyId(), serviceAdmin.getId(), subscriptionPlan.getId());

        List<SubscriptionContentGroup> subscriptionContentGroups = new ArrayList<>();

        if (!subscriptionContentGroupList.isEmpty()) {
            List<Long> contentGroupIds = subscriptionContentGroupList.stream()
                    .map(SubscriptionPlanAndContentGroup::getContentGroupId).collect(Collectors.toList());

            List<ContentGroup> contentGroups =
                    contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIds, serviceAdmin.getCompanyId(), serviceAdmin.getId());

            SubscriptionPlan finalSubscriptionPlan = subscriptionPlan;
            contentGroups.forEach(contentGroup -> {
                subscriptionContentGroups.add(new SubscriptionContentGroup(finalSubscriptionPlan, contentGroup));
            });
        }
        SubscriptionPlanResponse subscriptionPlanResponse = new SubscriptionPlanResponse(subscriptionPlan, subscriptionContentGroups, isAdmin);

        // The enrichment below depends on the caller's role; an anonymous caller only gets
        // discountPrice set to the full plan price, in the else branch.
        if (user != null) {
            switch (Constant.SystemRole.getEnum(user.getRoleLevel())) {
                case END_USER:
                    // The end user must reach at least one of the plan's content groups, either
                    // through their user group or directly, judged at the current UTC time. If no
                    // plan group is among the user's groups, the request fails with ERR_FORBIDDEN.
                    List<ContentGroup> contentGroups =
                            contentGroupService.getAllByUserGroupIdOrUserIdAndTypeAndCompanyIdAndServiceAdminId(
                                    user.getUserGroupId(), user.getId(), Constant.TypeContentGroup.CONTENT_GROUP.getValue(), user.getCompanyId(), user.getServiceAdminId(),
                                    DateUtil.convertToUTC(new Date())
                            );
                    List<Long> contentGroupIdsUser = contentGroups.stream().map(ContentGroup::getId).distinct().collect(Collectors.toList());
                    log.info("contentGroupIds " + contentGroupIdsUser);


                    List<Long> contentGroupIdsSubscriptionPlan = subscriptionContentGroupList.stream()
                            .map(SubscriptionPlanAndContentGroup::getContentGroupId).collect(Collectors.toList());

                    Long firstContentGroupIdBelongSubscriptionPlan =
                            contentGroupIdsSubscriptionPlan.stream()
                                    .filter(contentGroupIdSubscriptionPlan -> contentGroupIdsUser.contains(contentGroupIdSubscriptionPlan))
                                    .findFirst().orElse(null);
                    if (firstContentGroupIdBelongSubscriptionPlan == null) {
                        throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                    }

                    // A free trial is offered only once. For example, a plan with numberFreeTerm 7
                    // whose id is in the user's registered set is shown with 0 free terms.
                    if (subscriptionPlanResponse.getNumberFreeTerm() > 0) {
                        Set<String> registeredSubscriptionPlanIds = userAndSubscriptionPlanHelper.getRegisteredSubscriptionPlanIds(serviceAdmin, user);
                        if (registeredSubscriptionPlanIds != null && !registeredSubscriptionPlanIds.isEmpty()) {
                            if (registeredSubscriptionPlanIds.contains(subscriptionPlan.getId())) {
                                subscriptionPlanResponse.setNumberFreeTerm(0);
                            }
                        }
                    }

                    // An active registration ends the method early: the response is flagged as
                    // registered, and price and discountPrice are both set to the price cast to
                    // int, so no discount is shown for a plan already owned.
                    UserAndSubscriptionPlan userAndSubscriptionPlan = userAndSubscriptionPlanService.getByUserIdAndSubscriptionPlanId(user.getId(), subscriptionPlan.getId());
                    if (userAndSubscriptionPlan != null) {
                        subscriptionPlanResponse.setIsRegistered(true);
                        subscriptionPlanResponse.setDiscountPrice((int) subscriptionPlanResponse.getPrice());
                        subscriptionPlanResponse.setPrice((int) subscriptionPlanResponse.getPrice());
                        return responseUtil.successResponse(subscriptionPlanResponse);
                    }
                    subscriptionPlanResponse.setIsRegistered(false);

                    // A user who cancelled this plan before gets no discount and no free term, so
                    // buying it again shows the plain plan price.
                    UserAndSubscriptionPlan cancelSubscriptionPlan = userAndSubscriptionPlanService.getOneCancelByUserIdAndSubscriptionPlanId(user.getId(), subscriptionPlan.getId());
                    if (cancelSubscriptionPlan != null) {
                        subscriptionPlanResponse.setDiscount(0);
                        subscriptionPlanResponse.setNumberFreeTerm(0);
                        subscriptionPlanResponse.setDiscountPrice(subscriptionPlan.getPrice());
                    } else {
                        // Otherwise the discount is the larger of two candidates: a combination
                        // discount triggered by plans the user already owns, and an ordinal
                        // discount for the user's next purchase number.
                        int discountPercent = 0;
                        List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.getAllByUserId(user.getId());
                        SubscriptionDiscount subscriptionDiscount = null;
                        if (!userAndSubscriptionPlans.isEmpty()) {
                            List<String> subscriptionOwnIds = userAndSubscriptionPlans.stream().map(UserAndSubscriptionPlan::getSubscriptionPlanId).collect(Collectors.toList());
                            subscriptionDiscount = subscriptionDiscountService.getSubscriptionDiscount(subscriptionOwnIds, subscriptionPlan.getId());
                            if (subscriptionDiscount != null) {
                                discountPercent = subscriptionDiscount.getDiscount();
                            }
                        }

                        // The ordinal looked up is the user's registration count plus one; a user
                        // with two registrations asks for the discount of a third purchase.
                        DiscountOrdinal discountOrdinal = discountOrdinalService.getDiscountOrdinal(userAndSubscriptionPlans.size() + 1, serviceAdmin.getCompanyId(), serviceAdmin.getId());

                        // The ordinal discount wins only when it is strictly larger. Combination
                        // 10 with ordinal 15 gives 15 with type ORDINAL. Combination 20 with
                        // ordinal 20 keeps 20, takes the DISCOUNT branch and lists the
                        // combination's plan names.
                        if (discountOrdinal != null && (discountPercent < discountOrdinal.getDiscount())) {
                            discountPercent = discountOrdinal.getDiscount();
                            subscriptionPlanResponse.setSubscriptionDiscountType(SubscriptionDiscountType.ORDINAL);
                        } else if (subscriptionDiscount != null) {
                            List<SubscriptionDiscountSubscription> subscriptionDiscountSubscriptions =
                                    subscriptionDiscountSubscriptionService.getBySubscriptionDiscountIdAndCompanyIdAndServiceAdminId(subscriptionDiscount.getId(), serviceAdmin.getCompanyId(), serviceAdmin.getId());
                            // The plans that make up the winning combination are found through the
                            // discount's child rows, and only their names are used.
                            List<String> subscriptionPlanIds = subscriptionDiscountSubscriptions.stream().map(SubscriptionDiscountSubscription::getSubscriptionId).collect(Collectors.toList());
                            List<SubscriptionPlan> subscriptionPlans = subscriptionPlanService.getAllByIdInAndCompanyIdAndServiceAdminId(subscriptionPlanIds, serviceAdmin.getCompanyId(), serviceAdmin.getId());

                            // The plan names are joined with ", ", for example "Basic, Premium",
                            // for display beside the discount.
                            String nameSubscriptionDiscount = subscriptionPlans.stream().map(SubscriptionPlan::getName).collect(Collectors.joining(", "));

                            subscriptionPlanResponse.setNameSubscription(nameSubscriptionDiscount);
                            subscriptionPlanResponse.setSubscriptionDiscountType(SubscriptionDiscountType.DISCOUNT);
                        }

                        subscriptionPlanResponse.setDiscount(discountPercent);
                        // discountPrice is round(price × (1 − percent / 100)). Price 1980 at 15%
                        // gives 1683.0. Any percent of 100 or more gives 0.0 rather than a
                        // negative price.
                        if (discountPercent >= 100) {
                            subscriptionPlanResponse.setDiscountPrice(0.0);
                        } else {
                            double priceDiscount = Math.round(subscriptionPlanResponse.getPrice() * (1 - (double) discountPercent / 100));
                            subscriptionPlanResponse.setDiscountPrice(priceDiscount);
                        }
                    }
                    subscriptionPlanResponse.setPrice(subscriptionPlanResponse.getPrice());
                    break;

                // Admins get the stored discount configuration instead of a price: each UPGRADE
                // combination with its plan ids, plus the percent and plan ids of the DISCOUNT
                // record.
                case SERVICE_ADMIN:
                case COMPANY_ADMIN:
                    // An admin token whose user has no service admin id is rejected with
                    // ERR_BAD_REQUEST.
                    if (user.getServiceAdminId() == null)
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST);

                    List<SubscriptionDiscount> subscriptionDiscounts = subscriptionDiscountService.
                            getBySubscriptionIdAndCompanyIdAndServiceAdminId(subscriptionPlan.getId(), serviceAdmin.getCompanyId(), serviceAdmin.getId());

                    if (!subscriptionDiscounts.isEmpty()) {
                        List<Long> subscriptionDiscountIds =
                                subscriptionDiscounts.stream()
                                        .filter(x -> x.getSubscriptionDiscountType().equals(SubscriptionDiscountType.UPGRADE))
                                        .map(SubscriptionDiscount::getId).collect(Collectors.toList());

                        if (!subscriptionDiscountIds.isEmpty()) {
                            List<SubscriptionDiscountSubscription> subscriptionDiscountSubscriptions = subscriptionDiscountSubscriptionService.getBySubscriptionDiscountIdInAndCompanyIdAndServiceAdminId(
                                    subscriptionDiscountIds, serviceAdmin.getCompanyId(), serviceAdmin.getId());
                            // Children are grouped by parent discount id, so each UPGRADE record
                            // finds its plan list by key. For example, children (5, a), (5, b),
                            // (6, c) give {5: [a, b], 6: [c]}.
                            Map<Long, List<String>> subscriptionDiscountMap =
                                    subscriptionDiscountSubscriptions.stream()
                                            .collect(Collectors.groupingBy(SubscriptionDiscountSubscription::getSubscriptionDiscountId,
                                                    Collectors.mapping(SubscriptionDiscountSubscription::getSubscriptionId, Collectors.toList())));

                            List<SubscriptionPlanDiscountResponse> subscriptionPlanDiscountResponses = new ArrayList<>();
                            subscriptionDiscounts.forEach(x -> {
                                if (x.getSubscriptionDiscountType().equals(SubscriptionDiscountType.UPGRADE)) {
                                    SubscriptionPlanDiscountResponse subscriptionPlanDiscountResponse = new SubscriptionPlanDiscountResponse();
                                    subscriptionPlanDiscountResponse.setDiscount(x.getDiscount());
                                    subscriptionPlanDiscountResponse.setSubscriptionIds(subscriptionDiscountMap.get(x.getId()));
                                    subscriptionPlanDiscountResponses.add(subscriptionPlanDiscountResponse);
                                }
                            });
                            subscriptionPlanResponse.setSubscriptionDiscounts(subscriptionPlanDiscountResponses);
                        }
                        // Only the first DISCOUNT record is read; add and update each create at
                        // most one DISCOUNT record per plan.
                        SubscriptionDiscount subscriptionDiscountOfDiscount =
                                subscriptionDiscounts.stream()
                                        .filter(x -> x.getSubscriptionDiscountType().equals(SubscriptionDiscountType.DISCOUNT))
                                        .findFirst().orElse(null);

                        if (subscriptionDiscountOfDiscount != null) {
                            List<SubscriptionDiscountSubscription> subscriptionDiscountSubscriptions = subscriptionDiscountSubscriptionService.
                                    getBySubscriptionDiscountIdAndCompanyIdAndServiceAdminId(subscriptionDiscountOfDiscount.getId(), serviceAdmin.getCompanyId(), serviceAdmin.getId());
                            subscriptionPlanResponse.setDiscount(subscriptionDiscountOfDiscount.getDiscount());
                            subscriptionPlanResponse.setSubscriptionIds(subscriptionDiscountSubscriptions.stream().map(SubscriptionDiscountSubscription::getSubscriptionId).collect(Collectors.toList()));
                        }
                    }
                    break;
                // Roles other than END_USER and the two admin roles get ERR_BAD_REQUEST.
                default:
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST);
            }
        } else {
            subscriptionPlanResponse.setDiscountPrice(subscriptionPlan.getPrice());
        }

        return responseUtil.successResponse(subscriptionPlanResponse);
    }

    /**
     * Partly updates a plan: a null field keeps its stored value, and the image part is optional.
     * The discount rows are always replaced, because every existing discount record owned by the
     * plan is deleted and rebuilt from the request, so leaving out both discount inputs clears
     * them. Content-group links are replaced only when a non-empty contentGroupIds is sent.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = {MediaType.MULTIPART_FORM_DATA_VALUE})
    public ResponseEntity<RestAPIResponse> updateSubscriptionPlan(HttpServletRequest request,
                                                                  @RequestPart(name = "file", required = false) MultipartFile file,
                                                                  @PathVariable("id") String id,
                                                                  @RequestPart("content-data") @Valid UpdateSubscriptionPlan updateSubscriptionPlan,
                                                                  @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        companyHelper.checkAuthUserForRoleService(authUser, company);

        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        PaymentSetting paymentSetting = paymentSettingService.getActiveByCompanyIdAndServiceAdminId(serviceAdmin.getCompanyId(), serviceAdmin.getId());
        ValidatorUtil.notNull(paymentSetting, APIStatus.ERR_PAYMENT_SETTING_NOT_FOUND);

        // The same GAKKEN_ID caps as in addSubscriptionPlan apply, checked in the same order: free
        // terms first, then price.
        if(paymentSetting.getPaymentGateway().equals(PaymentGateway.GAKKEN_ID)){
            if(updateSubscriptionPlan.getNumberFreeTerm() > Integer.parseInt(appConfig.numberFreeTermGakken)){
                throw new ApplicationException(APIStatus.ERR_NUMBER_FREE_TERM_TOO_LARGE);
            }else if(updateSubscriptionPlan.getPrice() > Integer.parseInt(appConfig.priceGakken)){
                throw new ApplicationException(APIStatus.ERR_MAXIMUM_GAKKEN_PRICE);
            }
        }

        // The same rule as on add: discount and subscriptionIds must be sent together, or not at
        // all.
        if (updateSubscriptionPlan.getDiscount() != null && (updateSubscriptionPlan.getSubscriptionIds() == null || updateSubscriptionPlan.getSubscriptionIds().isEmpty())) {
            throw new ApplicationException(APIStatus.ERR_BAD_PARAMS, "Subscription Ids is null or empty");
        }

        if (updateSubscriptionPlan.getSubscriptionIds() != null && !updateSubscriptionPlan.getSubscriptionIds().isEmpty() && updateSubscriptionPlan.getDiscount() == null) {
            throw new ApplicationException(APIStatus.ERR_BAD_PARAMS, "Discount is null");
        }

        // Ids are checked for duplicates and for existence in the caller's scope exactly as on
        // add; the loaded plans feed the new DISCOUNT record.
        List<SubscriptionPlan> subscriptionPlansOfDiscount = null;
        if (updateSubscriptionPlan.getSubscriptionIds() != null && !updateSubscriptionPlan.getSubscriptionIds().isEmpty()) {
            Set<String> subscriptionIdSet = new HashSet<>(updateSubscriptionPlan.getSubscriptionIds());
            if (subscriptionIdSet.size() != updateSubscriptionPlan.getSubscriptionIds().size()) {
                throw new ApplicationException(APIStatus.ERR_BAD_PARAMS, "Duplicate Subscription Ids");
            }
            subscriptionPlansOfDiscount = subscriptionPlanService.getAllByIdInAndCompanyIdAndServiceAdminId(updateSubscriptionPlan.getSubscriptionIds(), authUser.getCompanyId(), authUser.getServiceAdminId());

            if (subscriptionPlansOfDiscount.size() != updateSubscriptionPlan.getSubscriptionIds().size()) {
                throw new ApplicationException(APIStatus.ERR_SUBSCRIPTION_PLAN_NOT_FOUND);
            }
        }

        // UPGRADE combinations are sorted and put into a set, so a combination repeated in any
        // order is rejected as a duplicate.
        Set<List<String>> subscriptionIdCheck = null;
        if (updateSubscriptionPlan.getSubscriptionDiscounts() != null
                && !updateSubscriptionPlan.getSubscriptionDiscounts().isEmpty()) {
            subscriptionIdCheck = updateSubscriptionPlan.getSubscriptionDiscounts().stream().map(x -> x.getSubscriptionIds().stream().sorted().collect(Collectors.toList())).collect(Collectors.toSet());
            if (subscriptionIdCheck.size() != updateSubscriptionPlan.getSubscriptionDiscounts().size()) {
                throw new ApplicationException(APIStatus.ERR_DUPLICATE_SUBSCRIPTION_DISCOUNT);
            }
        }
        // The plan must exist in the caller's company and service admin scope; there is no status
        // filter on this lookup.
        SubscriptionPlan subscriptionPlan = subscriptionPlanService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(subscriptionPlan, APIStatus.ERR_SUBSCRIPTION_PLAN_NOT_FOUND);

        // A non-blank new name that differs from the stored one must not already be used by a plan
        // in the same scope.
        if (updateSubscriptionPlan.getName() != null && !updateSubscriptionPlan.getName().trim().isEmpty() && !updateSubscriptionPlan.getName().equals(subscriptionPlan.getName()))
        {
            SubscriptionPlan subscriptionPlanExist = subscriptionPlanService.getByNameAndCompanyIdAndServiceAdminId(updateSubscriptionPlan.getName().trim(), authUser.getCompanyId(), authUser.getServiceAdminId());
            ValidatorUtil.mustNull(subscriptionPlanExist, APIStatus.ERR_NAME_ALREADY_EXISTED);
        }


        List<SubscriptionPlan> subscriptionPlans = null;
        List<String> subscriptionPlanIds = null;
        if (subscriptionIdCheck != null) {
            subscriptionPlanIds = subscriptionIdCheck.stream().flatMap(Collection::stream).distinct().collect(Collectors.toList());
            // A plan cannot be an upgrade condition for itself; for example, updating plan a with
            // the combination [a, b] is rejected.
            if (subscriptionPlanIds.contains(subscriptionPlan.getId())) {
                throw new ApplicationException(APIStatus.ERR_BAD_PARAMS, "Subscription discount cannot contain subscription");
            }
            subscriptionPlans = subscriptionPlanService.getAllByIdInAndCompanyIdAndServiceAdminId(subscriptionPlanIds, authUser.getCompanyId(), authUser.getServiceAdminId());

            if (subscriptionPlanIds.size() != subscriptionPlans.size()) {
                throw new ApplicationException(APIStatus.ERR_SUBSCRIPTION_PLAN_NOT_FOUND);
            }
        }

        if (updateSubscriptionPlan.getName() != null && !updateSubscriptionPlan.getName().trim().isEmpty() && !subscriptionPlan.getName().equals(updateSubscriptionPlan.getName().trim())) {
            subscriptionPlan.setName(updateSubscriptionPlan.getName().trim());
        }

        // The new image is uploaded before the old one is deleted and the stored name is swapped,
        // so the plan never points at a file that has not been written yet.
        if (file != null) {
            FileUtil.checkExtensionType(file);
            String pathDirectory = appConfig.uploadDirectory + appConfig.companySubscriptionDirectory;
            String fileName = appUtil.uploadFile(pathDirectory, file, request, false);
            appUtil.deleteUploadFile(pathDirectory, subscriptionPlan.getImageName());
            subscriptionPlan.setImageName(fileName);
        }

        if (updateSubscriptionPlan.getDurationType() != null) {
            Constant.DurationType.getEnum(updateSubscriptionPlan.getDurationType());
            subscriptionPlan.setDurationType(updateSubscriptionPlan.getDurationType());
        }

        if (updateSubscriptionPlan.getSubscriptionTerm() != null) {
            subscriptionPlan.setSubscriptionTerm(updateSubscriptionPlan.getSubscriptionTerm());
        }
        if (updateSubscriptionPlan.getDescription() != null) {
            subscriptionPlan.setDescription(updateSubscriptionPlan.getDescription().trim());
        }

        // The switch uses the stored term after any change above. For BY_DAYS, notifyBeforeRenewal
        // is checked against the duration after the new one is applied: updating the duration to
        // 14 with a notify value of 20 is rejected. The notify value itself is stored only after
        // this check.
        switch (subscriptionPlan.getSubscriptionTerm()) {
            case BY_DAYS:
                if (updateSubscriptionPlan.getDuration() != null) {
                    subscriptionPlan.setDuration(updateSubscriptionPlan.getDuration());
                }
                if (updateSubscriptionPlan.getNotifyBeforeRenewal() != null && updateSubscriptionPlan.getNotifyBeforeRenewal() > subscriptionPlan.getDuration()) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Maximum of NotifyBeforeRenewal is " + subscriptionPlan.getDuration());
                }
                break;
            case BY_DATE:
                if (updateSubscriptionPlan.getDayOfMonth() != null) {
                    subscriptionPlan.setDayOfMonth(updateSubscriptionPlan.getDayOfMonth());
                }
                break;
        }
        if (updateSubscriptionPlan.getNotifyBeforeRenewal() != null) {
            subscriptionPlan.setNotifyBeforeRenewal(updateSubscriptionPlan.getNotifyBeforeRenewal());
        }
        if (updateSubscriptionPlan.getNumberFreeTerm() != null) {
            subscriptionPlan.setNumberFreeTerm(updateSubscriptionPlan.getNumberFreeTerm());
        }
        if (updateSubscriptionPlan.getIsShowPublic() != null) {
            subscriptionPlan.setShowPublic(updateSubscriptionPlan.getIsShowPublic());
        }

        if (updateSubscriptionPlan.getPrice() != null) {
            subscriptionPlan.setPrice(updateSubscriptionPlan.getPrice());
        }
        // The plan is saved before the discount rows are rebuilt; the rebuild only uses its id,
        // which has not changed.
        subscriptionPlanService.save(subscriptionPlan);

        //Subscription discount
        List<Long> subscriptionDiscountIds = subscriptionDiscountService.deleteBySubscriptionIdAndCompanyIdAndServiceAdminId(
                subscriptionPlan.getId(), authUser.getCompanyId(), authUser.getServiceAdminId()).stream().map(SubscriptionDiscount::getId).collect(Collectors.toList());

        // The discount records owned by the plan were deleted in the previous statement and their
        // ids collected, so their children can be deleted by those ids before the new rows are
        // written.
        subscriptionDiscountSubscriptionService.deleteBySubscriptionDiscountIdInAndCompanyIdAndServiceAdminId(subscriptionDiscountIds, authUser.getCompanyId(), authUser.getServiceAdminId());
        List<SubscriptionDiscountSubscription> subscriptionDiscountSubscriptions = new ArrayList<>();
        // The UPGRADE records are rebuilt the same way as on add: one record per combination,
        // saved at once, with the children collected in subscriptionDiscountSubscriptions.
        if (subscriptionPlans != null) {
            SubscriptionPlan finalSubscriptionPlan = subscriptionPlan;
            updateSubscriptionPlan.getSubscriptionDiscounts().forEach(x -> {
                SubscriptionDiscount subscriptionDiscount = new SubscriptionDiscount();
                subscriptionDiscount.setSubscriptionId(finalSubscriptionPlan.getId());
                subscriptionDiscount.setCompanyId(authUser.getCompanyId());
                subscriptionDiscount.setServiceAdminId(authUser.getServiceAdminId());
                subscriptionDiscount.setDiscount(x.getDiscount());
                subscriptionDiscount.setNumberSubscription(x.getSubscriptionIds().size());
                subscriptionDiscount.setSubscriptionDiscountType(SubscriptionDiscountType.UPGRADE);
                subscriptionDiscount = subscriptionDiscountService.save(subscriptionDiscount);

                SubscriptionDiscount finalSubscriptionDiscount = subscriptionDiscount;
                x.getSubscriptionIds().forEach(y -> {
                    SubscriptionDiscountSubscription subscriptionDiscountSubscription = new SubscriptionDiscountSubscription();
                    subscriptionDiscountSubscription.setSubscriptionId(y);
                    subscriptionDiscountSubscription.setSubscriptionDiscountId(finalSubscriptionDiscount.getId());
                    subscriptionDiscountSubscription.setCompanyId(authUser.getCompanyId());
                    subscriptionDiscountSubscription.setServiceAdminId(authUser.getServiceAdminId());
                    subscriptionDiscountSubscriptions.add(subscriptionDiscountSubscription);
                });
            });
            subscriptionDiscountSubscriptionService.saveAll(subscriptionDiscountSubscriptions);
        }
        // A new DISCOUNT record is written when subscriptionIds were sent; its children go into
        // the same list as the UPGRADE children.
        if (subscriptionPlansOfDiscount != null) {
            SubscriptionDiscount subscriptionDiscount = new SubscriptionDiscount();
            subscriptionDiscount.setSubscriptionId(subscriptionPlan.getId());
            subscriptionDiscount.setCompanyId(authUser.getCompanyId());
            subscriptionDiscount.setServiceAdminId(authUser.getServiceAdminId());
            subscriptionDiscount.setDiscount(updateSubscriptionPlan.getDiscount());
            subscriptionDiscount.setNumberSubscription(subscriptionPlansOfDiscount.size());
            subscriptionDiscount.setSubscriptionDiscountType(SubscriptionDiscountType.DISCOUNT);
            subscriptionDiscount = subscriptionDiscountService.save(subscriptionDiscount);


            SubscriptionDiscount finalSubscriptionDiscount = subscriptionDiscount;
            subscriptionPlansOfDiscount.forEach(x -> {
                SubscriptionDiscountSubscription subscriptionDiscountSubscription = new SubscriptionDiscountSubscription();
                subscriptionDiscountSubscription.setSubscriptionId(x.getId());
                subscriptionDiscountSubscription.setSubscriptionDiscountId(finalSubscriptionDiscount.getId());
                subscriptionDiscountSubscription.setCompanyId(authUser.getCompanyId());
                subscriptionDiscountSubscription.setServiceAdminId(authUser.getServiceAdminId());
                subscriptionDiscountSubscriptions.add(subscriptionDiscountSubscription);
            });
        }

        if (!subscriptionDiscountSubscriptions.isEmpty()) {
            subscriptionDiscountSubscriptionService.saveAll(subscriptionDiscountSubscriptions);
        }

        List<SubscriptionContentGroup> subscriptionContentGroups = new ArrayList<>();

        // The current links are read before any change. This lets the delete below remove only the
        // old links, not the ones the helper is about to add.
        List<SubscriptionPlanAndContentGroup> subscriptionContentGroupList =
                subscriptionPlanAndContentGroupService
                        .getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanId(authUser.getCompanyId(), authUser.getServiceAdminId(), subscriptionPlan.getId());

        List<ContentGroup> contentGroups = new ArrayList<>();

        // With new ids, every id must resolve to a content group, the new links are added through
        // the helper, and then the old links read above are deleted. Without new ids, the existing
        // groups are reloaded so the response still lists them.
        if (updateSubscriptionPlan.getContentGroupIds() != null && !updateSubscriptionPlan.getContentGroupIds().isEmpty()) {
            contentGroups = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(updateSubscriptionPlan.getContentGroupIds(), authUser.getCompanyId(), authUser.getServiceAdminId());
            if(updateSubscriptionPlan.getContentGroupIds().size() != contentGroups.size()) throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
            subscriptionPlanHelper.addSubscriptionPlanAndContentGroup(contentGroups, subscriptionPlan);

            if (!subscriptionContentGroupList.isEmpty()) {
                subscriptionPlanAndContentGroupService.deleteAll(subscriptionContentGroupList);
            }
        } else {
            if (!subscriptionContentGroupList.isEmpty()) {
                List<Long> contentGroupIds = subscriptionContentGroupList.stream()
                        .map(SubscriptionPlanAndContentGroup::getContentGroupId).collect(Collectors.toList());

                contentGroups = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIds, authUser.getCompanyId(), authUser.getServiceAdminId());
            }
        }
        // The response's content groups are either the newly linked groups or the ones already
        // linked.
        contentGroups.forEach(contentGroup ->
                subscriptionContentGroups.add(new SubscriptionContentGroup(subscriptionPlan, contentGroup))
        );
        return responseUtil.successResponse(new SubscriptionPlanResponse(subscriptionPlan, subscriptionContentGroups, true));
    }

    /**
     * Soft-deletes a plan. It refuses when any registration record exists for the plan. Otherwise
     * it removes the plan's content links, marks the plan INACTIVE, deletes discount rows in which
     * the plan appears as a member, and finally removes its coupon links.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> delete(@PathVariable("id") String id, @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        companyHelper.checkAuthUserForRoleService(authUser, company);
        SubscriptionPlan subscriptionPlan = subscriptionPlanService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(subscriptionPlan, APIStatus.ERR_SUBSCRIPTION_PLAN_NOT_FOUND);

        List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.
                getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanId(authUser.getCompanyId(), authUser.getServiceAdminId(), subscriptionPlan.getId());
        // Any registration record returned for the plan blocks deletion with
        // CANNOT_DELETE_SUBSCRIPTION_PLAN_BEEN_REGISTERED.
        if(!userAndSubscriptionPlans.isEmpty()) {
            throw new ApplicationException(APIStatus.CANNOT_DELETE_SUBSCRIPTION_PLAN_BEEN_REGISTERED);
        }

        List<SubscriptionPlanAndContentGroup> subscriptionContentGroupList =
                subscriptionPlanAndContentGroupService
                        .getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanId(authUser.getCompanyId(), authUser.getServiceAdminId(), subscriptionPlan.getId());

        if (!subscriptionContentGroupList.isEmpty()) {
            subscriptionPlanAndContentGroupService.deleteAll(subscriptionContentGroupList);
        }

        // The plan row is kept with INACTIVE status rather than removed.
        subscriptionPlan.setStatus(Constant.Status.INACTIVE.getValue());
        subscriptionPlanService.save(subscriptionPlan);

        // This removes the child rows where this plan is a member of some discount. The parent
        // discounts of those rows are then removed as a whole. For example, if plan X has the
        // upgrade combination [A, B], deleting A removes X's entire [A, B] record, not just A's
        // entry.
        List<SubscriptionDiscountSubscription> subscriptionDiscountSubscriptions =
                subscriptionDiscountSubscriptionService.deleteBySubscriptionIdAndCompanyIdAndServiceAdminId(
                        subscriptionPlan.getId(), authUser.getCompanyId(), authUser.getServiceAdminId());

        List<Long> subscriptionDiscountIds = subscriptionDiscountSubscriptions.stream()
                .map(SubscriptionDiscountSubscription::getSubscriptionDiscountId).distinct().collect(Collectors.toList());

        subscriptionDiscountService.deleteByIdInAndCompanyIdAndServiceAdminId(subscriptionDiscountIds, authUser.getCompanyId(), authUser.getServiceAdminId());

        //Delete foreign key
        couponAndSubscriptionPlanService.deleteBySubscriptionPlanId(subscriptionPlan.getId());

        return responseUtil.successResponse("Delete ok");
    }

    /**
     * Pages the caller's plans for admins. page defaults to 1 and size to 10, and both are checked
     * by validatePageSize before the query. The content groups of the whole page come from one
     * batched query and are matched to each plan in memory.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getPageSubscriptionPlan(@RequestParam(name = "page", required = false, defaultValue = "1") int page,
                                                                   @RequestParam(name = "size", required = false, defaultValue = "10") int size,
                                                                   @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
                                                                   @RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
                                                                   @AuthSession AuthUser authUser) {

        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        validatePageSize(page, size);
        Page<SubscriptionPlan> subscriptionPlanPage =
                subscriptionPlanService.getSubscriptionPlanPaging(authUser.getCompanyId(), authUser.getServiceAdminId(), page, size, isAsc, searchKey);
        List<SubscriptionPlanResponse> subscriptionPlanResponses = new ArrayList<>();
        if (!subscriptionPlanPage.getContent().isEmpty()) {

            List<String> ids = subscriptionPlanPage.getContent().stream().map(SubscriptionPlan::getId).collect(Collectors.toList());

            List<SubscriptionContentGroup> subscriptionContentGroupList =
                    subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdIn(authUser.getCompanyId(), authUser.getServiceAdminId(), ids);

            for (SubscriptionPlan subscriptionPlan : subscriptionPlanPage.getContent()) {
                List<SubscriptionContentGroup> subscriptionContentGroups =
                        subscriptionContentGroupList.stream().filter(subscriptionContentGroup -> subscriptionContentGroup.getSubscriptionPlanId().equals(subscriptionPlan.getId())).collect(Collectors.toList());
                subscriptionPlanResponses.add(new SubscriptionPlanResponse(subscriptionPlan, subscriptionContentGroups, true));
            }
        }
        return responseUtil.successResponse(new PagingResponse(subscriptionPlanResponses, subscriptionPlanPage));
    }

    /**
     * Lists plans for the public site. A token is accepted only for END_USER, and such users get a
     * page with free-term and discount pricing applied to each row. Anonymous callers get the raw
     * page for the domain and path scope.
     */
    @RequestMapping(value = "/public/user/page", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getPageUserSubscriptionPlans(
            @RequestHeader(value = "X-Access-Token", required = false, defaultValue = "") String accessToken,
            @RequestParam(name = "domain", required = false, defaultValue = "") String domain,
            @RequestParam(name = "path", required = false, defaultValue = "") String path,
            @RequestParam(name = "content_group_id", required = false) Long contentGroupId,
            @RequestParam(name = "page", required = false, defaultValue = "1") int page,
            @RequestParam(name = "size", required = false, defaultValue = "10") int size,
            @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
            @RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey) {
        Company company = null;
        ServiceAdmin serviceAdmin = null;
        User user = null;
        if (!accessToken.trim().isEmpty()) {
            RedisSession session = this.redisSessionService.findAndValidate(accessToken.trim(), null);
            ValidatorUtil.notNull(session, APIStatus.ERR_INVALID_TOKEN);
            user = userService.getByIdAndStatus(session.getUserId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            // Only end users may call this with a token; admin tokens get ERR_FORBIDDEN.
            if (user.getRoleLevel() != Constant.SystemRole.END_USER.getLevel())
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);

            company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

            serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        } else {
            CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
            company = pair.getValue1();
            serviceAdmin = pair.getValue2();
        }

        Page<SubscriptionPlan> subscriptionPlanPage = null;
        if (user != null) {
            List<ContentGroup> contentGroups =
                    contentGroupService.getAllByUserGroupIdOrUserIdAndTypeAndCompanyIdAndServiceAdminId(
                            user.getUserGroupId(), user.getId(), Constant.TypeContentGroup.CONTENT_GROUP.getValue(), user.getCompanyId(), user.getServiceAdminId(),
                            DateUtil.convertToUTC(new Date())
                    );
            System.out.println("user id: " + user.getId());
            // An end user who reaches no content group gets an empty page at once.
            if (contentGroups.isEmpty()) {
                return responseUtil.successResponse(new PagingResponse());
            }

            List<Long> contentGroupIds = contentGroups.stream()
                    .map(ContentGroup::getId).distinct()
                    .collect(Collectors.toList());

            List<SubscriptionPlanAndContentGroup> subscriptionPlanAndContentGroups =
                    subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(
                            user.getCompanyId(), user.getServiceAdminId(), contentGroupIds);

            // These are the distinct plans linked to at least one of the user's content groups.
            List<String> subscriptionIds = subscriptionPlanAndContentGroups.stream()
                    .map(SubscriptionPlanAndContentGroup::getSubscriptionPlanId).distinct()
                    .collect(Collectors.toList());
            log.info("subscriptionIds " + subscriptionIds);

            // a random code stands in for an empty id list so the NOT IN query stays valid
            List<SubscriptionPlan> subscriptionPlansNotIn = subscriptionPlanService.getByIdNotInAndCompanyIdAndServiceAdminId(subscriptionIds.isEmpty() ? Arrays.asList(CommonUtil.generateCode()) : subscriptionIds, user.getCompanyId(), user.getServiceAdminId());
            log.info("subscriptionIds " + subscriptionPlansNotIn.size());
            List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.getAllByUserId(user.getId());
            // The id list passed to the paging query is built from the user's registered plans
            // plus every plan in scope that is not linked to the user's content groups, with
            // duplicates removed.
            List<String> subscriptionPlanIds = userAndSubscriptionPlans.stream().map(UserAndSubscriptionPlan::getSubscriptionPlanId).distinct().collect(Collectors.toList());

            if (!subscriptionPlansNotIn.isEmpty()) {
                subscriptionPlanIds.addAll(subscriptionPlansNotIn.stream().map(SubscriptionPlan::getId).collect(Collectors.toList()));
                subscriptionPlanIds = subscriptionPlanIds.stream().distinct().collect(Collectors.toList());
            }

            subscriptionPlanPage = subscriptionPlanService.getPageUserByCompanyIdAndServiceAdminIdAndStatus(subscriptionPlanIds,
                    serviceAdmin.getCompanyId(), serviceAdmin.getId(), contentGroupId, page, size, isAsc, searchKey);


            if (!subscriptionPlanPage.getContent().isEmpty()) {

                List<String> ids = subscriptionPlanPage.getContent().stream().map(SubscriptionPlan::getId).collect(Collectors.toList());

                List<SubscriptionContentGroup> subscriptionContentGroupList = subscriptionPlanAndContentGroupService
                        .getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdIn(user.getCompanyId(), user.getServiceAdminId(), ids);

                Map<String, List<SubscriptionContentGroup>> subscriptionContentGroupMap = subscriptionContentGroupList
                        .stream()
                        .collect(Collectors.groupingBy(SubscriptionContentGroup::getSubscriptionPlanId, Collectors.toList()));

                // The registered ids are fetched once for the whole page and used to zero the free
                // term on plans the user already holds.
                Set<String> registeredSubscriptionPlanIds =
                        userAndSubscriptionPlanHelper.getRegisteredSubscriptionPlanIds(serviceAdmin, user);

                Page<SubscriptionPlanResponse> subscriptionPlanResponsePage = subscriptionPlanPage
                        .map(subscriptionPlan -> {
                            SubscriptionPlanResponse subscriptionPlanResponse = new SubscriptionPlanResponse(subscriptionPlan, subscriptionContentGroupMap.get(subscriptionPlan.getId()), false);
                            if (subscriptionPlanResponse.getNumberFreeTerm() > 0 && registeredSubscriptionPlanIds != null && !registeredSubscriptionPlanIds.isEmpty()) {
                                if (registeredSubscriptionPlanIds.contains(subscriptionPlan.getId())) {
                                    subscriptionPlanResponse.setNumberFreeTerm(0);
                                }
                            }
                            return subscriptionPlanResponse;
                        });

                List<SubscriptionPlanResponse> subscriptionPlanResponses = subscriptionPlanResponsePage.getContent();
                // All three maps stay null when the user owns no plan or no discount records match
                // the owned plans. The per-row loop below checks the discount map for null before
                // using any of them.
                Map<String, Optional<SubscriptionDiscount>> subscriptionDiscountMap = null;
                Map<Long, List<String>> subscriptionPlanDiscountsOwnMap = null;
                Map<String, SubscriptionPlan> subscriptionPlansOwnMap = null;
                if (!userAndSubscriptionPlans.isEmpty()) {
                    List<String> subscriptionOwnIds = userAndSubscriptionPlans.stream().map(UserAndSubscriptionPlan::getSubscriptionPlanId).collect(Collectors.toList());
                    List<SubscriptionDiscount> subscriptionDiscounts = subscriptionDiscountService.getAllDiscount(subscriptionOwnIds);
                    if (!subscriptionDiscounts.isEmpty()) {
                        // For each plan that offers a discount, only its largest record is kept.
                        // For example, records of 10% and 25% on plan P leave P mapped to the 25%
                        // record.
                        subscriptionDiscountMap = subscriptionDiscounts.stream().collect(Collectors.groupingBy(SubscriptionDiscount::getSubscriptionId, Collectors.maxBy(Comparator.comparingInt(SubscriptionDiscount::getDiscount))));
                        // The child rows of the kept records are grouped by discount id, so each
                        // record can list the names of the plans that trigger it.
                        subscriptionPlanDiscountsOwnMap =
                                subscriptionDiscountSubscriptionService.getBySubscriptionDiscountIdInAndCompanyIdAndServiceAdminId(
                                        subscriptionDiscountMap.values().stream().map(x -> x.get().getId()).distinct().collect(Collectors.toList()), user.getCompanyId(), user.getServiceAdminId())
                                        .stream()
                                        .collect(Collectors.groupingBy(SubscriptionDiscountSubscription::getSubscriptionDiscountId, Collectors.mapping(SubscriptionDiscountSubscription::getSubscriptionId, Collectors.toList())));
                        subscriptionPlansOwnMap = subscriptionPlanService.getAllByIdInAndCompanyIdAndServiceAdminId(subscriptionOwnIds, user.getCompanyId(), user.getServiceAdminId()).stream().collect(Collectors.toMap(SubscriptionPlan::getId, Function.identity()));
                    }
                }
                int discountPercent = 0;
                // The ordinal discount depends only on how many registrations the user has, so it
                // is looked up once and applied to every row on the page with type ORDINAL.
                DiscountOrdinal discountOrdinal = discountOrdinalService.getDiscountOrdinal(userAndSubscriptionPlans.size() + 1, user.getCompanyId(), user.getServiceAdminId());
                if (discountOrdinal != null && (discountPercent < discountOrdinal.getDiscount())) {
                    discountPercent = discountOrdinal.getDiscount();
                    subscriptionPlanResponses.forEach(x -> {
                        x.setDiscount(discountOrdinal.getDiscount());
                        x.setSubscriptionDiscountType(SubscriptionDiscountType.ORDINAL);
                    });
                }
                int finalDiscountPercent = discountPercent;
                Map<String, Optional<SubscriptionDiscount>> finalSubscriptionDiscountMap = subscriptionDiscountMap;
                Map<String, SubscriptionPlan> finalSubscriptionPlansOwnMap = subscriptionPlansOwnMap;
                Map<Long, List<String>> finalSubscriptionPlanDiscountsOwnMap = subscriptionPlanDiscountsOwnMap;
                User finalUser = user;
                // For each row: a cancelled registration to the plan means no discount and full
                // price. Otherwise the plan's largest discount replaces the ordinal baseline only
                // when strictly larger, and it also sets the type and the names of the owned plans
                // that trigger it. This loop runs one cancel lookup query per row on the page.
                subscriptionPlanResponses.forEach(x -> {
                    UserAndSubscriptionPlan userAndSubscriptionPlan = userAndSubscriptionPlanService.getOneCancelByUserIdAndSubscriptionPlanId(finalUser.getId(), x.getId());

                    if (userAndSubscriptionPlan != null) {
                        x.setDiscount(0);
                        x.setDiscountPrice(x.getPrice());
                    } else {
                        int discountPercentEach = finalDiscountPercent;
                        if (finalSubscriptionDiscountMap != null && finalSubscriptionDiscountMap.containsKey(x.getId())) {
                            SubscriptionDiscount subscriptionDiscountMax = finalSubscriptionDiscountMap.get(x.getId()).get();
                            if (discountPercentEach < subscriptionDiscountMax.getDiscount()) {
                                discountPercentEach = subscriptionDiscountMax.getDiscount();
                                x.setDiscount(subscriptionDiscountMax.getDiscount());
                                x.setSubscriptionDiscountType(subscriptionDiscountMax.getSubscriptionDiscountType());
                                x.setNameSubscription(finalSubscriptionPlanDiscountsOwnMap.get(subscriptionDiscountMax.getId()).stream().map(y -> finalSubscriptionPlansOwnMap.get(y)).map(SubscriptionPlan::getName).collect(Collectors.joining(", ")));
                            }
                        }
                        // Same rounding as in getDetail: price 1000 at 25% gives 750.0, and 100%
                        // or more gives 0.0.
                        if (discountPercentEach >= 100) {
                            x.setDiscountPrice(0.0);
                        } else {
                            double discountPrice = Math.round(x.getPrice() * (1 - (double) discountPercentEach / 100));
                            x.setDiscountPrice(discountPrice);
                        }
                    }
                    x.setPrice(x.getPrice());
                });

                // The loop changed the response objects held by subscriptionPlanResponsePage, so
                // the page returned here carries those prices and discounts.
                return responseUtil.successResponse(new PagingResponse(subscriptionPlanResponsePage));
            }
        } else {
            // Anonymous callers pass an empty id list and get the plain page with no pricing
            // applied.
            subscriptionPlanPage = subscriptionPlanService.getPageUserByCompanyIdAndServiceAdminIdAndStatus(new ArrayList<>(),
                    serviceAdmin.getCompanyId(), serviceAdmin.getId(), contentGroupId, page, size, isAsc, searchKey);
        }
        return responseUtil.successResponse(new PagingResponse(subscriptionPlanPage));
    }

    /**
     * Returns every plan of the caller's scope without paging, optionally narrowed to one content
     * group. Content groups are matched to plans from one batched query.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getSubscriptionPlans(@RequestParam(name = "content_group_id", required = false) Long contentGroupId,
                                                                @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        List<SubscriptionPlan> subscriptionPlanList =
                subscriptionPlanService.
                        getAllByCompanyIdAndServiceAdminIdAndStatus(null, authUser.getCompanyId(), authUser.getServiceAdminId(), contentGroupId);
        List<SubscriptionPlanResponse> subscriptionPlanResponses = new ArrayList<>();
        if (!subscriptionPlanList.isEmpty()) {

            List<String> ids = subscriptionPlanList.stream().map(SubscriptionPlan::getId).collect(Collectors.toList());

            List<SubscriptionContentGroup> subscriptionContentGroupList =
                    subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdIn(authUser.getCompanyId(), authUser.getServiceAdminId(), ids);

            for (SubscriptionPlan subscriptionPlan : subscriptionPlanList) {
                List<SubscriptionContentGroup> subscriptionContentGroups =
                        subscriptionContentGroupList.stream().filter(subscriptionContentGroup -> subscriptionContentGroup.getSubscriptionPlanId().equals(subscriptionPlan.getId())).collect(Collectors.toList());

                SubscriptionPlanResponse subscriptionPlanResponse = new SubscriptionPlanResponse(subscriptionPlan, subscriptionContentGroups, true);
                subscriptionPlanResponses.add(subscriptionPlanResponse);
            }

        }
        return responseUtil.successResponse(subscriptionPlanResponses);
    }

    /**
     * Receives the form-encoded 3-D Secure callback carrying OrderId and renders the "payment"
     * view. Only a transaction still PENDING for that order id is processed. The gateway result
     * then decides between creating an active registration with SUCCESS status and marking the
     * transaction and card status as FAILURE.
     */
    @RequestMapping(value = "/public/user/register", method = RequestMethod.POST, consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    public ModelAndView userRegister(@RequestParam MultiValueMap<String, String> body) {
        String orderId = body.getFirst("OrderId").trim();
        Transaction transaction = transactionService.getByGidOrderNoAndMpiStatus(orderId, MpiStatus.PENDING);
        if (transaction == null) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "orderId is not found");
        }

        User user = userService.getByIdAndStatus(transaction.getUserId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);

        Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);


        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        SubscriptionPlan subscriptionPlan = subscriptionPlanService.getByIdAndCompanyIdAndServiceAdminId(
                transaction.getSubscriptionPlanId(), transaction.getCompanyId(), transaction.getServiceAdminId());
        ValidatorUtil.notNull(subscriptionPlan, APIStatus.ERR_SUBSCRIPTION_PLAN_NOT_FOUND);

        // A user who already holds this plan gets SUBSCRIPTION_PLAN_BEEN_REGISTERED before the
        // gateway is queried.
        UserAndSubscriptionPlan userAndSubscriptionPlan = userAndSubscriptionPlanService.getByUserIdAndSubscriptionPlanId(user.getId(), subscriptionPlan.getId());
        ValidatorUtil.mustNull(userAndSubscriptionPlan, APIStatus.SUBSCRIPTION_PLAN_BEEN_REGISTERED);
        ManageCoupon manageCoupon = null;
        UserAndCoupon userAndCoupon = null;

        // A null gateway result fails with "verify is pending" and leaves the transaction PENDING,
        // so a later callback can still process it.
        MpiGetResultResponseDto mpiGetResultResponseDto = cardService.getResult3DSecure(orderId, serviceAdmin);
        if (mpiGetResultResponseDto == null) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "verify is pending");
        }
        ModelAndView modelAndView = new ModelAndView("payment");

        // Success requires that neither the MPI status nor the card status equals "failure"; any
        // other status values lead to the success branch.
        if (!mpiGetResultResponseDto.getMpiMstatus().equals("failure") && !mpiGetResultResponseDto.getCardMstatus().equals("failure")) {

            // The expiry is the current UTC time plus the day count the helper derives from the
            // plan's duration and duration type. The stored price is the gateway's reqAmount
            // parsed as a double, not the plan's list price.
            int duration = subscriptionPlanHelper.getDuration(subscriptionPlan.getDuration(), subscriptionPlan.getDurationType());
            UserAndSubscriptionPlan newUserAndSubscriptionPlan = UserAndSubscriptionPlan.builder()
                    .companyId(user.getCompanyId())
                    .serviceAdminId(user.getServiceAdminId())
                    .subscriptionPlanId(subscriptionPlan.getId())
                    .userId(user.getId())
                    .durationType(subscriptionPlan.getDurationType())
                    .price(Double.parseDouble(mpiGetResultResponseDto.getReqAmount()))
                    .expiredDate(DateUtil.addDays(DateUtil.convertToUTC(new Date()), duration))
                    .isCancel(false).status(Constant.Status.ACTIVE.getValue()).build();

            // The transaction is marked SUCCESS and saved before the registration row, so a
            // repeated callback for the same order no longer finds a PENDING transaction.
            transaction.setMpiStatus(MpiStatus.SUCCESS);
            transactionService.save(transaction);

            userAndSubscriptionPlanService.save(newUserAndSubscriptionPlan);
            if (userAndCoupon != null) {
                userAndCoupon.setUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
                userAndCouponService.save(userAndCoupon);
            }
            CouponResponse couponResponse = null;
            if (manageCoupon != null && userAndCoupon != null) {
                couponResponse = new CouponResponse(userAndCoupon, manageCoupon);
            }

            UserSubscriptionPlan userSubscriptionPlan = new UserSubscriptionPlan(newUserAndSubscriptionPlan, subscriptionPlan);
            userSubscriptionPlan.setOrderId(null);
            userSubscriptionPlan.setCoupon(couponResponse);
            List<SubscriptionContentGroup> contentGroups = subscriptionPlanAndContentGroupService.getSubscriptionContentGroups(userSubscriptionPlan.getSubscriptionPlanId(), transaction.getCompanyId(), transaction.getServiceAdminId());
            userSubscriptionPlan.setSubscriptionContentGroups(contentGroups);

            // The user's card status is written only when it actually changes, which skips a save
            // on repeated successes.
            if (!user.getCardStatus().equals(CardStatus.SUCCESS)) {
                user.setCardStatus(CardStatus.SUCCESS);
                userService.saveAndUpdate(user);
            }

            modelAndView.addObject("status", "success");
            modelAndView.addObject("icon", "fas fa-check-circle");
            // A user whose lang is "en" gets the English message; any other value gets the
            // other-language text.
            if (user.getLang().equals("en")) {
                modelAndView.addObject("message", "Payment Successful");
            } else {
                modelAndView.addObject("message", "決済が完了しました");
            }
        } else {

            if (manageCoupon != null) {
                manageCoupon.setNumberOfUsed(manageCoupon.getNumberOfUsed() - 1);
                manageCouponService.save(manageCoupon);
            }
            // On failure the transaction becomes FAILURE and the user's card status FAILURE, and
            // the view shows the failure icon and message.
            transaction.setMpiStatus(MpiStatus.FAILURE);
            transactionService.save(transaction);

            if (!user.getCardStatus().equals(CardStatus.FAILURE)) {
                user.setCardStatus(CardStatus.FAILURE);
                userService.saveAndUpdate(user);
            }
            modelAndView.addObject("status", "failure");
            modelAndView.addObject("icon", "fas fa-times-circle");
            if (user.getLang().equals("en")) {
                modelAndView.addObject("message", "Payment Failed");
            } else {
                modelAndView.addObject("message", "決済は失敗しました");
            }
            return modelAndView;

        }
        return modelAndView;
    }

    /**
     * Returns one of the caller's own registrations with its coupon and content groups. The coupon
     * is looked up under the first registration id when one is set, otherwise under this
     * registration's own id, so a renewed registration still shows the coupon of the original one.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName(),T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName())")
    @RequestMapping(value = "/user/registered/{id}", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getDetailUserRegistered(@PathVariable("id") Long id, @AuthSession AuthUser authUser) {
        User user = subscriptionPlanHelper.getUser(authUser, userService);

        UserSubscriptionPlan userSubscriptionPlan = userAndSubscriptionPlanService.getUserSubscriptionPlanByIdAndUserIdAndServiceAdmin(id, user.getId(), user.getServiceAdminId());
        ValidatorUtil.notNull(userSubscriptionPlan, APIStatus.ERR_USER_SUBSCRIPTION_PLAN_NOT_FOUND);


        CouponResponse couponResponse = userAndCouponService.getByUserIdAndUserSubscriptionPlanId(
                user.getId(), userSubscriptionPlan.getFirstUserSubscriptionPlan() != null ? userSubscriptionPlan.getFirstUserSubscriptionPlan() : userSubscriptionPlan.getId());

        if (couponResponse != null) {
            userSubscriptionPlan.setCoupon(couponResponse);
        }
        List<SubscriptionContentGroup> contentGroups = subscriptionPlanAndContentGroupService.getSubscriptionContentGroups(userSubscriptionPlan.getSubscriptionPlanId(), authUser.getCompanyId(), authUser.getServiceAdminId());
        userSubscriptionPlan.setSubscriptionContentGroups(contentGroups);
        // orderId is cleared before the registration is returned to the user.
        userSubscriptionPlan.setOrderId(null);
        return responseUtil.successResponse(userSubscriptionPlan);
    }

    /**
     * Cancels a registration. A service admin, or a company admin of a SINGLE_SERVICE company,
     * cancels for the user given by user_id, who must belong to the caller's scope. Every other
     * caller cancels one of their own registrations. The registration is flagged cancelled, with a
     * UTC cancel date and a reason depending on the caller's role. A cancellation email is sent
     * when a template and a payment transaction exist.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName(),T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName())")
    @RequestMapping(value = "/user/cancel/registered/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> cancelUserRegistered(@PathVariable("id") Long id,
                                                                @RequestParam(name = "user_id", required = false) Long userId,
                                                                @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        companyHelper.checkAuthUserForRoleService(authUser, company);

        User user;
        // A company admin of a company that is not SINGLE_SERVICE falls into the else branch and
        // is treated as cancelling their own registration.
        if (Constant.SystemRole.SERVICE_ADMIN.equals(authUser.getSystemRole()) || (Constant.SystemRole.COMPANY_ADMIN.equals(authUser.getSystemRole()) && CompanyType.SINGLE_SERVICE.equals(company.getCompanyType()))) {
            if (userId == null)
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "userId is null");
            user = userService.getByIdAndStatus(userId, Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            // A user outside the caller's company or service admin is reported as not found, so it
            // cannot be told apart from an unknown id.
            if (!isUserOfAuthService(user, authUser)) {
                throw new ApplicationException(APIStatus.ERR_USER_NOT_FOUND);
            }
        } else {
            user = subscriptionPlanHelper.getUser(authUser, userService);
        }

        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), user.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        UserAndSubscriptionPlan userSubscriptionPlan = userAndSubscriptionPlanService.getByIdAndUserId(id, user.getId());
        ValidatorUtil.notNull(userSubscriptionPlan, APIStatus.ERR_USER_SUBSCRIPTION_PLAN_NOT_FOUND);

        userSubscriptionPlan.setCancel(true);
        userSubscriptionPlan.setUploadStatus(null);
        userSubscriptionPlan.setCancelDate(DateUtil.convertToUTC(new Date()));

        // During a free term the expiry is moved to the next renewal date, and any PENDING PAYMENT
        // transaction for the registration is cancelled.
        if (userSubscriptionPlan.getNumberFreeTerm() > 0) {
            userSubscriptionPlan.setExpiredDate(userSubscriptionPlan.getNextRenewalDate());
            Transaction pendingTransaction = transactionService.getByUserSubscriptionPlanIdAndMpiStatusAndType(
                    userSubscriptionPlan.getId(), MpiStatus.PENDING, TypeTransaction.PAYMENT);

            if (pendingTransaction != null) {
                PaymentSetting paymentSetting = paymentSettingService.getActiveByCompanyIdAndServiceAdminId(serviceAdmin.getCompanyId(), serviceAdmin.getId());

                // For the GAKKEN_ID gateway the order is also cancelled remotely before the local
                // status changes. An exception from cancelOrder stops the method before any save
                // in it.
                if (paymentSetting != null && paymentSetting.getPaymentGateway().equals(PaymentGateway.GAKKEN_ID)) {
                    gakkenService.cancelOrder(serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken(), pendingTransaction.getGidOrderNo());
                }

                pendingTransaction.setMpiStatus(MpiStatus.CANCEL);
                transactionService.save(pendingTransaction);
            }
        }

        // END_USER and GROUP_USER callers record BY_USER; the admin roles record BY_ADMIN.
        if (authUser.getSystemRole().equals(Constant.SystemRole.END_USER)
                || authUser.getSystemRole().equals(Constant.SystemRole.GROUP_USER)) {
            userSubscriptionPlan.setCancelReason(CancelReason.BY_USER);
        } else {

            userSubscriptionPlan.setCancelReason(CancelReason.BY_ADMIN);
        }
        userAndSubscriptionPlanService.save(userSubscriptionPlan);


        // An email is attempted only for users with an email address or a Gakken id, and only when
        // both the custom cancel template and a PAYMENT transaction for the registration exist.
        if (user.getEmail() != null || user.getGakkenId() != null) {
            Transaction transaction = transactionService.getByUserSubscriptionPlanIdAndType(userSubscriptionPlan.getId(), TypeTransaction.PAYMENT);
            CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(user.getCompanyId(), user.getServiceAdminId(), Constant.SentEmailType.CANCEL_SUBSCRIPTION.getValue());
            if (customSentEmail != null && transaction != null) {
                emailSenderHelper.sendEmailCancelSubscription(user, serviceAdmin, userSubscriptionPlan, transaction, customSentEmail);
            }
        }

        return responseUtil.successResponse("Cancel Success");
    }

    /**
     * Retries a failed cancellation. The registration must be in CANCEL status with cancel process
     * CANCEL_FAIL and belong to a user in the caller's scope; that user may be ACTIVE or DEACTIVE.
     * Its cancel process is reset to NOT_UPLOAD, but only when it has a non-empty periodic payment
     * id.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(value = "/user/retry-cancel/registered/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> retryCancelSubscriptionPlan(@PathVariable("id") Long id,
                                                                       @RequestParam(name = "user_id") Long userId,
                                                                       @AuthSession AuthUser authUser) {

        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        companyHelper.checkAuthUserForRoleService(authUser, company);

        User user = userService.getByIdAndStatusIn(userId, Arrays.asList(Constant.Status.ACTIVE.getValue(), Constant.Status.DEACTIVE.getValue()));
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
        if (!isUserOfAuthService(user, authUser)) {
            throw new ApplicationException(APIStatus.ERR_USER_NOT_FOUND);
        }

        UserAndSubscriptionPlan userSubscriptionPlan =
                userAndSubscriptionPlanService.getByIdAndUserIdAndCancelProcessAndStatus(id, user.getId(), CancelProcess.CANCEL_FAIL, Constant.Status.CANCEL.getValue());
        ValidatorUtil.notNull(userSubscriptionPlan, APIStatus.ERR_USER_SUBSCRIPTION_PLAN_NOT_FOUND);

        if (userSubscriptionPlan.getPeriodicPaymentId() != null && !userSubscriptionPlan.getPeriodicPaymentId().isEmpty()) {
            userSubscriptionPlan.setCancelProcess(CancelProcess.NOT_UPLOAD);
            userAndSubscriptionPlanService.save(userSubscriptionPlan);
        } else {
            // A registration without a periodic payment id cannot be retried and gets
            // ERR_USER_SUBSCRIPTION_PLAN_NOT_FOUND with an explanatory message.
            throw new ApplicationException(APIStatus.ERR_USER_SUBSCRIPTION_PLAN_NOT_FOUND, "getPeriodicPaymentId is null or empty");
        }

        return responseUtil.successResponse("Cancel Success");
    }

    /**
     * Pages the caller's own registrations and converts each one into a UserSubscriptionPlan.
     * Plans, content groups and coupons are each loaded in one batched query and matched in
     * memory.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName(),T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName())")
    @RequestMapping(value = "/user/registered/page", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getUserRegisteredPage(@RequestParam(name = "page", required = false, defaultValue = "1") int page,
                                                                 @RequestParam(name = "size", required = false, defaultValue = "10") int size,
                                                                 @RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
                                                                 @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
                                                                 @RequestParam(name = "sort_field", required = false, defaultValue = "") String sortField,
                                                                 @AuthSession AuthUser authUser) {

        validatePageSize(page, size);

        User user = subscriptionPlanHelper.getUser(authUser, userService);
        Page<UserAndSubscriptionPlan> subscriptionPlanPage = userAndSubscriptionPlanService.
                getPageCustomUserSubscriptionPlanByUserId(user.getId(), searchKey, page, size, isAsc, sortField);
        if (!subscriptionPlanPage.getContent().isEmpty()) {
            List<String> ids = subscriptionPlanPage.getContent().stream()
                    .map(UserAndSubscriptionPlan::getSubscriptionPlanId).distinct()
                    .collect(Collectors.toList());

            List<SubscriptionPlan> subscriptionPlans = subscriptionPlanService.
                    getAllByIdInAndCompanyIdAndServiceAdminId(ids, authUser.getCompanyId(), authUser.getServiceAdminId());
            // A registration whose plan is outside the caller's scope finds no entry in this map,
            // so null is passed as its plan.
            Map<String, SubscriptionPlan> subscriptionPlanMap = subscriptionPlans.stream().collect(Collectors.toMap(SubscriptionPlan::getId, Function.identity()));
            Page<UserSubscriptionPlan> userSubscriptionPlanPage = subscriptionPlanPage
                    .map(x -> new UserSubscriptionPlan(x, subscriptionPlanMap.get(x.getSubscriptionPlanId())));


            List<Long> userSubscriptionPlanIds = subscriptionPlanPage.getContent().stream()
                    .map(UserAndSubscriptionPlan::getId).collect(Collectors.toList());

            List<SubscriptionContentGroup> subscriptionContentGroupList = subscriptionPlanAndContentGroupService
                    .getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdIn(authUser.getCompanyId(), authUser.getServiceAdminId(), ids);

            List<CouponResponse> couponResponses = userAndCouponService
                    .getAllByUserIdAndUserSubscriptionPlanIds(user.getId(), userSubscriptionPlanIds);

            for (UserSubscriptionPlan userSubscriptionPlan : userSubscriptionPlanPage.getContent()) {
                List<SubscriptionContentGroup> contentGroups =
                        subscriptionContentGroupList.stream().filter(contentGroup -> contentGroup.getSubscriptionPlanId().equals(userSubscriptionPlan.getSubscriptionPlanId())).collect(Collectors.toList());

                // Each registration gets the first coupon whose userSubscriptionPlanId equals its
                // own id, or null.
                CouponResponse couponResponse =
                        couponResponses.stream().filter(coupon -> userSubscriptionPlan.getId().equals(coupon.getUserSubscriptionPlanId())).findFirst().orElse(null);
                userSubscriptionPlan.setCoupon(couponResponse);
                userSubscriptionPlan.setSubscriptionContentGroups(contentGroups);
                // The first payment date is the creation date plus numberFreeTerm days, computed
                // in the JVM's default time zone. A registration created at 10:00 with 7 free
                // terms gets the same time seven days later.
                if (userSubscriptionPlan.getNumberFreeTerm() > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(userSubscriptionPlan.getCreatedDate());
                    calendar.add(Calendar.DATE, userSubscriptionPlan.getNumberFreeTerm());
                    userSubscriptionPlan.setFirstPaymentDate(calendar.getTime());
                }
            }
            return responseUtil.successResponse(new PagingResponse(userSubscriptionPlanPage));
        }
        // An empty page is returned as it came from the query, without conversion.
        return responseUtil.successResponse(new PagingResponse(subscriptionPlanPage));
    }

    /**
     * The user must be in the caller's company. When the caller has no service admin id, any
     * service admin in that company matches; otherwise the user's service admin id must equal the
     * caller's.
     */
    private static boolean isUserOfAuthService(User user, AuthUser authUser) {
        return Objects.equals(user.getCompanyId(), authUser.getCompanyId())
                && (authUser.getServiceAdminId() == null || Objects.equals(user.getServiceAdminId(), authUser.getServiceAdminId()));
    }

}
