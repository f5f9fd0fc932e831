package com.miritor.system.config;

import com.miritor.system.auth.AuthSessionResolver;
import com.miritor.system.redis.service.RedisSessionService;

import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Registers the @AuthSession argument resolver.
 */
@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

    private final RedisSessionService redisSessionService;
    private final UserDetailsService userDetailsService;

    public WebMvcConfig(RedisSessionService redisSessionService, UserDetailsService userDetailsService) {
        this.redisSessionService = redisSessionService;
        this.userDetailsService = userDetailsService;
    }

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
        resolvers.add(new AuthSessionResolver(redisSessionService, userDetailsService));
    }
}
