package com.miritor.system.redis.model;

import javax.persistence.Id;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.data.redis.core.RedisHash;
import org.springframework.data.redis.core.index.Indexed;

/**
 * One row of an uploaded Gakken member CSV, waiting for ImportUserGakkenWorker. The id is left
 * null so Redis assigns one on save.
 */
@RedisHash
@Getter
@Setter
@NoArgsConstructor
public class RedisUserGakken {
	@Id
	private String id;
	private String gakkenId;
	private String memberId;
	private String gmoId;
	private String nickName;
	private Long companyId;
	@Indexed
	private Long serviceAdminId;
	@Indexed
	private int statusImport;
}
