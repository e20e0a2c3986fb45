/*
 * Checks which triggers send V1 Event requests: startup, login and a return to the foreground each
 * send a Device event and a User event. events() lists them as "bucket:event code" in send order.
 */
package websocket.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SyncTriggerTest extends SyncV1Harness {

    // Startup, login and a return to the foreground after the block window each send a Device and a User event.
    @Test
    public void startupLoginAndForegroundSendEvents() throws Exception {
        startClient();
        awaitEvents(2);
        login.onEvent(new RequestKey("k"));
        awaitEvents(4);
        // Moves 3 s ahead so the foreground switch falls outside the block window. Idling the main
        // looper runs the activity's lifecycle callbacks, and one more second passes before the
        // events are awaited.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        awaitEvents(6);
        // Event codes 1, 3 and 2 follow startup, login and foreground, in that order.
        assertEquals(Arrays.asList("Device:1", "User:1", "Device:3", "User:3", "Device:2", "User:2"), events());
    }

    /**
     * Takes Event requests until log holds count of them. A null from next fails the assertion
     * rather than looping forever.
     */
    private static void awaitEvents(int count) throws InterruptedException {
        while (events().size() < count) {
            assertNotNull(next(MessageType.Event));
        }
    }
}
