/*
 * Declares a custom repository query that pages the content entries of one content group for a
 * company and service admin, filtered by group type, content ids and mobile-app availability.
 */
package com.miritor.system.repository.custom;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.ContentAndContentGroup;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface CustomizedContentAndContentGroupRepository {
    public Page<ContentAndContentGroup> getListByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(Long companyId, Long serviceAdminId, Long userId, Long contentGroupId, Constant.SortBy sortField, boolean ascSort, Constant.TypeContentGroup typeContentGroup, List<String> contentIds, boolean isMobileApp, Pageable pageable);
}
