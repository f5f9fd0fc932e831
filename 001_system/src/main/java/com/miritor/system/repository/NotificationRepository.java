package com.miritor.system.repository;

import com.miritor.system.entity.Notification;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface NotificationRepository extends PagingAndSortingRepository<Notification, Long>{
    Notification findByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId);
    /**
     * Sorting and page size come from the Pageable; only notifications of this admin and company
     * whose title contains the given text are returned.
     */
    Page<Notification> findAllByServiceAdminIdAndCompanyIdAndTitleContaining(Long serviceAdminId, Long companyId, String title, Pageable pageable);
}
