/*
 * Pairs a content id with its total view count. Lombok @Data adds equals, hashCode and toString,
 * and it skips the getters and setters written by hand below.
 */
package com.miritor.system.controller.model.reponse;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class ContentMostPopularModel {
    private String contentId;
    /**
     * Stored as an int, so totals beyond Integer.MAX_VALUE cannot be held.
     */
    private int totalNumberOfViews;

    public ContentMostPopularModel(String contentId, int totalNumberOfViews) {
        this.contentId = contentId;
        this.totalNumberOfViews = totalNumberOfViews;
    }

    public String getContentId() {
        return contentId;
    }

    public int getTotalNumberOfViews() {
        return totalNumberOfViews;
    }

    public void setContentId(final String contentId) {
        this.contentId = contentId;
    }

    public void setTotalNumberOfViews(final int totalNumberOfViews) {
        this.totalNumberOfViews = totalNumberOfViews;
    }
}
