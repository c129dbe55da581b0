/*
 * Stand-in for the host framework's Session (not the framework's code):
 * a session id and its context, made by SessionManager.createSession.
 */
package com.ai.abc.core.session;

public class Session {
    final String sessionId;
    private final SessionContext sessionContext;

    Session(String sessionId, SessionContext sessionContext) {
        this.sessionId = sessionId;
        this.sessionContext = sessionContext;
    }

    public SessionContext getSessionContext() {
        return sessionContext;
    }
}
