/*
 * Loads an AuthUser for Spring Security from an active user record that it looks up by numeric id.
 */
package com.miritor.system.auth.service;

import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.User;
import com.miritor.system.service.user.UserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.stereotype.Service;

@Service
public class UserDetailsServiceImpl implements UserDetailsService {

    private UserService userService;

    @Autowired
    public UserDetailsServiceImpl(UserService userService) {
        this.userService = userService;
    }

    @Override
    public UserDetails loadUserByUsername(String userId) {
        // The "username" Spring passes in is treated as a numeric user id. A non-numeric value
        // throws NumberFormatException before any lookup is made.
        User user = userService.getActiveById(Long.parseLong(userId));
        if (user == null) {
            throw new ApplicationException(APIStatus.ERR_USER_NOT_FOUND);
        }

        // Email fills both the email and the username fields. The role name and systemRole both
        // come from roleLevel, and isMobileApp is always false for users loaded here.
        return new AuthUser(user.getId(),user.getCompanyId(),user.getServiceAdminId(),user.getEmail(),user.getEmail(),user.getPasswordHash(),user.getFullName(),
                Constant.SystemRole.getEnum(user.getRoleLevel()).getName(), Constant.SystemRole.getEnum(user.getRoleLevel()),user.getLang(),user.getCardNumber(),false);
    }
}
