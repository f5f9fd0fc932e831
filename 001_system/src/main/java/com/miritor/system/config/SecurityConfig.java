package com.miritor.system.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.redis.service.RedisSessionService;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.util.matcher.AndRequestMatcher;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.NegatedRequestMatcher;
import org.springframework.security.web.util.matcher.OrRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * Stateless token security: login, sign-up, partner (api-key) and /public endpoints are open;
 * everything else needs a valid X-Access-Token. Roles are checked by @PreAuthorize.
 */
@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class SecurityConfig {

    static final RequestMatcher OPEN_PATHS = new OrRequestMatcher(
            new AntPathRequestMatcher("/api/v1/auth/**"),
            new AntPathRequestMatcher("/api/v1/client/**"),
            new AntPathRequestMatcher("/api/v1/*/public"),
            new AntPathRequestMatcher("/api/v1/*/public/**"),
            new AntPathRequestMatcher("/error"));

    /** Where a bad token is left to the handler: open paths except /auth/info, which needs the session. */
    static final RequestMatcher TOKEN_OPTIONAL = new AndRequestMatcher(OPEN_PATHS,
            new NegatedRequestMatcher(new AntPathRequestMatcher("/api/v1/auth/info")));

    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http, RedisSessionService redisSessionService,
                                                   ObjectMapper objectMapper) throws Exception {
        http.csrf().disable()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
                .formLogin().disable()
                .httpBasic().disable()
                .logout().disable()
                .anonymous().disable()
                .authorizeHttpRequests()
                .requestMatchers(OPEN_PATHS).permitAll()
                .anyRequest().authenticated().and()
                .exceptionHandling()
                .authenticationEntryPoint((request, response, e) ->
                        write(response, objectMapper, HttpServletResponse.SC_UNAUTHORIZED, APIStatus.ERR_UNAUTHORIZED))
                .accessDeniedHandler((request, response, e) ->
                        write(response, objectMapper, HttpServletResponse.SC_FORBIDDEN, APIStatus.ERR_FORBIDDEN)).and()
                .addFilterBefore(new AccessTokenFilter(redisSessionService, TOKEN_OPTIONAL, objectMapper),
                        UsernamePasswordAuthenticationFilter.class);
        return http.build();
    }

    private static void write(HttpServletResponse response, ObjectMapper objectMapper, int httpStatus, APIStatus apiStatus)
            throws IOException {
        response.setStatus(httpStatus);
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        response.setCharacterEncoding("UTF-8");
        objectMapper.writeValue(response.getWriter(), new RestAPIResponse(apiStatus, apiStatus.getDescription()));
    }
}
