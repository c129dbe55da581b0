/*
 * Runs RedisCacheUtil and RedisWsUtils against a live Redis inside a full Spring Boot context.
 * Each test writes under its own key prefix and deletes those keys in finally, so keys from a
 * failed assertion are still removed. Reads compare exact Java types, which relies on the value
 * serialization that RedisConfig sets up.
 */
package com.ai.bss.infrastructure.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/** against the redis-server on localhost:6379 that .ci/run starts */
@SpringBootTest
class RedisUtilsTest {

    @Resource
    private RedisCacheUtil redisCacheUtil;

    @Resource
    private RedisWsUtils redisWsUtils;

    @Test
    void cacheValues() throws Exception {
        try {
            // setValueByKey hands back the value it stored.
            assertEquals("v1", redisCacheUtil.setValueByKey("cacheTest_1", "v1"));
            redisCacheUtil.setValueByKey("cacheTest_12", 12L);
            assertEquals("v1", redisCacheUtil.get("cacheTest_1"));
            assertEquals(12L, redisCacheUtil.getValueByKey("cacheTest_12"));
            // The pattern has to match plain-text key names, which works because RedisConfig
            // writes keys as strings.
            assertEquals(Set.of("cacheTest_1", "cacheTest_12"), redisCacheUtil.keys("cacheTest_*"));
            assertTrue(redisCacheUtil.delKey("cacheTest_1"));
            redisCacheUtil.removeRedisCache("cacheTest_12");
            assertNull(redisCacheUtil.get("cacheTest_12"));

            redisCacheUtil.setValueByKey("cacheTest_a", 1);
            redisCacheUtil.setValueByKey("cacheTest_bb", 2);
            // Pattern removal reaches several keys of differing lengths at once.
            redisCacheUtil.cleanCacheByIterator("cacheTest_*");
            assertTrue(redisCacheUtil.keys("cacheTest_*").isEmpty());
        } finally {
            redisCacheUtil.cleanCacheByIterator("cacheTest_*");
        }
    }

    @Test
    void cacheCounters() throws Exception {
        try {
            redisCacheUtil.increase("counterTest_n");
            assertEquals(1L, redisCacheUtil.get("counterTest_n"));
            redisCacheUtil.increase("counterTest_n");
            assertEquals(2L, redisCacheUtil.get("counterTest_n"));
            redisCacheUtil.decrease("counterTest_n");
            assertEquals(1L, redisCacheUtil.get("counterTest_n"));
            // Decreasing a missing key creates it at 0 rather than -1, which is why the finally
            // block deletes it.
            redisCacheUtil.decrease("counterTest_missing");
            assertEquals(0L, redisCacheUtil.get("counterTest_missing"));

            long resourceId = Long.parseLong(redisCacheUtil.getResourceIdSeq());
            // Each call returns the counter and moves it on by one, and the stored text stays one
            // ahead of the last result. If the first call gives 5 and the second 6, the key holds
            // "7".
            assertEquals(resourceId + 1, Long.parseLong(redisCacheUtil.getResourceIdSeq()));
            assertEquals(String.valueOf(resourceId + 2), redisCacheUtil.getStringValueByKey("resourceIdSeq"));
            long commandId = redisCacheUtil.getRedisTerminalCommandIdSeq();
            assertEquals(commandId + 1, redisCacheUtil.getRedisTerminalCommandIdSeq());
            long eventId = redisCacheUtil.getRedisTerminalEventIdSeq();
            assertEquals(eventId + 1, redisCacheUtil.getRedisTerminalEventIdSeq());
        } finally {
            redisCacheUtil.delKey("counterTest_n");
            redisCacheUtil.delKey("counterTest_missing");
            redisCacheUtil.delKey(RedisCacheUtil.resourceIdSeqKey);
            redisCacheUtil.delKey(RedisCacheUtil.terminalCommandIdSeqKey);
            redisCacheUtil.delKey(RedisCacheUtil.terminalEventIdSeqKey);
        }
    }

    @Test
    void wsUtils() throws Exception {
        try {
            redisWsUtils.setCacheValue("wsTest_count", 5L);
            assertEquals(5L, redisWsUtils.getValueByKey("wsTest_count"));
            redisWsUtils.increase("wsTest_count");
            assertEquals(6L, redisWsUtils.getValueByKey("wsTest_count"));
            redisWsUtils.decrease("wsTest_count");
            assertEquals(5L, redisWsUtils.getValueByKey("wsTest_count"));

            redisWsUtils.setCacheValue("wsTest_name", "n");
            assertEquals(Set.of("wsTest_count", "wsTest_name"), redisWsUtils.keys(null, 0, null, "wsTest_*"));
            assertTrue(redisWsUtils.delKey(null, 0, null, "wsTest_name"));
            redisWsUtils.cleanCacheByIterator("wsTest_*");
            assertTrue(redisWsUtils.keys(null, 0, null, "wsTest_*").isEmpty());

            // Increasing a missing key starts it at 1.
            redisWsUtils.increase("wsTest_new");
            assertEquals(1L, redisWsUtils.getValueByKey("wsTest_new"));
            redisWsUtils.decrease("wsTest_missing");
            assertEquals(0L, redisWsUtils.getValueByKey("wsTest_missing"));
        } finally {
            redisWsUtils.cleanCacheByIterator("wsTest_*");
        }
    }

    @Test
    void concurrentIncreases() throws Exception {
        // Spreads 200 tasks over 8 threads, and each task bumps both counters once. A count of
        // exactly 200 on each shows that no increment was lost to a race between threads.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Callable<Object>> increases = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            increases.add(() -> {
                redisCacheUtil.increase("concurrentTest_cache");
                redisWsUtils.increase("concurrentTest_ws");
                return null;
            });
        }
        try {
            // invokeAll waits for every task, and get rethrows a failed task's exception, so the
            // test fails on it.
            for (Future<Object> increase : pool.invokeAll(increases)) {
                increase.get();
            }
            assertEquals(200L, redisCacheUtil.get("concurrentTest_cache"));
            assertEquals(200L, redisWsUtils.getValueByKey("concurrentTest_ws"));
        } finally {
            pool.shutdown();
            // One pattern covers both counter names.
            redisCacheUtil.cleanCacheByIterator("concurrentTest_*");
        }
    }
}
