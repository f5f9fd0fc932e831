package com.miritor.system.controller.model.request;

import java.util.List;

/**
 * SearchResultRequest model class.
 */
public class SearchResultRequest {
    /**
     * All three are primitives without bounds. Omitted values read as 0, so absence cannot be told
     * apart from an explicit zero.
     */
    private int displaySearchResult;
    private int pagingPosition;
    private int sortBy;
    private List<ContentParamRequest> contentParamRequests;

    /**
     * Get display search result.
     *
     * @return
     */
    public int getDisplaySearchResult() {
        return displaySearchResult;
    }

    /**
     * Get paging position.
     *
     * @return
     */
    public int getPagingPosition() {
        return pagingPosition;
    }

    /**
     * Get sort by.
     *
     * @return
     */
    public int getSortBy() {
        return sortBy;
    }

    /**
     * Get ContentParamRequests.
     *
     * @return
     */
    public List<ContentParamRequest> getContentParamRequests() {
        return contentParamRequests;
    }

    /**
     * Set display search result.
     *
     * @param displaySearchResult
     */
    public void setDisplaySearchResult(final int displaySearchResult) {
        this.displaySearchResult = displaySearchResult;
    }

    /**
     * Set pagingPosition.
     *
     * @param pagingPosition
     */
    public void setPagingPosition(final int pagingPosition) {
        this.pagingPosition = pagingPosition;
    }

    /**
     * Set sortBy.
     *
     * @param sortBy
     */
    public void setSortBy(final int sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * Set contentParamRequest.
     *
     * @param contentParamRequests
     */
    public void setContentParamRequests(final List<ContentParamRequest> contentParamRequests) {
        this.contentParamRequests = contentParamRequests;
    }

    public SearchResultRequest() {
    }

    /**
     * Constructor
     *
     * @param displaySearchResult
     * @param pagingPosition
     * @param sortBy
     * @param contentParamRequests
     */
    public SearchResultRequest(final int displaySearchResult, final int pagingPosition, final int sortBy, final List<ContentParamRequest> contentParamRequests) {
        this.displaySearchResult = displaySearchResult;
        this.pagingPosition = pagingPosition;
        this.sortBy = sortBy;
        // The caller's list is stored as given and is not copied.
        this.contentParamRequests = contentParamRequests;
    }
}
