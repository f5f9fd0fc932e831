/*
 * Implements the view-count service as a thin layer over ContentMostPopularRepository, and most
 * methods forward their arguments unchanged. The two write methods differ in how they pass dates.
 * The insert turns the view date and the current time into text in the pattern yyyy-MM-dd
 * HH:mm:ss. The count update passes Date objects as they are. A change to either repository query
 * must keep its own date form.
 */
package com.miritor.system.service.content_most_popular;

import com.miritor.system.entity.ContentMostPopular;
import com.miritor.system.repository.ContentMostPopularRepository;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ContentMostPopularServiceImpl implements ContentMostPopularService{
    /**
     * Spring-injected repository, and the only state this singleton bean holds; every method
     * shares it.
     */
    @Autowired
    ContentMostPopularRepository contentMostPopularRepository;

    @Override
    public ContentMostPopular saveAndUpdate(ContentMostPopular contentMostPopular) {
        return contentMostPopularRepository.save(contentMostPopular);
    }

    @Override
    public List<ContentMostPopular> getByCompanyIdAndServiceAdminIdAndContentIdAndDateView(Long companyId, Long serviceAdminId, String contentId, Date dateView) {
        return contentMostPopularRepository.findByCompanyIdAndServiceAdminIdAndContentIdAndDateView(companyId, serviceAdminId, contentId, dateView);
    }

    @Override
    public List<ContentMostPopular> getByCompanyIdAndServiceAdminIdAndDateViewBetween(Long companyId, Long serviceAdminId, Date fromDate, Date toDate) {
        return contentMostPopularRepository.findByCompanyIdAndServiceAdminIdAndDateViewBetween(companyId, serviceAdminId, fromDate, toDate);
    }

    @Override
    public List<ContentMostPopular> getByCompanyIdAndContentId(Long companyId, String contentId) {
        return contentMostPopularRepository.findByCompanyIdAndContentId(companyId, contentId);
    }

    @Override
    public void deleteAll(List<ContentMostPopular> contentMostPopulars) {
        contentMostPopularRepository.deleteAll(contentMostPopulars);
    }

    @Override
    public List<ContentMostPopular> getByCompanyIdAndServiceAdminIdAndContentId(Long companyId, Long serviceAdminId, String contentId) {
        return contentMostPopularRepository.findByCompanyIdAndServiceAdminIdAndContentId(companyId, serviceAdminId, contentId);
    }

    @Override
    public List<ContentMostPopular> getAllByCompanyId(Long companyId) {
        return contentMostPopularRepository.findByCompanyId(companyId);
    }

    @Override
    public List<ContentMostPopular> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return contentMostPopularRepository.findByCompanyIdAndServiceAdminId(companyId,serviceAdminId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId){
        contentMostPopularRepository.updateServiceAdminId(companyId,serviceAdminId);
    }

    @Override
    public int addContentMostPopular(Long companyId, Long serviceAdminId, String contentId, Date dateView, int numberOfViews) {
        // A new formatter is built on each call because SimpleDateFormat keeps mutable state and
        // cannot be shared safely between concurrent requests in a singleton. The pattern uses
        // 24-hour time to the second, so milliseconds are dropped and the JVM's default time zone
        // applies.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // A null dateView makes format throw a NullPointerException before the repository is
        // reached. The second formatted value is the current time, taken when this call runs.
        return contentMostPopularRepository.addContentMostPopular(companyId, serviceAdminId, contentId, sdf.format(dateView), numberOfViews, sdf.format(new Date()));
    }

    @Override
    public int updateNumberOfViews(Long companyId, Long serviceAdminId, String contentId, Date dateView, int numberOfViews) {
        // Unlike the insert, both dates reach the repository as Date objects; new Date() stamps
        // the moment of this update.
        return contentMostPopularRepository.updateNumberOfViews(companyId, serviceAdminId, contentId, dateView, numberOfViews, new Date());
    }


}
