/*
 * Checks that a start with a cached access key connects to the frontier server with that key and
 * fetches no new key from the API server.
 */
package com.bytedance.ttgame.tob.common.plugin.base.impl.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.tob.common.host.Host;
import com.bytedance.ttgame.tob.common.host.server.ApiServer;
import com.bytedance.ttgame.tob.common.host.server.FrontierServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceRestartTest {
    // A later start connects with the cached access key and fetches none.
    @Test
    public void cachedAccessKeyIsUsedOnTheNextStart() throws Exception {
        try (FrontierServer frontier = new FrontierServer(FrontierServer.Protocol.V1);
             ApiServer api = new ApiServer(frontier)) {
            // Starts with "cached-key" already in the cache, using the shared start helper.
            SyncServiceTest.start(frontier, api, "cached-key");
            assertTrue(SyncServiceTest.waitOnMain(() -> frontier.openSockets() > 0));
            assertEquals("cached-key", frontier.handshakes.get(0).get("frontier_key"));
            // No key was issued by the API server.
            assertTrue(api.keys.isEmpty());
        } finally {
            // Runs even when an assertion fails, so later tests do not send requests to a closed
            // server.
            Host.redirectTo(null);
        }
    }
}
