/*
 * Pages content-group entries for one company, service admin and content group, keeping only those
 * whose joined content is encoded, active and already published. A JPQL template is filled with
 * optional filters and with an ORDER BY chosen from the sort field and group type. The template
 * then runs twice, once as a paged select and once as a count over identical text, with the same
 * parameters bound to both. The list and the total are combined into a Spring Data page.
 */
package com.miritor.system.repository.custom;

import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.entity.ContentAndContentGroup;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
public class CustomizedContentAndContentGroupRepositoryImpl implements CustomizedContentAndContentGroupRepository {
    private static final Logger log = LoggerFactory.getLogger(CustomizedContentAndContentGroupRepositoryImpl.class);

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public Page<ContentAndContentGroup> getListByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(Long companyId, Long serviceAdminId, Long userId, Long contentGroupId, Constant.SortBy sortField, boolean ascSort, Constant.TypeContentGroup typeContentGroup, List<String> contentIds, boolean isMobileApp, Pageable pageable) {
        String getSql = "select cacg";
        String countAll = "select count(cacg)";
        // The conditions on c in the WHERE drop entries whose content row is missing, since a null
        // from the left join never equals :encode. The first %s takes extra conditions, each of
        // which must begin with "and". The next two take the sort column and the sort direction.
        String sql = " from ContentAndContentGroup cacg left join Content c on cacg.contentId = c.id where cacg.companyId = :companyId and cacg.serviceAdminId = :serviceAdminId and cacg.contentGroupId = :contentGroupId and c.encode = :encode and c.status = :status %s ORDER BY %s %s";
        String whereSql = "";
        boolean isSetUserId = false;
        boolean isSetContentIds = false;

        // Content ids and the user filter apply only when a user is given and the type is not
        // CONTENT_GROUP. With a null userId, the contentIds argument is ignored.
        if (userId != null && !Constant.TypeContentGroup.CONTENT_GROUP.equals(typeContentGroup)) {
            if(Constant.TypeContentGroup.RECENTLY_READ.equals(typeContentGroup) || Constant.TypeContentGroup.FAVORITES.equals(typeContentGroup)) { // 【最近読んだ】or【お気に入り】: デバイスでログインしている組織ユーザーの履歴一覧のみを取得する
                whereSql = whereSql + "and cacg.userId = :userId ";
                isSetUserId = true;
            }
            // The contentIds filter is added for every non-CONTENT_GROUP type that has a user, not
            // just for the two types above.
            whereSql = whereSql + "and cacg.contentId IN :contentIds ";
            isSetContentIds = true;
        }

        // For the mobile app, content without a non-empty contentIdApp is left out.
        if(isMobileApp) {
            whereSql = whereSql + "and c.contentIdApp is not null and c.contentIdApp <> '' ";
        }
        // Content with no publish date counts as published; otherwise its publish date must not be
        // later than the current UTC time.
        whereSql = whereSql + " and (c.publishDate is null or c.publishDate <= :now) ";

        String sort = "";
        // Maps the sort field to a content column. Any other value sorts by a date that depends on
        // the group type: RECENTLY_READ uses cacg.recentlyReadDate, FAVORITES, NEW_CONTENT and
        // RECOMMEND use cacg.createdDate, and the rest use c.createdDate. A null sortField throws
        // NullPointerException here.
        switch(sortField) {
            case TITLE:
                sort = "c.title";
                break;
            case AUTHOR:
                sort = "c.author";
                break;
            case KEYWORDS:
                sort = "c.keywords";
                break;
            case TOC:
                sort = "c.toc";
                break;
            case DISTRIBUTOR_NAME:
                sort = "c.distributorName";
                break;
            case DESCRIPTION:
                sort = "c.description";
                break;
            case PARAM_1:
                sort = "c.param1";
                break;
            case PARAM_2:
                sort = "c.param2";
                break;
            case PARAM_3:
                sort = "c.param3";
                break;
            case PARAM_4:
                sort = "c.param4";
                break;
            case PARAM_5:
                sort = "c.param5";
                break;
            default:
                if(Constant.TypeContentGroup.RECENTLY_READ.equals(typeContentGroup)) {
                    sort = "cacg.recentlyReadDate";
                }
                else {
                    if(Constant.TypeContentGroup.FAVORITES.equals(typeContentGroup) ||
                            Constant.TypeContentGroup.NEW_CONTENT.equals(typeContentGroup) ||
                            Constant.TypeContentGroup.RECOMMEND.equals(typeContentGroup)) {
                        sort = "cacg.createdDate";
                    }
                    else {
                        sort = "c.createdDate";
                    }
                }
                break;
        }

        // Example: TITLE with ascSort false yields ORDER BY c.title DESC.
        String mySQL = String.format(sql, whereSql, sort, ascSort ? "ASC" : "DESC");

        TypedQuery<ContentAndContentGroup> query = entityManager.createQuery(getSql + mySQL, ContentAndContentGroup.class);
        query.setParameter("companyId", companyId);
        query.setParameter("serviceAdminId", serviceAdminId);
        query.setParameter("contentGroupId", contentGroupId);
        query.setParameter("encode", Constant.EncodeStatus.ENCODED.getValue());
        query.setParameter("status", Constant.Status.ACTIVE.getValue());
        query.setParameter("now", DateUtil.getUTCNow());

        // userId and contentIds are bound only when their clauses were added, because JPA rejects
        // a parameter name that is absent from the query.
        if(isSetUserId) {
            query.setParameter("userId", userId);
        }
        if(isSetContentIds) {
            query.setParameter("contentIds", contentIds);
        }
        // pageNumber is zero-based, so page 3 of size 10 starts at row 30.
        query.setFirstResult(pageable.getPageSize() * pageable.getPageNumber());
        query.setMaxResults(pageable.getPageSize());

        // The count reuses mySQL, including its ORDER BY, so it counts exactly the rows the select
        // pages through. Every parameter has to be bound again on this second query.
        TypedQuery<Long> queryCount = entityManager.createQuery(countAll + mySQL, Long.class);
        queryCount.setParameter("companyId", companyId);
        queryCount.setParameter("serviceAdminId", serviceAdminId);
        queryCount.setParameter("contentGroupId", contentGroupId);
        queryCount.setParameter("encode", Constant.EncodeStatus.ENCODED.getValue());
        queryCount.setParameter("status", Constant.Status.ACTIVE.getValue());
        queryCount.setParameter("now", DateUtil.getUTCNow());

        if(isSetUserId) {
            queryCount.setParameter("userId", userId);
        }
        if(isSetContentIds) {
            queryCount.setParameter("contentIds", contentIds);
        }

        List<ContentAndContentGroup> contentAndContentGroups = query.getResultList();
        Long total = queryCount.getSingleResult();
        return new PageImpl<>(contentAndContentGroups, pageable, total);
    }
}
