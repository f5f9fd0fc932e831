/*
 * Spring Data JPA repository for User entities keyed by Long ids, combining paging and sorting
 * with Specification-based queries from JpaSpecificationExecutor. Most lookups are derived from
 * method names and narrow users by companyId, serviceAdminId, roleLevel and status, returning one
 * entity, a list, a page or a count. JPQL @Query methods cover matching an account string against
 * either username or email, a free-text LIKE search, and a join with ServiceAdmin. Two @Modifying
 * methods change status or serviceAdminId in bulk without loading entities, and the
 * interface-level javax @Transactional runs each call inside a transaction.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.User;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@SuppressWarnings("jpaqlinspection")
@Repository
@Transactional
public interface UserRepository extends PagingAndSortingRepository<User, Long>, JpaSpecificationExecutor<User> {

    /**
     * Single-entity derived queries like this return null when no row matches and throw
     * IncorrectResultSizeDataAccessException when more than one row does.
     */
    User findByIdAndStatus(long id, int status);

    /**
     * The In suffix matches any status contained in the given list rather than one exact value.
     */
    User findByIdAndStatusIn(long id, List<Integer> status);

    User findByEmailAndCompanyIdAndStatus(String email, long companyId, int status);

    /**
     * Derived queries bind arguments by position, so accountId is compared with the email column
     * here.
     */
    User findOneByEmailAndCompanyIdAndRoleLevelAndStatus(String accountId, Long companyId, int roleLevel, int status);

    /**
     * Here the same accountId position is compared with the username column instead.
     */
    User findOneByUsernameAndCompanyIdAndRoleLevelAndStatus(String accountId, Long companyId, int roleLevel, int status);

    User findOneByEmailAndRoleLevelAndStatus(String accountId, int roleLevel, int status);

    /**
     * RoleLevelNot keeps users whose roleLevel differs from the argument.
     */
    User findOneByEmailAndRoleLevelNotAndStatus(String email, int roleLevel, int status);

    List<User> findAllByCompanyIdAndServiceAdminIdAndStatus(Long companyId, Long serviceAdminId, int status);

    /**
     * searchKey is bound unchanged to all three LIKE terms and the query adds no wildcards, so
     * "%tan%" finds substrings while "tan" matches only exact values; a null companyId or
     * serviceAdminId makes the = comparison never match.
     */
    @Query(value = "select u from User u where u.status in :statuses and u.companyId = :companyId "
            + "and u.serviceAdminId = :serviceAdminId and u.roleLevel = :roleLevel and (u.fullName like :searchKey or u.email like :searchKey or u.username like :searchKey)")
    Page<User> findAllUserByStatuses(@Param("statuses") List<Integer> statuses, @Param("companyId") Long companyId,
                                     @Param("serviceAdminId") Long serviceAdminId, @Param("roleLevel") int roleLevel, @Param("searchKey") String searchKey, Pageable pageable);

    User findByIdAndCompanyIdAndServiceAdminIdAndRoleLevelAndStatusIn(long id, Long companyId, Long serviceAdminId, int roleLevel, List<Integer> statuses);

    /**
     * The next method filters on the same four fields with a different parameter order, so both
     * return the same rows for the same values.
     */
    List<User> findAllByCompanyIdAndServiceAdminIdAndUserGroupIdAndStatus(Long companyId, Long serviceAdminId, Long userGroupId, int status);

    List<User> findAllByUserGroupIdAndCompanyIdAndServiceAdminIdAndStatus(Long userGroupId, Long companyId, Long serviceAdminId, int status);

    List<User> findAllByCompanyIdAndServiceAdminIdAndRoleLevelAndStatusOrderByCreatedDateDesc(Long companyId, Long serviceAdminId, int userRoleLevel, int status);

    /**
     * Results are sorted newest createdDate first; the statuses list accepts several statuses in
     * one page query.
     */
    Page<User> findAllByCompanyIdAndServiceAdminIdAndRoleLevelAndStatusInOrderByCreatedDateDesc(Long companyId, Long serviceAdminId, int userRoleLevel, List<Integer> statues, Pageable pageable);

    /**
     * Returns the number of matching rows as a Long instead of loading them.
     */
    Long countByUserGroupIdAndCompanyIdAndServiceAdminIdAndStatus(long userGroupId, Long companyId, Long serviceAdminId, int status);

    Long countByCompanyIdAndServiceAdminIdAndRoleLevelAndStatus(Long companyId, Long serviceAdminId, int roleLevel, int status);

    User findByUserGroupIdAndCompanyIdAndServiceAdminIdAndStatus(Long userGroupId, Long companyId, Long serviceAdminId, int status);

    User findByIdAndCompanyIdAndServiceAdminIdAndStatus(Long id, Long companyId, Long serviceAdminId, int status);

    List<User> findAllByUserGroupIdInAndCompanyIdAndRoleLevelAndStatus(List<Long> userGroupIds, Long companyId, int roleLevel, int status);

    /**
     * Despite the name no row is deleted: each listed id gets the given status, and entities
     * already loaded in the persistence context keep their old status because the update bypasses
     * them.
     */
    @Modifying
    @Transactional
    @Query("update User u set u.status = :status where u.id in (:ids)")
    void deleteUserList(@Param("ids") List<Long> ids, @Param("status") int status);

    List<User> findAllByEmailInAndCompanyIdAndServiceAdminIdAndRoleLevelAndStatus(List<String> email, Long companyId, Long serviceAdminId, int roleLevel, int status);

    List<User> findAllByUsernameInAndCompanyIdAndServiceAdminIdAndRoleLevelAndStatus(List<String> username, Long companyId, Long serviceAdminId, int roleLevel, int status);

    List<User> findAllByIdInAndStatus(List<Long> userIds, int status);

    User findByUserIdAndCompanyIdAndStatus(String userId, long companyId, int status);

    User findByUsernameAndCompanyIdAndStatus(String userId, long companyId, int status);

    User findByServiceAdminIdAndCompanyIdAndStatus(Long serviceAdminId, Long companyId, int status);

    User findByCompanyIdAndRoleLevelAndStatus(Long companyId, int roleLevel, int status);

    User findByCompanyIdAndServiceAdminIdAndRoleLevelAndStatus(Long companyId, Long serviceAdminId, int roleLevel, int status);

    /**
     * No ordering is given, so when several users match, which one comes first is left to the
     * database.
     */
    User findFirstByCompanyIdAndRoleLevelAndStatus(Long companyId, int roleLevel, int status);

    User findFirstByCompanyIdAndServiceAdminIdAndRoleLevelInAndStatus(Long companyId, Long serviceAdminId, List<Integer> roleLevel, int status);

    List<User> findAllByUserGroupIdInAndCompanyIdAndServiceAdminIdAndStatus(List<Long> userGroupId, Long companyId, Long serviceAdminId, int status);

    User findByEmailAndCompanyIdAndServiceAdminIdAndRoleLevelAndStatus(String email, Long companyId, Long serviceAdminId, int roleLevel, int status);

    User findByUsernameAndCompanyIdAndServiceAdminIdAndRoleLevelAndStatus(String username, Long companyId, Long serviceAdminId, int roleLevel, int status);

    User findByServiceAdminIdAndCompanyIdAndRoleLevelAndStatus(Long serviceAdminId, Long companyId, int roleLevel, int status);

    List<User> findByCompanyIdAndStatus(Long companyId, int status);

    /**
     * Only users whose serviceAdminId is still null are changed, so rows already assigned are
     * never overwritten and repeating the call alters nothing for them.
     */
    @Modifying
    @Transactional
    @Query("update User b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId is null and b.status = :status and b.roleLevel = :roleLevel")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("roleLevel") int roleLevel, @Param("status") int status);

    User findByGakkenIdAndCompanyIdAndServiceAdminIdAndStatus(String gakkenId, Long companyId, Long serviceAdminId, int status);

    /**
     * The account is compared with both username and email; if one user's username equals
     * another's email, two rows match and this single-result method throws.
     */
    @Query(value = "select u from  User u where (u.username = :account or u.email = :account) and u.companyId = :companyId "
            + "and u.serviceAdminId = :serviceAdminId and u.roleLevel = :roleLevel and u.status = :status")
    User findActiveByEmailOrUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(@Param("account") String account, @Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId,
                                                                              @Param("roleLevel") int roleLevel, @Param("status") int status);

    /**
     * Same JPQL as the method above but returns every match, so it does not fail when several
     * users fit.
     */
    @Query(value = "select u from  User u where (u.username = :account or u.email = :account) and u.companyId = :companyId "
            + "and u.serviceAdminId = :serviceAdminId and u.roleLevel = :roleLevel and u.status = :status")
    List<User> findByEmailOrUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(@Param("account") String account, @Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId,
                                                                              @Param("roleLevel") int roleLevel, @Param("status") int status);

    /**
     * Drops the serviceAdminId condition, so users under any service admin of the company can
     * match.
     */
    @Query(value = "select u from  User u where (u.username = :account or u.email = :account) and u.companyId = :companyId "
            + "and u.roleLevel = :roleLevel and u.status = :status")
    User findActiveByEmailOrUsernameAndCompanyIdAndRoleLevel(@Param("account") String account, @Param("companyId") Long companyId
            , @Param("roleLevel") int roleLevel, @Param("status") int status);

    /**
     * Each user whose username or email appears in the accounts list is returned once, even when
     * both columns match.
     */
    @Query(value = "select u from  User u where (u.username in :accounts or u.email in :accounts) and u.companyId = :companyId and u.serviceAdminId = :serviceAdminId "
            + "and  u.roleLevel = :roleLevel and u.status = :status")
    List<User> findActiveByEmailOrUsernameInAndCompanyIdAndServiceAdminIdAndRoleLevel(@Param("accounts") List<String> account, @Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId,
                                                                                       @Param("roleLevel") int roleLevel, @Param("status") int status);

    User findFirstByServiceAdminIdInAndRoleLevelAndStatus(List<Long> serviceAdminId, int roleLevel, int status);

    List<User> findByGakkenIdInAndServiceAdminIdAndStatus(List<String> gakkenId, Long serviceAdminId, int status);

    List<User> findByGakkenIdAndServiceAdminIdAndStatus(String gakkenId, Long serviceAdminId, int status);

    /**
     * NotIn returns users whose gakkenId is absent from the given list.
     */
    List<User> findByGakkenIdNotInAndServiceAdminIdAndStatus(List<String> gakkenId, Long serviceAdminId, int status);

    User findFirstByBeUserIDAndCompanyIdAndServiceAdminIdAndStatus(String beUserId, Long companyId, Long serviceAdminId, int status);

    /**
     * No status filter is applied, and ids without a row are simply missing from the result.
     */
    List<User> findAllByIdIn(List<Long> userId);

    /**
     * Returns the entity or null rather than the Optional of findById.
     */
    User findOneById(Long id);

    User findByEmailAndServiceAdminIdAndCompanyIdAndStatus(String email, Long serviceAdminId, Long companyId, int status);

    User findByUsernameAndServiceAdminIdAndCompanyIdAndStatus(String username, Long serviceAdminId, Long companyId, int status);

    /**
     * The email parameter is compared with both username and email columns.
     */
    @Query(value = "select u from  User u where (u.username = :email or u.email = :email) and u.companyId = :companyId"
            + " and u.status = :status")
    List<User> findByEmailOrUsernameAndCompanyIdAndStatus(@Param("email") String email, @Param("companyId") Long companyId, @Param("status") int status);

    List<User> findAllByGakkenIdAndEmailAndCompanyIdAndStatusOrderByCreatedDateDesc(String gakkenId, String email, Long companyId,int status);

    List<User> findAllByEmailAndCompanyIdAndStatus(String email, Long companyId,int status);

    List<User> findAllByUsernameAndCompanyIdAndStatus(String username, Long companyId,int status);

    List<User> findAllByGakkenIdAndEmailAndCompanyIdAndStatusIn(String gakkenId, String email, Long companyId, List<Integer> statuses);

    List<User> findAllByLoginUserIdAndCompanyIdAndRoleLevelAndStatusOrderByCreatedDateDesc(String loginUserId, Long companyId, int userRoleLevel,int status);

    List<User> findAllByEmailAndStatus(String email, int status);

    /**
     * The argument is compared with roleLevel and no status filter is applied; this and the next
     * two methods select users whose named field is still null.
     */
    List<User> findAllByRoleLevelAndKeyCreateSessionIsNull(int superAdmin);

    List<User> findAllByRoleLevelAndPasswordBookendIsNull(int serviceAdmin);

    List<User> findAllByRoleLevelAndLoginUserIdIsNull(int companyUser);

    User findByLoginUserIdAndServiceAdminIdAndCompanyIdAndStatus(String loginUserId, Long serviceAdminId, Long companyId, int status);

    List<User> findAllByGakkenIdAndCompanyIdAndStatus(String gakkenId, Long companyId, int status);

    User findFirstByEmailAndRoleLevelAndStatus(String email, int roleLevel, int status);

    List<User> findAllByGakkenIdInAndServiceAdminIdAndCompanyIdAndStatusAndRoleLevel(List<String> gakkenIds, Long serviceAdminId,
                                                                                     Long companyId, int status, int roleLevel);

    /**
     * Joins User to ServiceAdmin through serviceAdminId, excludes users whose entity id is listed
     * in userIds, and keeps rows whose service admin has the given gakkenServiceCode and
     * gakkenPrivilegedAccessToken.
     */
    @Query(value = "select u from User u, ServiceAdmin s where u.id not in :userIds and u.serviceAdminId = s.id and u.gakkenId = :gakkenId " +
            "and u.status in :statuses and s.gakkenServiceCode = :gakkenServiceCode and s.gakkenPrivilegedAccessToken = :gakkenPrivilegedAccessToken")
    List<User> findByUserIdNotInAndGakkenIdAndStatus(@Param("userIds") List<Long> userIds, @Param("gakkenId") String gakkenId,
                                       @Param("gakkenServiceCode") String gakkenServiceCode, @Param("gakkenPrivilegedAccessToken") String gakkenPrivilegedAccessToken,
                                       @Param("statuses") List<Integer> statuses);

    List<User> findAllByGakkenIdAndServiceAdminIdAndCompanyIdAndStatusAndRoleLevel(String gakkenId, Long serviceAdminId,
                                                                                   Long companyId, int status, int roleLevel);

    /**
     * Same scope as the ordered list query above but unpaged, unsorted, and accepting several
     * statuses.
     */
    List<User> findAllByCompanyIdAndServiceAdminIdAndRoleLevelAndStatusIn(Long companyId, Long serviceAdminId, int roleLevel,
                                                                          List<Integer> statuses);

    List<User> findAllByGakkenIdInAndServiceAdminIdAndCompanyIdAndStatusInAndRoleLevel(List<String> gakkenIds, Long serviceAdminId,
                                                                                       Long companyId, List<Integer> statuses, int roleLevel);
}
