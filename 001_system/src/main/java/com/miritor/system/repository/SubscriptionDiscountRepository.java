/*
 * Holds discounts on a subscription that apply when a set of subscriptions is held, linked through
 * SubscriptionDiscountSubscription rows. The grouped JPQL queries join the two tables and keep a
 * discount only when its matching link count equals numberSubscription. The interface-level
 * @Transactional puts every method in a transaction.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.SubscriptionDiscount;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface SubscriptionDiscountRepository  extends PagingAndSortingRepository<SubscriptionDiscount, Long>, JpaSpecificationExecutor<SubscriptionDiscount> {
	List<SubscriptionDiscount> findBySubscriptionIdAndCompanyIdAndServiceAdminId(String subscriptionId, long companyId, Long serviceAdminId);
	/**
	 * Derived delete: it loads the matching discounts, removes each, and returns the removed list.
	 */
	List<SubscriptionDiscount> deleteBySubscriptionIdAndCompanyIdAndServiceAdminId(String subscriptionId, long companyId, Long serviceAdminId);


	/**
	 * Example: a discount with numberSubscription 2 is linked to A and B. Given [A, B, C], two
	 * link rows match, the count 2 equals 2, and the discount is returned. Given [A], the count is
	 * 1, so it is dropped.
	 */
	@Query("select sd from SubscriptionDiscount sd, SubscriptionDiscountSubscription sds where sds.subscriptionId in :subscriptionIds and sds.subscriptionDiscountId = sd.id group by sd.id HAVING COUNT(sd.id) = sd.numberSubscription")
	List<SubscriptionDiscount> getAllDiscount(List<String> subscriptionIds);

	/**
	 * Applies the same rule limited to discounts on subscriptionId, biggest discount first; a
	 * Pageable of size 1 yields only the largest.
	 */
	@Query("select sd from SubscriptionDiscount sd, SubscriptionDiscountSubscription sds where sds.subscriptionId in :subscriptionIds and sds.subscriptionDiscountId = sd.id and sd.subscriptionId = :subscriptionId group by sd.id HAVING COUNT(sd.id) = sd.numberSubscription order by sd.discount desc")
	List<SubscriptionDiscount> getSubscriptionDiscount(List<String> subscriptionIds, String subscriptionId, Pageable pageable);

	/**
	 * Deletes only discounts whose ids also belong to the given company and admin; other ids in
	 * the list are ignored.
	 */
	void deleteByIdInAndCompanyIdAndServiceAdminId(List<Long> subscriptionDiscountIds, Long companyId, Long serviceAdminId);

	@Modifying
	@Transactional
	@Query("update SubscriptionDiscount b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
	void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);

	@Transactional
	void deleteByCompanyId(Long companyId);

	@Transactional
	void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
}
