/*
 * Maps one row of the user table to a persistent object that is also bound to and from JSON,
 * carrying identity, login credentials, company and role links, contract dates, card details and
 * external sign-in IDs. Hibernate's dynamic insert and update put only non-null or changed columns
 * into each SQL statement. Jackson gets different visibility per field: password fields are
 * accepted from requests but never written out, and the account and card identifiers are skipped
 * in both directions. Lombok generates the accessors.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritor.system.common.enumManage.CardStatus;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.Pattern;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "user")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
@Data
@EqualsAndHashCode(callSuper = false)
public class User extends AuditableDomain implements Serializable {

    @Id
    @Getter
    @Setter
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Getter
    @Setter
    @Column(name = "full_name", nullable = false)
    private String fullName;

    /**
     * Enforced only when bean validation runs, and only on non-null values. Domain labels must be
     * non-empty and dot-separated, so "a@b..c" fails while "user@localhost" passes, because no
     * top-level domain is required.
     */
    @Pattern(regexp = "^[a-zA-Z0-9.!#$%&'*+\\/=?^_`{|}~-]+@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*$")
    @Getter
    @Setter
    @Column(name = "email")
    private String email;

    @Getter
    @Setter
    @Column(name = "login_user_id")
    private String loginUserId;

    @Getter
    @Setter
    @Column(name = "username")
    private String username;

    /**
     * Write-only means a client can send this value in JSON, but serialized responses leave it
     * out; the same holds for the salt and bookend below.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    @Getter
    @Setter
    @Column(name = "password_hash", nullable = false)
    private String passwordHash;


    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    @Getter
    @Setter
    @Column(name = "password_salt", nullable = false)
    private String passwordSalt;


    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    @Getter
    @Setter
    @Column(name = "password_bookend")
    private String passwordBookend;

    @Getter
    @Setter
    @Column(name = "company_id", nullable = false, length = 11)
    private Long companyId;

    @Getter
    @Setter
    @Column(name = "service_admin_id", length = 11)
    private Long serviceAdminId;

    @Getter
    @Setter
    @Column(name = "user_group_id")
    private Long userGroupId;

    /**
     * JPA applies length only to string columns, so it has no effect on this integer; a primitive
     * int also reads as 0 when never set.
     */
    @Getter
    @Setter
    @Column(name = "role_level", nullable = false, length = 11)
    private int roleLevel;


    @Getter
    @Setter
    @Column(name = "lang", nullable = false, length = 32)
    private String lang;

    @Getter
    @Setter
    @Column(name = "status", nullable = false, length = 11)
    private int status;

    @Getter
    @Setter
    @Column(name = "param_01")
    private String param01;

    @Getter
    @Setter
    @Column(name = "param_02")
    private String param02;

    @Getter
    @Setter
    @Column(name = "param_03")
    private String param03;

    @Getter
    @Setter
    @Column(name = "param_04")
    private String param04;

    @Getter
    @Setter
    @Column(name = "param_05")
    private String param05;

    @Getter
    @Setter
    @Column(name = "contract_start")
    private Date contractStart;

    @Getter
    @Setter
    @Column(name = "contract_end")
    private Date contractEnd;

    @Getter
    @Setter
    @Column(name = "be_user_id", nullable = true)
    private String beUserID;

    @Getter
    @Setter
    @Column(name = "key_create_session", nullable = true, length = 32)
    private String keyCreateSession;

    @Getter
    @Setter
    @Column(name = "login_type", nullable = false, columnDefinition = "integer default 1")
    private int loginType;

    @JsonProperty("is_account_status")
    @Getter
    @Setter
    @Column(name = "is_account_status ", nullable = false, columnDefinition = "tinyint(1) default 0")
    private boolean isAccountStatus;

    /**
     * Ignored by Jackson on both read and write, so this value can only be set in code; the unique
     * flag makes the generated schema reject duplicate account IDs.
     */
    @JsonIgnore
    @Getter
    @Setter
    @Column(name = "accountId", unique = true)
    private String accountId;

    @Getter
    @Setter
    @JsonIgnore
    @Column(name = "cardId")
    private String cardId;

    @Getter
    @Setter
    @Column(name = "cardNumber")
    private String cardNumber;

    /**
     * Stored as the constant's name, so renaming a CardStatus constant leaves existing rows
     * unreadable, while reordering constants is harmless. With dynamic insert, a null value is
     * left out of the INSERT, and the column default then applies.
     */
    @JsonIgnore
    @Getter
    @Setter
    @Column(name = "card_status", columnDefinition = "varchar(255) default 'SUCCESS'")
    @Enumerated(EnumType.STRING)
    private CardStatus cardStatus;

    @Getter
    @Setter
    @Column(name = "user_id")
    private String userId;

    @Getter
    @Setter
    @Column(name = "google_id")
    private String googleId;

    @Getter
    @Setter
    @Column(name = "microsoft_sso_id")
    private String microsoftSsoId;

    @Getter
    @Setter
    @Column(name = "gakken_id")
    private String gakkenId;

    /**
     * A primitive boolean is never null, so dynamic insert always writes it, and new users start
     * with false.
     */
    @Getter
    @Setter
    @Column(name = "is_subscribe_mail", columnDefinition = "tinyint(1) default 0")
    private boolean isSubscribeMail = false;

    @Getter
    @Setter
    @Column(name = "time_zone")
    private String timeZone;
}
