/*
 * Builds a specification for SortField rows of one company and service admin, optionally narrowed
 * to one type. Rows are returned in ascending ordinalNumber order.
 */
package com.miritor.system.repository.specification;

import com.miritor.system.entity.SortField;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.Predicate;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;

@Component
public class SortFieldSpecification {

    /**
     *  Filter sort field.
     * */
    public Specification<SortField> doFilterSortField(long companyId, long serviceAdminId, Integer type) {
        return (sortFieldRoot, cq, cb) -> {
            cq.distinct(true);
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(cb.equal(sortFieldRoot.get("companyId"), companyId));
            predicates.add(cb.equal(sortFieldRoot.get("serviceAdminId"), serviceAdminId));

            // A null type adds no condition, so rows of every type are returned.
            if(type != null) {
                predicates.add(cb.equal(sortFieldRoot.get("type"), type));
            }

            // Order by ordinal number.
            cq.orderBy(cb.asc(sortFieldRoot.get("ordinalNumber")));
            return cb.and(predicates.toArray(new Predicate[0]));
        };
    }
}
