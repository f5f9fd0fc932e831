/*
 * Sets up the Redis connection, a template with string-converted values, the keyspace prefix of
 * each Redis entity, and a Redis-backed lock registry. The host, port and every prefix are
 * injected from spring.redis properties, so building these beans fails if any of those properties
 * is missing. Repository key names pass through MyKeyspaceConfiguration, which reads the injected
 * prefix fields. Changing a prefix in configuration therefore changes which Redis keys existing
 * data is read from. The lock registry gets its connection factory by injection instead of calling
 * the factory method directly.
 */
package com.miritor.system.redis;

import com.miritor.system.redis.model.RedisBulkGakkenUser;
import com.miritor.system.redis.model.RedisContentData;
import com.miritor.system.redis.model.RedisContractUserGakken;
import com.miritor.system.redis.model.RedisEncodeQueue;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.model.RedisUserData;
import com.miritor.system.redis.model.RedisUserGakken;
import com.miritor.system.redis.model.RedisVerifiedGakken;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.convert.KeyspaceConfiguration;
import org.springframework.data.redis.repository.configuration.EnableRedisRepositories;
import org.springframework.data.redis.serializer.GenericToStringSerializer;
import org.springframework.integration.redis.util.RedisLockRegistry;

/**
 * Repositories under com.miritor.system.redis.repository take their key prefixes from
 * MyKeyspaceConfiguration below instead of the entity class names.
 */
@Configuration
@ComponentScan("com.miritor.system.redis")
@EnableRedisRepositories(basePackages = "com.miritor.system.redis.repository", keyspaceConfiguration = RedisConfig.MyKeyspaceConfiguration.class)
public class RedisConfig {
	@Value("${spring.redis.host}")
	private String hostName;
	
	/**
	 * Kept as a string and parsed in jedisConnectionFactory. A non-numeric value makes
	 * Integer.parseInt throw, which stops context startup.
	 */
	@Value("${spring.redis.port}")
	private String port;
	
	/**
	 * This prefix and the seven data properties below are used only when MyKeyspaceConfiguration
	 * builds its settings.
	 */
	@Value("${spring.redis.data.urss-session}")
	private String urssSession;
	
	@Value("${spring.redis.data.content-data}")
	private String contentData;
	
	@Value("${spring.redis.data.encode-queue}")
	private String encodeQueue;
	
	@Value("${spring.redis.data.user-data}")
	private String userData;
	
	@Value("${spring.redis.data.user-gakken}")
	private String userGakken;
	
	@Value("${spring.redis.data.contract-user-gakken}")
	private String contractUserGakken;
	
	@Value("${spring.redis.data.verified-gakken}")
	private String verifiedGakken;
	
	@Value("${spring.redis.data.string-gakken-user}")
	private String stringGakkenUser;
	
	@Bean
	JedisConnectionFactory jedisConnectionFactory() {
		// Points to a single standalone node with no pooling options set here. For example, the
		// port string "6379" becomes the int 6379.
		RedisStandaloneConfiguration redisStandaloneConfiguration = new RedisStandaloneConfiguration(hostName, Integer.parseInt(port));
		return new JedisConnectionFactory(redisStandaloneConfiguration);
	}

	@Bean
	public RedisTemplate<String, Object> redisTemplate() {
		RedisTemplate<String, Object> template = new RedisTemplate<String, Object>();
		// Inside a @Configuration class, this direct call returns the container's singleton
		// factory rather than building a second one.
		template.setConnectionFactory(jedisConnectionFactory());
		// Values are written in their converted string form instead of as JDK-serialized bytes. No
		// key or hash serializer is set, so those use the template's default JDK serialization.
		template.setValueSerializer(new GenericToStringSerializer<Object>(Object.class));
		return template;
	}
	
	public class MyKeyspaceConfiguration extends KeyspaceConfiguration {
		@Override
		protected Iterable<KeyspaceSettings> initialConfiguration() {
			// Entries are matched by type, so their order does not matter. Example: a RedisSession
			// with id 7 is stored under the urss-session prefix, a colon and 7.
			List<KeyspaceSettings> keyspaceSettings = new ArrayList<>();
			keyspaceSettings.add(new KeyspaceSettings(RedisSession.class, urssSession));
			keyspaceSettings.add(new KeyspaceSettings(RedisContentData.class, contentData));
			keyspaceSettings.add(new KeyspaceSettings(RedisEncodeQueue.class, encodeQueue));
			keyspaceSettings.add(new KeyspaceSettings(RedisUserData.class, userData));
			keyspaceSettings.add(new KeyspaceSettings(RedisUserGakken.class, userGakken));
			keyspaceSettings.add(new KeyspaceSettings(RedisContractUserGakken.class, contractUserGakken));
			keyspaceSettings.add(new KeyspaceSettings(RedisVerifiedGakken.class, verifiedGakken));
			// The property name string-gakken-user differs from the class name, so renaming one
			// does not rename the other.
			keyspaceSettings.add(new KeyspaceSettings(RedisBulkGakkenUser.class, stringGakkenUser));
			return keyspaceSettings;
		}
	}
	
	/**
	 * destroy runs on context shutdown so that the registry releases what it holds.
	 */
	@Bean(destroyMethod = "destroy")
    public RedisLockRegistry redisLockRegistry(
            RedisConnectionFactory redisConnectionFactory) {
        // Every lock from this registry shares the registry key "lock", so lock key X maps to the
        // Redis key lock:X. No expiry is passed, so the library's default of 60 seconds applies.
        return new RedisLockRegistry(redisConnectionFactory, "lock");
    }
}
