package com.miritor.system.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.util.Constant;
import com.miritor.system.controller.model.reponse.ExceededSessionResponse;
import com.miritor.system.entity.ExceededSession;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionPlan;
import com.miritor.system.entity.Transaction;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

class NativeQueryTest extends RepositoryTestBase {
    static final int ACTIVE = Constant.Status.ACTIVE.getValue();
    @Autowired
    UserAndSubscriptionPlanRepository uspRepository;
    @Autowired
    TransactionRepository transactionRepository;
    @Autowired
    ExceededSessionRepository exceededSessionRepository;
    @Autowired
    ContentMostPopularRepository contentMostPopularRepository;

    UserAndSubscriptionPlan renewing(User u, SubscriptionPlan p, long inMillis, boolean notified) {
        UserAndSubscriptionPlan usp = usp(u, p, ACTIVE);
        usp.setNotifyBeforeRenewal(3);
        usp.setNextRenewalDate(new Date(System.currentTimeMillis() + inMillis));
        usp.setSendNotify(notified);
        return save(usp);
    }

    @Test
    void renewalNoticeSelectsPlansWithinTheNoticeDays() {
        ServiceAdmin a = admin("svc");
        User u = user("jiro", ACTIVE);
        SubscriptionPlan p = plan("P", a.getId());
        UserAndSubscriptionPlan due = renewing(u, p, 2 * DAY, false), late = renewing(u, p, -DAY, false);
        renewing(u, p, 5 * DAY, false);
        renewing(u, p, DAY, true);
        List<Long> ids = uspRepository.findAllByNextRenewalDateBeforeAndStatus(new Date(), false, ACTIVE).stream()
                .map(UserAndSubscriptionPlan::getId).sorted().collect(Collectors.toList());
        assertEquals(List.of(due.getId(), late.getId()), ids);
    }

    @Test
    void resultFileRowsOfTheDay() {
        User u = user("saburo", ACTIVE);
        SubscriptionPlan p = plan("P", admin("svc").getId());
        UserAndSubscriptionPlan withFile = usp(u, p, ACTIVE), old = usp(u, p, ACTIVE);
        withFile.setResultFileName("r.csv");
        old.setResultFileName("o.csv");
        usp(u, p, ACTIVE);
        save(withFile);
        Date now = new Date();
        stamp("user_subscription_plan", old.getId(), now, new Date(now.getTime() - 2 * DAY));
        stamp("user_subscription_plan", withFile.getId(), now, now);
        List<UserAndSubscriptionPlan> found = uspRepository.findAllByResultFileName(new SimpleDateFormat("yyyy-MM-dd").format(now));
        List<Long> ids = found.stream().map(UserAndSubscriptionPlan::getId).collect(Collectors.toList());
        assertTrue(ids.contains(withFile.getId()) && !ids.contains(old.getId()));
    }

    @Test
    void chargingIsRefusedWhileTheUserHasAChargingOrder() {
        ServiceAdmin a = admin("svc");
        User u = user("shiro", ACTIVE);
        Transaction.TransactionBuilder b = Transaction.builder().companyId(COMPANY).serviceAdminId(a.getId()).userId(u.getId())
                .paymentGateway(PaymentGateway.GAKKEN_ID).mpiStatus(MpiStatus.PENDING);
        Transaction first = save(b.gidOrderNo("G-1").build());
        save(b.gidOrderNo("G-2").build());
        assertEquals(1, transactionRepository.updateChargingTransaction("G-1", "CHARGING", COMPANY, a.getId(), u.getId()));
        assertEquals(0, transactionRepository.updateChargingTransaction("G-2", "CHARGING", COMPANY, a.getId(), u.getId()));
        assertEquals(0, transactionRepository.updateChargingTransaction("G-9", "SUCCESS", COMPANY, a.getId(), u.getId()));
        tem.clear();
        assertEquals(MpiStatus.CHARGING, transactionRepository.findById(first.getId()).get().getMpiStatus());
        assertEquals(MpiStatus.PENDING, transactionRepository.findByGidOrderNoAndMpiStatus("G-2", MpiStatus.PENDING).getMpiStatus());
    }

    ExceededSession exceeded(User u, Long adminId, Date date, int amount) {
        ExceededSession es = new ExceededSession();
        es.setUserId(u.getId());
        es.setCompanyId(COMPANY);
        es.setServiceAdminId(adminId);
        es.setDate(date);
        es.setAmountExceededSession(amount);
        return save(es);
    }

    @Test
    void exceededSessionsByDayAndSummedPerUser() {
        ServiceAdmin a = admin("svc");
        User u = user("goro", ACTIVE), v = user("rokuro", ACTIVE);
        Date now = new Date();
        ExceededSession today = exceeded(u, a.getId(), now, 2);
        exceeded(u, a.getId(), new Date(now.getTime() - 2 * DAY), 3);
        exceeded(v, a.getId(), now, 1);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(today.getId(), exceededSessionRepository.findOneByUserIdAndCompanyIdAndServiceAdminIdAndDateBetween(u.getId(), COMPANY, a.getId(), day.format(now)).getId());
        assertNull(exceededSessionRepository.findOneByUserIdAndCompanyIdAndServiceAdminIdAndDateBetween(u.getId(), COMPANY, a.getId(), day.format(new Date(now.getTime() - DAY))));

        Page<ExceededSessionResponse> page = exceededSessionRepository.getPaging(COMPANY, a.getId(), "%ro%", null, null,
                PageRequest.of(0, 10, Sort.Direction.DESC, "amountExceededSession"));
        assertEquals(2, page.getTotalElements());
        assertEquals(List.of(5L, 1L), page.getContent().stream().map(ExceededSessionResponse::getAmountExceededSession).collect(Collectors.toList()));
        assertEquals(1, exceededSessionRepository.getPaging(COMPANY, a.getId(), "%goro%", null, null, PageRequest.of(0, 1)).getTotalElements());
        page = exceededSessionRepository.getPaging(COMPANY, a.getId(), "%goro%", new Date(now.getTime() - DAY), null, PageRequest.of(0, 10, Sort.Direction.ASC, "fullName"));
        assertEquals(2L, page.getContent().get(0).getAmountExceededSession());
    }

    @Test
    void mostPopularRowIsInsertedOncePerDay() {
        assertEquals(1, contentMostPopularRepository.addContentMostPopular(COMPANY, 5L, "c1", "2026-01-02 00:00:00", 4, "2026-01-02 10:00:00"));
        assertEquals(0, contentMostPopularRepository.addContentMostPopular(COMPANY, 5L, "c1", "2026-01-02 00:00:00", 9, "2026-01-02 11:00:00"));
        assertEquals(4, contentMostPopularRepository.findByCompanyIdAndServiceAdminIdAndContentId(COMPANY, 5L, "c1").get(0).getNumberOfViews());
    }
}
