/*
 * Resolves the current operator id from the framework session as a Long, returning a fixed
 * fallback id when it cannot.
 */
package com.ai.bss.infrastructure.util;

import com.ai.abc.core.session.SessionManager;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IotSecSessionUserUtils {

	// 日志
	private static final Logger log = LoggerFactory.getLogger(IotSecSessionUserUtils.class);

	/**
	 * @param request
	 * @param response
	 * @param filterChain
	 * @return
	 */
	public static Long getSessionUserId(ServletRequest request, ServletResponse response, FilterChain filterChain) {
		Long userId;
		try {
			// Any failure, such as no current session or an operator id that is not a number, is
			// caught and replaced by 99999999L, so callers never get null.
			userId = Long.parseLong(SessionManager.getInstance().getSession().getSessionContext().getOperatorId());
		} catch (Exception e) {
			log.debug("当前用户获取失败");
			userId = 99999999L;
		}
		return userId;
	}

	public static void getSessionUser() {
	}

}
