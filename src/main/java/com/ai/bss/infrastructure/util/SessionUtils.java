/*
 * Looks up the framework SessionContext, either for the current session or for a given session id,
 * and reads the region id from the current one. Failed lookups are logged at debug level and yield
 * null or a fallback instead of throwing.
 */
package com.ai.bss.infrastructure.util;

import com.ai.abc.core.session.Session;
import com.ai.abc.core.session.SessionContext;
import com.ai.abc.core.session.SessionManager;
import com.alibaba.fastjson.JSON;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionUtils {
    private static final Logger log = LoggerFactory.getLogger(SessionUtils.class);

    @Nullable
    public static SessionContext getSessionContext() {
        SessionContext sessionContext = null;
        try {
            // Any exception along this chain, such as no current session, leaves the result null.
            sessionContext = SessionManager.getInstance().getSession().getSessionContext();
            log.debug("sessionContext:{}",JSON.toJSONString(sessionContext));
        }catch (Exception e){
            log.debug("用户权限获取失败",e);
        }
        return sessionContext;
    }

    @Nullable
    public static SessionContext getSessionContext(String sessionId) {
        SessionContext sessionContext = null;
        try {
            Session session = SessionManager.getInstance().getSession(sessionId);
            sessionContext = session.getSessionContext();
            log.debug("sessionContext:{}",JSON.toJSONString(sessionContext));
        }catch (Exception e){
            log.debug("用户权限获取失败",e);
            // When lookup by id fails, the context comes from SessionManager.getSessionMap for the
            // same id instead.
            return SessionManager.getInstance().getSessionMap(sessionId);
        }
        return sessionContext;
    }

    public static String getRegionId() {
        SessionContext sessionContext = SessionUtils.getSessionContext();
        String regionId = null;
        // Without a context, the region id stays null.
        if (sessionContext != null) {
            regionId = sessionContext.getRegionId();
            log.debug("regionId:{}", regionId);
        }
        return regionId;
    }


}
