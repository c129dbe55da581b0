/*
 * Spring bean over two injected Redis templates: an Object-valued RedisTemplate for values,
 * counters and key deletion, and a StringRedisTemplate for string reads. Id sequences come from
 * RedisAtomicLong counters bound to fixed keys on each call. increase and decrease read a numeric
 * value and then write it back while holding the bean's monitor.
 */
package com.ai.bss.infrastructure.util;

import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.support.atomic.RedisAtomicLong;
import org.springframework.stereotype.Component;

@Component
public class RedisCacheUtil {	
	private static final Logger log = LoggerFactory.getLogger(RedisCacheUtil.class);
	public static final String resourceIdSeqKey = "resourceIdSeq";
	public static final String terminalCommandIdSeqKey  = "terminalCommandIdSeq";
	public static final String terminalEventIdSeqKey  = "terminalEventIdSeq";
	public static final String RESOURCE_REDIS_CACHE_KEY = "resourceId_";
	public static final String PRODUCT_REDIS_CACHE_KEY = "productKey_";
	
    RedisAtomicLong resourceIdSeqCounter = null;
    RedisAtomicLong terminalCommandIdSeqCounter = null;
    RedisAtomicLong terminalEventIdSeqCounter = null;
	@Resource
	private RedisTemplate<String, Object> redisTemplate;  
	@Resource
	private StringRedisTemplate stringRedisTemplate;
	
	
	public Object get(String key){
		return (key == null) ? null : redisTemplate.opsForValue().get(key);
	}
	
	public String getResourceIdSeq(){
	    resourceIdSeqCounter = new RedisAtomicLong (resourceIdSeqKey, this.redisTemplate.getConnectionFactory());
	    // A new RedisAtomicLong is bound to the shared key on every call. getAndIncrement returns
	    // the value before the increment, so consecutive calls yield n, then n+1, here returned as
	    // a String.
	    return (resourceIdSeqCounter.getAndIncrement() + "");
	}
	
	public long getRedisTerminalCommandIdSeq(){
		// Same scheme as getResourceIdSeq on its own key, returned as a long.
		terminalCommandIdSeqCounter = new RedisAtomicLong (terminalCommandIdSeqKey, this.redisTemplate.getConnectionFactory());
		return terminalCommandIdSeqCounter.getAndIncrement();
	}
	
	public long getRedisTerminalEventIdSeq(){
		terminalEventIdSeqCounter = new RedisAtomicLong (terminalEventIdSeqKey, this.redisTemplate.getConnectionFactory());
		return terminalEventIdSeqCounter.getAndIncrement();
	}
	
	public Object getValueByKey(String key){
		return (key == null) ? null : redisTemplate.opsForValue().get(key);
	}
	
	public String getStringValueByKey(String key){
		// Reads through StringRedisTemplate instead of redisTemplate, so the value comes back as a
		// String.
		return stringRedisTemplate.opsForValue().get(key);
	}

	public Object setValueByKey(String key, Object value){
		redisTemplate.opsForValue().set(key, value);
		// Writes and then reads the key back, returning what Redis now holds.
		return (key == null) ? null : redisTemplate.opsForValue().get(key);
	}
	
	public  Set<String> keys(String pattern) throws Exception {
		// pattern uses Redis glob syntax, such as "resourceId_*".
		return redisTemplate.keys(pattern);
	}
    public synchronized void decrease(String key) throws Exception {
		long val=0;
		log.debug("redis decrease, key:" + key);
		log.debug("redis decrease, key:" + key + ",value:" + val);
		// A missing key counts as 0; a stored value must come back as a Long, or the cast throws
		// ClassCastException.
		val = (Long) ObjectUtils.defaultIfNull(redisTemplate.opsForValue().get(key), 0L);
		// The value floors at zero: a missing or zero key is written as 0 and left there, while 3
		// becomes 2.
		if (val == 0)
		{
		    redisTemplate.opsForValue().set(key, val);
		    return;
        }
		redisTemplate.opsForValue().set(key, --val);
		log.debug("redis decrease, key:" + key + ",value:" + val);
	}
    public  Boolean delKey(String key)throws Exception {
		log.debug("redis delKey, key:" + key);
		return redisTemplate.delete(key);
	}


    public synchronized void increase(String key) throws Exception {
		long val=0;
        log.debug("redis increase, key:" + key);

		Object value = redisTemplate.opsForValue().get(key);
		// A missing key starts at 1.
		if(value == null){
            redisTemplate.opsForValue().set(key, 1L);
        }else {
            // Long and Integer values are both accepted, so a stored Integer 4 becomes 5; any
            // other type is treated as 0 and becomes 1.
            if(value instanceof Long){
                val = (Long)value;
            }else if(value instanceof Integer){
                val = ((Integer)value).longValue();
            }
            log.debug("redis increase, key:" + key + ",value:" + val);
            redisTemplate.opsForValue().set(key, ++val);
        }
		log.debug("redis increase, key:" + key + ",value:" + val);
	}
	
	

	public void removeRedisCache(String key){
        redisTemplate.delete(key);
    }
    public  void cleanCacheByIterator(String key)
            throws Exception {
    	// Deletes every key matching the given pattern in one delete call.
    	Set<String> terminalTodayUpKeys = redisTemplate.keys(key);
        terminalTodayUpKeys.iterator();
        log.debug("删除设备概览今日上行，{}", terminalTodayUpKeys);
        redisTemplate.delete(terminalTodayUpKeys);
    }
}
