/*
 * Declares the persistence operations for view-count records of content, each scoped by company
 * and usually by service admin. It covers lookups by content, by exact view date or by a date
 * range, bulk deletion, reassigning the service admin across a company, and inserting or updating
 * a view count directly instead of going through entity saves.
 */
package com.miritor.system.service.content_most_popular;

import com.miritor.system.entity.ContentMostPopular;

import java.util.Date;
import java.util.List;

public interface ContentMostPopularService {
    ContentMostPopular saveAndUpdate(ContentMostPopular contentMostPopular);

    List<ContentMostPopular> getByCompanyIdAndServiceAdminIdAndContentIdAndDateView(Long companyId, Long serviceAdminId, String contentId, Date dateView);

    List<ContentMostPopular> getByCompanyIdAndServiceAdminIdAndDateViewBetween(Long companyId, Long serviceAdminId, Date fromDate, Date toDate);

    List<ContentMostPopular> getByCompanyIdAndContentId(Long companyId, String contentId);

    void deleteAll(List<ContentMostPopular> contentMostPopulars);

    List<ContentMostPopular> getByCompanyIdAndServiceAdminIdAndContentId(Long companyId, Long serviceAdminId, String contentId);

    List<ContentMostPopular> getAllByCompanyId(Long companyId);

    List<ContentMostPopular> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Inserts a new view-count record for one content item and view date and returns the int
     * result reported by the repository.
     */
    int addContentMostPopular(Long companyId, Long serviceAdminId, String contentId, Date dateView, int numberOfViews);

    /**
     * Changes the view count of the existing record that matches company, admin, content and view
     * date, rather than creating one.
     */
    int updateNumberOfViews(Long companyId, Long serviceAdminId, String contentId, Date dateView, int numberOfViews);
}
