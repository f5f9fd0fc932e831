/*
 * Plain Lombok @Data bean carrying content fields, with generated getters, setters, equals,
 * hashCode and toString and no logic of its own.
 */
package com.miritor.system.scheduler.model;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class ImportContentData {
	private String beContentsId;
	private String author;
	private String title;
	private String keywords;
	private String toc;
	private String distributorName;
	private String description;
	private String param1;
	private String param2;
	private String param3;
	private String param4;
	private String param5;
	/**
	 * Because the field name already starts with is, Lombok generates isView() and setView(), and
	 * likewise isEnableWaterMarks() and setEnableWaterMarks() below.
	 */
	private boolean isView;
	private int printableContent;
	private List<Long> serviceAdminIds;
	private String contentIdApp;
	private Date publishDate;
	private String contentGroupRefCode;

	private boolean isEnableWaterMarks;
}
