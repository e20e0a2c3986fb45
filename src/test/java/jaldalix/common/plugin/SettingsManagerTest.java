/*
 * Checks that SettingsManager parses a settings packet into server and client config values and
 * tells listeners only when a parse succeeds. It also stores the result, so a separately built
 * instance reads the same values.
 */
package jaldalix.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import websocket.common.plugin.SettingsHolder;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    /**
     * Puts the JSON text into the packet's data as bytes in the platform default charset.
     */
    static SettingsHolder.SettingsPacket packet(String json) {
        SettingsHolder.SettingsPacket packet = new SettingsHolder.SettingsPacket();
        packet.data = json.getBytes();
        return packet;
    }

    // Stored settings replace the parsed (cached) ones, listeners are told; bad JSON changes nothing.
    @Test
    public void storedSettingsAreParsedAndListenersTold() {
        SettingsManager settings = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
        List<SettingsHolder.SettingsPacket> told = new ArrayList<>();
        settings.addListener(told::add);
        // Before any update the poll interval reads 60.
        assertEquals(60, settings.getServerConfig().getPollInterval());
        settings.onSettingsUpdated(packet("{\"poll_interval\":5,\"heartbeat_interval\":7,"
                + "\"startup_delay_enabled\":true,\"startup_delay_seconds\":3}"));
        assertEquals(5, settings.getServerConfig().getPollInterval());
        assertEquals(7, settings.getServerConfig().getHeartbeatInterval());
        assertTrue(settings.getConfig().isStartupDelayEnabled());
        assertEquals(3, settings.getConfig().getDelaySeconds());
        // Malformed JSON and a packet without data are both ignored, so the listener count stays
        // at one.
        settings.onSettingsUpdated(packet("{poll"));
        settings.onSettingsUpdated(new SettingsHolder.SettingsPacket());
        assertEquals(1, told.size());
        // A new instance built directly reads 5, so the parsed settings were persisted and not
        // only held in memory.
        assertEquals(5, new SettingsManager(RuntimeEnvironment.getApplication()).getServerConfig().getPollInterval());
    }
}
