package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Per user and day, how many logins went over the allowed session count.
 */
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "exceeded_session")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
@Getter
@Setter
@NoArgsConstructor
public class ExceededSession extends AuditableDomain implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "user_id", nullable = false)
    private Long userId;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id")
    private Long serviceAdminId;

    @Column(name = "date", nullable = false)
    private Date date;

    @Column(name = "amount_exceeded_session", nullable = false, columnDefinition = "integer default 0")
    private int amountExceededSession;
}
