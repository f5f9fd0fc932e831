/*
 * Validates Redis-stored access-token sessions and keeps them in step with a backend session API
 * and an external identity token. findAndValidate loads a session through getByAccessToken, which
 * retries once after a short delay. For end and group users it then checks lock state, IP rules,
 * user and group existence and contract windows. It also confirms or recreates the backend session
 * at most once a minute, then checks the session's own expiry and refreshes the external token,
 * saving each change back to Redis. A failing check deletes the session and throws
 * ApplicationException, and the other methods pass straight through to the repository apart from
 * the bulk purge in deleteOldToken.
 */
package com.miritor.system.redis.service;

import com.miritor.system.bookend.api.APIService;
import com.miritor.system.bookend.api.model.BeSession;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.GakkenTokenResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.helper.GakkenIDLoginHelper;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.repository.RedisSessionRepository;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_group.UserGroupService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import static com.miritor.system.controller.response.APIStatus.ERR_INVALID_TOKEN;
import static com.miritor.system.controller.response.APIStatus.ERR_TOKEN_EXPIRED;
import static com.miritor.system.controller.response.APIStatus.USER_EXPIRED;
import static com.miritor.system.controller.response.APIStatus.USER_HAS_BEEN_LOCKED;

@Service
public class RedisSessionService {

    private static final Logger log = LoggerFactory.getLogger(RedisSessionService.class);

    private RedisSessionRepository redisSessionRepository;
    private AppConfig appConfig;
    private APIService apiService;
    private UserGroupService userGroupService;
    private UserService userService;
    private GakkenIDLoginHelper gakkenIDLoginHelper;
    private CompanyService companyService;
    private ServiceAdminService serviceAdminService;

    /**
     * Shared by all callers; the pattern expects text such as "2024/01/31 23:59:59" and is only
     * used through parseData.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Synchronized because SimpleDateFormat keeps mutable parsing state and is not thread-safe, so
     * concurrent validations must not parse through it at the same time.
     */
    private synchronized Date parseData(String date) throws ParseException {
        return dateTimeFormat.parse(date);
    }

    /**
     * Comma-separated active Spring profiles, empty when the property is unset; a "local" entry
     * disables the per-request IP comparison in findAndValidate.
     */
    @Value("${spring.profiles.active:}")
    private String activeProfiles;

    @Autowired
    private AppUtil appUtil;

    @Autowired
    public RedisSessionService(RedisSessionRepository redisSessionRepository,
                               AppConfig appConfig,
                               APIService apiService,
                               UserGroupService userGroupService,
                               UserService userService,
                               GakkenIDLoginHelper gakkenIDLoginHelper,
                               CompanyService companyService,
                               ServiceAdminService serviceAdminService) {
        this.redisSessionRepository = redisSessionRepository;
        this.appConfig = appConfig;
        this.apiService = apiService;
        this.userGroupService = userGroupService;
        this.userService = userService;
        this.gakkenIDLoginHelper = gakkenIDLoginHelper;
        this.companyService = companyService;
        this.serviceAdminService = serviceAdminService;
    }

    public void save(RedisSession redisSession) {
        redisSessionRepository.save(redisSession);
    }

    // check session is valid or not
    public RedisSession findAndValidate(String accessToken, HttpServletRequest request) {

        // A null result here falls through to the ERR_INVALID_TOKEN throw at the end of the
        // method.
        RedisSession redisSession = getByAccessToken(accessToken);
        if (redisSession == null)
            log.info("Cannot find session in Redis");
        if (redisSession != null) {

            // The role level stored on the session's auth user decides whether the user, group and
            // backend-session checks run; for other roles user and userGroup stay null.
            Constant.SystemRole systemRole = Constant.SystemRole.getEnum(redisSession.getAuthUser().getSystemRole().getLevel());
            UserGroup userGroup = null;
            User user = null;

            if (Constant.SystemRole.END_USER.equals(systemRole) || Constant.SystemRole.GROUP_USER.equals(systemRole)) {
                // Both lookups are scoped to the session's company and service admin, so a record
                // that has moved to another tenant counts as missing.
                user = userService.getByIdAndCompanyIdAndServiceAdminId(redisSession.getUserId(), redisSession.getCompanyId(), redisSession.getServiceAdminId());
                if (user == null) {
                    log.info("user is null");
                }

                userGroup = userGroupService.getByIdAndCompanyIdAndServiceAdminId(redisSession.getUserGroupId(), redisSession.getCompanyId(), redisSession.getServiceAdminId());
                if (userGroup == null) {
                    log.info("userGroup is null");
                }

                //If user is locked
                if (user != null && user.isAccountStatus()) {
                    // A locked account invalidates every session of that user, not only the
                    // current one, before USER_HAS_BEEN_LOCKED is thrown.
                    List<RedisSession> redisSessionList = redisSessionRepository.findByUserId(user.getId());
                    if (!redisSessionList.isEmpty()) {
                        redisSessionRepository.deleteAll(redisSessionList);
                    }
                    log.info("USER_HAS_BEEN_LOCKED locked");
                    throw new ApplicationException(USER_HAS_BEEN_LOCKED);
                }

                //If Group user login
                if (Constant.SystemRole.GROUP_USER.equals(systemRole) && userGroup != null) {
                    //If IPaddress created session differs from IPaddress Group user and is blocked
                    if (redisSession.getIpAddress() != null) {
                        // The group's IP setting is a comma-separated list of subnets; the
                        // session's original IP must fall inside at least one, checked by
                        // ValidatorUtil.checkSubnet.
                        String[] ipAddressList = userGroup.getIpAddress().split(",");
                        boolean isIpAddress = false;
                        for (String ipAddress : ipAddressList) {
                            boolean isIpSubnet = ValidatorUtil.checkSubnet(redisSession.getIpAddress(), ipAddress);
                            if (isIpSubnet) {
                                isIpAddress = true;
                                break;
                            }
                        }
                        boolean ipAddressRequest = false;

                        //If IPaddress Group user currently differs from IPaddress created session and is blocked
                        if (request != null) {

                            // Under the "local" profile the live client address is not compared,
                            // so requests from any address pass this step.
                            boolean islocal = false;
                            for (String profileName : activeProfiles.split(",")) {
                                if ("local".equals(profileName)) {
                                    islocal = true;
                                    break;
                                }
                            }
                            if (!islocal) {
                                String ipAddress = appUtil.getClientIpAddress(request);
                                // The client IP of the current request must equal the IP stored
                                // when the session was created; any change marks the request as
                                // blocked.
                                if (!redisSession.getIpAddress().equals(ipAddress)) {
                                    ipAddressRequest = true;
                                }
                            }
                        }
                        // Failing either the subnet rule or the same-IP rule removes the session
                        // from Redis and closes the backend session with the group's staff API
                        // key.
                        if (!isIpAddress || ipAddressRequest) {
                            redisSessionRepository.delete(redisSession);
                            apiService.closeSession(userGroup.getStaffApiKey(), redisSession.getBeSession());
                            log.info("ipAddressRequest is null");
                            throw new ApplicationException(ERR_INVALID_TOKEN);
                        }
                    }
                }

                // Reached for missing records; the backend session can only be closed when the
                // group is known, because closing needs its staff API key.
                if (userGroup == null || user == null) {

                    redisSessionRepository.delete(redisSession);
                    if (userGroup != null)
                        apiService.closeSession(userGroup.getStaffApiKey(), redisSession.getBeSession());
                    log.info("userGroup or user is null");
                    throw new ApplicationException(ERR_INVALID_TOKEN);
                }

                //check is user expired
                Date nowDate = new Date();
                // Contract dates are enforced only for users of login type LOGIN with both dates
                // set; now must lie between start and end inclusive, otherwise USER_EXPIRED.
                if (user.getLoginType() == Constant.UserLoginType.LOGIN.getLevel() && user.getContractStart() != null && user.getContractEnd() != null) {
                    if (user.getContractStart().getTime() > nowDate.getTime() || user.getContractEnd().getTime() < nowDate.getTime()) {
                        apiService.closeSession(userGroup.getStaffApiKey(), redisSession.getBeSession());
                        redisSessionRepository.delete(redisSession);
                        log.info("user is expired 1");
                        throw new ApplicationException(USER_EXPIRED);
                    }
                }
                //check is user group expired
                UserGroup _userGroup = userGroupService.getByIdAndCompanyIdAndServiceAdminId(user.getUserGroupId(),
                        redisSession.getCompanyId(),
                        redisSession.getServiceAdminId());
                // The group is reloaded by the user's own userGroupId, which may differ from the
                // session's group, and its contract window is enforced with the same rules as the
                // user's.
                if (_userGroup != null &&
                        Constant.UserLoginType.LOGIN.getLevel() == _userGroup.getLoginType()
                        && _userGroup.getContractStart() != null && _userGroup.getContractEnd() != null) {
                    if (_userGroup.getContractStart().getTime() > nowDate.getTime() || _userGroup.getContractEnd().getTime() < nowDate.getTime()) {
                        redisSessionRepository.delete(redisSession);
                        apiService.closeSession(userGroup.getStaffApiKey(), redisSession.getBeSession());
                        log.info("user is expired 2");
                        throw new ApplicationException(USER_EXPIRED);
                    }
                }

                //update last date check session
                long nowTime = DateUtil.convertToUTC(new Date()).getTime();
                // Throttles backend confirmation to once per 60,000 ms per session; for example a
                // last check at 10:00:00 skips calls until after 10:01:00, and the timestamp is
                // saved before the remote call.
                if (redisSession.getLastDateCheck() == null || nowTime - redisSession.getLastDateCheck() > 60000L) {
                    redisSession.setLastDateCheck(nowTime);
                    redisSessionRepository.save(redisSession);

                    // A null confirmation means the backend session has ended: non-mobile sessions
                    // are deleted with ERR_TOKEN_EXPIRED, while mobile-app sessions get a new
                    // backend session created from the user's session key.
                    BeSession confirmSession = apiService.confirmSession(userGroup.getStaffApiKey(), redisSession.getBeSession());

                    //If beSession is expired
                    if (confirmSession == null) {
                        //If session is not from the mobile app
                        if (!redisSession.isMobileApp()) {
                            redisSessionRepository.delete(redisSession);
                            log.info("confirmSession is null");
                            throw new ApplicationException(ERR_TOKEN_EXPIRED);
                        }
                        try {
                            //Create beSession
                            BeSession beSession = apiService.createSession(userGroup.getStaffApiKey(), user.getKeyCreateSession());
                            redisSession.setBeSession(beSession.getId());

                            Date beExpiredDate = parseData(beSession.getExpiryDate());
                            redisSession.setExpireDate(beExpiredDate);
                            redisSessionRepository.save(redisSession);
                        } catch (Exception e) {
                            // Any failure while recreating, including a null response or an
                            // unparsable expiry, escapes as an unchecked RuntimeException rather
                            // than ApplicationException.
                            throw new RuntimeException(e);
                        }
                    } else {
                        try {
                            Date beExpiredDate = parseData(confirmSession.getExpiryDate());
                            log.info("beExpiredDate " + beExpiredDate + " redisSessionExpireDate " + redisSession.getExpireDate());
                            // The stored expiry is only ever extended to the backend's later date,
                            // never shortened.
                            if (beExpiredDate.after(redisSession.getExpireDate())) {
                                redisSession.setExpireDate(beExpiredDate);
                                redisSessionRepository.save(redisSession);
                            }
                        } catch (ParseException parseException) {
                            parseException.printStackTrace();
                            log.info("check parse date error");
                            throw new ApplicationException(ERR_TOKEN_EXPIRED);
                        }
                    }
                }
            }

            //check token is expired or not
            Date now = DateUtil.convertToUTC(new Date());
            // An expiry at or before now ends the session unless it is a mobile-app end or group
            // user, which is given a fresh backend session and expiry instead.
            if ((redisSession.getExpireDate().getTime() - now.getTime()) <= 0) {
                if (user == null || !redisSession.isMobileApp()) {
                    redisSessionRepository.delete(redisSession);

                    // Only end and group users have a backend session, and for them userGroup is
                    // non-null by this point because the null case already threw.
                    if (Constant.SystemRole.END_USER.equals(systemRole) || Constant.SystemRole.GROUP_USER.equals(systemRole)) {
                        apiService.closeSession(userGroup.getStaffApiKey(), redisSession.getBeSession());
                    }
                    log.info("token is expired");
                    throw new ApplicationException(ERR_TOKEN_EXPIRED);
                } else {
                    try {
                        BeSession beSession = apiService.createSession(userGroup.getStaffApiKey(), user.getKeyCreateSession());
                        redisSession.setBeSession(beSession.getId());

                        Date beExpiredDate = parseData(beSession.getExpiryDate());
                        redisSession.setExpireDate(beExpiredDate);
                        redisSessionRepository.save(redisSession);
                    } catch (Exception e) {
                        throw new ApplicationException(ERR_TOKEN_EXPIRED);
                    }
                }
            }

            //check gakken token is expired or not
            if (redisSession.getRefreshTokenGakken() != null && redisSession.getExpiredDateGakken() != null) {
                // Refresh runs only when both refresh token and expiry are stored and the expiry
                // has passed; without an active company or a service admin with code and secret,
                // the session is returned unrefreshed.
                if (now.after(redisSession.getExpiredDateGakken())) {
                    String gidpk = "";
                    if (redisSession.getAuthUser() != null && redisSession.getAuthUser().getUsername() != null) {
                        gidpk = redisSession.getAuthUser().getUsername();
                    }
                    log.info("Gakken token is expired for gidpk [" + gidpk + "] on [" + redisSession.getExpiredDateGakken() + "]");
                    Company company = companyService.getCompanyByIdAndStatus(redisSession.getCompanyId(), Constant.Status.ACTIVE.getValue());
                    if (company != null) {
                        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(redisSession.getServiceAdminId(), company.getId());
                        if (serviceAdmin != null && serviceAdmin.getGakkenServiceCode() != null && serviceAdmin.getGakkenSecretKey() != null) {
                            GakkenTokenResponse gakkenTokenResponse = gakkenIDLoginHelper.getRefreshToken(redisSession.getRefreshTokenGakken(), serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenSecretKey());
                            // A failed refresh is treated like an expired session: the Redis entry
                            // and any backend session are removed and ERR_TOKEN_EXPIRED is thrown.
                            if (gakkenTokenResponse == null) {
                                redisSessionRepository.delete(redisSession);
                                if (Constant.SystemRole.END_USER.equals(systemRole) || Constant.SystemRole.GROUP_USER.equals(systemRole)) {
                                    apiService.closeSession(userGroup.getStaffApiKey(), redisSession.getBeSession());
                                }
                                throw new ApplicationException(ERR_TOKEN_EXPIRED);
                            }
                            String accessTokenGakken = gakkenTokenResponse.getAccessToken();
                            String refreshTokenGakken = gakkenTokenResponse.getRefreshToken();
                            long time = Long.parseLong(gakkenTokenResponse.getExpiresIn());
                            // expiresIn is seconds and the stored expiry is set 10 s early; for
                            // example "3600" gives now plus 3,590,000 ms, so refresh happens
                            // before the provider's token actually lapses.
                            Date expiredDateGakken = DateUtil.convertToUTC(new Date(new Date().getTime() + (time * 1000) - 10000));

                            redisSession.setAccessTokenGakken(accessTokenGakken);
                            redisSession.setRefreshTokenGakken(refreshTokenGakken);
                            redisSession.setExpiredDateGakken(expiredDateGakken);
                            redisSessionRepository.save(redisSession);
                        }
                    }
                }
            }
            return redisSession;
        }
        throw new ApplicationException(ERR_INVALID_TOKEN);
    }

    // delete token expired
    public void deleteOldToken() {
        // Scans every session in Redis, so its cost grows with the total session count.
        List<RedisSession> redisSessions = (List<RedisSession>) redisSessionRepository.findAll();
        if (!redisSessions.isEmpty()) {
            for (RedisSession redisSession : redisSessions) {
                if (redisSession != null) {
                    String expiredTokenTimeout = appConfig.expiredTokenTimeout;
                    // The configured timeout is read as an integer divisor; a non-numeric value
                    // throws NumberFormatException and zero throws ArithmeticException in the
                    // division below.
                    int defaultExpireTime = Integer.parseInt(expiredTokenTimeout);
                    Date fromDate = redisSession.getExpireDate();
                    Date toDate = DateUtil.convertToUTC(new Date());
                    // The distance is absolute, so sessions whose expiry lies far in the future
                    // are removed as well as long-expired ones; with a timeout of 1000, any expiry
                    // 31,000 ms or more from now gives a quotient above 30 and is deleted.
                    long difference = Math.abs(toDate.getTime() - fromDate.getTime());
                    long differenceDates = difference / (defaultExpireTime);
                    if (differenceDates > 30) {
                        log.info("deleteOldToken");
                        redisSessionRepository.delete(redisSession);
                    }
                }
            }
        }
    }

    // get access token session in redis
    public synchronized List<RedisSession> getAllByAccessToken(String accessToken) {
        // The token is trimmed before lookup, so a null token throws NullPointerException.
        List<RedisSession> redisSessionList = redisSessionRepository.findAllByAccessToken(accessToken.trim());
        return redisSessionList;
    }

    // get access token session in redis
    public synchronized RedisSession getByAccessToken(String accessToken) {
        // On a miss the lookup is retried once after a 20 ms pause; the method is synchronized, so
        // concurrent callers wait through that pause too.
        RedisSession redisSession = redisSessionRepository.findByAccessToken(accessToken.trim());
        if (redisSession != null)
            return redisSession;
        List<RedisSession> redisSessions = new ArrayList<>();
        log.info("Session null first");
        // The loop body runs once, and join makes the retry thread finish before the result is
        // checked, so the call stays blocking.
        for (int i = 0; i < 1; i++) {
            Thread thread = new Thread(() -> {
                if (redisSessions.isEmpty()) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    RedisSession redisSession1 = redisSessionRepository.findByAccessToken(accessToken.trim());
                    if (redisSession1 != null)
                        redisSessions.add(redisSession1);
                    log.info("Session null more");
                }
            });
            thread.start();
            try {
                thread.join();
                if (!redisSessions.isEmpty())
                    break;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Returns null when both the direct lookup and the delayed retry find nothing.
        return redisSessions.isEmpty() ? null : redisSessions.get(0);
    }

    // delete RedisToken method
    public void deleteToken(RedisSession redisSession) {
        log.info("deleteToken");
        redisSessionRepository.delete(redisSession);
    }

    public List<RedisSession> getAll() {
        return (List<RedisSession>) redisSessionRepository.findAll();
    }

    public List<RedisSession> getListRedisSessionByUserGroupId(long userGroupId) {
        return redisSessionRepository.findByUserGroupId(userGroupId);
    }

    public void deleteAllToken(List<RedisSession> redisSessions) {
        log.info("deleteAllToken");
        redisSessionRepository.deleteAll(redisSessions);
    }

    public List<RedisSession> getListRedisSessionByCompanyId(long CompanyId) {
        return redisSessionRepository.findByCompanyId(CompanyId);
    }

    public List<RedisSession> getListRedisSessionByUserId(long userId) {
        return redisSessionRepository.findByUserId(userId);
    }

    public List<RedisSession> getByCompanyIdAndUserGroupId(Long companyId, Long userGroupId) {
        return redisSessionRepository.findByCompanyIdAndUserGroupId(companyId, userGroupId);
    }

}
