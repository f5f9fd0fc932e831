/*
 * Builds Spring Data JPA criteria specifications over the link rows that place content into
 * content groups. Each method returns a lambda that is called only when the repository builds the
 * query, so the captured arguments are read at that moment. doFilter adds Content as a second
 * query root and ties it to the link row through contentId. It keeps only encoded, active content,
 * narrows by user and id list for personal group types, and picks the ORDER BY column.
 * doFilterContentGroup uses only the link table and adds no ordering.
 */
package com.miritor.system.repository.specification;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;

@Component
public class ContentAndContentGroupSpecification {

    /**
     *  Filter content and content group with order by.
     * */
    public Specification<ContentAndContentGroup> doFilter(long companyId, Long serviceAdminId, long contentGroupId, Long userId,
                                                          Constant.SortBy sortField, boolean ascSort,
                                                          Constant.TypeContentGroup typeContentGroup, List<String> contentIds) {
        // Predicates are gathered in a list and ANDed at the end, so each optional branch only
        // appends conditions.
        return (ccgRoot, cq, cb) -> {
            // Distinct is requested because the query selects from two roots that are related only
            // through the predicates below.
            cq.distinct(true);
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(cb.equal(ccgRoot.get("serviceAdminId"), serviceAdminId));
            predicates.add(cb.equal(ccgRoot.get("companyId"), companyId));
            predicates.add(cb.equal(ccgRoot.get("contentGroupId"), contentGroupId));
            // A plain CONTENT_GROUP, or a missing user id, skips both the user filter and the id
            // list. For NEW_CONTENT or RECOMMEND with a user id, only the contentIds restriction
            // is added. A null typeContentGroup also takes this branch and gets the id
            // restriction.
            if(userId != null && !Constant.TypeContentGroup.CONTENT_GROUP.equals(typeContentGroup)) {
                if(Constant.TypeContentGroup.RECENTLY_READ.equals(typeContentGroup) ||
                    Constant.TypeContentGroup.FAVORITES.equals(typeContentGroup)) {
                    predicates.add(cb.equal(ccgRoot.get("userId"), userId));
                }
                predicates.add(ccgRoot.get("contentId").in(contentIds));
            }
            // cq.from adds Content as an extra FROM entry rather than a mapped join, and the
            // equality predicate a few lines below links it to the link row.
            Root<Content> contentRoot = cq.from(Content.class);
            predicates.add(cb.equal(contentRoot.get("encode"), Constant.EncodeStatus.ENCODED.getValue()));
            predicates.add(cb.equal(contentRoot.get("status"), Constant.Status.ACTIVE.getValue()));
            predicates.add(cb.equal(ccgRoot.get("contentId"), contentRoot.get("id")));
            Path orderClause;
            // sortField must not be null, because a switch on a null enum throws
            // NullPointerException before any case is tried.
            switch (sortField) {
                case TITLE:
                    // Each named sort key orders by the Content column with the matching name.
                    orderClause = contentRoot.get("title");
                    break;
                case AUTHOR:
                    orderClause = contentRoot.get("author");
                    break;
                case KEYWORDS:
                    orderClause = contentRoot.get("keywords");
                    break;
                case TOC:
                    orderClause = contentRoot.get("toc");
                    break;
                case DISTRIBUTOR_NAME:
                    orderClause = contentRoot.get("distributorName");
                    break;
                case DESCRIPTION:
                    orderClause = contentRoot.get("description");
                    break;
                case PARAM_1:
                    orderClause = contentRoot.get("param1");
                    break;
                case PARAM_2:
                    orderClause = contentRoot.get("param2");
                    break;
                case PARAM_3:
                    orderClause = contentRoot.get("param3");
                    break;
                case PARAM_4:
                    orderClause = contentRoot.get("param4");
                    break;
                case PARAM_5:
                    orderClause = contentRoot.get("param5");
                    break;
                // Unlisted sort keys fall back to a date. RECENTLY_READ orders by when the link
                // row was last read, and FAVORITES, NEW_CONTENT and RECOMMEND order by the link
                // row's creation. Any other group type orders by the content's own creation date.
                default:
                    if (Constant.TypeContentGroup.RECENTLY_READ.equals(typeContentGroup)) {
                        orderClause = ccgRoot.get("recentlyReadDate");
                    } else if(Constant.TypeContentGroup.FAVORITES.equals(typeContentGroup) ||
                                Constant.TypeContentGroup.NEW_CONTENT.equals(typeContentGroup) ||
                                Constant.TypeContentGroup.RECOMMEND.equals(typeContentGroup)) {
                        orderClause = ccgRoot.get("createdDate");
                    } else {
                        orderClause = contentRoot.get("createdDate");
                    }
                    break;
            }
            // orderBy replaces any ordering already set on this query, so the single chosen column
            // is the only sort key.
            if(ascSort) {
                cq.orderBy(cb.asc(orderClause));
            } else {
                cq.orderBy(cb.desc(orderClause));
            }

            return cb.and(predicates.toArray(new Predicate[0]));
        };
    }

    /**
     *  Filter content group by type content group. (Filters by user only for type RECENTLY_READ or FAVORITES)
     * */
    public Specification<ContentAndContentGroup> doFilterContentGroup(long companyId, long serviceAdminId, Long userId,
                                                                      long contentGroupId, int typeContentGroup) {
        return (ccgRoot, cq, cb) -> {
            cq.distinct(true);
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(cb.equal(ccgRoot.get("companyId"), companyId));
            predicates.add(cb.equal(ccgRoot.get("serviceAdminId"), serviceAdminId));
            predicates.add(cb.equal(ccgRoot.get("contentGroupId"), contentGroupId));
            // The int is compared with the enum's stored value. Only the two per-user types add a
            // userId condition, so NEW_CONTENT returns rows from every user.
            if(Constant.TypeContentGroup.RECENTLY_READ.getValue() == typeContentGroup ||
                Constant.TypeContentGroup.FAVORITES.getValue() == typeContentGroup) {
                predicates.add(cb.equal(ccgRoot.get("userId"), userId));
            }
            return cb.and(predicates.toArray(new Predicate[0]));
        };
    }
}
