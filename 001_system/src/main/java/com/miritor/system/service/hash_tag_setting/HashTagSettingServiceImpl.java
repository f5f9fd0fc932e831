/*
 * Implements the hash tag setting service as a thin layer over its repository, which it receives
 * through constructor injection. Each method hands its arguments unchanged to the repository.
 */
package com.miritor.system.service.hash_tag_setting;

import com.miritor.system.entity.HashTagSetting;
import com.miritor.system.repository.HashTagSettingRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class HashTagSettingServiceImpl implements HashTagSettingService{

    private HashTagSettingRepository hashTagSettingRepository;

    /**
     * Spring injects the repository through this sole constructor, so the field is set once at
     * creation and no setter exists.
     */
    HashTagSettingServiceImpl(HashTagSettingRepository hashTagSettingRepository){
        this.hashTagSettingRepository = hashTagSettingRepository;
    }

    @Override
    public void save(HashTagSetting input) {
        this.hashTagSettingRepository.save(input);
    }

    @Override
    public HashTagSetting getOneByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        // The repository's findOne query does the lookup, and its result goes back to the caller
        // unchanged, including when nothing matches.
        return this.hashTagSettingRepository.findOneByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void saveAll(List<HashTagSetting> hashTagSettingList) {
        this.hashTagSettingRepository.saveAll(hashTagSettingList);
    }
}
