/*
 * Builds a specification that picks Content rows of one company that are active and already
 * published. It requires the content to be assigned to the given service admin through
 * ContentServiceAdmin and excludes one content id. The result can be limited to an allow list and
 * can drop content already bought. Finally, one of five param columns, chosen by optionSeries,
 * must equal compareValue.
 */
package com.miritor.system.repository.specification;

import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentServiceAdmin;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;

@Component
public class ContentSpecification {

    /**
     *  Filter content by condition: param like param_1, param_2, param_3, ...
     * */
    public Specification<Content> filterContentFollowOptionSeries(Long companyId, Long serviceAdminId, int optionSeries, String compareValue,
                                                                  List<String> contentIdsAllowDisplay, List<String> contentIdsHasBought,
                                                                  String contentId) {
        // The lambda's parameter types are written out, but it behaves like the inferred forms in
        // the other specifications.
        return (Root<Content> contentRoot, CriteriaQuery<?> cq, CriteriaBuilder cb) -> {
            cq.distinct(true);
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(cb.equal(contentRoot.get("companyId"), companyId));
            predicates.add(cb.equal(contentRoot.get("status"), Constant.Status.ACTIVE.getValue()));

            // Check publish date.
            Predicate publishDateIsNull = cb.isNull(contentRoot.get("publishDate"));
            // The cutoff is taken each time the query is built, and the comparison is strict.
            // Content with a null publish date counts as published, while content whose date is
            // later than now is left out.
            Predicate publishDateIsInPast = cb.lessThan(contentRoot.get("publishDate"), DateUtil.getUTCNow());
            predicates.add(cb.or(publishDateIsNull, publishDateIsInPast));

            // ContentServiceAdmin becomes a second root, linked to Content by the id equality two
            // lines below.
            Root<ContentServiceAdmin> from = cq.from(ContentServiceAdmin.class);
            predicates.add(cb.equal(from.get("companyId"), companyId));
            predicates.add(cb.equal(from.get("serviceAdminId"), serviceAdminId));
            // The passed contentId itself is always excluded from the result.
            predicates.add(cb.notEqual(from.get("contentId"), contentId));
            predicates.add(cb.equal(from.get("contentId"), contentRoot.get("id")));
            // Both lists must be non-null, because isEmpty is called on them. An empty allow list
            // means no restriction, not that nothing may be shown.
            if(!contentIdsAllowDisplay.isEmpty()) {
                predicates.add(from.get("contentId").in(contentIdsAllowDisplay));
            }

            // Bought ids are excluded with NOT IN only when the list has entries.
            if(!contentIdsHasBought.isEmpty()) {
                predicates.add(from.get("contentId").in(contentIdsHasBought).not());
            }

            // Values 1 to 5 select param1 to param5. Any other value, such as 0 or 7, falls back
            // to param1.
            switch (optionSeries) {
                case 1:
                    predicates.add(cb.equal(contentRoot.get("param1"), compareValue));
                    break;
                case 2:
                    predicates.add(cb.equal(contentRoot.get("param2"), compareValue));
                    break;
                case 3:
                    predicates.add(cb.equal(contentRoot.get("param3"), compareValue));
                    break;
                case 4:
                    predicates.add(cb.equal(contentRoot.get("param4"), compareValue));
                    break;
                case 5:
                    predicates.add(cb.equal(contentRoot.get("param5"), compareValue));
                    break;
                default:
                    predicates.add(cb.equal(contentRoot.get("param1"), compareValue));
                    break;
            }

            return cb.and(predicates.toArray(new Predicate[0]));
        };
    }
}
