/*
 * Stand-in for the host framework's SessionManager (not the framework's code):
 * the current thread's session, and every session's context kept by its id.
 */
package com.ai.abc.core.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    private final ThreadLocal<Session> currentSession = new ThreadLocal<>();
    private final Map<String, SessionContext> sessionContexts = new ConcurrentHashMap<>();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void createSession(String sessionId, SessionContext context) {
        currentSession.set(new Session(sessionId, context));
        sessionContexts.put(sessionId, context);
    }

    public Session getSession() {
        return currentSession.get();
    }

    public Session getSession(String sessionId) {
        Session session = currentSession.get();
        return session != null && session.sessionId.equals(sessionId) ? session : null;
    }

    public SessionContext getSessionMap(String sessionId) {
        return sessionContexts.get(sessionId);
    }
}
