/*
 * Paged result of content searches: a total count plus the BeContentInfoSearch items of the
 * current page, set through the constructor or setters.
 */
package com.miritor.system.bookend.api.model;

import java.util.List;

public class BeContentPaging {
	private int total;
	private List<BeContentInfoSearch> beContentInfoSearches;
	
	public int getTotal() {
		return total;
	}

	public List<BeContentInfoSearch> getBeContentInfoSearches() {
		return beContentInfoSearches;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setBeContentInfoSearches(List<BeContentInfoSearch> beContentInfoSearches) {
		this.beContentInfoSearches = beContentInfoSearches;
	}

	
	/**
	 * The list is kept by reference, and total is not derived from its size.
	 */
	public BeContentPaging(int total, List<BeContentInfoSearch> beContentInfoSearches) {
		this.total = total;
		this.beContentInfoSearches = beContentInfoSearches;
	}

	public BeContentPaging() {
	}
	
}
