/*
 * Tests DeviceInfoManager against a fake SyncSource that keeps the subscribers the manager hands
 * it and returns a mutable version field. Tests fire account events by calling those captured
 * subscribers directly. start must therefore run before any event is fired.
 */
package jaldalix.common.plugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import websocket.common.plugin.EventBus;
import websocket.common.plugin.MarkerType;
import websocket.common.plugin.RequestKey;
import websocket.common.plugin.RequestTag;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoManagerTest {
    /**
     * Filled in by the fake source when the manager subscribes; null before start.
     */
    EventBus.Subscriber<RequestTag> tag;
    EventBus.Subscriber<RequestKey> key;
    EventBus.Subscriber<MarkerType> marker;
    /**
     * Returned as the user version; both null and the empty string read back as "0".
     */
    String version;
    final SyncSource source = new SyncSource() {
        public void subscribeRequestTag(EventBus.Subscriber<RequestTag> s) { tag = s; }
        public void subscribeRequestKey(EventBus.Subscriber<RequestKey> s) { key = s; }
        public void subscribeMarkerType(EventBus.Subscriber<MarkerType> s) { marker = s; }
        public String getVersion() { return version; }
    };

    // The device id (stored for a later instance) and the user version, "0" when empty.
    @Test
    public void deviceIdIsStoredAndVersionDefaultsToZero() {
        DeviceInfoManager devices = new DeviceInfoManager(RuntimeEnvironment.getApplication(), source);
        devices.setDeviceId("d1");
        assertEquals(new DeviceInfoManager.DeviceInfo("d1", "0"), devices.getDeviceInfo());
        version = "";
        assertEquals("0", devices.getDeviceInfo().version);
        version = "u1";
        // A second manager on the same application still reports d1, so the device id outlives the
        // instance that set it.
        assertEquals(new DeviceInfoManager.DeviceInfo("d1", "u1"),
                new DeviceInfoManager(RuntimeEnvironment.getApplication(), source).getDeviceInfo());
    }

    // Login, logout and request tag reach callbacks; persistent ones also hear a new device id; removed ones nothing.
    @Test
    public void accountEventsReachCallbacks() {
        DeviceInfoManager devices = new DeviceInfoManager(RuntimeEnvironment.getApplication(), source);
        // Subscribes to the source, which fills tag, key and marker.
        devices.start();
        AtomicInteger plain = new AtomicInteger(), persistent = new AtomicInteger();
        EventBus.Subscriber<Void> callback = v -> plain.incrementAndGet();
        devices.addCallback(callback);
        devices.addPersistentCallback(v -> persistent.incrementAndGet());
        key.onEvent(new RequestKey("k"));
        marker.onEvent(new MarkerType());
        tag.onEvent(new RequestTag("t"));
        devices.setDeviceId("d2");
        // Three account events reach both callbacks; the device id change reaches only the
        // persistent one, giving 3 and 4.
        assertEquals(3, plain.get());
        assertEquals(4, persistent.get());
        devices.removeCallback(callback);
        // After removal the plain count stays at 3 while the persistent count rises to 5.
        key.onEvent(new RequestKey("k"));
        assertEquals(3, plain.get());
        assertEquals(5, persistent.get());
    }
}
