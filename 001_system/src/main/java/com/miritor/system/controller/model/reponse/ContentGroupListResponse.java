/*
 * Groups five ContentGroup lists for one response: favorites, read, new, recommended and most
 * popular. The constructor takes them in that order and keeps the caller's list objects, so later
 * changes to those lists show up here. The lists are not checked for null.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.entity.ContentGroup;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ContentGroupListResponse {
    private List<ContentGroup> contentGroupFavorites;
    private List<ContentGroup> contentGroupReads;
    private List<ContentGroup> contentGroupNews;
    private List<ContentGroup> contentGroupReCommends;
    private List<ContentGroup> contentGroupMostPopulars;

    public ContentGroupListResponse(List<ContentGroup> contentGroupFavorites, List<ContentGroup> contentGroupReads, List<ContentGroup> contentGroupNews, List<ContentGroup> contentGroupReCommends, List<ContentGroup> contentGroupMostPopulars) {
        this.contentGroupFavorites = contentGroupFavorites;
        this.contentGroupReads = contentGroupReads;
        this.contentGroupNews = contentGroupNews;
        this.contentGroupReCommends = contentGroupReCommends;
        this.contentGroupMostPopulars = contentGroupMostPopulars;
    }
}
