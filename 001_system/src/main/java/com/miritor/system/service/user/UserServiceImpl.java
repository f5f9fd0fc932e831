/*
 * Implements the user service as a thin layer over UserRepository, where each method makes exactly
 * one repository call with its arguments and returns that call's result. Most lookups fix the
 * status to Constant.Status.ACTIVE, so users in any other state are invisible to them. Methods
 * that take an int status, a Constant.Status or a status list let the caller choose instead. Enum
 * arguments such as Constant.SystemRole and Constant.Status are turned into their stored int level
 * or value before the call. Only the sorted search builds query input itself, turning a sort
 * field, a one-based page number and a search key into a Pageable and a LIKE pattern.
 */
package com.miritor.system.service.user;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.User;
import com.miritor.system.repository.UserRepository;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service bean; apart from the logger, its only field is the injected
 * repository, so it keeps no per-call state between methods.
 */
@Service
public class UserServiceImpl implements UserService {

    /**
     * Used only by the two delete methods, which log a fixed message that does not identify which
     * users were removed.
     */
    private static final Logger log = LoggerFactory.getLogger(UserServiceImpl.class);

    /**
     * Field injection means the repository is set by Spring after construction; an instance made
     * with new has a null repository, and every method would then throw NullPointerException.
     */
    @Autowired
    private UserRepository userRepository;

    /**
     * Takes a primitive long, so a null id cannot reach the repository here, unlike
     * getByIdAndStatus.
     */
    @Override
    public User getActiveById(long id) {
        return userRepository.findByIdAndStatus(id, Constant.Status.ACTIVE.getValue());
    }

    /**
     * The email must match within the given company, and only an ACTIVE user is returned even when
     * inactive rows share the email.
     */
    @Override
    public User getByEmailAndCompanyId(String email, Long companyId) {
        return userRepository.findByEmailAndCompanyIdAndStatus(email, companyId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public User getByUsernameAndCompanyId(String username, Long companyId) {
        return userRepository.findByUsernameAndCompanyIdAndStatus(username, companyId, Constant.Status.ACTIVE.getValue());
    }

    /**
     * The caller picks the status, so this can find users that getActiveById would skip.
     */
    @Override
    public User getByIdAndStatus(Long id, int status) {
        return userRepository.findByIdAndStatus(id, status);
    }

    /**
     * Matches a user whose status is any one of the listed values, for example both active and a
     * second state in one lookup.
     */
    @Override
    public User getByIdAndStatusIn(Long id, List<Integer> statuses) {
        return userRepository.findByIdAndStatusIn(id, statuses);
    }

    /**
     * Spring Data's save both inserts new entities and updates existing ones, so one method serves
     * both cases; callers should use the returned instance.
     */
    @Override
    public User saveAndUpdate(User user) {
        return userRepository.save(user);
    }

    @Override
    public List<User> saveAll(List<User> users) {
        // The repository's saveAll result is cast to List; this assumes the returned Iterable
        // really is a List.
        return (List<User>) userRepository.saveAll(users);
    }

    @Override
    public void deleteUser(User user) {
        // The log message is written before the delete, so it appears even if the delete then
        // fails.
        log.info("delete User 123");
        userRepository.delete(user);
    }

    @Override
    public void deleteAll(List<User> users) {
        log.info("delete All Users 123");
        userRepository.deleteAll(users);
    }

    /**
     * Only ACTIVE users under both the company and the service admin are listed.
     */
    @Override
    public List<User> getListByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return userRepository.findAllByCompanyIdAndServiceAdminIdAndStatus(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    /**
     * Builds a paged, sorted, LIKE-filtered search over end users whose status is in the given
     * list, scoped to one company and service admin.
     */
    @Override
    public Page<User> getAllUserByStatusesAndCompanyIdAndServiceAdminId(List<Integer> statuses, Long companyId, Long serviceAdminId, int page, int size, boolean isAsc, String sortField, String searchKey) {
        String properties = "";
        // The switch turns the caller's sortField into a fixed set of property names, so arbitrary
        // text never reaches Sort. A null sortField throws NullPointerException, because a switch
        // on a null String does so.
        switch (sortField) {
            case "fullName":
                properties = "fullName";
                break;

            case "email":
                properties = "email";
                break;

            case "username":
                properties = "username";
                break;

            default:
                // Any unrecognised field falls back to createdDate, e.g. "createdAt" or "" sorts
                // by creation date.
                properties = "createdDate";
        }

        // isAsc true sorts ascending; false, which is also the usual caller default, sorts
        // descending.
        Sort.Direction direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        Sort sort = Sort.by(direction, properties);
        // Example: page 3, size 20 gives index 2 and skips 40 rows. A page below 1 gives a
        // negative index, and size below 1 is rejected; PageRequest.of throws
        // IllegalArgumentException for both.
        Pageable pageable = PageRequest.of(page - 1, size, sort); // Page index starts at 0, thus (page - 1)
        // Role level is fixed to END_USER whatever the caller wants. The key is trimmed and
        // wrapped, so "  tan " becomes "%tan%" and an empty key becomes "%%". A null searchKey
        // throws NullPointerException before the query runs.
        return userRepository.findAllUserByStatuses(statuses, companyId, serviceAdminId, Constant.SystemRole.END_USER.getLevel(), "%" + searchKey.trim() + "%", pageable);
    }

    /**
     * Checks id, tenant scope and role together, so a user of another company or role comes back
     * as no match rather than being returned.
     */
    @Override
    public User getByIdAndCompanyIdAndServiceAdminIdAndRoleLevelAndStatuses(long id, Long companyId, Long serviceAdminId, int roleLevel, List<Integer> statuses) {
        return userRepository.findByIdAndCompanyIdAndServiceAdminIdAndRoleLevelAndStatusIn(id, companyId, serviceAdminId, roleLevel, statuses);
    }

    @Override
    public List<User> getAllUserByCompanyIdAndServiceAdminIdAndUserGroupId(Long companyId, Long serviceAdminId, Long userGroupId) {
        return userRepository.findAllByCompanyIdAndServiceAdminIdAndUserGroupIdAndStatus(companyId, serviceAdminId, userGroupId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<User> getAllByUserGroupIdAndCompanyIdAndServiceAdminId(Long userGroupId, Long companyId, Long serviceAdminId) {
        return userRepository.findAllByUserGroupIdAndCompanyIdAndServiceAdminIdAndStatus(userGroupId, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<User> getAllByCompanyIdAndServiceAdminIdAndRoleLevel(Long companyId, Long serviceAdminId, int roleLevel) {
        // The derived query name orders the result by createdDate descending, newest first.
        return userRepository.findAllByCompanyIdAndServiceAdminIdAndRoleLevelAndStatusOrderByCreatedDateDesc(companyId, serviceAdminId, roleLevel, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public Page<User> getPageByCompanyIdAndServiceAdminIdAndRoleLevelAndStatuses(Long companyId, Long serviceAdminId, int roleLevel, int page, int size, List<Integer> statuses) {
        // No Sort is added to the Pageable; ordering comes from the OrderByCreatedDateDesc in the
        // query name. The same one-based page rule as above applies.
        Pageable pageable = PageRequest.of(page - 1, size); // Page index starts at 0, thus (page - 1)
        return userRepository.findAllByCompanyIdAndServiceAdminIdAndRoleLevelAndStatusInOrderByCreatedDateDesc(companyId, serviceAdminId, roleLevel, statuses, pageable);
    }

    @Override
    public Long countByUserGroupIdAndCompanyIdAndServiceAdminId(long userGroupId, Long companyId, Long serviceAdminId) {
        // Counts only ACTIVE users; the result is boxed as Long, as the repository returns it.
        return userRepository.countByUserGroupIdAndCompanyIdAndServiceAdminIdAndStatus(userGroupId, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public Long countByCompanyIdAndServiceAdminIdAndRoleLevel(Long companyId, Long serviceAdminId, int roleLevel) {
        // Counts ACTIVE users of one role level within the company and service admin.
        return userRepository.countByCompanyIdAndServiceAdminIdAndRoleLevelAndStatus(companyId, serviceAdminId, roleLevel, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public User getByUserGroupIdAndCompanyIdAndServiceAdminId(Long userGroupId, Long companyId, Long serviceAdminId) {
        // Single-result lookup of an ACTIVE user by group, company and service admin.
        return userRepository.findByUserGroupIdAndCompanyIdAndServiceAdminIdAndStatus(userGroupId, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public User getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId) {
        return userRepository.findByIdAndCompanyIdAndServiceAdminIdAndStatus(id, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public User getByEmailAndCompanyIdAndRoleLevel(String email, Long companyId, int roleLevel) {
        // Adds role level to the email match, so a user with the same email but a different role
        // is not found.
        return userRepository.findOneByEmailAndCompanyIdAndRoleLevelAndStatus(email, companyId, roleLevel, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public User getByUserNameAndCompanyIdAndRoleLevel(String userName, Long companyId, int roleLevel) {
        return userRepository.findOneByUsernameAndCompanyIdAndRoleLevelAndStatus(userName, companyId, roleLevel, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public User getActiveByEmailAndRoleLevel(String email, int roleLevel) {
        // No company or service admin filter, so the match runs over all tenants.
        return userRepository.findOneByEmailAndRoleLevelAndStatus(email, roleLevel, Constant.Status.ACTIVE.getValue());
    }

    /**
     * Passes the ids and the status straight through; what the repository query does with the
     * status is defined there.
     */
    @Override
    public void deleteUserList(List<Long> ids, int status) {
        userRepository.deleteUserList(ids, status);
    }
    
    @Override
    public List<User> getByEmailInAndCompanyIdAndServiceAdminIdAndRoleLevel(List<String> emails, 
    		Long companyId, Long serviceAdminId, int roleLevel) {
        // Emails are matched as an IN list, returning every ACTIVE user whose email is in it.
        return userRepository.findAllByEmailInAndCompanyIdAndServiceAdminIdAndRoleLevelAndStatus(emails, companyId, serviceAdminId, roleLevel, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<User> findByUsernameInAndCompanyIdAndServiceAdminIdAndRoleLevel(List<String> userNames, 
    		Long companyId, Long serviceAdminId, int roleLevel) {
        // Same as the email list lookup but on username.
        return userRepository.findAllByUsernameInAndCompanyIdAndServiceAdminIdAndRoleLevelAndStatus(userNames, companyId, serviceAdminId, roleLevel, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<User> getAllByIdInAndStatus(List<Long> ids, int status){
        // Status is caller-chosen, so this can fetch users in any state by id.
        return userRepository.findAllByIdInAndStatus(ids, status);
    }
    
    /**
     * userId here is a String column distinct from the numeric primary key used by getByUserId.
     */
    @Override
    public User getByUserIdAndCompanyId(String userId, long companyId) {
        return userRepository.findByUserIdAndCompanyIdAndStatus(userId, companyId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public User getByServiceAdminIdAndCompanyId(Long serviceAdminId, Long companyId) {
        return userRepository.findByServiceAdminIdAndCompanyIdAndStatus(serviceAdminId, companyId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public User getByServiceAdminIdAndCompanyIdAndRoleLevel(Long serviceAdminId, Long companyId, int roleLevel) {
        // The service admin and company parameters are given in the opposite order from this
        // method's signature, to match the repository method.
        return userRepository.findByCompanyIdAndServiceAdminIdAndRoleLevelAndStatus(companyId, serviceAdminId, roleLevel, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public User getByCompanyIdAndRoleLevel(Long companyId, int roleLevel) {
        // findFirst returns one user even when several ACTIVE users of that role exist in the
        // company.
        return userRepository.findFirstByCompanyIdAndRoleLevelAndStatus(companyId, roleLevel, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public User getUserServiceAdmin(Long serviceAdminId, Long companyId) {
        // Either the SERVICE_ADMIN or the COMPANY_ADMIN role level qualifies, and only the first
        // matching ACTIVE user is returned.
        return userRepository.findFirstByCompanyIdAndServiceAdminIdAndRoleLevelInAndStatus(companyId, serviceAdminId, Arrays.asList(Constant.SystemRole.SERVICE_ADMIN.getLevel(), Constant.SystemRole.COMPANY_ADMIN.getLevel()), Constant.Status.ACTIVE.getValue());
    }

    @Override
    public User getUserCompany(Long companyId) {
        // Looks up the ACTIVE company-admin user of a company with no service admin filter.
        return userRepository.findByCompanyIdAndRoleLevelAndStatus(companyId, Constant.SystemRole.COMPANY_ADMIN.getLevel(), Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<User> getAllByUserGroupIdInAndCompanyIdAndServiceAdminId(List<Long> userGroupIds, Long companyId, Long serviceAdminId) {
        // Group ids are matched as an IN list, so users from several groups come back in one list.
        return userRepository.findAllByUserGroupIdInAndCompanyIdAndServiceAdminIdAndStatus(userGroupIds, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public User getActiveByEmailAndCompanyIdAndServiceAdminIdAndRoleLevel(String email, Long companyId, Long serviceAdminId, int roleLevel) {
        return userRepository.findByEmailAndCompanyIdAndServiceAdminIdAndRoleLevelAndStatus(email, companyId, serviceAdminId, roleLevel, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public User getActiveByUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(String username, Long companyId, Long serviceAdminId, int roleLevel) {
        return userRepository.findByUsernameAndCompanyIdAndServiceAdminIdAndRoleLevelAndStatus(username, companyId, serviceAdminId, roleLevel, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<User> getByCompanyId(Long companyId) {
        return userRepository.findByCompanyIdAndStatus(companyId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId, int roleLevel) {
        // A bulk update for users matching the company and role level; ACTIVE is passed as the
        // status, and how it is used is defined by the repository query.
        userRepository.updateServiceAdminId(companyId, serviceAdminId, roleLevel, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public User getByGakkenIdAndCompanyIdAndServiceAdminId(String gakkenId, Long companyId, Long serviceAdminId) {
        return userRepository.findByGakkenIdAndCompanyIdAndServiceAdminIdAndStatus(gakkenId, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public User getActiveByEmailOrUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(String account, Long companyId, Long serviceAdminId, int roleLevel) {
        // The single account string is matched against either email or username in one query.
        return userRepository.findActiveByEmailOrUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(account, companyId, serviceAdminId, roleLevel, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<User> getActiveByEmailOrUsernameAndCompanyIdAndServiceAdminIdAndRoleLevelAndStatus(String account, Long companyId, Long serviceAdminId, int roleLevel, int status) {
        // Despite the Active prefix, this filters by the status argument and returns a list, not a
        // single user.
        return userRepository.findByEmailOrUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(account, companyId, serviceAdminId, roleLevel, status);
    }

    @Override
    public User getActiveByEmailOrUsernameAndCompanyIdAndRoleLevel(String account, Long companyId, int roleLevel) {
        // Like the email-or-username lookup above, but without a service admin filter.
        return userRepository.findActiveByEmailOrUsernameAndCompanyIdAndRoleLevel(account, companyId, roleLevel, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<User> getByEmailOrUsernameInAndCompanyIdAndServiceAdminIdAndRoleLevel(List<String> userNames, Long companyId, Long serviceAdminId, int roleLevel) {
        // Each string in the list may match either email or username.
        return userRepository.findActiveByEmailOrUsernameInAndCompanyIdAndServiceAdminIdAndRoleLevel(userNames, companyId, serviceAdminId, roleLevel, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public User getFirstByServiceAdminIdIn(List<Long> serviceAdmins, int roleLevel) {
        // Any service admin id in the list qualifies; only the first ACTIVE user of the role is
        // returned.
        return userRepository.findFirstByServiceAdminIdInAndRoleLevelAndStatus(serviceAdmins, roleLevel, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<User> getByGakkenIdInAndServiceAdminId(List<String> gakkenIds,Long serviceAdminId) {
        return userRepository.findByGakkenIdInAndServiceAdminIdAndStatus(gakkenIds, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<User> getByGakkenIdAndServiceAdminIdAndStatus(String gakkenId, Long serviceAdminId, int status) {
        return userRepository.findByGakkenIdAndServiceAdminIdAndStatus(gakkenId, serviceAdminId, status);
    }

    @Override
    public List<User> getByGakkenIdNotInAndServiceAdminId(List<String> gakkenIds, Long serviceAdminId) {
        // Returns ACTIVE users of the service admin whose id in that column is not in the given
        // list.
        return userRepository.findByGakkenIdNotInAndServiceAdminIdAndStatus(gakkenIds, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public User getByBeUserIDAndCompanyIdAndServiceAdminIdAndStatus(String beUserId, Long companyId, Long serviceAdminId, Constant.Status status) {
        // The Constant.Status is turned into its int value; a null status throws
        // NullPointerException here.
        return userRepository.findFirstByBeUserIDAndCompanyIdAndServiceAdminIdAndStatus(beUserId, companyId, serviceAdminId, status.getValue());
    }

    @Override
    public List<User> getAllByIdIn(List<Long> idUsers) {
        // No status filter, so users in every state are returned.
        return userRepository.findAllByIdIn(idUsers);
    }

    @Override
    public User getByUserId(Long userId) {
        // Primary-key lookup with no status filter.
        return userRepository.findOneById(userId);
    }

    @Override
    public User getByEmailAndServiceAdminIdAndCompanyIdAndStatus(String email, Long serviceAdminId, Long companyId, Constant.Status status) {
        return userRepository.findByEmailAndServiceAdminIdAndCompanyIdAndStatus(email, serviceAdminId, companyId, status.getValue());
    }

    @Override
    public User getByUsernameAndServiceAdminIdAndCompanyIdAndStatus(String username, Long serviceAdminId, Long companyId, Constant.Status status) {
        return userRepository.findByUsernameAndServiceAdminIdAndCompanyIdAndStatus(username, serviceAdminId, companyId, status.getValue());
    }

    @Override
    public List<User> getByEmailOrUsernameAndCompanyIdAndStatus(String email, Long companyId, Constant.Status status) {
        // The email argument is matched against both email and username.
        return userRepository.findByEmailOrUsernameAndCompanyIdAndStatus(email, companyId, status.getValue());
    }

    @Override
    public List<User> getByGakkenIdAndEmailAndCompanyIdAndStatus(String gakkenId, String email, Long companyId, Constant.Status status) {
        // Results are ordered newest first by createdDate.
        return userRepository.findAllByGakkenIdAndEmailAndCompanyIdAndStatusOrderByCreatedDateDesc(gakkenId, email, companyId, status.getValue());
    }

    @Override
    public List<User> getAllByEmailAndCompanyIdAndStatus(String email, Long companyId, Constant.Status status) {
        return userRepository.findAllByEmailAndCompanyIdAndStatus(email, companyId, status.getValue());
    }

    @Override
    public List<User> getAllByUsernameAndCompanyIdAndStatus(String username, Long companyId, Constant.Status status) {
        return userRepository.findAllByUsernameAndCompanyIdAndStatus(username, companyId, status.getValue());
    }

    @Override
    public List<User> getByGakkenIdAndEmailAndCompanyIdAndStatusIn(String gidpk, String email, Long companyId, List<Integer> statusList) {
        // The id, email and company must all match, and the status may be any value in the list.
        return userRepository.findAllByGakkenIdAndEmailAndCompanyIdAndStatusIn(gidpk, email, companyId, statusList);
    }
    
    @Override
    public List<User> getAllByLoginUserIdAndCompanyIdAndRoleLevelAndStatus(String loginUserId, Long companyId,
    		Constant.SystemRole systemRole, Constant.Status status) {
        // The role enum is turned into its level and the status into its value before the query.
        return userRepository.findAllByLoginUserIdAndCompanyIdAndRoleLevelAndStatusOrderByCreatedDateDesc(loginUserId, companyId, systemRole.getLevel(), status.getValue());
    }

    @Override
    public List<User> getAllByEmailAndStatus(String email, Constant.Status status) {
        return userRepository.findAllByEmailAndStatus(email, status.getValue());
    }

    /**
     * No status filter; finds users of the role that have no session-creation key set.
     */
    @Override
    public List<User> getAllByRoleLevelAndKeyCreateSessionIsNull(Constant.SystemRole systemRole) {
        return userRepository.findAllByRoleLevelAndKeyCreateSessionIsNull(systemRole.getLevel());
    }

    @Override
    public List<User> getAllByRoleLevelAndPasswordBookendIsNull(Constant.SystemRole systemRole) {
        // No status filter; finds users of the role with no value in the passwordBookend column.
        return userRepository.findAllByRoleLevelAndPasswordBookendIsNull(systemRole.getLevel());
    }

    @Override
    public List<User> getAllByRoleLevelAndLoginUserIdIsNull(Constant.SystemRole systemRole) {
        // No status filter; finds users of the role with no login user id set.
        return userRepository.findAllByRoleLevelAndLoginUserIdIsNull(systemRole.getLevel());
    }

    @Override
    public User getByLoginUserIdAndServiceAdminIdAndCompanyIdAndStatus(String email, Long serviceAdminId, Long companyId, Constant.Status status) {
        // The first parameter is named email but is matched against the login user id column.
        return userRepository.findByLoginUserIdAndServiceAdminIdAndCompanyIdAndStatus(email, serviceAdminId, companyId, status.getValue());
    }

    @Override
    public List<User> getByGakkenIdAndCompanyIdAndStatus(String gakkenId, Long companyId, Constant.Status status) {
        return userRepository.findAllByGakkenIdAndCompanyIdAndStatus(gakkenId, companyId, status.getValue());
    }

    @Override
    public User getFirstByEmailAndRoleLevelAndStatus(String email, Constant.SystemRole systemRole, Constant.Status status) {
        // Returns only the first match when several users share the email, role and status.
        return userRepository.findFirstByEmailAndRoleLevelAndStatus(email, systemRole.getLevel(), status.getValue());
    }

    @Override
    public List<User> getByGakkenIdInAndServiceAdminIdAndCompanyIdAndStatusAndRoleLevel(List<String> gakkenIds, Long serviceAdminId, Long companyId, int status, int role){
        return userRepository.findAllByGakkenIdInAndServiceAdminIdAndCompanyIdAndStatusAndRoleLevel(gakkenIds, serviceAdminId, companyId, status, role);
    }
    @Override
    public List<User> getByIdNotInAndGakkenIdAndStatus(List<Long> userId, String gakkenId, String gakkenServiceCode, String gakkenPrivilegedAccessToken, List<Integer> statuses){
        // Users whose ids are in the list are excluded; the two extra strings and the status list
        // go through to the repository query unchanged.
        return userRepository.findByUserIdNotInAndGakkenIdAndStatus(userId, gakkenId, gakkenServiceCode, gakkenPrivilegedAccessToken, statuses);
    }

    @Override
    public List<User> getByGakkenIdAndServiceAdminIdAndCompanyIdAndStatusAndRoleLevel(String gakkenId, Long serviceAdminId, Long companyId, int status, int role) {
        return userRepository.findAllByGakkenIdAndServiceAdminIdAndCompanyIdAndStatusAndRoleLevel(gakkenId, serviceAdminId, companyId, status, role);
    }
    
    @Override
    public List<User> getAllByCompanyIdAndServiceAdminIdAndRoleLevelAndStatusIn(Long companyId, Long serviceAdminId,
    		int role, List<Integer> statusList) {
      // Any status in the list qualifies, unlike the ACTIVE-only role-level list above.
      return userRepository.findAllByCompanyIdAndServiceAdminIdAndRoleLevelAndStatusIn(companyId, serviceAdminId, role, statusList);
    }

	@Override
	public List<User> getByGakkenIdInAndServiceAdminIdAndCompanyIdAndStatusInAndRoleLevel(List<String> gakkenIdList,
			Long serviceAdminId, Long companyId, List<Integer> statusList, int role) {
		// Combines an id IN list with a status IN list, scoped by service admin, company and one
		// role level.
		return userRepository.findAllByGakkenIdInAndServiceAdminIdAndCompanyIdAndStatusInAndRoleLevel(gakkenIdList, serviceAdminId, companyId, statusList, role);
	}
    
}
