/*
 * Starts the library as a Spring Boot application without a web server and runs each helper once,
 * printing what it gets back. That is a cached string, a counter raised from 41 to 42, the user
 * and region of a session made on the main thread, and the checksum of the first argument or of
 * 0102.
 */
package com.ai.bss.infrastructure.util;

import com.ai.abc.core.session.SessionContext;
import com.ai.abc.core.session.SessionManager;

import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The library as its host application uses it: this package is scanned, so RedisCacheUtil,
 * RedisWsUtils, SpringUtil and the Redis settings come from the library itself.
 */
@SpringBootApplication
public class UtilExample {

    public static void main(String[] args) throws Exception {
        // try-with-resources closes the context when the demo ends, even if a call throws.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(UtilExample.class)
                .web(WebApplicationType.NONE).run(args)) {
            RedisCacheUtil redisCacheUtil = context.getBean(RedisCacheUtil.class);
            redisCacheUtil.setValueByKey("example_value", "hello");
            System.out.println("RedisCacheUtil example_value = " + redisCacheUtil.get("example_value"));
            redisCacheUtil.delKey("example_value");

            RedisWsUtils redisWsUtils = context.getBean(RedisWsUtils.class);
            redisWsUtils.setCacheValue("example_counter", 41L);
            redisWsUtils.increase("example_counter");
            System.out.println("RedisWsUtils example_counter = " + redisWsUtils.getValueByKey("example_counter"));
            redisWsUtils.delKey(null, 0, null, "example_counter");

            SessionContext sessionContext = new SessionContext();
            sessionContext.setOperatorId("10001");
            sessionContext.setRegionId("0551");
            // The session is bound to the main thread, so the two calls below read operator 10001
            // and region 0551 from it.
            SessionManager.getInstance().createSession("example-session", sessionContext);
            System.out.println("SessionUserUtils user id = " + SessionUserUtils.getSessionUserId());
            System.out.println("SessionUtils region id = " + SessionUtils.getRegionId());

            String data = args.length > 0 ? args[0] : "0102";
            // With the default 0102 this prints 03, as CommonUtilsTest expects.
            System.out.println("CommonUtils.sumCheck(" + data + ") = " + CommonUtils.sumCheck(data));
        }
    }
}
