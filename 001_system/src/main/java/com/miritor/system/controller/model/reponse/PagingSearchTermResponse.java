/*
 * Pairs a search value with its search count; Lombok @Data adds accessors, equals, hashCode and
 * toString.
 */
package com.miritor.system.controller.model.reponse;

import lombok.Data;

@Data
public class PagingSearchTermResponse {
    private String id;
    private String searchValue;
    private long numberOfSearch;
    private long companyId;
    private long serviceAdminId;

    /**
     * Only the two arguments are set; id stays null, and companyId and serviceAdminId stay 0 until
     * their setters run.
     */
    public PagingSearchTermResponse(String searchValue, long numberOfSearch) {
        this.searchValue = searchValue;
        this.numberOfSearch = numberOfSearch;
    }
}
