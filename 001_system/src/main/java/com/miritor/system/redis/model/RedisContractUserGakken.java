package com.miritor.system.redis.model;

import java.util.Date;

import javax.persistence.Id;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.data.redis.core.RedisHash;
import org.springframework.data.redis.core.index.Indexed;

/**
 * One row of an uploaded Gakken contract CSV, looked up by member id while importing users.
 */
@RedisHash
@Getter
@Setter
@NoArgsConstructor
public class RedisContractUserGakken {
	@Id
	private String id;
	@Indexed
	private String memberId;
	private String itemId;
	private String totalPrice;
	private Date periodDate;
	private Date cancelDate;
	/**
	 * Lombok names the accessors isCancelSubscription()/setCancelSubscription().
	 */
	private boolean isCancelSubscription;
}
