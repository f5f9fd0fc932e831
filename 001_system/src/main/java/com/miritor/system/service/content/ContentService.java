/*
 * Declares the operations for saving, deleting and querying Content records. These cover single
 * lookups by id, beContentsId or company, and lists and pages filtered by company, id sets,
 * status, creation-date range and publish date. They also cover admin-scoped pages and a filtered
 * series listing. ContentServiceImpl implements them over ContentRepository and
 * ContentSpecification.
 */
package com.miritor.system.service.content;

import com.miritor.system.entity.Content;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;

public interface ContentService {

    Content saveAndUpdate(Content content);

    Content getByBeContentsIdAndStatus(String beContentsId, int status);

    Content getContentUserByIdAndCompanyId(String id, Long companyId, Long serviceAdminId);

    Content getContentByIdAndStatus(String id, int status);

    List<Content> getAllContent(Long companyId, int status);

    Page<Content> getPageContent(Long companyId, int status, int page, int size);

    Page<Content> getPageContentByCompanyIdAndStatus(Long companyId, int page, int size, boolean isAsc, String searchKey);

    /**
     * Returns only the first page of at most size rows. sortBy is a Constant.SearchField code, and
     * a code that cannot be mapped sorts by createdDate.
     */
    List<Content> getContentByBeContentIdAndStatus(Long companyId, List<String> beContentIds, int status, int size, boolean isAsc, int sortBy);

    void delete(Content content);

    List<Content> saveAll(List<Content> contents);

    /**
     * page is one-based. Only Content.Fields.title selects the title sort; any other sortField
     * sorts by createdDate.
     */
    Page<Content> getAllByIdInAndCompanyId(List<String> ids, long companyId, int page, int size, boolean isAsc, String sortField);

    Page<Content> getAllByIdInAndCompanyId(List<String> ids, long companyId, int page, int size);

    List<Content> getContentByCompanyIdAndBeContentIds(Long companyId, List<String> beContentIds);

    List<Content> getContentByCompanyIdAndBeContentIdsAndCheckPublishDate(Long companyId, List<String> beContentIds);

    List<Content> getAllByCompanyIdAndIdIn(Long companyId, List<String> ids);

    List<Content> getAllByCompanyIdAndIdInAndCheckPublishDate(Long companyId, List<String> ids);

    List<Content> getAllByCompanyIdAndCreatedDateBetween(long companyId, Date fromDate, Date toDate);

    List<Content> getAllByIdIn(List<String> ids);

    Content getByIdAndCompanyId(String id, Long companyId);

    Page<Content> getPageContentByServiceAdmin(Long companyId, Long serviceAdminId, int page, int size, boolean isAsc, String searchKey);

    /**
     * Unlike the other sorted paged methods, the result carries no sort order. Its rows are
     * filtered by a specification built from the remaining arguments.
     */
    Page<Content> getPagingSeriesContent(int page, int size, Long serviceAdminId, Long companyId, int paramSeriesContent, String valueCompare, List<String> contentIdAllowDisplays, List<String> contentIdsHasBought, String contentId);

    List<Content> getAllByContentIdAppIsNotNull();
}
