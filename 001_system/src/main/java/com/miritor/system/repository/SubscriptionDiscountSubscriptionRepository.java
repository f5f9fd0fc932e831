/*
 * Stores link rows tying a subscription discount to the subscriptions it requires, each scoped by
 * company and service admin. Links are read or deleted by discount ids, link ids or subscription
 * id. The whole set can be cleared per company or per admin. Rows with serviceAdminId 0 are
 * reassigned to an admin in one bulk update.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.SubscriptionDiscountSubscription;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface SubscriptionDiscountSubscriptionRepository extends PagingAndSortingRepository<SubscriptionDiscountSubscription, Long> {
	List<SubscriptionDiscountSubscription> findBySubscriptionDiscountIdInAndCompanyIdAndServiceAdminId(List<Long> subscriptionDiscountIds, Long companyId, Long serviceAdminId);

	void deleteAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId);

	/**
	 * Deletes only link rows; the SubscriptionDiscount rows for those ids are not touched by this
	 * call.
	 */
	void deleteAllBySubscriptionDiscountIdInAndCompanyIdAndServiceAdminId(List<Long> subscriptionDiscountIds, Long companyId, Long serviceAdminId);

	List<SubscriptionDiscountSubscription> findBySubscriptionDiscountIdAndCompanyIdAndServiceAdminId(Long subscriptionDiscountId, Long companyId, Long serviceAdminId);

	@Transactional
	List<SubscriptionDiscountSubscription> deleteBySubscriptionIdAndCompanyIdAndServiceAdminId(String subscriptionId, Long companyId, Long serviceAdminId);


	/**
	 * Bulk update that bypasses loaded entities; only links in the company still under
	 * serviceAdminId 0 move to the given admin.
	 */
	@Modifying
	@Transactional
	@Query("update SubscriptionDiscountSubscription b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
	void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);


	@Transactional
	void deleteByCompanyId(Long companyId);

	@Transactional
	void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
}
