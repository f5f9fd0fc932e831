package com.miritor.system.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.common.util.Constant;
import com.miritor.system.controller.model.reponse.TransactionResponse;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionPlan;
import com.miritor.system.entity.Transaction;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

class CustomRepositoryImplTest extends RepositoryTestBase {
    @Autowired
    UserAndSubscriptionPlanRepository uspRepository;
    @Autowired
    TransactionRepository transactionRepository;
    @Autowired
    ContentAndContentGroupRepository groupContentRepository;

    @Test
    void userPlansKeepActiveAndLatestExpiredPerPlan() {
        ServiceAdmin a = admin("svc");
        User u = user("taro", 1);
        SubscriptionPlan alpha = plan("Alpha", a.getId()), beta = plan("Beta", a.getId());
        long t = System.currentTimeMillis() - 10 * DAY;
        UserAndSubscriptionPlan active = usp(u, alpha, 1), alphaExpired = usp(u, alpha, 3);
        UserAndSubscriptionPlan betaOld = usp(u, beta, 3), betaNew = usp(u, beta, 3);
        stamp("user_subscription_plan", active.getId(), new Date(t), null);
        stamp("user_subscription_plan", alphaExpired.getId(), new Date(t + 3 * DAY), null);
        stamp("user_subscription_plan", betaOld.getId(), new Date(t + DAY), null);
        stamp("user_subscription_plan", betaNew.getId(), new Date(t + 2 * DAY), null);

        Page<UserAndSubscriptionPlan> page = uspRepository.getPageCustomUserSubscriptionPlanByUserId(u.getId(), "", 1, 10, true, "created_date");
        assertEquals(List.of(active.getId(), betaNew.getId()), page.getContent().stream().map(UserAndSubscriptionPlan::getId).collect(Collectors.toList()));
        assertEquals(2, page.getTotalElements());

        page = uspRepository.getPageCustomUserSubscriptionPlanByUserId(u.getId(), "", 2, 1, false, "unknown; drop");
        assertEquals(List.of(active.getId()), page.getContent().stream().map(UserAndSubscriptionPlan::getId).collect(Collectors.toList()));
        assertEquals(2, page.getTotalElements());
        assertEquals(1, uspRepository.getPageCustomUserSubscriptionPlanByUserId(u.getId(), "Bet", 1, 10, true, "expired_date").getTotalElements());
    }

    @Test
    void billingReportAndUserTransactions() {
        ServiceAdmin a = admin("Shop");
        User u = user("Hanako", 1);
        SubscriptionPlan gold = plan("Gold", a.getId());
        UserAndSubscriptionPlan usp = usp(u, gold, 1);
        usp.setOrderId("ORD-77");
        save(usp);
        Transaction.TransactionBuilder b = Transaction.builder().companyId(COMPANY).serviceAdminId(a.getId()).userId(u.getId())
                .subscriptionPlanId(gold.getId()).paymentGateway(PaymentGateway.GMO).typeTransaction(TypeTransaction.PAYMENT)
                .mpiStatus(MpiStatus.SUCCESS).price(1100).billingDate(new Date());
        Transaction linked = save(b.userSubscriptionPlanId(usp.getId()).build());
        save(b.userSubscriptionPlanId(null).build());

        Page<TransactionResponse> page = transactionRepository.getPageBillingReport(COMPANY, null, "ORD-7", "Sho", null, null, null, null,
                PaymentGateway.GAKKEN_ID, PaymentGateway.GMO, true, "", PageRequest.of(0, 10));
        assertEquals(1, page.getTotalElements());
        TransactionResponse r = page.getContent().get(0);
        assertEquals(linked.getId(), r.getId());
        assertEquals("ORD-77", r.getOrderId());
        assertEquals("Shop", r.getServiceAdminName());
        assertEquals(1, transactionRepository.getBillingReport(COMPANY, a.getId(), "Hanako", "", new Date(System.currentTimeMillis() - DAY), null,
                TypeTransaction.PAYMENT, MpiStatus.SUCCESS, PaymentGateway.GAKKEN_ID, PaymentGateway.GMO, false, "x").size());
        assertEquals(0, transactionRepository.getBillingReport(COMPANY, a.getId(), "", "", null, null,
                null, MpiStatus.FAILURE, PaymentGateway.GAKKEN_ID, PaymentGateway.GMO, false, "x").size());
        assertEquals(0, transactionRepository.getBillingReport(COMPANY, a.getId(), "nobody", "", null, null,
                null, null, PaymentGateway.GAKKEN_ID, PaymentGateway.GMO, false, "x").size());

        assertEquals(1, transactionRepository.getTransactionByUser(u.getId(), COMPANY, a.getId(), "Gol", true, "", PageRequest.of(0, 5)).getTotalElements());
        assertEquals(0, transactionRepository.getTransactionByUser(u.getId(), COMPANY, a.getId(), "Silver", true, "", PageRequest.of(0, 5)).getTotalElements());
    }

    Content content(String title, Constant.EncodeStatus encode, Date publishDate) {
        Content c = new Content();
        c.setCompanyId(COMPANY);
        c.setTitle(title);
        c.setEncode(encode.getValue());
        c.setStatus(Constant.Status.ACTIVE.getValue());
        c.setPublishDate(publishDate);
        save(c);
        for (long user : new long[]{1, 2}) {
            ContentAndContentGroup link = new ContentAndContentGroup();
            link.setCompanyId(COMPANY);
            link.setServiceAdminId(5L);
            link.setContentGroupId(77L);
            link.setContentId(c.getId());
            link.setUserId(user);
            save(link);
        }
        return c;
    }

    List<String> titles(Page<ContentAndContentGroup> page) {
        return page.getContent().stream().map(l -> tem.find(Content.class, l.getContentId()).getTitle()).collect(Collectors.toList());
    }

    @Test
    void groupContentsAreEncodedPublishedAndNarrowedByType() {
        long now = System.currentTimeMillis();
        Content b = content("B", Constant.EncodeStatus.ENCODED, null);
        content("A", Constant.EncodeStatus.ENCODED, new Date(now - DAY));
        content("C", Constant.EncodeStatus.ENCODING, null);
        content("D", Constant.EncodeStatus.ENCODED, new Date(now + DAY));
        Page<ContentAndContentGroup> page = groupContentRepository.getListByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(COMPANY, 5L, 1L, 77L,
                Constant.SortBy.TITLE, true, Constant.TypeContentGroup.CONTENT_GROUP, List.of("x"), false, PageRequest.of(0, 3));
        assertEquals(List.of("A", "A", "B"), titles(page));
        assertEquals(4, page.getTotalElements());
        page = groupContentRepository.getListByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(COMPANY, 5L, 2L, 77L,
                Constant.SortBy.TITLE, false, Constant.TypeContentGroup.FAVORITES, List.of(b.getId()), false, PageRequest.of(0, 10));
        assertEquals(List.of("B"), titles(page));
        assertEquals(0, groupContentRepository.getListByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(COMPANY, 5L, null, 77L,
                Constant.SortBy.TITLE, true, Constant.TypeContentGroup.NEW_CONTENT, null, true, PageRequest.of(0, 10)).getTotalElements());
    }
}
