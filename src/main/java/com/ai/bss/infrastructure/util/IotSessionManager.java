/*
 * Lazily created singleton that keeps at most one IotSecSession per thread in a ThreadLocal, so a
 * session created on one thread is not visible from another.
 */
package com.ai.bss.infrastructure.util;

public class IotSessionManager {

	static volatile IotSessionManager iotSessionManager;

	private static ThreadLocal<IotSecSession> sessionThreadLocal = new ThreadLocal<>();

	private IotSessionManager() {
		// do nothing
	}

	public static IotSessionManager getInstance() {
		// Double-checked locking: the volatile field lets other threads see the fully built
		// instance.
		if (iotSessionManager == null) {
			synchronized (IotSessionManager.class) {
				if (iotSessionManager == null) {
					iotSessionManager = new IotSessionManager();
				}
			}
		}
		return iotSessionManager;
	}

	public void createSession(String sessionId, IotSecSessionUser iotSecSessionUser) {
		// An existing session with the same id is kept, so a second call for that id with another
		// user changes nothing; a different id replaces it.
		if (sessionThreadLocal.get() == null || !sessionId.equals(sessionThreadLocal.get().getSessionId())) {
			sessionThreadLocal.set(new IotSecSession(sessionId, iotSecSessionUser));
		}
	}

	public void createSession(IotSecSession session) {
		createSession(session.getSessionId(), session.getIotSecSessionUser());
	}

	public void createSession(String sessionId) {
		// The session id doubles as the user id, with an empty org id.
		createSession(sessionId, new IotSecSessionUser(sessionId, ""));
	}

	public IotSecSession getSession(String sessionId) {
		IotSecSession session = sessionThreadLocal.get();
		// Returns null when this thread holds no session or holds one with another id.
		return session != null && session.getSessionId().equals(sessionId) ? session : null;
	}

	public IotSecSession getSession() {
		return sessionThreadLocal.get();
	}

	public boolean existsSession(String sessionId) {
		return getSession(sessionId) != null;
	}
}
