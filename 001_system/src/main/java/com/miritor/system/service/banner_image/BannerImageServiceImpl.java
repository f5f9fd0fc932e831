/*
 * Spring service that implements banner image access by delegating each method one-to-one to
 * BannerImageRepository, whose derived query names carry the filters and sort order. Scoping,
 * ordering and empty-result behaviour all come from those queries, not from this class.
 */
package com.miritor.system.service.banner_image;

import com.miritor.system.entity.BannerImage;
import com.miritor.system.repository.BannerImageRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BannerImageServiceImpl implements BannerImageService{
    @Autowired
    private BannerImageRepository bannerImageRepository;

    @Override
    public List<BannerImage> getAllByCompanyIdAndServiceAdminIdAndBannerId(Long companyId, Long serviceAdminId, Long bannerId) {
        // The query name has no ORDER BY, so the order of the returned images is not fixed; use
        // the Asc or Desc variants when order matters.
        return bannerImageRepository.findAllByCompanyIdAndServiceAdminIdAndBannerId(companyId, serviceAdminId, bannerId);
    }

    @Override
    public List<BannerImage> getAllByCompanyIdAndServiceAdminIdAndBannerIdAndOrdinalNumberDesc(Long companyId, Long serviceAdminId, Long bannerId) {
        // Highest ordinal number first, so element 0 holds the largest ordinal; images with
        // ordinals 1, 2, 3 come back as 3, 2, 1.
        return bannerImageRepository.findAllByCompanyIdAndServiceAdminIdAndBannerIdOrderByOrdinalNumberDesc(companyId, serviceAdminId, bannerId);
    }

    @Override
    public void saveAll(List<BannerImage> bannerImageList) {
        bannerImageRepository.saveAll(bannerImageList);
    }

    @Override
    public List<BannerImage> getAllByCompanyIdAndServiceAdminIdAndBannerIdAndOrdinalNumberAsc(Long companyId, Long serviceAdminId, Long bannerId) {
        // Lowest ordinal number first; images with ordinals 3, 1, 2 come back as 1, 2, 3.
        return bannerImageRepository.findAllByCompanyIdAndServiceAdminIdAndBannerIdOrderByOrdinalNumberAsc(companyId, serviceAdminId, bannerId);
    }

    @Override
    public BannerImage getAllByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId) {
        // Matching on company and service admin as well as id means an image id owned by another
        // company or admin finds nothing, and a derived single-result query returns null when no
        // row matches.
        return bannerImageRepository.findByIdAndCompanyIdAndServiceAdminId(id, companyId, serviceAdminId);
    }

    @Override
    public List<BannerImage> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return bannerImageRepository.findAllByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void delete(BannerImage bannerImage) {
        bannerImageRepository.delete(bannerImage);
    }

    @Override
    public List<BannerImage> getAllByCompanyId(Long companyId) {
        return bannerImageRepository.findAllByCompanyId(companyId);
    }

    @Override
    public List<BannerImage> getAllByCompanyIdIn(List<Long> companyIds) {
        return bannerImageRepository.findAllByCompanyIdIn(companyIds);
    }

    @Override
    public void deleteAll(List<BannerImage> bannerImageList) {
        bannerImageRepository.deleteAll(bannerImageList);
    }

    @Override
    public List<BannerImage> getAllByCompanyIdAndServiceAdminIdAndIdIn(Long companyId, Long serviceAdminId, List<Long> bannerImageIds) {
        // Only images whose ids are in the list and that also belong to the given company and
        // admin come back, so ids from elsewhere are dropped from the result without any error.
        return bannerImageRepository.findAllByCompanyIdAndServiceAdminIdAndIdIn(companyId, serviceAdminId, bannerImageIds);
    }

    @Override
    public void save(BannerImage bannerImage) {
         // The instance returned by save is discarded here, so callers keep only the reference
         // they passed in.
         bannerImageRepository.save(bannerImage);
    }
}
