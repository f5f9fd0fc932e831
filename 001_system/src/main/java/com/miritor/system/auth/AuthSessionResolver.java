/*
 * Turns a controller parameter annotated with AuthSession into an AuthUser. Spring calls
 * supportsParameter to pick which parameters this resolver handles, then calls resolveArgument for
 * each of them. resolveArgument only checks that an X-Access-Token header is present and takes the
 * principal already stored in the Spring Security context; it does not read the token itself. A
 * missing header ends in an unauthorized error when the annotation is required, and in a null
 * argument otherwise.
 */
package com.miritor.system.auth;

import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.redis.service.RedisSessionService;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

public class AuthSessionResolver implements HandlerMethodArgumentResolver {

    private static final Logger log = LoggerFactory.getLogger(AuthSessionResolver.class);

    private final UserDetailsService userDetailsService;
    private final RedisSessionService redisSessionService;

    public AuthSessionResolver(RedisSessionService redisSessionService, UserDetailsService userDetailsService) {
        this.redisSessionService = redisSessionService;
        this.userDetailsService = userDetailsService;
    }

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Only the presence of the annotation decides support; the parameter's declared type is
        // not checked.
        return parameter.getParameterAnnotation(AuthSession.class) != null;
    }

    @Override
    public AuthUser resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {

        final AuthUser authUser;

        AuthSession authSession = parameter.getParameterAnnotation(AuthSession.class);
        HttpServletRequest servletRequest = webRequest.getNativeRequest(HttpServletRequest.class);

        if (authSession != null) {
            // The header value is only tested for presence here. The user comes from the security
            // context, so that context must have been filled earlier in the request; otherwise
            // authentication is null.
            String accessToken = webRequest.getHeader("X-Access-Token");
            if (accessToken != null) {
                Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
                // The cast expects the principal to be an AuthUser; any other principal type
                // throws ClassCastException here.
                authUser = (authentication != null) ? (AuthUser) authentication.getPrincipal() : null;
                // A null user goes to ValidatorUtil with ERR_UNAUTHORIZED. This happens whenever
                // the header is present but the context holds no authentication, even when
                // required() is false.
                ValidatorUtil.notNull(authUser, APIStatus.ERR_UNAUTHORIZED);

            } else if (authSession.required()) {
                log.info("AuthSessionResolver:resolveArgument:accessToken is null");
                throw new ApplicationException(APIStatus.ERR_UNAUTHORIZED);
            } else {
                authUser = null;
            }
        } else {
            // This branch is reached only if resolveArgument is called for a parameter that
            // supportsParameter would reject.
            authUser = null;
        }
        return authUser;
    }
}
