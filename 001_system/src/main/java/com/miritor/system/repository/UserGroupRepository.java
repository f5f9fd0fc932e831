/*
 * Repository for user groups, scoped by company and usually by service admin and an int status
 * chosen by the caller. It offers paged name search, a case-insensitive exact-name lookup,
 * default-group queries through the isDefault flag, and lookups by refCode or optionLogin.
 * updateServiceAdminId assigns rows without an admin to one. Single-result finders return null
 * when no row matches.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.UserGroup;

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
public interface UserGroupRepository extends PagingAndSortingRepository<UserGroup, Long> {
    UserGroup findByIdAndCompanyIdAndServiceAdminIdAndStatus(Long id, Long companyId, Long serviceAdminId, int status);

    /**
     * searchKey goes into LIKE unchanged, so the caller adds wildcards, e.g. "%sales%" matches any
     * name containing "sales"; matching follows the database collation.
     */
    @Query("select ug from UserGroup ug " +
            "where ug.status = :status and ug.companyId = :companyId and ug.serviceAdminId = :serviceAdminId and (ug.name like :searchKey )")
    Page<UserGroup> findUserGroupsByCompanyIdAndServiceAdminIdAndStatus(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId,
                                                     @Param("status") int status, @Param("searchKey")String searchKey, Pageable pageable);

    /**
     * LOWER on both sides makes "Sales" and "sales" the same name, which lets callers detect a
     * duplicate name regardless of case.
     */
    @Query("select ug from UserGroup ug where  LOWER(ug.name) = LOWER(:name) and ug.companyId = :companyId and ug.serviceAdminId = :serviceAdminId and ug.status = :status")
    UserGroup findByNoCaseSensitiveNameAndCompanyIdAndServiceAdminIdAndStatus(@Param("name") String name, @Param("companyId") Long companyId,
                                                                              @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

    /**
     * Newest groups come first.
     */
    List<UserGroup> findAllByCompanyIdAndServiceAdminIdAndStatusOrderByCreatedDateDesc(Long companyId, Long serviceAdminId, int status);

    /**
     * Single-result form of the default-group lookup; Spring Data fails if more than one default
     * group matches, while the list forms below return them all.
     */
    UserGroup findByCompanyIdAndServiceAdminIdAndIsDefaultAndStatus(Long companyId, Long serviceAdminId, Boolean isDefault, int status);
    List<UserGroup> findAllByCompanyIdAndServiceAdminIdAndIsDefaultAndStatus(Long companyId, Long serviceAdminId, Boolean isDefault, int status);

    List<UserGroup> findAllByIdInAndCompanyIdAndStatus(List<Long> ids, Long companyId, int status);

    List<UserGroup> findAllByIdInAndCompanyIdAndServiceAdminIdAndStatus(List<Long> ids, Long companyId, Long serviceAdminId, int status);

    /**
     * Returns the largest id across all groups, with no company or status filter, and null when
     * the table is empty.
     */
    @Query("select max(id) from UserGroup")
    Long findMaxId();
    List<UserGroup> findAllByCompanyIdAndServiceAdminIdAndOptionLoginAndStatus(Long companyId, Long serviceAdminId, int optionLogin, int status);

    /**
     * Looks up a group by refCode within one company and service admin.
     */
    UserGroup findByRefCodeAndCompanyIdAndServiceAdminIdAndStatus(String refCode, long companyId, long serviceAdminId, int status);

    /**
     * Finds a company's groups that have no refCode, with no status filter.
     */
    List<UserGroup> findAllByCompanyIdAndRefCodeIsNull(Long companyId);

    List<UserGroup> findAllByCompanyIdInAndRefCodeIsNull(List<Long> companyIds);

    UserGroup findByIdAndStatus(Long id, int status);
    List<UserGroup> findAllByCompanyIdAndServiceAdminIdAndIsDefaultAndStatus(Long companyId, Long serviceAdminId, boolean isDefault, int status);

    List<UserGroup> findAllByCompanyIdAndStatus(Long companyId, int status);

    /**
     * Assigns the admin only to groups whose serviceAdminId is still 0 and that have the given
     * status; loaded entities are not refreshed by this bulk update.
     */
    @Modifying
    @Transactional
    @Query("update UserGroup b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 " +
            "and b.status = :status")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

    /**
     * Reports whether the company already has a default group with this status under the admin,
     * without loading it.
     */
    boolean existsByCompanyIdAndIsDefaultAndStatusAndServiceAdminId(Long companyId, boolean isDefault, int status, Long serviceAdminId);

    /**
     * Takes the first match, so it returns one group even when several default groups exist.
     */
    UserGroup findFirstByCompanyIdAndServiceAdminIdAndIsDefaultAndStatus(Long companyId, Long serviceAdminId, boolean isDefault, int status);

    /**
     * The same status value must hold for both the group and its ServiceAdmin, so groups under an
     * admin in another status are left out.
     */
    @Query("select ug from UserGroup ug, ServiceAdmin s where ug.companyId in :companyIds and ug.serviceAdminId = s.id and " +
            "s.status = :status and ug.status = :status and ug.isDefault = :isDefault ")
    List<UserGroup> findAllByCompanyIdInAndStatusAndIsDefault(@Param("companyIds") List<Long> companyIds, @Param("status") int status,
                                                              @Param("isDefault") boolean isDefault);

    List<UserGroup> findByCompanyIdInAndStatus(List<Long> ids, int status);

}
