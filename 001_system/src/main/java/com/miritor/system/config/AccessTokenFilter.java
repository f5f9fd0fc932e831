package com.miritor.system.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.service.RedisSessionService;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Reads X-Access-Token, validates the Redis session and puts its AuthUser in the security
 * context. On open paths (except /auth/info) a bad token is ignored: those handlers check it; elsewhere
 * the session error (e.g. expired, invalid token) is answered at once, HTTP 200 like other
 * ApplicationExceptions.
 */
public class AccessTokenFilter extends OncePerRequestFilter {

    public static final String HEADER = "X-Access-Token";

    private final RedisSessionService redisSessionService;
    private final RequestMatcher tokenOptional;
    private final ObjectMapper objectMapper;

    public AccessTokenFilter(RedisSessionService redisSessionService, RequestMatcher tokenOptional, ObjectMapper objectMapper) {
        this.redisSessionService = redisSessionService;
        this.tokenOptional = tokenOptional;
        this.objectMapper = objectMapper;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String token = request.getHeader(HEADER);
        if (token != null && !token.trim().isEmpty()) {
            try {
                RedisSession session = redisSessionService.findAndValidate(token.trim(), request);
                AuthUser authUser = session.getAuthUser();
                SecurityContextHolder.getContext().setAuthentication(
                        new UsernamePasswordAuthenticationToken(authUser, null, authUser.getAuthorities()));
            } catch (ApplicationException ex) {
                if (!tokenOptional.matches(request)) {
                    response.setStatus(HttpServletResponse.SC_OK);
                    response.setContentType(MediaType.APPLICATION_JSON_VALUE);
                    response.setCharacterEncoding("UTF-8");
                    objectMapper.writeValue(response.getWriter(), new RestAPIResponse(ex.getApiStatus(), ex.getMessage()));
                    return;
                }
            }
        }
        chain.doFilter(request, response);
    }
}
