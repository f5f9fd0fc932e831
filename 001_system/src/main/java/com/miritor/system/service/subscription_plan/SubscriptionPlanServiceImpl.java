/*
 * Carries out SubscriptionPlanService by forwarding each call to SubscriptionPlanRepository,
 * adding the active or inactive status value from Constant.Status where the repository method
 * needs one. The two filtered queries build a Specification through SubscriptionPlanSpecification
 * and run it through the repository's findAll, once with a page request and once without. Paged
 * methods turn a 1-based page number and a sort flag into a PageRequest ordered by createdDate.
 * Apart from the two injected beans, the class keeps no state of its own.
 */
package com.miritor.system.service.subscription_plan;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.SubscriptionPlan;
import com.miritor.system.repository.SubscriptionPlanRepository;
import com.miritor.system.repository.specification.SubscriptionPlanSpecification;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean, so this implementation is injected wherever SubscriptionPlanService
 * is requested.
 */
@Service
public class SubscriptionPlanServiceImpl implements SubscriptionPlanService {
    @Autowired
    private SubscriptionPlanRepository subscriptionPlanRepository;

    /**
     * Supplies the Specification used by both filter queries that take ids and contentGroupId.
     */
    @Autowired
    private SubscriptionPlanSpecification subscriptionPlanSpecification;

    @Override
    public List<SubscriptionPlan> getAllActive() {
        return subscriptionPlanRepository.findAllByStatus(Constant.Status.ACTIVE.getValue());
    }

    @Override
    public SubscriptionPlan save(SubscriptionPlan subscriptionPlan) {
        return subscriptionPlanRepository.save(subscriptionPlan);
    }

    @Override
    public void saveAll(List<SubscriptionPlan> subscriptionPlans) {
        subscriptionPlanRepository.saveAll(subscriptionPlans);
    }

    @Override
    public SubscriptionPlan getByIdAndCompanyIdAndServiceAdminId(String id, Long companyId, Long serviceAdminId) {
        // Matches only a plan whose status equals the active value, so an inactive plan with this
        // id is not returned.
        return subscriptionPlanRepository.findByIdAndCompanyIdAndServiceAdminIdAndStatus(id, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public SubscriptionPlan getBySubscriptionPlanRefCodeAndCompanyIdAndServiceAdminIdAndStatus(String id, Long companyId, Long serviceAdminId) {
        // The parameter named id is passed as the reference code, not as the plan's id.
        return subscriptionPlanRepository.findBySubscriptionPlanRefCodeAndCompanyIdAndServiceAdminIdAndStatus(id, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public Page<SubscriptionPlan> getSubscriptionPlanPaging(Long companyId, Long serviceAdminId, int page, int size, boolean isAsc, String searchKey) {
        Sort.Direction sortDirection = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        String sortField = "createdDate";
        // The caller's page is 1-based while PageRequest is 0-based. Page 1 with size 10 becomes
        // index 0, covering rows 0 to 9. Page 0 gives index -1, which PageRequest.of rejects with
        // IllegalArgumentException.
        Pageable pageable = PageRequest.of((page - 1), size, sortDirection, sortField);

        // The trimmed key is wrapped in % signs, so " abc " is sent as "%abc%". A null searchKey
        // throws NullPointerException at trim.
        return subscriptionPlanRepository.findSubscriptionPlanPaging(Constant.Status.ACTIVE.getValue(), companyId, serviceAdminId,  "%" + searchKey.trim() + "%", pageable);
    }

    @Override
    public Page<SubscriptionPlan> getPageUserByCompanyIdAndServiceAdminIdAndStatus(
            List<String> ids,
            Long companyId,
            Long serviceAdminId,
            Long contentGroupId,
            int page,
            int size,
            boolean isAsc,
            String searchKey
    ) {
        Sort.Direction sortDirection = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        String sortField = "createdDate";
        Pageable pageable = PageRequest.of((page - 1), size, sortDirection, sortField);
        // searchKey and the trailing flag true go into the specification here; the unpaged list
        // method passes null and false instead.
        Specification<SubscriptionPlan> filterSpecification = subscriptionPlanSpecification.doFilterSubscriptionPlan(
                ids, companyId, serviceAdminId, contentGroupId, searchKey, true
        );
        // findAll with a Pageable returns one page of the filtered rows together with the total
        // count of matches.
        return subscriptionPlanRepository.findAll(filterSpecification, pageable);
    }

    @Override
    public List<SubscriptionPlan> getAllByCompanyIdAndServiceAdminIdAndStatus(List<String> ids, Long companyId, Long serviceAdminId, Long contentGroupId) {
        Specification<SubscriptionPlan> filterSpecification = subscriptionPlanSpecification.doFilterSubscriptionPlan(
                ids, companyId, serviceAdminId, contentGroupId, null, false
        );
        // Without a Pageable, the whole filtered result comes back as a list, with no order
        // requested.
        return subscriptionPlanRepository.findAll(filterSpecification);
    }

    @Override
    public List<SubscriptionPlan> getAllByIdInAndCompanyIdAndServiceAdminId(List<String> idIn, Long companyId, Long serviceAdminId) {
        return subscriptionPlanRepository.getAllByIdInAndCompanyIdAndServiceAdminIdAndStatus(
                idIn, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue()
        );
    }

    @Override
    public SubscriptionPlan getByNameAndCompanyIdAndServiceAdminId(String name, Long companyId, Long serviceAdminId) {
        return subscriptionPlanRepository.findByNameAndCompanyIdAndServiceAdminIdAndStatus(
                name, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue()
        );
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // The active status value is sent along with the new service admin id.
        subscriptionPlanRepository.updateServiceAdminId(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void deleteByCompanyId(Long companyId) {
        // Passes the inactive status value into the delete call instead of an active one.
        subscriptionPlanRepository.deleteByCompanyId(companyId, Constant.Status.INACTIVE.getValue());
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        subscriptionPlanRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId, Constant.Status.INACTIVE.getValue());
    }

    @Override
    public SubscriptionPlan getFirstByCompanyIdAndServiceAdminIdOrderByCreatedDateAsc(
            Long companyId, Long serviceAdminId
    ) {
        // Ascending createdDate combined with First yields the earliest-created active plan for
        // the company and service admin.
        return subscriptionPlanRepository.findFirstByCompanyIdAndServiceAdminIdAndStatusOrderByCreatedDateAsc(
                companyId, serviceAdminId, Constant.Status.ACTIVE.getValue()
        );
    }

    @Override
    public List<SubscriptionPlan> getByItemIdInAndServiceAdminId(List<String> itemIds, Long serviceAdminId) {
        return subscriptionPlanRepository.findByItemIdInAndServiceAdminIdAndStatus(itemIds, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<SubscriptionPlan> getByServiceAdminIdInAndItemIdIsNull(List<Long> serviceAdminId) {
        return subscriptionPlanRepository.findByServiceAdminIdInAndStatusAndItemIdIsNull(serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<SubscriptionPlan> getByServiceAdminIdInAndSubscriptionPlanRefCodeIsNull(List<Long> serviceAdminId) {
        return subscriptionPlanRepository.findByServiceAdminIdInAndStatusAndSubscriptionPlanRefCodeIsNull(serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<SubscriptionPlan> getByIdNotInAndCompanyIdAndServiceAdminId(
            List<String> ids, Long companyId, Long serviceAdminId
    ) {
        return subscriptionPlanRepository.findByIdNotInAndCompanyIdAndServiceAdminIdAndStatus(
                ids, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue()
        );
    }

    @Override
    public List<SubscriptionPlan> getBySubscriptionPlanRefCodeIsNull() {
        // No status value is passed to this lookup, unlike the others in this class.
        return subscriptionPlanRepository.findBySubscriptionPlanRefCodeIsNull();
    }
}
