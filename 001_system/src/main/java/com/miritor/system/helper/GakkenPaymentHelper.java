/*
 * Computes what a user pays for a subscription plan, and writes and reads single tab-separated
 * files. calculatePrice starts from the plan price and applies the larger of an ownership discount
 * and an ordinal discount, but only for purchases not tied to a cancelled plan. It then applies an
 * optional coupon and derives a 10% tax and the capture amount. createReceiveFileIF writes a
 * header plus one row under a configured folder, using a file number not found in today's recorded
 * result file names. readResultFile loads such a file into split rows and then deletes it.
 */
package com.miritor.system.helper;

import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.PaymentAmount;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.CouponAndSubscriptionPlan;
import com.miritor.system.entity.DiscountOrdinal;
import com.miritor.system.entity.ManageCoupon;
import com.miritor.system.entity.SubscriptionDiscount;
import com.miritor.system.entity.SubscriptionPlan;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.payment_gateway.gakken_id.GakkenService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.coupon_subscription_plan.CouponAndSubscriptionPlanService;
import com.miritor.system.service.custom_sent_email.CustomSentEmailService;
import com.miritor.system.service.discount_ordinal.DiscountOrdinalService;
import com.miritor.system.service.manage_coupon.ManageCouponService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.subscription_discount.SubscriptionDiscountService;
import com.miritor.system.service.subscription_plan.SubscriptionPlanService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_coupon.UserAndCouponService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class GakkenPaymentHelper {
    private static final Logger log = LoggerFactory.getLogger(GakkenPaymentHelper.class);
    private final GakkenService gakkenService;
    private final UserService userService;
    private final CompanyService companyService;
    private final ServiceAdminService serviceAdminService;
    private final SubscriptionPlanService subscriptionPlanService;
    private final CustomSentEmailService customSentEmailService;
    private final UserAndSubscriptionPlanService userAndSubscriptionPlanService;
    private final ManageCouponService manageCouponService;
    private final CouponAndSubscriptionPlanService couponAndSubscriptionPlanService;
    private final SubscriptionDiscountService subscriptionDiscountService;
    private final DiscountOrdinalService discountOrdinalService;
    private final AppConfig appConfig;
    private final UserAndCouponService userAndCouponService;

    /**
     * Spring injects every collaborator through this single constructor; the class holds no other
     * state.
     */
    public GakkenPaymentHelper(GakkenService gakkenService, UserService userService, CompanyService companyService, ServiceAdminService serviceAdminService, SubscriptionPlanService subscriptionPlanService, CustomSentEmailService customSentEmailService, UserAndSubscriptionPlanService userAndSubscriptionPlanService, ManageCouponService manageCouponService, CouponAndSubscriptionPlanService couponAndSubscriptionPlanService, SubscriptionDiscountService subscriptionDiscountService, DiscountOrdinalService discountOrdinalService,
                               AppConfig appConfig, UserAndCouponService userAndCouponService) {
        this.gakkenService = gakkenService;
        this.userService = userService;
        this.companyService = companyService;
        this.serviceAdminService = serviceAdminService;
        this.subscriptionPlanService = subscriptionPlanService;
        this.customSentEmailService = customSentEmailService;
        this.userAndSubscriptionPlanService = userAndSubscriptionPlanService;
        this.manageCouponService = manageCouponService;
        this.couponAndSubscriptionPlanService = couponAndSubscriptionPlanService;
        this.subscriptionDiscountService = subscriptionDiscountService;
        this.discountOrdinalService = discountOrdinalService;
        this.appConfig = appConfig;
        this.userAndCouponService = userAndCouponService;
    }

    /**
     * Example: price 1000 with a best discount of 20% gives originalDiscount 200 and netAmount
     * 800. A 15% coupon then takes round(800*0.15)=120, leaving 680, tax 68 and captureAmount 748.
     * Coupon problems throw instead of returning.
     */
    public PaymentAmount calculatePrice(String couponCode, User user, SubscriptionPlan subscriptionPlan, UserAndSubscriptionPlan cancelUserAndSubscriptionPlan) {
        double price = subscriptionPlan.getPrice();
        double netAmount = price;
        // tax
        double tax = Math.round(price * 0.1);
        // subscription discount
        double originalDiscount = 0;
        double discountPercent = 0;
        // With a cancelled plan given, neither the ownership nor the ordinal discount applies:
        // discountPercent and originalDiscount stay 0 and netAmount stays the list price.
        if (cancelUserAndSubscriptionPlan == null) {
            List<UserAndSubscriptionPlan> userSubscriptionPlans = userAndSubscriptionPlanService.getAllByUserId(user.getId());
            SubscriptionDiscount subscriptionDiscount = null;
            // The ownership discount is only looked up for users who already hold plans, keyed by
            // the ids of all held plans and the target plan.
            if (!userSubscriptionPlans.isEmpty()) {
                List<String> SubscriptionPlanIdsUserOwn = userSubscriptionPlans.stream().map(UserAndSubscriptionPlan::getSubscriptionPlanId).collect(Collectors.toList());
                subscriptionDiscount = subscriptionDiscountService.getSubscriptionDiscount(SubscriptionPlanIdsUserOwn, subscriptionPlan.getId());
            }
            // apply the larger of the subscription discount and the ordinal discount
            if (subscriptionDiscount != null && discountPercent < subscriptionDiscount.getDiscount()) {
                discountPercent = subscriptionDiscount.getDiscount();
            }
            // Ordinal position of this purchase within the user's company and service admin: a
            // user holding 2 plans is looked up at position 3.
            DiscountOrdinal discountOrdinal = discountOrdinalService.getDiscountOrdinal(userSubscriptionPlans.size() + 1, user.getCompanyId(), user.getServiceAdminId());
            if (discountOrdinal != null && discountOrdinal.getDiscount() > discountPercent) {
                discountPercent = discountOrdinal.getDiscount();
            }
            log.info("userSubscriptionPlans" + userSubscriptionPlans.size() + 1 + " " + user.getCompanyId() + " " + user.getServiceAdminId());
            // Both amounts are rounded separately from the list price, so they can sum to one more
            // than it: 101 at 50% gives 51 and 51.
            originalDiscount = Math.round(subscriptionPlan.getPrice() * (discountPercent / 100.0));
            double priceWithDiscountNoTax = Math.round(subscriptionPlan.getPrice() * (1 - discountPercent / 100.0));
            // price after discount, without tax
            netAmount = priceWithDiscountNoTax;
            // From here price carries the discounted amount into the coupon step, while netAmount
            // keeps it for the result.
            price = priceWithDiscountNoTax;
            tax = Math.round(price * 0.1);
        }
        // coupon
        ManageCoupon manageCoupon = null;
        // Blank or whitespace-only codes mean no coupon; the trimmed code is looked up within the
        // user's company and service admin.
        if (couponCode != null && !couponCode.trim().isEmpty()) {
            manageCoupon = manageCouponService.getByCouponCode(user.getCompanyId(), user.getServiceAdminId(), couponCode.trim());
            // A missing coupon is reported through ValidatorUtil.notNull with
            // ERR_MANAGE_COUPON_NOT_FOUND before any coupon field is read.
            ValidatorUtil.notNull(manageCoupon, APIStatus.ERR_MANAGE_COUPON_NOT_FOUND);
            // Limited coupons are exhausted once the used count reaches the allowed count, so 5
            // used of 5 is rejected.
            if (!manageCoupon.isUnlimited() && manageCoupon.getNumberOfUsed() >= manageCoupon.getNumberOfUsages()) {
                throw new ApplicationException(APIStatus.ERR_COUPON_HAS_REACHED_ITS_MAXIMUM_NUMBER);
            }
            log.info("UTC now: " + DateUtil.convertToUTC(new Date()));
            log.info("Expired Date coupon: " + manageCoupon.getExpiredDate());
            // Compared in UTC with a strict after, so a coupon is still accepted at exactly its
            // expiredDate.
            if (DateUtil.convertToUTC(new Date()).after(manageCoupon.getExpiredDate())) {
                throw new ApplicationException(APIStatus.ERR_COUPON_INVALID);
            }
            // The coupon must be linked to this exact plan; no link rejects it as invalid.
            List<CouponAndSubscriptionPlan> couponAndSubscriptionPlanList = couponAndSubscriptionPlanService.getAllByManageCouponIdAndSubscriptionPlanId(manageCoupon.getId(), subscriptionPlan.getId());
            if (couponAndSubscriptionPlanList.isEmpty()) {
                throw new ApplicationException(APIStatus.ERR_COUPON_INVALID);
            }
        }
        double discountCoupon = 0;
        // A zero price gets no coupon discount, but the valid coupon is still returned. Coupon
        // types other than 0 and 1 leave discountCoupon at 0 and the price unchanged.
        if (manageCoupon != null && price > 0) {
            // if coupon type is percentage
            if (manageCoupon.getCouponType() == 0) {
                // E.g. 15% of 800 rounds to 120.
                discountCoupon = Math.round(price * (manageCoupon.getPercentage() / 100.0));
            }
            // if coupon type is currency
            else if (manageCoupon.getCouponType() == 1) {
                // A fixed amount is capped at the price: 1000 off a price of 800 discounts 800,
                // giving price 0, tax 0 and captureAmount 0.
                discountCoupon = (manageCoupon.getCurrency() < price) ? manageCoupon.getCurrency() : price;
            }
            // final price after discount by coupon
            price = price - discountCoupon;
        }
        // tax after discount by coupon
        tax = Math.round(price * 0.1);
        // capture amount
        double captureAmount = price + tax;
        // netAmount is the price before the coupon. captureAmount is the price after both
        // discounts plus tax. percentageOriginalDiscount is the winning discount percent.
        PaymentAmount paymentAmount = new PaymentAmount();
        paymentAmount.setTax(tax);
        paymentAmount.setNetAmount(netAmount);
        paymentAmount.setDiscountCoupon(discountCoupon);
        paymentAmount.setCaptureAmount(captureAmount);
        paymentAmount.setManageCoupon(manageCoupon);
        paymentAmount.setOriginalDiscount(originalDiscount);
        paymentAmount.setPercentageOriginalDiscount(discountPercent);
        System.out.println("capture amount: " + paymentAmount.getCaptureAmount());
        return paymentAmount;
    }

    /**
     * Writes a header row and one data row holding the arguments in the given order, and returns
     * the file name. Returns null when the folder cannot be created and an empty string when
     * writing fails.
     */
    public String createReceiveFileIF(String shop_order_no, String periodic_payment_id, String firstTimeFlg, String gidpk, String net_amount, String discount, String postage, String taxes, String capture_amount) {
        int uniqueId = -1;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String now = simpleDateFormat.format(DateUtil.convertToUTC(new Date()));
        // Records returned for today's UTC date as yyyy-MM-dd; the numbers inside their result
        // file names must not be reused.
        List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.getAllByResultFileName(now);
        boolean isExistedId;
        // pick a random file number not already used by one of these result files
        do {
            isExistedId = false;
            int min = 1; // Minimum value (inclusive)
            int max = 1000000; // Maximum value (exclusive)
            // Draws from 1 to 999999; the loop draws again whenever the value equals a stored file
            // number.
            int randomNumber = (int) (Math.random() * (max - min)) + min;

            for (UserAndSubscriptionPlan userAndSubscriptionPlan : userAndSubscriptionPlans) {
                String fileName = userAndSubscriptionPlan.getResultFileName();
                if (fileName == null || fileName.isEmpty()) continue;
                // Stored names are expected to follow the layout built below, where index 3 after
                // splitting on '_' is the number. A non-empty name with fewer parts throws
                // ArrayIndexOutOfBoundsException.
                String[] arraySplitByDot = fileName.split("\\.");
                String fileNameNoExtension = arraySplitByDot[0];
                String[] arraySplitByUnderLine = fileNameNoExtension.split("_");
                String fileNumber = arraySplitByUnderLine[3];
                if (String.valueOf(randomNumber).equals(fileNumber)) {
                    isExistedId = true;
                    break;
                }
            }
            if (!isExistedId) uniqueId = randomNumber;
        }
        while (isExistedId);
        if (uniqueId == -1) return null;
        String serviceSiteCode = "GKNBOKSSIQ";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String day;
        // Calendar uses the default time zone; day and month are zero-padded, so the 5th becomes
        // "05" and MONTH 0 becomes "01".
        day = calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String month;
        month = (calendar.get(Calendar.MONTH) + 1) < 10 ? "0" + String.valueOf((calendar.get(Calendar.MONTH) + 1)) : String.valueOf((calendar.get(Calendar.MONTH) + 1));
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String tsvFileName = year + month + day + "_" + serviceSiteCode + "_0002_" + uniqueId + ".tsv";
        String pathFolder = appConfig.pathReceiveFileRenewSubsciption;
        File file = new File(pathFolder + "/" + tsvFileName);
        // A missing folder is created along with its parents; on failure the stack trace is
        // printed and null is returned.
        if (!file.getParentFile().exists()) {
            Path path = Paths.get(pathFolder);
            try {
                Files.createDirectories(path);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        // Column labels in the same order as the rows array below.
        String[] header = new String[]{
                "連携元注文番号",
                "定期購読ID",
                "初回フラグ",
                "GIDPK",
                "商品金額",
                "値引額",
                "送料",
                "消費税",
                "決済金額"
        };
        String stringHeader = Stream.of(header).collect(Collectors.joining("\t"));
        StringBuilder headerBuilder = new StringBuilder();
        // The header ends with CRLF; the data row is written without a trailing line break.
        headerBuilder.append(stringHeader).append("\r\n");
        String[] rows = new String[]{
                shop_order_no,
                periodic_payment_id,
                firstTimeFlg,
                gidpk,
                net_amount,
                discount,
                postage,
                taxes,
                capture_amount
        };
        try (PrintWriter writer = new PrintWriter(new FileWriter(pathFolder + "/" + tsvFileName))) {
            writer.write(headerBuilder.toString());
            writer.write(Stream.of(rows).collect(Collectors.joining("\t")));
            return tsvFileName;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each line becomes one array split on tabs, and String.split drops trailing empty columns, so
     * a row can be shorter than the header. Any exception, including a missing file, yields null.
     */
    public ArrayList<String[]> readResultFile(String resultFileName, String path) {
        String filePath = path + "/" + resultFileName;
        ArrayList<String[]> Data = new ArrayList<>();
        try {
            BufferedReader TSVReader = new BufferedReader(new FileReader(filePath));
            try {
                String line = null;
                while ((line = TSVReader.readLine()) != null) {
                    String[] lineItems = line.split("\t");
                    Data.add(lineItems);
                }
                TSVReader.close();
                File file = new File(filePath);
                System.out.println("fileName : " + file.getName());
                System.out.println("file name absolute: " + file.getAbsolutePath());
                // Deletion happens only after every line was read, so a failed read leaves the
                // file in place.
                if (file.exists()) {
                    file.delete();
                }
            } finally {
                if (TSVReader != null) TSVReader.close();
            }
            return Data;
        } catch (Exception e) {
            System.out.println("Read result file fail");
        }
        return null;
    }
}
