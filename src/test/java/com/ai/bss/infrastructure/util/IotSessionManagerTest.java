/*
 * Exercises the IotSessionManager singleton, whose current session belongs to the calling thread.
 */
package com.ai.bss.infrastructure.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class IotSessionManagerTest {

    @Test
    void sessionsPerThread() throws Exception {
        IotSessionManager manager = IotSessionManager.getInstance();
        IotSecSessionUser user = new IotSecSessionUser("u1", "o1");
        manager.createSession("iot-1", user);
        assertSame(user, manager.getSession().getIotSecSessionUser());
        assertSame(user, manager.getSession("iot-1").getIotSecSessionUser());
        assertTrue(manager.existsSession("iot-1"));
        assertNull(manager.getSession("iot-2"));
        assertFalse(manager.existsSession("iot-2"));

        // After creating a session under an id already in use, the current session still holds the
        // first user.
        manager.createSession("iot-1", new IotSecSessionUser("u2", "o2"));
        assertSame(user, manager.getSession().getIotSecSessionUser());

        // Given only an id, the manager builds a user whose userId is that id.
        manager.createSession("iot-3");
        assertEquals("iot-3", manager.getSession().getIotSecSessionUser().getUserId());

        IotSecSession given = new IotSecSession("iot-4", user);
        manager.createSession(given);
        assertEquals("iot-4", manager.getSession().getSessionId());
        assertSame(user, manager.getSession("iot-4").getIotSecSessionUser());

        // A pool thread from supplyAsync has no current session, so getSession() gives null there.
        assertNull(CompletableFuture.supplyAsync(() -> manager.getSession()).get());
    }
}
