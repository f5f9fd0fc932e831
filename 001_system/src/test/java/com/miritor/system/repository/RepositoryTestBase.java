package com.miritor.system.repository;

import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionPlan;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.jdbc.AutoConfigureTestDatabase;
import org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest;
import org.springframework.boot.test.autoconfigure.orm.jpa.TestEntityManager;

@DataJpaTest(properties = {
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/miritor?useUnicode=true&characterEncoding=utf8",
        "spring.datasource.username=miritor", "spring.datasource.password=miritor",
        "spring.datasource.driver-class-name=org.mariadb.jdbc.Driver",
        "spring.jpa.hibernate.ddl-auto=update",
        "spring.jpa.properties.hibernate.dialect=org.hibernate.dialect.MariaDB103Dialect"})
@AutoConfigureTestDatabase(replace = AutoConfigureTestDatabase.Replace.NONE)
abstract class RepositoryTestBase {
    static final long COMPANY = 990001L;
    static final long DAY = 86400000L;

    @Autowired
    TestEntityManager tem;

    <T> T save(T entity) {
        T saved = tem.persist(entity);
        tem.flush();
        return saved;
    }

    /** Sets audit columns directly, whatever AuditableDomain fills in on persist. */
    void stamp(String table, Object id, Date created, Date updated) {
        tem.getEntityManager().createNativeQuery("update " + table + " set created_date = ?1, updated_date = ?2 where id = ?3")
                .setParameter(1, created).setParameter(2, updated).setParameter(3, id).executeUpdate();
        tem.clear();
    }

    ServiceAdmin admin(String name) {
        ServiceAdmin s = new ServiceAdmin();
        s.setCompanyId(COMPANY);
        s.setName(name);
        s.setEmail(name + "@example.com");
        return save(s);
    }

    User user(String fullName, int status) {
        User u = new User();
        u.setFullName(fullName);
        u.setEmail(fullName + "@example.com");
        u.setPasswordHash("h");
        u.setPasswordSalt("s");
        u.setCompanyId(COMPANY);
        u.setLang("ja");
        u.setStatus(status);
        return save(u);
    }

    SubscriptionPlan plan(String name, Long serviceAdminId) {
        SubscriptionPlan p = new SubscriptionPlan();
        p.setCompanyId(COMPANY);
        p.setServiceAdminId(serviceAdminId);
        p.setName(name);
        return save(p);
    }

    UserAndSubscriptionPlan usp(User u, SubscriptionPlan p, int status) {
        return save(UserAndSubscriptionPlan.builder().companyId(COMPANY).serviceAdminId(p.getServiceAdminId()).userId(u.getId())
                .subscriptionPlanId(p.getId()).status(status).build());
    }
}
