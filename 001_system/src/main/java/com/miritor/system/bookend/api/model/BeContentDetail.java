package com.miritor.system.bookend.api.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Content details returned by /owner/content/info/v3/get. fileType is the Bookend file type as
 * text (e.g. "10"); deleteFlag is true once the content was deleted on the Bookend side.
 */
@Getter
@Setter
@NoArgsConstructor
public class BeContentDetail {
	private int ownerId;
	private String keyId;
	private String title;
	private String author;
	private String distributorName;
	private String keywords;
	private String toc;
	private String description;
	private String param1;
	private String param2;
	private String param3;
	private String param4;
	private String param5;
	private Boolean deleteFlag;
	private String fileType;
}
