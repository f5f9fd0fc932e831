/*
 * One page of full-text search hits with a total count; the total is set independently and need
 * not equal the size of the list.
 */
package com.miritor.system.bookend.api.model;

import java.util.List;

public class BeContentFullTExtSearchPaging {
	private int total;
	private List<BeFullTextSearch> beFullTextSearches;
	
	public int getTotal() {
		return total;
	}
	
	public List<BeFullTextSearch> getBeFullTextSearches() {
		return beFullTextSearches;
	}
	
	public void setTotal(int total) {
		this.total = total;
	}
	
	public void setBeFullTextSearches(List<BeFullTextSearch> beFullTextSearches) {
		this.beFullTextSearches = beFullTextSearches;
	}
	
	/**
	 * The list is stored as given, so later changes to it show through the getter.
	 */
	public BeContentFullTExtSearchPaging(int total, List<BeFullTextSearch> beFullTextSearches) {
		this.total = total;
		this.beFullTextSearches = beFullTextSearches;
	}

	public BeContentFullTExtSearchPaging() {
	}
	
	
}
