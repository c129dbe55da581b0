/*
 * Spring bean offering value writes, reads, key deletion and counters that go up freely but never
 * below zero. It works through a RedisTemplate looked up by the bean name "redisTemplate" instead
 * of being injected. Every method goes through getInstance, so the first call does the lookup and
 * later calls reuse the cached template.
 */
package com.ai.bss.infrastructure.util;

import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class RedisWsUtils {	
	private static final Logger log = LoggerFactory.getLogger(RedisWsUtils.class);
    private RedisTemplate redisTemplate=null;
  	public RedisTemplate getInstance() {
		if (redisTemplate == null) {
			// The lookup runs only while the field is null; its result is cached for later calls.
			redisTemplate = (RedisTemplate) SpringUtil.getBean("redisTemplate");
		}
		return redisTemplate;
	}

	public  void setCacheValue(String key,Object val) throws Exception {
		log.debug("redis setCacheValue, key:" + key + ",value:" + val);
		getInstance().opsForValue().set(key, val);
	}

	public synchronized void increase(String key) throws Exception {
		Long val = 0L;
		log.debug("redis increase, key:" + key);
		// A missing key counts as 0, so the first call stores 1; a stored value that is not a Long
		// makes the cast throw.
		val = (Long) ObjectUtils.defaultIfNull(getInstance().opsForValue().get(key), 0L);
		log.debug("redis increase, key:" + key + ",value:" + val);
		getInstance().opsForValue().set(key, ++val);
		log.debug("redis increase, key:" + key + ",value:" + val);
	}

	 public synchronized void decrease(String key) throws Exception {
			long val=0;
			log.debug("redis decrease, key:" + key);
			log.debug("redis decrease, key:" + key + ",value:" + val);
			// A missing key counts as 0; as in increase, the stored value must be a Long.
			val = (Long) ObjectUtils.defaultIfNull(getInstance().opsForValue().get(key), 0L);
			// Never goes below zero: 0 or a missing key is written back as 0, so 1 becomes 0 and
			// then stays 0.
			if (val == 0)
			{
			    getInstance().opsForValue().set(key, val);
			    return;
	        }
			val=val-1;
			getInstance().opsForValue().set(key, val);
			log.debug("redis decrease, key:" + key + ",value:" + val);
		}
	public  Object getValueByKey(String key) throws Exception {
		return getInstance().opsForValue().get(key);

	}
	
	public  Set<String> keys(String host,int port,String auth,
			String pattern) throws Exception {
		return getInstance().keys(pattern);
	}
	public  Boolean delKey(String host,int port,String auth,String key)throws Exception {
		log.debug("redis delKey, key:" + key);
		return getInstance().delete(key);
	}
	
	public  void cleanCacheByIterator(String key) throws Exception {
		// Removes every key matching the glob pattern in a single delete.
		Set<String> terminalTodayUpKeys = getInstance().keys(key);
        terminalTodayUpKeys.iterator();
        log.debug("删除设备概览今日上行，{}", terminalTodayUpKeys);
		getInstance().delete(terminalTodayUpKeys);
	}
}
