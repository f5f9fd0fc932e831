/*
 * Holds one user record as a Redis hash keyed by id. Its indexed userId, importingId and status
 * fields back the finder methods of RedisUserRepository, and the other fields are only stored and
 * read back.
 */
package com.miritor.system.redis.model;

import java.util.Date;

import javax.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.redis.core.RedisHash;
import org.springframework.data.redis.core.index.Indexed;

/**
 * Lombok's all-args constructor takes the fields in declaration order, starting with userId and
 * then id, so reordering fields changes its parameter order.
 */
@RedisHash
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class RedisUserData {

    /**
     * Indexed fields get a Redis secondary index, which the repository's findBy methods on these
     * fields look up.
     */
    @Indexed
    private long userId;

    @Id
    private String id;

    @Indexed
    private String importingId;

    private String fileName;

    private long companyId;

    private Long serviceAdminId;

    private String fullName;

    private String email;

    private String password;

    private String passwordSalt;

    private String param01;

    private String param02;

    private String param03;

    private String param04;

    private String param05;

    private String userGroupRefCode;

    private int subscriptionType;

    private Date subscriptionStart;

    private Date subscriptionEnd;

    private String contentGroupRefCode;

    private String contentGroupStart;

    private String contentGroupEnd;

    private String errorMessages;

    private String deleteUser;

    private String beUserId;

    @Indexed
    private int status;

    private Date createdDate;
}
