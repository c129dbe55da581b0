/*
 * Supplies the application's RedisTemplate, bound to the RedisConnectionFactory that Spring
 * already configured.
 */
package com.ai.bss.infrastructure.util;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;

@Configuration
public class RedisConfig {

	/** String keys, so that keys(pattern) finds them; values keep the default serializer. */
	@Bean
	public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory connectionFactory) {
		RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
		redisTemplate.setConnectionFactory(connectionFactory);
		redisTemplate.setKeySerializer(new StringRedisSerializer());
		// Values keep RedisTemplate's JDK serialization, so stored objects must be Serializable
		// and read back as their own Java type, such as the Long 12 the tests expect.
		return redisTemplate;
	}
}
