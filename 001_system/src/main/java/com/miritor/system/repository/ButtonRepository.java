/*
 * Spring Data repository for Button rows filtered by company, service admin and an int status. It
 * has one paged JPQL name search and one bulk update that assigns an admin id to rows whose
 * serviceAdminId is still 0.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.Button;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface ButtonRepository extends PagingAndSortingRepository<Button, Long> {

    Button findByIdAndCompanyIdAndServiceAdminIdAndStatus(Long id, Long companyId, Long serviceAdminId, int status);

    @Query("select bt from Button bt where bt.status = :status and bt.companyId = :companyId and bt.serviceAdminId = :serviceAdminId " +
            "and (bt.name like :searchKey )")
    Page<Button> findAllByStatusAndCompanyIdAndServiceAdminId(@Param(value = "status") int status, @Param(value = "companyId") Long companyId,
                                                                    @Param(value = "serviceAdminId") Long serviceAdminId, @Param(value = "searchKey") String searchKey, Pageable pageable);

    List<Button> findAllByCompanyIdAndServiceAdminIdAndStatus(Long companyId, Long serviceAdminId, int Status);

    List<Button> findAllByIdInAndCompanyIdAndServiceAdminIdAndStatus(List<Long> ids,Long companyId, Long serviceAdminId, int Status);

    List<Button> findAllByCompanyIdAndStatus(Long companyId, int Status);

    /**
     * Runs as one bulk statement on rows with serviceAdminId 0 and the given status. Button
     * entities that are already loaded are not refreshed.
     */
    @Modifying
    @Transactional
    @Query("update Button b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 and b.status = :status")
    void updateServiceAdminId(@Param(value = "companyId") Long companyId, @Param(value = "serviceAdminId") Long serviceAdminId, @Param(value = "status") int status);
}
