/*
 * Lombok-generated bean describing one content item found by search, with getters, setters, a
 * no-argument constructor and an all-arguments constructor whose parameters follow field order.
 */
package com.miritor.system.bookend.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.miritor.system.controller.model.reponse.ContentGroupResponse;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class BeContentInfoSearch {
	private String id;
	private String author;
	private String title;
	private String beContentsId;
	private String toc;
	private String description;
	private String param1;
	private String param2;
	private String param3;
	private String param4;
	private String param5;
	private String distributorName;
	private int printableContent;
	/**
	 * As a primitive, isView is always serialized; Lombok names its accessors isView() and
	 * setView().
	 */
	private boolean isView;
	private String keywords;
	/**
	 * Boxed flags stay null when unknown, and NON_NULL then drops them from JSON instead of
	 * writing false.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Boolean isFavorite;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Boolean isSubscription;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Boolean isFree;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Boolean isRegistered;
	private ContentGroupResponse contentGroupResponse;
	private Integer type;

}
