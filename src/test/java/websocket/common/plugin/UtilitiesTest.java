/*
 * Exercises several small utilities of the plugin package under Robolectric. These are an event
 * bus that delivers by exact event class and drops subscribers with their owner's lifecycle, a
 * class-keyed plugin registry, and a store of values keyed by a request tag in a URL. The rest
 * cover system property reading with a MIUI version check, the analytics header fill, and the
 * decoding of a wire header. Subscribers made by sub() append to the list got, and the event bus
 * tests compare it against the expected delivery order.
 */
package websocket.common.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.bytedance.applog.AppLog;
import com.bytedance.ttgame.tob.common.host.Host;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okio.Buffer;
import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * Holds what test subscribers receive, in delivery order; JUnit makes a new instance per test
     * method, so each test starts with an empty list.
     */
    private final List<Object> got = new ArrayList<>();

    private EventBus.Subscriber<String> sub() {
        return new EventBus.Subscriber<String>() {
            @Override
            public void onEvent(String s) {
                got.add(s);
            }
        };
    }

    // Exact-class lookup, one entry per instance, unsubscribe, and the off-main-thread tasks.
    @Test
    public void eventBusDeliversByExactClass() throws Exception {
        EventBus.Subscriber<String> s = sub();
        // The same instance subscribed twice still receives "a" only once, as the final assertion
        // shows.
        EventBus.subscribeGlobal(s);
        EventBus.subscribeGlobal(s);
        // This subscriber for the supertype CharSequence would add "super" if a String post
        // reached it; the assertion shows it never does.
        EventBus.subscribeGlobal(new EventBus.Subscriber<CharSequence>() {
            @Override
            public void onEvent(CharSequence c) {
                got.add("super");
            }
        });
        EventBus.post("a");
        // Once s is unsubscribed, "b" reaches no subscriber.
        EventBus.unsubscribe(s);
        EventBus.post("b");
        assertEquals(Collections.singletonList("a"), got);

        EventBus.Subscriber<String> t = sub();
        // Subscribe, post and unsubscribe run on a worker thread; after join nothing new has been
        // delivered (size still 1), so these calls wait for the main looper.
        Thread th = new Thread(() -> {
            EventBus.subscribeGlobal(t);
            EventBus.post("c");
            EventBus.unsubscribe(t);
        });
        th.start();
        th.join();
        assertEquals(1, got.size());
        // Running the main looper applies them in call order: t is added, receives "c", then is
        // removed, so the later post of "d" reaches no one.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.post("d");
        assertEquals(List.of("a", "c"), got);
    }

    /**
     * Hands the new owner back through out[0] and returns its registry so the caller can drive the
     * state; starting at CREATED lets a later DESTROYED send ON_DESTROY to observers.
     */
    private static LifecycleRegistry created(LifecycleOwner[] out) {
        out[0] = new LifecycleOwner() {
            final LifecycleRegistry reg = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return reg;
            }
        };
        LifecycleRegistry reg = (LifecycleRegistry) out[0].getLifecycle();
        reg.setCurrentState(Lifecycle.State.CREATED);
        return reg;
    }

    // An owner's destroy removes its subscriber, and no other, even after the type's set was renewed.
    @Test
    public void eventBusOwnerDestroyRemovesOnlyItsSubscriber() {
        LifecycleOwner[] owner = new LifecycleOwner[1];
        LifecycleRegistry reg = created(owner);
        // Destroying the owner must remove the bound subscriber, so "a" is delivered to no one.
        EventBus.subscribe(owner[0], sub());
        reg.setCurrentState(Lifecycle.State.DESTROYED);
        EventBus.post("a");
        assertTrue(got.isEmpty());

        reg = created(owner);
        EventBus.Subscriber<String> bound = sub();
        EventBus.subscribe(owner[0], bound);
        // The bound subscriber is removed by hand before the owner dies and a global one is added;
        // the owner's destroy must leave the global one, so "b" arrives exactly once.
        EventBus.unsubscribe(bound);
        EventBus.subscribeGlobal(sub());
        reg.setCurrentState(Lifecycle.State.DESTROYED);
        EventBus.post("b");
        assertEquals(Collections.singletonList("b"), got);
    }

    @Test
    public void registryReplacesKeepsOnNullAndUnregisters() {
        // Two distinct anonymous instances let assertSame tell which one the registry holds.
        Plugin a = new Plugin() {};
        Plugin b = new Plugin() {};
        PluginRegistry.register(Plugin.class, a);
        PluginRegistry.register(Plugin.class, b);
        // Registering null leaves b in place; only unregister clears the entry.
        PluginRegistry.register(Plugin.class, null);
        assertSame(b, PluginRegistry.get(Plugin.class));
        PluginRegistry.unregister(Plugin.class);
        assertNull(PluginRegistry.get(Plugin.class));
    }

    @Test
    public void requestTagValuesAreTakenOnce() {
        // Lookup goes by the local_request_tag value alone, as the later take with another host
        // and path still finds 42.
        RequestTagStore.putPendingValue("https://h/p?a=1&local_request_tag=42", "v");
        // A non-numeric tag: its value "w" is never returned, and taking it gives "".
        RequestTagStore.putPendingValue("https://h/p?local_request_tag=x", "w");
        RequestTagStore.putPendingValue("https://h/p?local_request_tag=43", "z");
        RequestTagStore.putPendingValue("https://h/p?local_request_tag=44", "");
        assertEquals("v", RequestTagStore.takePendingValue("https://other/q?local_request_tag=42"));
        // A take removes the value, so a second take of 42 gives "", the same as a tag never
        // stored.
        assertEquals("", RequestTagStore.takePendingValue("https://h/p?local_request_tag=42"));
        assertEquals("", RequestTagStore.takePendingValue("https://h/p?local_request_tag=x"));
        assertEquals("z", RequestTagStore.takePendingValueById(43));
        // A stored "" reads the same as an absent value.
        assertEquals("", RequestTagStore.takePendingValue("https://h/p?local_request_tag=44"));
        // A URL with no tag parameter gives "".
        assertEquals("", RequestTagStore.takePendingValue("https://h/p"));
    }

    @Test
    public void propertiesAndMiuiVersion() {
        SystemPropertyReader reader = new SystemPropertyReader();
        // The unparsable value "12x" makes getInt fall back to its default 7.
        ShadowSystemProperties.override("t.num", "12x");
        assertEquals(Integer.valueOf(7), reader.getInt("t.num", 7));
        assertEquals("d", reader.get("t.missing", "d"));
        // With the property unset the check is false; "V11" stays false and "V12" passes.
        assertFalse(MiuiVersionChecker.isMiuiV12OrAbove());
        ShadowSystemProperties.override(MiuiVersionChecker.MIUI_VERSION_PROPERTY, "V11");
        assertFalse(MiuiVersionChecker.isMiuiV12OrAbove());
        ShadowSystemProperties.override(MiuiVersionChecker.MIUI_VERSION_PROPERTY, "V12");
        assertTrue(MiuiVersionChecker.isMiuiV12OrAbove());
    }

    // The header helper fills every key.
    @Test
    public void reportsHeaderInfo() throws Exception {
        // User id, app id and device id are set before init, and the assertions then read them
        // back from the map that init leaves in AppLog.
        Host.CoreData data = Host.install(RuntimeEnvironment.getApplication());
        data.userId = "u1";
        data.config.appId = "app";
        AppLog.setDid("d1");
        AppLogHeaderHelper.INSTANCE.init();
        Map<String, Object> h = AppLog.getHeaderInfo();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals("1.0.0", h.get("osdk_version"));
        assertEquals(pkg, h.get("pkg_name"));
        assertEquals(pkg, h.get("app_package"));
        assertEquals("d1", h.get("device_id"));
        assertEquals("u1", h.get("user_id"));
        assertEquals("app", h.get("app_id"));
        assertEquals("osdk", h.get("channel_id"));
        // app_version and network_type depend on the environment, so only their presence is
        // checked.
        assertNotNull(h.get("app_version"));
        assertNotNull(h.get("network_type"));
    }

    // Unknown enum numbers survive re-encoding, but a header needs a known version.
    @Test
    public void syncHeaderWire() throws Exception {
        Buffer buf = new Buffer();
        ProtoWriter w = new ProtoWriter(buf);
        // Writes field 1 as 2, which decodes to Version.V2, and field 5 as 99, a number that
        // leaves ctrl null.
        ProtoAdapter.INT32.encodeWithTag(w, 1, 2);
        ProtoAdapter.INT32.encodeWithTag(w, 5, 99);
        byte[] bytes = buf.readByteArray();
        SyncHeader odd = SyncHeader.ADAPTER.decode(bytes);
        assertNull(odd.ctrl);
        assertEquals(Version.V2, odd.version);
        // Re-encoding gives back the same bytes, so the unmapped 99 is kept, not dropped.
        assertEquals(ByteString.of(bytes), ByteString.of(SyncHeader.ADAPTER.encode(odd)));
        // In protobuf wire form, byte 8 opens field 1 as a varint and 9 is its value; decoding
        // must throw IllegalStateException for this version number.
        assertThrows(IllegalStateException.class, () -> SyncHeader.ADAPTER.decode(new byte[]{8, 9}));
    }
}
