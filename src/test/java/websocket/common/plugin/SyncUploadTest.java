/*
 * Checks V1 uploads. After a Config ties business 105 to sync id 5, a payload is sent as Data with
 * its cursor, text and MD5. An ACK echoing the payload's index removes it, so the next Data
 * carries only the newer payload.
 */
package websocket.common.plugin;

import static org.junit.Assert.assertEquals;

import com.bytedance.common.utility.StringEncryptUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.SyncTarget;

@RunWith(RobolectricTestRunner.class)
public class SyncUploadTest extends SyncV1Harness {

    // A session's payload goes up as Data under its bucket's sync id; the server's ACK takes it off the queue.
    @Test
    public void payloadUploadedUntilAcked() throws Exception {
        startClient();
        register(105);
        // The Config maps business 105 to sync id 5 on the Device bucket, and the client acks it
        // at cursor 0.
        push(config(5, SyncTarget.Device, SyncMode.OneByOne, 105));
        assertEquals(0, ackedCursor());
        session.sendPayload(11, "p1".getBytes());
        ReportRequest up = next(MessageType.Data);
        assertEquals(5L, (long) up.header.syncId);
        // The time entry holds cursor 11, and md5 is the MD5 of "p1" from the same helper the
        // client uses.
        assertEquals("11:p1:" + StringEncryptUtils.encrypt("p1", "MD5"),
                up.timeEntries.get(0).time + ":" + up.payloadEntries.get(0).data.utf8() + ":" + up.payloadEntries.get(0).md5);
        // The ACK carries only the uploaded entry's index.
        push(new ReportRequest.ReportRequestBuilder().header(header(MessageType.ACK, 5, SyncTarget.Device, null).build())
                .payloadEntries(Collections.singletonList(new PayloadEntry.PayloadEntryBuilder()
                        .index(up.payloadEntries.get(0).index).build())).build());
        session.sendPayload(12, "p2".getBytes());
        up = next(MessageType.Data);
        // One entry, holding p2, shows p1 left the queue.
        assertEquals(1, up.payloadEntries.size());
        assertEquals("p2", up.payloadEntries.get(0).data.utf8());
    }
}
