/*
 * Loads the single hashtag setting of a company and service admin, or null when none exists; more
 * than one match raises an exception.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.HashTagSetting;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface HashTagSettingRepository extends PagingAndSortingRepository<HashTagSetting, String>{
    HashTagSetting findOneByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
}
