/*
 * Implements the discount ordinal service as a Spring bean over its repository and passes a
 * Constant.Status value as an extra argument to nearly every call. Reads and the service admin
 * reassignment pass ACTIVE, while both deletes pass INACTIVE instead.
 */
package com.miritor.system.service.discount_ordinal;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.DiscountOrdinal;
import com.miritor.system.repository.DiscountOrdinalRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class DiscountOrdinalServiceImpl implements DiscountOrdinalService {
    @Autowired
    DiscountOrdinalRepository discountOrdinalRepository;

    @Override
    public DiscountOrdinal save(DiscountOrdinal discountOrdinal) {
        return discountOrdinalRepository.save(discountOrdinal);
    }

    @Override
    public DiscountOrdinal getByIdAndCompanyIdAndServiceAdminId(long id, long companyId, Long serviceAdminId) {
        return discountOrdinalRepository.findByIdAndCompanyIdAndServiceAdminIdAndStatus(id, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public Page<DiscountOrdinal> getDiscountOrdinalPaging(Long companyId, Long serviceAdminId, int page, int size, String sort, boolean asc) {
        Sort.Direction direction = asc ? Sort.Direction.ASC : Sort.Direction.DESC;
        // PageRequest is zero-based, so page 1 becomes index 0. A page of 0 or lower, or a size
        // under 1, makes PageRequest.of throw IllegalArgumentException. sort is used as a single
        // property name.
        Pageable pageable = PageRequest.of(page - 1, size, direction, sort);
        return discountOrdinalRepository.getDiscountOrderPaging(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue(), pageable);
    }

    @Override
    public DiscountOrdinal getDiscountOrdinal(int ordinal, long companyId, Long serviceAdminId) {
        // Requests only page 0 with size 1, so at most the first row in the query's ordering comes
        // back; when nothing matches, the method returns null rather than throwing.
        List<DiscountOrdinal> discountOrdinals = discountOrdinalRepository.getDiscountOrdinal(ordinal, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue(), PageRequest.of(0,1));
        return discountOrdinals.isEmpty() ? null : discountOrdinals.get(0);
    }

    @Override
    public DiscountOrdinal getByOrdinalAndCompanyIdAndServiceAdminId(int ordinal, long companyId, Long serviceAdminId) {
        // Uses the same ordinal, company, admin and ACTIVE filter as getDiscountOrdinal, but
        // through a derived query with no one-row limit.
        return discountOrdinalRepository.findByOrdinalAndCompanyIdAndServiceAdminIdAndStatus(
            ordinal, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue()
        );
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        discountOrdinalRepository.updateServiceAdminId(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void deleteByCompanyId(Long companyId) {
        // Hands the repository INACTIVE rather than ACTIVE, together with the company id.
        discountOrdinalRepository.deleteByCompanyId(companyId, Constant.Status.INACTIVE.getValue());
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        discountOrdinalRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId, Constant.Status.INACTIVE.getValue());
    }
}
