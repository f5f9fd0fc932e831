package com.miritor.system.scheduler;

import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.CardStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.SubscriptionTerm;
import com.miritor.system.common.enumManage.DomainType;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.CustomSentEmail;
import com.miritor.system.entity.EmailQueue;
import com.miritor.system.entity.PaymentSetting;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.redis.repository.RedisSessionRepository;
import com.miritor.system.repository.CompanyRepository;
import com.miritor.system.repository.ContentAndContentGroupRepository;
import com.miritor.system.repository.ContentGroupRepository;
import com.miritor.system.repository.ContentMostPopularRepository;
import com.miritor.system.repository.ContentRepository;
import com.miritor.system.repository.CustomSentEmailRepository;
import com.miritor.system.repository.EmailQueueRepository;
import com.miritor.system.repository.PaymentSettingRepository;
import com.miritor.system.repository.ServiceAdminRepository;
import com.miritor.system.repository.TransactionRepository;
import com.miritor.system.repository.UserAndSubscriptionPlanRepository;
import com.miritor.system.repository.UserRepository;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/** Rows the scheduler tests make, through the project's repositories. */
@SpringBootTest(properties = {"cronExpressionUpload=-", "cronExpressionDownload=-", "scheduling.enabled=false"})
abstract class WorkerFixtures {
    static final long DAY = 86400000L;
    @Autowired TransactionRepository transactions;
    @Autowired RedisSessionRepository sessions;
    @Autowired CompanyRepository companies;
    @Autowired ServiceAdminRepository admins;
    @Autowired ContentRepository contents;
    @Autowired ContentGroupRepository groups;
    @Autowired ContentAndContentGroupRepository links;
    @Autowired ContentMostPopularRepository views;
    @Autowired UserRepository users;
    @Autowired UserAndSubscriptionPlanRepository plans;
    @Autowired CustomSentEmailRepository sentEmails;
    @Autowired EmailQueueRepository mails;
    @Autowired PaymentSettingRepository paymentSettings;

    final String tag = UUID.randomUUID().toString().substring(0, 8);

    static <T> Stream<T> all(Iterable<T> rows) {
        return StreamSupport.stream(rows.spliterator(), false);
    }

    static Date ago(long ms) {
        return new Date(System.currentTimeMillis() - ms);
    }

    ServiceAdmin admin() {
        Company c = new Company();
        c.setOwnerId("owner-" + tag);
        c.setName("co-" + tag);
        c.setEmail(tag + "@example.com");
        c.setDomain("sched.local");
        c.setStatus(Constant.Status.ACTIVE.getValue());
        c = companies.save(c);
        ServiceAdmin s = new ServiceAdmin();
        s.setCompanyId(c.getId());
        s.setName("svc-" + tag);
        s.setEmail("svc-" + tag + "@example.com");
        s.setPath("svc" + tag);
        s.setStatus(Constant.Status.ACTIVE.getValue());
        s.setAccountType(AccountType.EMAIL);
        s.setDomainType(DomainType.PATH);
        s.setAllowServiceSendMail(true);
        return admins.save(s);
    }

    ContentGroup group(ServiceAdmin s, int type) {
        ContentGroup g = new ContentGroup();
        g.setName("g-" + tag);
        g.setCompanyId(s.getCompanyId());
        g.setServiceAdminId(s.getId());
        g.setType(type);
        g.setPeriodForNewContent(7);
        g.setNumberOfContentsToDisplay(2);
        g.setPeriodToMeasurePopularity(30);
        return groups.save(g);
    }

    Content content(ServiceAdmin s, Date created) {
        Content c = new Content();
        c.setName("c-" + tag);
        c.setCompanyId(s.getCompanyId());
        c.setStatus(Constant.Status.ACTIVE.getValue());
        c.setEncode(Constant.EncodeStatus.ENCODED.getValue());
        c.setCreatedDate(created);
        return contents.save(c);
    }

    ContentAndContentGroup link(ServiceAdmin s, ContentGroup g, Content c) {
        ContentAndContentGroup l = new ContentAndContentGroup();
        l.setCompanyId(s.getCompanyId());
        l.setServiceAdminId(s.getId());
        l.setContentGroupId(g.getId());
        l.setContentId(c.getId());
        return links.save(l);
    }

    Set<String> linked(ContentGroup g) {
        return all(links.findAll()).filter(l -> g.getId().equals(l.getContentGroupId()))
                .map(ContentAndContentGroup::getContentId).collect(Collectors.toSet());
    }

    void template(ServiceAdmin s, Constant.SentEmailType type) {
        CustomSentEmail t = new CustomSentEmail();
        t.setCompanyId(s.getCompanyId());
        t.setServiceAdminId(s.getId());
        t.setType(type.getValue());
        t.setDefault(true);
        sentEmails.save(t);
    }

    User user(ServiceAdmin s) {
        User u = new User();
        u.setFullName("u-" + tag);
        u.setEmail("u-" + tag + "@example.com");
        u.setPasswordHash("h");
        u.setPasswordSalt("s");
        u.setCompanyId(s.getCompanyId());
        u.setServiceAdminId(s.getId());
        u.setLang("en");
        u.setStatus(Constant.Status.ACTIVE.getValue());
        u.setAccountId("acc-" + tag);
        u.setCardId("card-" + tag);
        u.setCardStatus(CardStatus.SUCCESS);
        return users.save(u);
    }

    UserAndSubscriptionPlan plan(User u, Date nextRenewal) {
        return plans.save(UserAndSubscriptionPlan.builder().companyId(u.getCompanyId()).serviceAdminId(u.getServiceAdminId())
                .userId(u.getId()).subscriptionPlanId("plan-" + tag).subscriptionName("Plan " + tag).price(1100).duration(30)
                .subscriptionTerm(SubscriptionTerm.BY_DAYS).notifyBeforeRenewal(3).nextRenewalDate(nextRenewal).expiredDate(nextRenewal)
                .status(Constant.Status.ACTIVE.getValue()).build());
    }

    void paymentSetting(ServiceAdmin s, PaymentGateway gateway) {
        PaymentSetting ps = new PaymentSetting();
        ps.setCompanyId(s.getCompanyId());
        ps.setServiceAdminId(s.getId());
        ps.setClientId("ccid");
        ps.setClientSecret("secret");
        ps.setActive(true);
        ps.setPaymentGateway(gateway);
        paymentSettings.save(ps);
    }

    List<EmailQueue> mailsTo(User u) {
        return all(mails.findAll())
                .filter(m -> u.getEmail().equals(m.getRecipient())).collect(Collectors.toList());
    }

}
