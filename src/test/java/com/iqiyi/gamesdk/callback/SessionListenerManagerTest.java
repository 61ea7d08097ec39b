/*
 * Checks that SessionListenerManager, given two listener instances of the same class, notifies
 * only the one registered last.
 */
package com.iqiyi.gamesdk.callback;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SessionListenerManagerTest {

    /** A screen that registers anew while its earlier instance is still held hears the change. */
    @Test
    public void newInstanceOfAListenerClassIsTheOneCalled() {
        SessionListenerManager manager = new SessionListenerManager();
        Screen earlier = new Screen();
        Screen later = new Screen();
        // Both instances are still referenced by the test when the second is added, so the earlier
        // one is still reachable when notifyListeners runs.
        manager.addCallback(earlier);
        manager.addCallback(later);

        manager.notifyListeners();

        // The count stays at zero for the earlier instance, so registering the second Screen took
        // the place of the first instead of adding to it.
        assertEquals(0, earlier.calls);
        assertEquals(1, later.calls);
    }

    private static class Screen implements SessionListenerManager.OnCallListener {
        int calls;

        @Override
        public void callOn() {
            calls++;
        }
    }
}
