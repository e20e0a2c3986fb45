/*
 * Checks the order in which ChannelConfig.Builder validates its settings and how the two enum
 * converters map integer codes back to values.
 */
package jaldalix.common.plugin;

import static org.junit.Assert.*;

import com.bytedance.common.wschannel.model.WsPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelConfigTest {
    /**
     * Expects build to throw IllegalArgumentException whose message names the first missing
     * setting.
     */
    private static void fails(ChannelConfig.Builder b, String what) {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, b::build);
        assertEquals("please set " + what + " before build", e.getMessage());
    }

    // build() checks host, aid, upStreamServiceId, provider, wsService in that order; strategy defaults.
    @Test
    public void builderChecksInOrder() {
        // Each later builder supplies what the previous one lacked: an empty first argument fails
        // on aid, a third argument of -1 fails on upStreamServiceId, and 0 passes.
        fails(new ChannelConfig.Builder("", 1, -1), "host");
        ChannelConfig.Builder b = new ChannelConfig.Builder("", 1, -1).setHost("h");
        fails(b, "aid");
        b = new ChannelConfig.Builder("a", 1, -1).setHost("h");
        fails(b, "upStreamServiceId");
        b = new ChannelConfig.Builder("a", 1, 0).setHost("h");
        fails(b, "commonParamProvider");
        // A provider that returns null still counts as set; the built config's provider then
        // yields an empty collection rather than null.
        b.setCommonParamProvider(() -> null);
        fails(b, "wsService");
        ChannelConfig c = b.setWsService(new WsService() {
            @Override
            public boolean isConnected() {
                return false;
            }

            @Override
            public void send(WsPacket packet) {
            }
        }).build();
        assertNotNull(c.strategy);
        assertTrue(c.commonParamProvider.getCommonParams().isEmpty());
    }

    @Test
    public void convertersMapUnknownToDefault() {
        // Known values survive a round trip, while null and the unknown code 7 both come back as
        // Device; code 0 reads as Increment.
        assertEquals(SyncTarget.User, SyncTargetConverter.fromValue(SyncTargetConverter.toValue(SyncTarget.User)));
        assertEquals(SyncTarget.Device, SyncTargetConverter.fromValue(SyncTargetConverter.toValue(null)));
        assertEquals(SyncTarget.Device, SyncTargetConverter.fromValue(7));
        assertEquals(DataType.Full, DataTypeConverter.fromValue(DataTypeConverter.toValue(DataType.Full)));
        assertEquals(DataType.Increment, DataTypeConverter.fromValue(0));
    }
}
