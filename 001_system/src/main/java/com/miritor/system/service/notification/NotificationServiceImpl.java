package com.miritor.system.service.notification;

import com.miritor.system.entity.Notification;
import com.miritor.system.repository.NotificationRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class NotificationServiceImpl implements NotificationService {

    @Autowired
    private NotificationRepository notificationRepository;

    @Override
    public void save(Notification notification) {
        notificationRepository.save(notification);
    }

    @Override
    public Notification getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId) {
        // Unlike the other services, there is no status filter, so a notification matches whatever
        // its status.
        return notificationRepository.findByIdAndCompanyIdAndServiceAdminId(id, companyId, serviceAdminId);
    }

    @Override
    public void delete(Notification notification) {
        // This removes the row through the repository, unlike coupons, which are passed INACTIVE.
        notificationRepository.delete(notification);
    }

    @Override
    public Page<Notification> getPagingNotification(int page, int size, boolean isAsc, String searchKey,
                                                    Long serviceAdminId, Long companyId) {
        // Results are ordered by createdDate, newest first unless isAsc, and only titles containing
        // the trimmed search key are returned. Page 1 maps to index 0, and page 0 or a size below 1
        // throws IllegalArgumentException.
        String sortField = "createdDate";
        Sort.Direction direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        // Page default of spring from 0, we minus 1 mean page default from page = 0 first.
        Pageable pageable =  PageRequest.of(page - 1, size, direction, sortField);
        return notificationRepository.findAllByServiceAdminIdAndCompanyIdAndTitleContaining(serviceAdminId, companyId, searchKey.trim(), pageable);
    }
}
