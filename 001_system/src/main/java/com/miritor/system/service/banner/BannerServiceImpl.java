/*
 * Spring service that implements the banner operations by passing each call straight to the
 * injected BannerRepository, adding no checks, filtering or transactions of its own.
 */
package com.miritor.system.service.banner;

import com.miritor.system.entity.Banner;
import com.miritor.system.repository.BannerRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BannerServiceImpl implements BannerService{
    /**
     * Field injection by Spring, so the repository stays null if this class is built with new
     * outside the container.
     */
    @Autowired
    private BannerRepository bannerRepository;

    @Override
    public Banner saveAndUpdate(Banner banner) {
        // Spring Data save inserts when the entity is new and updates it otherwise; the returned
        // instance is the one to keep using.
        return bannerRepository.save(banner);
    }

    @Override
    public List<Banner> saveAll(List<Banner> banners) {
        // The cast relies on the Iterable from saveAll being a List at runtime; any other Iterable
        // type would fail here with ClassCastException.
        return (List<Banner>) bannerRepository.saveAll(banners);
    }

    @Override
    public Banner getBannerByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return bannerRepository.findByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public List<Banner> getAllByCompanyId(Long companyId) {
        return bannerRepository.findByCompanyId(companyId);
    }

    @Override
    public List<Banner> getAllByCompanyIdIn(List<Long> companyIds) {
        return bannerRepository.findByCompanyIdIn(companyIds);
    }

    @Override
    public void deleteByCompanyId(Long companyId) {
        bannerRepository.deleteByCompanyId(companyId);
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        bannerRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        bannerRepository.updateServiceAdminId(companyId, serviceAdminId);
    }
}
