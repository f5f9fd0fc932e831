/*
 * Implements hashtag access over the repository, which is injected through the constructor. Every
 * method except save passes its arguments straight through. Hashtag ids are strings, while company
 * and service admin ids are longs, and every lookup is scoped by the company and service admin
 * pair.
 */
package com.miritor.system.service.hash_tag;

import com.miritor.system.entity.Hashtag;
import com.miritor.system.repository.HashTagRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class HashTagServiceImpl implements HashTagService {

    /**
     * The field is final and set once by the package-private constructor, which is the class's
     * only constructor and so the one Spring uses for injection.
     */
    private final HashTagRepository hashTagRepository;

    HashTagServiceImpl(HashTagRepository hashTagRepository) {
        this.hashTagRepository = hashTagRepository;
    }

    @Override
    public void save(Hashtag hashtag) {
        // Copies the id from the saved entity back onto the argument. The caller's object then
        // holds the generated id even if save returned a different instance.
        hashtag.setId(hashTagRepository.save(hashtag).getId());
    }

    @Override
    public void saveAll(List<Hashtag> hashtags) {
        // Unlike save, this does not copy ids from the returned entities back onto the list
        // elements.
        hashTagRepository.saveAll(hashtags);
    }

    @Override
    public List<Hashtag> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return hashTagRepository.findAllByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public List<Hashtag> getAllByCompanyIdAndServiceAdminIdOrderByOrdinalNumber(Long companyId, Long serviceAdminId) {
        return hashTagRepository.findAllByCompanyIdAndServiceAdminIdOrderByOrdinalNumber(companyId, serviceAdminId);
    }

    @Override
    public List<Hashtag> getAllByCompanyIdAndServiceAdminIdAndValue(Long companyId, Long serviceAdminId, String value) {
        return hashTagRepository.findAllByCompanyIdAndServiceAdminIdAndValue(companyId, serviceAdminId, value);
    }

    @Override
    public Hashtag getOneByIdAndCompanyIdAndServiceAdminId(String id, Long companyId, Long serviceAdminId) {
        return hashTagRepository.findOneByIdAndCompanyIdAndServiceAdminId(id, companyId, serviceAdminId);
    }

    @Override
    public void delete(Hashtag hashtag) {
        hashTagRepository.delete(hashtag);
    }

    @Override
    public List<Hashtag> getAllByCompanyIdAndServiceAdminIdAndIdNotEqual(Long companyId, Long serviceAdminId, String id) {
        // Returns the pair's hashtags minus the one with the given id.
        return hashTagRepository.findAllByCompanyIdAndServiceAdminIdAndIdNotEqual(companyId, serviceAdminId, id);
    }

    @Override
    public List<Hashtag> getPageByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        // Despite its name, this method takes no page or size arguments, so any limit or order
        // comes from the repository query.
        return hashTagRepository.getPageByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public List<Hashtag> getAllByCompanyIdAndServiceAdminIdAndIdIn(Long companyId, Long serviceAdminId, List<String> ids) {
        // An empty ids list is handed to the repository as is, with no early return here.
        return hashTagRepository.findAllByCompanyIdAndServiceAdminIdAndIdIn(companyId, serviceAdminId, ids);
    }
}
