/*
 * Declares operations on discount ordinals, which are entries keyed by an integer ordinal within a
 * company and service admin: save, lookups by id or ordinal, a sorted page listing, service admin
 * reassignment and deletion by company.
 */
package com.miritor.system.service.discount_ordinal;

import com.miritor.system.entity.DiscountOrdinal;

import org.springframework.data.domain.Page;

public interface DiscountOrdinalService {
    DiscountOrdinal save(DiscountOrdinal discountOrdinal);
    DiscountOrdinal getByIdAndCompanyIdAndServiceAdminId(long id, long companyId, Long serviceAdminId);
    /**
     * page is one-based; sort names the property to order by.
     */
    Page<DiscountOrdinal> getDiscountOrdinalPaging(Long companyId, Long serviceAdminId, int page, int size, String sort, boolean asc);
    DiscountOrdinal getDiscountOrdinal(int ordinal, long companyId, Long serviceAdminId);
    DiscountOrdinal getByOrdinalAndCompanyIdAndServiceAdminId(int ordinal, long companyId, Long serviceAdminId);
    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
}
