package com.miritor.system.redis.model;

import java.util.Date;

import javax.persistence.Id;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.data.redis.core.RedisHash;
import org.springframework.data.redis.core.index.Indexed;

/**
 * Tokens of a Gakken ID login kept until the user accepts the terms and registers, found again by
 * gidpk or by the authorization code.
 */
@RedisHash
@Getter
@Setter
@NoArgsConstructor
public class RedisVerifiedGakken {
	@Id
	private String id;
	@Indexed
	private String gidpk;
	@Indexed
	private String authorizeCode;
	private String accessToken;
	private String refreshToken;
	private Date expiredDate;
}
