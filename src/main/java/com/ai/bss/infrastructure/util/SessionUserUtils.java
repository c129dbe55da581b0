/*
 * Reads the current operator id from the framework session as a Long, falling back to 99999999L
 * when the session is absent or the id cannot be parsed.
 */
package com.ai.bss.infrastructure.util;

import com.ai.abc.core.session.SessionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionUserUtils {

   // 日志
   private static final Logger log = LoggerFactory.getLogger(SessionUserUtils.class);

   public static Long getSessionUserId() {
      Long userId;
      try {
         userId = Long.parseLong(SessionManager.getInstance().getSession().getSessionContext().getOperatorId());
      } catch (Exception e) {
         log.debug("当前用户获取失败");
         userId = 99999999L;
      }
      return userId;
   }

}
