/*
 * Checks the V1 client's HTTP fallback while the socket is down from startup. The mock server
 * decodes each batch and feeds its requests into the harness through sent, as if they had gone
 * over the socket. It answers each message type from a canned map. The Event gets the Config and
 * the cursor 1 log of business 106, and the Poll gets the cursor 2 log. Each answer is removed
 * once used, so later requests of that type get an empty batch.
 */
package websocket.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bytedance.ttgame.tob.common.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.SyncTarget;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class SyncHttpFallbackTest extends SyncV1Harness {

    // Socket down: sends go by HTTP after the wait, polls go by HTTP, and the answers are handled.
    @Test
    public void httpFallbackAndPollWhileSocketDown() throws Exception {
        Map<MessageType, ReportRequest[]> answers = new ConcurrentHashMap<>();
        answers.put(MessageType.Event, new ReportRequest[]{config(1, SyncTarget.Device, SyncMode.OneByOne, 106),
                data(1, SyncTarget.Device, SyncMode.OneByOne, 106, 1)});
        answers.put(MessageType.Poll, new ReportRequest[]{data(1, SyncTarget.Device, SyncMode.OneByOne, 106, 2)});
        Set<String> paths = ConcurrentHashMap.newKeySet();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                try {
                    // A body that fails to decode throws IOException and is answered with 400.
                    ReportBatch batch = ReportBatch.ADAPTER.decode(request.getBody().readByteArray());
                    batch.requests.forEach(SyncV1Harness::sent);
                    // The answer is chosen by the first request's type. Removing it makes each
                    // canned answer one-shot.
                    ReportRequest[] answer = answers.remove(batch.requests.get(0).header.type);
                    return new MockResponse().setBody(new Buffer().write(ReportBatch.ADAPTER.encode(
                            new ReportBatch.ReportBatchBuilder().requests(Arrays.asList(answer == null ? new ReportRequest[0] : answer)).build())));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(400);
                }
            }
        });
        server.start();
        Host.redirectTo(server.url("/").toString());
        // Set before startClient, so the client starts with isConnected returning false.
        connected = false;
        startClient();
        BlockingQueue<SettingsHolder.SettingsPacket> got = register(106);
        assertNotNull(next(MessageType.Event));
        // The Config answer is acked with cursor 0, and the first log with cursor 1.
        assertEquals(0, ackedCursor());
        assertEquals(1, ackedCursor());
        // take formats "cursor:data:did", so cursor 1 carries d1 for DID.
        assertEquals("1:d1:" + DID, take(got));
        // After a minute the client polls. The Poll carries the acked cursor 1 and gets the cursor
        // 2 log back.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        assertEquals(1L, (long) next(MessageType.Poll).timeEntries.get(0).time);
        assertEquals("2:d2:" + DID, take(got));
        // Every request, sends and polls alike, went to the one sync path.
        assertEquals(Set.of(TopicService.SYNC_PATH), paths);
        server.shutdown();
    }
}
