/*
 * Implements ContentService as a Spring service over ContentRepository. It turns one-based page
 * numbers, sort choices and search keys into Spring Data Pageable objects and %key% patterns
 * before each query. Several queries fix the status to Constant.Status.ACTIVE and the encode flag
 * to Constant.EncodeStatus.ENCODED, while the methods with a status parameter take the status from
 * the caller. The publish-date variants pass the current UTC time from DateUtil. The series
 * listing hands its filtering to ContentSpecification and runs the result through the repository's
 * specification-based findAll.
 */
package com.miritor.system.service.content;

import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.entity.Content;
import com.miritor.system.repository.ContentRepository;
import com.miritor.system.repository.specification.ContentSpecification;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class ContentServiceImpl implements ContentService{

    private static final Logger log = LoggerFactory.getLogger(com.miritor.system.service.content.ContentServiceImpl.class);

    @Autowired
    ContentService contentService;

    @Autowired
    ContentRepository contentRepository;

    @Autowired
    ContentSpecification contentSpecification;

    @Override
    public Content saveAndUpdate(Content content) {
        return contentRepository.save(content);
    }

    @Override
    public Content getContentByIdAndStatus(String id, int status) {
        return contentRepository.findByIdAndStatus(id, status);
    }

    @Override
    public List<Content> getAllContent(Long companyId, int status) {
        // The encode flag is fixed to ENCODED while the status comes from the caller. Newest-first
        // ordering by createdDate is requested through the repository method's name.
        return contentRepository.findAllByCompanyIdAndEncodeAndStatusOrderByCreatedDateDesc(companyId, Constant.EncodeStatus.ENCODED.getValue(), status);
    }

    @Override
    public Page<Content> getPageContent(Long companyId, int status, int page, int size) {
        // No sort is set here because the repository method's name already orders by createdDate
        // descending. Page 1 maps to index 0, and page 0 makes PageRequest.of throw
        // IllegalArgumentException.
        Pageable pageable = PageRequest.of(page - 1, size);
        return contentRepository.findAllByCompanyIdAndEncodeAndStatusOrderByCreatedDateDesc(companyId, Constant.EncodeStatus.ENCODED.getValue(), status, pageable);
    }

    @Override
    public Page<Content> getPageContentByCompanyIdAndStatus(Long companyId, int page, int size, boolean isAsc, String searchKey) {
        Sort.Direction direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        String sortField = "createdDate";
        Pageable pageable = PageRequest.of(page - 1, size, direction, sortField);
        // The status is fixed to ACTIVE and the trimmed key is wrapped as %key%, so " news "
        // becomes "%news%". A null key throws NullPointerException at trim. Sorting is always on
        // createdDate, with isAsc choosing the direction.
        return contentRepository.findContentsByCompanyIdAndStatus(Constant.Status.ACTIVE.getValue(), companyId, "%" + searchKey.trim() + "%", pageable);
    }

    @Override
    public List<Content> getContentByBeContentIdAndStatus(Long companyId, List<String> beContentIds, int status, int size, boolean isAsc, int sortBy) {
        String field;
        try {
            // sortBy is a numeric code that maps to a Content property name for sorting; for
            // example, the TITLE code yields "title". If getEnum throws, or returns null so that
            // the switch throws NullPointerException, the catch falls back to createdDate. Any
            // constant not listed also reaches createdDate through default.
            Constant.SearchField searchField = Constant.SearchField.getEnum(sortBy);

            switch (searchField) {
                case TITLE:
                    field = "title";
                    break;
                case AUTHOR:
                    field = "author";
                    break;
                case KEYWORDS:
                    field = "keywords";
                    break;
                case TOC:
                    field = "toc";
                    break;
                case DISTRIBUTOR_NAME:
                    field = "distributorName";
                    break;
                case DESCRIPTION:
                    field = "description";
                    break;
                case PARAM_1:
                    field = "param1";
                    break;
                case PARAM_2:
                    field = "param2";
                    break;
                case PARAM_3:
                    field = "param3";
                    break;
                case PARAM_4:
                    field = "param4";
                    break;
                case PARAM_5:
                    field = "param5";
                    break;
                default:
                    field = "createdDate";
                    break;
            }
        } catch (Exception e) {
            field = "createdDate";
        }

        Sort.Direction direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;

        // Index 0 is hard-coded, so the call returns only the first size rows. A size below 1
        // makes PageRequest.of throw IllegalArgumentException.
        Pageable pageable = PageRequest.of(0, size, direction, field);

        log.info(isAsc +", "+field);

        return contentRepository.findAllByCompanyIdAndBeContentsIdInAndStatus(companyId, beContentIds, status, pageable);
    }

    @Override
    public Content getByBeContentsIdAndStatus(String beContentsId, int status) {
        return contentRepository.findByBeContentsIdAndStatus(beContentsId, status);
    }

    @Override
    public Content getContentUserByIdAndCompanyId(String id, Long companyId, Long serviceAdminId) {
        // The status is fixed to ACTIVE; only the id, company and serviceAdminId come from the
        // caller.
        return contentRepository.findContentByIdAndCompanyIdAndServiceAdminId(id, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void delete(Content content) {
        contentRepository.delete(content);
    }

    @Override
    public List<Content> saveAll(List<Content> contents) {
        return (List<Content>) contentRepository.saveAll(contents);
    }

    @Override
    public Page<Content> getAllByIdInAndCompanyId(List<String> ids, long companyId, int page, int size, boolean isAsc, String sortField) {
        String properties = "";
        Sort.Direction direction;
        // A switch on a String needs a non-null sortField, or it throws NullPointerException. Only
        // Content.Fields.title selects the title sort; every other value, including a misspelled
        // one, sorts by createdDate.
        switch (sortField) {
            case Content.Fields.title:
                direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
                properties = Content.Fields.title;
                break;
            default:
                direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
                properties = Content.Fields.createdDate;
        }
        Pageable pageable = PageRequest.of(page - 1, size, direction, properties);
        // The encode flag and status are fixed to ENCODED and ACTIVE; only the ids, company and
        // paging come from the caller.
        return contentRepository.findAllByIdInAndCompanyIdAndEncodeAndStatus(ids, companyId, Constant.EncodeStatus.ENCODED.getValue(), Constant.Status.ACTIVE.getValue(), pageable);
    }

    @Override
    public List<Content> getContentByCompanyIdAndBeContentIds(Long companyId, List<String> beContentIds) {
        // The status is fixed to ACTIVE, and title ordering is requested through the repository
        // method's name.
        return contentRepository.findAllByCompanyIdAndStatusAndBeContentsIdInOrderByTitle(companyId, Constant.Status.ACTIVE.getValue(), beContentIds);
    }

    @Override
    public List<Content> getContentByCompanyIdAndBeContentIdsAndCheckPublishDate(Long companyId, List<String> beContentIds) {
        // DateUtil.getUTCNow() is read on each call, so the publish-date check compares against
        // the time of the request.
        return contentRepository.findAllByCompanyIdAndStatusAndBeContentsIdInAndCheckPublishDateOrderByTitle(companyId, Constant.Status.ACTIVE.getValue(), beContentIds, DateUtil.getUTCNow());
    }

    @Override
    public Page<Content> getAllByIdInAndCompanyId(List<String> ids, long companyId, int page, int size) {
        // Runs the same query as the sorted overload but with an unsorted Pageable, so the row
        // order is not fixed here.
        Pageable pageable = PageRequest.of(page - 1, size);
        return contentRepository.findAllByIdInAndCompanyIdAndEncodeAndStatus(ids, companyId, Constant.EncodeStatus.ENCODED.getValue(), Constant.Status.ACTIVE.getValue(), pageable);
    }

    @Override
    public List<Content> getAllByCompanyIdAndIdIn(Long companyId, List<String> ids) {
        return contentRepository.findAllByCompanyIdAndIdInAndStatusAndEncode(companyId, ids, Constant.Status.ACTIVE.getValue(), Constant.EncodeStatus.ENCODED.getValue());
    }

    @Override
    public List<Content> getAllByCompanyIdAndIdInAndCheckPublishDate(Long companyId, List<String> ids) {
        return contentRepository.findAllByCompanyIdAndIdInAndStatusAndEncodeAndCheckPublishDate(companyId, ids, Constant.Status.ACTIVE.getValue(), Constant.EncodeStatus.ENCODED.getValue(), DateUtil.getUTCNow());
    }

    @Override
    public List<Content> getAllByCompanyIdAndCreatedDateBetween(long companyId, Date fromDate, Date toDate) {
        // Both dates come from the caller, while the encode flag and status are fixed to ENCODED
        // and ACTIVE.
        return contentRepository.findAllByCompanyIdAndEncodeAndStatusAndCreatedDateBetween(companyId, Constant.EncodeStatus.ENCODED.getValue(), Constant.Status.ACTIVE.getValue(), fromDate, toDate);
    }

    @Override
    public List<Content> getAllByIdIn(List<String> ids) {
        // Unlike getAllByCompanyIdAndIdIn, this passes no company id, though the status and encode
        // flag are still fixed to ACTIVE and ENCODED.
        return contentRepository.findAllByIdInAndStatusAndEncode(ids, Constant.Status.ACTIVE.getValue(), Constant.EncodeStatus.ENCODED.getValue());
    }

    @Override
    public Content getByIdAndCompanyId(String id, Long companyId) {
        // Unlike getContentByIdAndStatus, the status is fixed to ACTIVE and the company id is
        // passed as well.
        return contentRepository.findContentByIdAndCompanyIdAndStatus(id, companyId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public Page<Content> getPageContentByServiceAdmin(Long companyId, Long serviceAdminId, int page, int size, boolean isAsc, String searchKey) {
        Sort.Direction direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        String sortField = "createdDate";
        Pageable pageable = PageRequest.of(page - 1, size, direction, sortField);
        // Mirrors getPageContentByCompanyIdAndStatus but also passes serviceAdminId. The key is
        // trimmed and wrapped as %key%, so a null key throws NullPointerException.
        return contentRepository.findContentsByServiceAdmin(Constant.Status.ACTIVE.getValue(), companyId, serviceAdminId, "%" + searchKey.trim() + "%", pageable);
    }

    @Override
    public Page<Content> getPagingSeriesContent(int page, int size, Long serviceAdminId, Long companyId, int paramSeriesContent, String valueCompare, List<String> contentIdAllowDisplays, List<String> contentIdsHasBought, String contentId) {
        System.out.println("page: " + (page-1));
        // Page 1 maps to index 0, and no sort is given, so the order is whatever the specification
        // query yields.
        Pageable pageable = PageRequest.of(page - 1, size);

        // The series parameter, comparison value, allowed ids, already-bought ids and contentId
        // all feed one Specification, whose conditions are defined by ContentSpecification.
        Specification<Content> contentSpec = contentSpecification.filterContentFollowOptionSeries(companyId, serviceAdminId,
                paramSeriesContent, valueCompare, contentIdAllowDisplays, contentIdsHasBought, contentId);

        return contentRepository.findAll(contentSpec, pageable);
    }

    @Override
    public List<Content> getAllByContentIdAppIsNotNull() {
        return contentRepository.findAllByContentIdAppIsNotNull();
    }
}
