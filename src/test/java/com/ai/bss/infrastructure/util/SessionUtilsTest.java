/*
 * Checks the session helpers against sessions made through SessionManager, which the assertions
 * show are tied to the thread that created them. The latest createSession on a thread becomes its
 * current session, and a fresh thread starts with none.
 */
package com.ai.bss.infrastructure.util;

import static org.junit.jupiter.api.Assertions.*;

import com.ai.abc.core.session.SessionContext;
import com.ai.abc.core.session.SessionManager;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;

class SessionUtilsTest {

    private static SessionContext createSession(String sessionId, String operatorId, String regionId) {
        SessionContext context = new SessionContext();
        context.setOperatorId(operatorId);
        context.setRegionId(regionId);
        SessionManager.getInstance().createSession(sessionId, context);
        return context;
    }

    /** a thread of its own, so that no session is left on a pooled thread */
    private static <T> T onNewThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // get rethrows anything the call threw, assertion failures included, wrapped in
        // ExecutionException, so checks inside the call still fail the test.
        return task.get();
    }

    @Test
    void sessionUserId() throws Exception {
        createSession("s-user", "42", "r1");
        // A numeric operator id is returned as a long: "42" gives 42.
        assertEquals(42L, SessionUserUtils.getSessionUserId());
        assertEquals(42L, IotSecSessionUserUtils.getSessionUserId(null, null, null));
        createSession("s-user-text", "admin", "r1");
        // A non-numeric operator id such as "admin", and a thread with no session at all, both
        // give 99999999.
        assertEquals(99999999L, SessionUserUtils.getSessionUserId());
        assertEquals(99999999L, IotSecSessionUserUtils.getSessionUserId(null, null, null));
        assertEquals(99999999L, onNewThread(SessionUserUtils::getSessionUserId));
    }

    @Test
    void sessionContextAndRegion() throws Exception {
        SessionContext mine = createSession("s-main", "1", "0551");
        assertSame(mine, SessionUtils.getSessionContext());
        assertSame(mine, SessionUtils.getSessionContext("s-main"));
        assertEquals("0551", SessionUtils.getRegionId());
        // An unknown session id gives null rather than an exception.
        assertNull(SessionUtils.getSessionContext("s-none"));

        SessionContext other = onNewThread(() -> {
            assertNull(SessionUtils.getSessionContext());
            assertNull(SessionUtils.getRegionId());
            return createSession("s-other-thread", "2", "0552");
        });
        assertSame(other, SessionUtils.getSessionContext("s-other-thread"));
    }
}
