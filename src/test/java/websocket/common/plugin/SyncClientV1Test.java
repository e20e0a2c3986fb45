/*
 * Tests the version 1 sync client through SyncV1Harness: packets are pushed to the client, the
 * acked cursor is read back, and register returns a queue of the packets delivered for a business
 * id. In the data and config helpers the first argument is the sync id, as the Calibration check
 * on sync id 2 shows. Each delivered packet reads as cursor, data text and device id joined by
 * colons. The client is process-wide, so each test uses its own sync id and business id to keep
 * its cursors apart.
 */
package websocket.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bytedance.common.utility.StringEncryptUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.SyncTarget;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class SyncClientV1Test extends SyncV1Harness {
    @Before
    public void start() {
        // Only the first test to run starts the client; later tests reuse it.
        if (!ByteSyncClient.hasInit()) {
            startClient();
        }
    }

    // A Data log of a registered business is stored, acked and delivered once.
    @Test
    public void dataLogIsAckedAndDeliveredOnce() throws Exception {
        BlockingQueue<SettingsHolder.SettingsPacket> got = register(101);
        push(data(1, SyncTarget.Device, SyncMode.OneByOne, 101, 1));
        assertEquals(1, ackedCursor());
        assertEquals("1:d1:" + DID, take(got));
        // A Notify header without data between the two logs delivers nothing, as the final empty
        // poll shows.
        push(new ReportRequest.ReportRequestBuilder().header(header(MessageType.Notify, 1, SyncTarget.Device, null).build()).build());
        push(data(1, SyncTarget.Device, SyncMode.OneByOne, 101, 2));
        assertEquals(2, ackedCursor());
        assertEquals("2:d2:" + DID, take(got));
        assertNull(got.poll(300, TimeUnit.MILLISECONDS));
    }

    // Cursors: out of order sorted, duplicates stored once; a gap or a bad md5 calibrated; a Config's error code drops local data.
    @Test
    public void cursorRules() throws Exception {
        BlockingQueue<SettingsHolder.SettingsPacket> got = register(102);
        // Cursors 3, 1 and 2 arrive out of order; all are stored and acked up to 3, and the texts
        // are compared as a set because their delivery order is not asserted here.
        push(data(2, SyncTarget.Device, SyncMode.OneByOne, 102, 3, 1, 2));
        assertEquals(3, ackedCursor());
        Set<String> texts = new HashSet<>(Arrays.asList(take(got), take(got), take(got)));
        assertEquals(new HashSet<>(Arrays.asList("1:d1:" + DID, "2:d2:" + DID, "3:d3:" + DID)), texts);
        // Cursors 2 and 3 are already stored, so nothing is delivered and the ack stays at 3; the
        // next push adds only 4.
        push(data(2, SyncTarget.Device, SyncMode.OneByOne, 102, 2, 3));
        assertEquals(3, ackedCursor());
        push(data(2, SyncTarget.Device, SyncMode.OneByOne, 102, 3, 4));
        assertEquals(4, ackedCursor());
        assertEquals("4:d4:" + DID, take(got));
        // Cursor 6 skips 5, so the client sends a Calibration for sync id 2 instead of delivering
        // it.
        push(data(2, SyncTarget.Device, SyncMode.OneByOne, 102, 6));
        assertEquals(2L, (long) next(MessageType.Calibration).header.syncId);
        // Filling the gap with 5 moves the ack to 5; cursor 6 was not kept.
        push(data(2, SyncTarget.Device, SyncMode.OneByOne, 102, 5));
        assertEquals(5, ackedCursor());
        assertEquals("5:d5:" + DID, take(got));
        // A Config carrying a ResponseCode extra clears the stored cursors, so the ack drops to 0
        // and cursor 1 is accepted and delivered again.
        ReportRequest answer = config(2, SyncTarget.Device, SyncMode.OneByOne, 102);
        push(answer.newBuilder().header(answer.header.newBuilder().extras(Collections.singletonMap(
                EventParamKey.ResponseCode.getValue(), ByteString.of((byte) 1, (byte) 0, (byte) 0, (byte) 0))).build()).build());
        assertEquals(0, ackedCursor());
        push(data(2, SyncTarget.Device, SyncMode.OneByOne, 102, 1));
        assertEquals(1, ackedCursor());
        assertEquals("1:d1:" + DID, take(got));
        // Data d2 paired with a checksum that does not match moves the ack to 2 but is not
        // delivered and triggers a Calibration.
        push(withData(data(2, SyncTarget.Device, SyncMode.OneByOne, 102, 2), "d2", "0"));
        assertEquals(2, ackedCursor());
        assertEquals(2L, (long) next(MessageType.Calibration).header.syncId);
        assertNull(got.poll(300, TimeUnit.MILLISECONDS));
    }

    // Snapshot-mode logs are merged into the newest; one-by-one logs kept until their business registers.
    @Test
    public void snapshotMergedAndPendingLogsDeliveredOnRegister() throws Exception {
        BlockingQueue<SettingsHolder.SettingsPacket> got4 = register(104);
        Session session4 = session;
        // Business 103 has no listener yet, so its log is held.
        push(config(3, SyncTarget.Device, SyncMode.OneByOne, 103));
        push(config(4, SyncTarget.User, SyncMode.Snapshot, 104));
        push(data(3, SyncTarget.Device, SyncMode.OneByOne, 103, 1));
        push(data(4, SyncTarget.User, SyncMode.Snapshot, 104, 1, 2));
        // Acks arrive in push order: 0 for each Config, 1 for the one-by-one log and 2 for the
        // snapshot pair.
        for (long cursor : new long[]{0, 0, 1, 2}) {
            assertEquals(cursor, ackedCursor());
        }
        // Snapshot cursors 1 and 2 produce a single delivery holding the newest.
        assertEquals("2:d2:" + DID, take(got4));
        // Snapshot data for the User target is queried with the token; the device-target query
        // finds nothing.
        assertEquals("d2", new String(session4.queryUserData(4, TOKEN).data));
        assertNull(session4.queryDeviceData(4));
        // Registering later receives the held log exactly once.
        BlockingQueue<SettingsHolder.SettingsPacket> got3 = register(103);
        assertEquals("1:d1:" + DID, take(got3));
        assertNull(got3.poll(300, TimeUnit.MILLISECONDS));
    }

    // A log over the inline limit is kept in a file and still delivered whole.
    @Test
    public void largeLogDeliveredThroughFile() throws Exception {
        BlockingQueue<SettingsHolder.SettingsPacket> got = register(107);
        String big = "x".repeat(200_000);
        // The checksum is computed from the payload itself, so the integrity check passes for the
        // 200,000-character text.
        push(withData(data(7, SyncTarget.Device, SyncMode.OneByOne, 107, 1), big, StringEncryptUtils.encrypt(big, "MD5")));
        assertEquals(1, ackedCursor());
        assertEquals(big, new String(got.poll(10, TimeUnit.SECONDS).data));
    }

    // A burst of thirty logs of one sync id, sent in reverse, is acked and reaches the listener in cursor order.
    @Test
    public void burstDeliveredInCursorOrder() throws Exception {
        BlockingQueue<SettingsHolder.SettingsPacket> got = register(108);
        long[] burst = new long[30];
        StringBuilder expected = new StringBuilder(), order = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            // Cursors go from 30 down to 1, while the expected text lists 1 to 30.
            burst[i] = 30 - i;
            expected.append(i + 1).append(' ');
        }
        push(data(8, SyncTarget.Device, SyncMode.OneByOne, 108, burst));
        assertEquals(30, ackedCursor());
        for (int i = 0; i < 30; i++) {
            // Reads each packet's cursor, so the delivery order is checked and not only the
            // content.
            order.append(got.poll(10, TimeUnit.SECONDS).cursor).append(' ');
        }
        assertEquals(expected.toString(), order.toString());
    }
}
