/*
 * Declares the contract for reading, saving and deleting User records, with no logic of its own.
 * Lookups combine filters such as company id, service admin id, user group id, role level, email,
 * username, gakkenId and status. Results come back as a single User, a List, a Spring Data Page or
 * a Long count. Status is passed in three forms depending on the method: an int, a List of Integer
 * or a Constant.Status. Role level is either an int or a Constant.SystemRole, so callers must
 * match the form each signature asks for.
 */
package com.miritor.system.service.user;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.User;

import java.util.List;

import org.springframework.data.domain.Page;

public interface UserService {
    /**
     * The id is a primitive long, so a null id cannot reach this method. Unlike getByIdAndStatus,
     * it takes no status argument.
     */
    User getActiveById(long id);

    User getByEmailAndCompanyId(String email, Long companyId);

    User getByUsernameAndCompanyId(String username, Long companyId);

    /**
     * Status here is a raw int, whereas the later lookups near the end take Constant.Status.
     */
    User getByIdAndStatus(Long id, int status);

    User getByIdAndStatusIn(Long id, List<Integer> statusList);

    /**
     * It returns a User rather than void, so callers can keep the instance handed back by the
     * implementation.
     */
    User saveAndUpdate(User user);

    List<User> saveAll(List<User> userList);

    void deleteUser(User user);

    void deleteAll(List<User> adminUser);

    List<User> getListByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * The three filters come first, then page, size, isAsc and sortBy, with keyword last.
     * Positional calls must keep this order of eight arguments.
     */
    Page<User> getAllUserByStatusesAndCompanyIdAndServiceAdminId(List<Integer> statusList, Long companyId, Long serviceAdminId, int page, int size, boolean isAsc, String sortBy, String keyword);

    /**
     * It mixes a primitive long id with boxed Long company and service admin ids, so only the
     * latter two can be given as null.
     */
    User getByIdAndCompanyIdAndServiceAdminIdAndRoleLevelAndStatuses(long id, Long companyId, Long serviceAdminId, int roleLevel, List<Integer> statusList);

    List<User> getAllUserByCompanyIdAndServiceAdminIdAndUserGroupId(Long companyId, Long serviceAdminId, Long userGroupId);

    List<User> getAllByUserGroupIdAndCompanyIdAndServiceAdminId(Long userGroupId, Long companyId, Long serviceAdminId);

    List<User> getAllByCompanyIdAndServiceAdminIdAndRoleLevel(Long companyId, Long serviceAdminId, int roleLevel);

    /**
     * Page and size come before the status list here, the reverse of the paged lookup above.
     */
    Page<User> getPageByCompanyIdAndServiceAdminIdAndRoleLevelAndStatuses(Long companyId, Long serviceAdminId, int roleLevelUser, int page, int size, List<Integer> statuses);

    /**
     * The group id is a primitive long, unlike the boxed Long userGroupId in the list lookups. The
     * count is returned as a boxed Long.
     */
    Long countByUserGroupIdAndCompanyIdAndServiceAdminId(long userGroupId, Long companyId, Long serviceAdminId);

    Long countByCompanyIdAndServiceAdminIdAndRoleLevel(Long companyId, Long serviceAdminId, int roleLevel);

    User getByUserGroupIdAndCompanyIdAndServiceAdminId(Long userGroupId, Long companyId, Long serviceAdminId);

    User getByIdAndCompanyIdAndServiceAdminId(Long userId, Long companyId, Long serviceAdminId);

    User getByEmailAndCompanyIdAndRoleLevel(String email, Long companyId, int roleLevel);

    User getByUserNameAndCompanyIdAndRoleLevel(String username, Long companyId, int roleLevel);

    User getActiveByEmailAndRoleLevel(String email, int roleLevel);

    /**
     * It works from a list of ids instead of User objects as deleteAll does, and it also takes an
     * int status.
     */
    void deleteUserList(List<Long> deletedUserIdList, int status);

    List<User> getByEmailInAndCompanyIdAndServiceAdminIdAndRoleLevel(List<String> emailList, Long companyId, Long serviceAdminId, int roleLevel);

    List<User> findByUsernameInAndCompanyIdAndServiceAdminIdAndRoleLevel(List<String> usernameList, Long companyId, Long serviceAdminId, int roleLevel);

    List<User> getAllByIdInAndStatus(List<Long> userIdList, int status);

    /**
     * The user_id argument is a String and companyId is a primitive long. getByUserId further down
     * takes a Long instead.
     */
    User getByUserIdAndCompanyId(String user_id, long companyId);

    User getByServiceAdminIdAndCompanyId(Long serviceAdminId, Long companyId);

    User getByServiceAdminIdAndCompanyIdAndRoleLevel(Long serviceAdminId, Long companyId, int roleLevel);

    User getByCompanyIdAndRoleLevel(Long companyId, int roleLevel);

    User getUserServiceAdmin(Long serviceAdminId, Long companyId);

    User getUserCompany(Long companyId);

    List<User> getAllByUserGroupIdInAndCompanyIdAndServiceAdminId(List<Long> userGroupIdList, Long companyId, Long serviceAdminId);

    User getActiveByEmailAndCompanyIdAndServiceAdminIdAndRoleLevel(String email, Long companyId, Long serviceAdminId,int roleLevel);

    User getActiveByUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(String username, Long companyId, Long serviceAdminId,int roleLevel);

    List<User> getByCompanyId(Long companyId);

    /**
     * It returns void, so callers get no count of the records it touched.
     */
    void updateServiceAdminId(Long companyId, Long serviceAdminId, int roleLevel);
    User getByGakkenIdAndCompanyIdAndServiceAdminId(String gakkenId, Long companyId, Long serviceAdminId);

    /**
     * This returns one User. The variant below it adds an int status and returns a List.
     */
    User getActiveByEmailOrUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(String emailOrUsername, Long companyId, Long serviceAdminId, int roleLevel);

    List<User> getActiveByEmailOrUsernameAndCompanyIdAndServiceAdminIdAndRoleLevelAndStatus(String emailOrUsername, Long companyId, Long serviceAdminId, int roleLevel, int status);

    User getActiveByEmailOrUsernameAndCompanyIdAndRoleLevel(String senderUserName, Long companyId, int roleLevel);

    /**
     * It takes a List of strings, where the method above takes one emailOrUsername value.
     */
    List<User> getByEmailOrUsernameInAndCompanyIdAndServiceAdminIdAndRoleLevel(List<String> emailCsvUsernameCsvInsideSchool, Long companyId, Long serviceAdminId, int roleLevel);

    /**
     * The role level is a single int, while the service admin ids come as a list.
     */
    User getFirstByServiceAdminIdIn(List<Long> serviceAdminIds, int roleLevel);

    List<User> getByGakkenIdInAndServiceAdminId(List<String> gakkenIdList, Long serviceAdminId);
    /**
     * The gakkenId is a single String here. The List form of this lookup is the method above.
     */
    List<User> getByGakkenIdAndServiceAdminIdAndStatus(String gakkenId, Long serviceAdminId, int status);
    List<User> getByGakkenIdNotInAndServiceAdminId(List<String > gakkenIdList, Long serviceAdminId);

    /**
     * Status is the Constant.Status type here rather than an int.
     */
    User getByBeUserIDAndCompanyIdAndServiceAdminIdAndStatus(String userId, Long companyId, Long serviceAdminId, Constant.Status status);

    List<User> getAllByIdIn(List<Long> userIdList);

    User getByUserId(Long user_id);

    public User getByEmailAndServiceAdminIdAndCompanyIdAndStatus(String email, Long serviceAdminId, Long companyId, Constant.Status status);

    public User getByUsernameAndServiceAdminIdAndCompanyIdAndStatus(String username, Long serviceAdminId, Long companyId, Constant.Status status);
    /**
     * Both the email-or-username value and the status are single values, and the result is a List.
     */
    List<User> getByEmailOrUsernameAndCompanyIdAndStatus(String emailOrUserName, Long companyId, Constant.Status status);
    /**
     * The gakkenId is one String, matched together with one email.
     */
    List<User> getByGakkenIdAndEmailAndCompanyIdAndStatus(String gakkenId, String email, Long companyId, Constant.Status status);
    List<User> getAllByEmailAndCompanyIdAndStatus(String email, Long companyId, Constant.Status status);
    List <User> getAllByUsernameAndCompanyIdAndStatus(String username, Long companyId, Constant.Status status);
    /**
     * This matches the gakkenId-and-email lookup above, except that it takes a List of Integer
     * statuses instead of one Constant.Status.
     */
    List<User> getByGakkenIdAndEmailAndCompanyIdAndStatusIn(String gakkenId, String email, Long companyId, List<Integer> statuses);

    /**
     * Role level is typed as Constant.SystemRole here, unlike the int role levels used earlier.
     */
    List<User> getAllByLoginUserIdAndCompanyIdAndRoleLevelAndStatus(String loginUserId, Long companyId, Constant.SystemRole roleLevel, Constant.Status status);

    List<User> getAllByEmailAndStatus(String email, Constant.Status status);

    /**
     * The only argument is the role, so the result is not limited to any company or service admin.
     */
    List<User> getAllByRoleLevelAndKeyCreateSessionIsNull(Constant.SystemRole roleLevel);

    public List<User> getAllByRoleLevelAndPasswordBookendIsNull(Constant.SystemRole systemRole);

    public List<User> getAllByRoleLevelAndLoginUserIdIsNull(Constant.SystemRole roleLevel);

    public User getByLoginUserIdAndServiceAdminIdAndCompanyIdAndStatus(String loginUserId, Long serviceAdminId, Long companyId, Constant.Status status);
    /**
     * Although the parameter is named active, any Constant.Status value can be passed.
     */
    public List<User> getByGakkenIdAndCompanyIdAndStatus(String gakkenId, Long companyId, Constant.Status active);

    /**
     * Both the role and the status are enum types here. Despite its name, the active parameter
     * accepts any status.
     */
    public User getFirstByEmailAndRoleLevelAndStatus(String email, Constant.SystemRole roleLevel, Constant.Status active);
    public List<User> getByGakkenIdInAndServiceAdminIdAndCompanyIdAndStatusAndRoleLevel(List<String> gakkenIdList, Long serviceAdminId, Long companyId,int status, int roleLevel);
    /**
     * The method also takes the service's Gakken service code and privileged access token besides
     * the gakkenId, although its name mentions only the gakken id. The given user ids are excluded.
     */
    public List<User> getByIdNotInAndGakkenIdAndStatus(List<Long> userIdList,String gakkenId, String gakkenServiceCode, String gakkenPrivilegedAccessToken, List<Integer> statusList);
    /**
     * The gakkenId is one String. The List variant is
     * getByGakkenIdInAndServiceAdminIdAndCompanyIdAndStatusAndRoleLevel.
     */
    List<User> getByGakkenIdAndServiceAdminIdAndCompanyIdAndStatusAndRoleLevel(String gakkenId, Long serviceAdminId, Long companyId,int status, int roleLevel);
    /**
     * The ids use snake_case parameter names, and the statuses come as a List of Integer.
     */
    List<User> getAllByCompanyIdAndServiceAdminIdAndRoleLevelAndStatusIn(Long company_id, Long service_admin_id, int roleLevel, List<Integer> statusList);
    /**
     * The status argument is a List of Integer despite its singular name. That sets it apart from
     * the single int status of the method above with the same filters.
     */
    List<User> getByGakkenIdInAndServiceAdminIdAndCompanyIdAndStatusInAndRoleLevel(List<String> gakkenIdList, Long serviceAdminId, Long companyId,List<Integer> status, int roleLevel);
}
