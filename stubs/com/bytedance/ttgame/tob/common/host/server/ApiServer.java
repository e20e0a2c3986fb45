/*
 * Stand-in for the plug-in's HTTP servers, on loopback (Host.redirectTo(baseUrl()) sends the
 * host's retrofit here): the access-key API issues one key per device id and remembers it, the
 * settings v3 API answers with the settings and AB versions it holds, and the sync HTTP paths of
 * both clients (POST /sync/v1/report: ReportBatch; POST /v2/sync: SyncMessage) answer from the
 * frontier stand-in's state.
 */
package com.bytedance.ttgame.tob.common.host.server;

import com.google.gson.Gson;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import websocket.common.plugin.AccessKeyResponse;
import websocket.common.plugin.SettingsResponse;

public final class ApiServer implements Closeable {
    /** Every request, oldest first. */
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /** The access key issued to each device id. */
    public final Map<String, String> keys = new ConcurrentHashMap<>();
    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private volatile SettingsResponse.Data settings;

    /** Starts on loopback; the sync paths answer from frontier. */
    public ApiServer(final FrontierServer frontier) throws IOException {
        setSettings(new LinkedHashMap<>(), new LinkedHashMap<>());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                requests.add(request);
                String path = request.getRequestUrl().encodedPath();
                switch (path) {
                    case "/sync/access_key/v1/":
                        return json(accessKey(request.getRequestUrl().queryParameter("device_id")));
                    case "/service/settings/v3/":
                        SettingsResponse response = new SettingsResponse();
                        response.message = "success";
                        response.data = settings;
                        return json(response);
                    case "/sync/v1/report":
                    case "/v2/sync":
                        try {
                            return new MockResponse().setHeader("Content-Type", "application/x-protobuf")
                                    .setBody(new Buffer().write(frontier.answerHttp(path.equals("/v2/sync"),
                                            request.getBody().readByteArray())));
                        } catch (IOException e) {
                            return new MockResponse().setResponseCode(400).setBody(e.toString());
                        }
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The base URL to give Host.redirectTo. */
    public String baseUrl() {
        return server.url("/").toString();
    }

    /** What the settings API answers from now on (AB versions are numbers). */
    public void setSettings(Map<String, Object> settings, Map<String, Object> abVersions) {
        SettingsResponse.Data data = new SettingsResponse.Data();
        data.settings = settings;
        data.abVersions = abVersions;
        this.settings = data;
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    private AccessKeyResponse accessKey(String did) {
        AccessKeyResponse response = new AccessKeyResponse();
        if (did == null || did.isEmpty()) {
            response.code = 1;
            response.msg = "device_id missing";
        } else {
            response.accessKey = keys.computeIfAbsent(did, d -> UUID.randomUUID().toString());
        }
        return response;
    }

    private MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }
}
