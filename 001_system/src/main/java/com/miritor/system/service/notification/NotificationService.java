/*
 * Declares saving, scoped lookup, deletion and searchable paging of notifications for a service
 * admin and company.
 */
package com.miritor.system.service.notification;

import com.miritor.system.entity.Notification;

import org.springframework.data.domain.Page;

public interface NotificationService {

    void save(Notification notification);

    Notification getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId);

    void delete(Notification notification);

    /**
     * page counts from 1, and results come newest first unless isAsc.
     */
    Page<Notification> getPagingNotification(int page, int size, boolean isAsc, String searchKey,
                                             Long serviceAdminId, Long companyId);

}
