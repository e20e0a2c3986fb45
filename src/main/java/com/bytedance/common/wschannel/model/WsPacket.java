/*
 * Plain mutable value for one packet as the app sees it: the channel id plus the frame's ids,
 * service, method, headers, payload encoding, payload type and bytes. Receivers fill it through
 * setters after decoding, and MessageReceiver sets the channel id. Senders build it with Builder,
 * and the copy constructor duplicates one. Primitive fields start at zero and reference fields at
 * null until set.
 */
package com.bytedance.common.wschannel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One packet on a websocket channel: the channel it belongs to, the frame's ids, service and
 * method, its headers and its payload.
 */
public class WsPacket {
    /**
     * Frame has no such field; the id records which channel the packet belongs to, and
     * WsClientImpl uses it to pick the connection when sending.
     */
    private int channelId;
    private long seqId;
    private long logId;
    private int service;
    private int method;
    private List<Header> headers;
    private String payloadEncoding;
    private String payloadType;
    private byte[] payload;

    public WsPacket() {
    }

    /**
     * Copies every field of the given packet, its channel id included.
     */
    public WsPacket(WsPacket packet) {
        this.channelId = packet.channelId;
        this.seqId = packet.seqId;
        this.logId = packet.logId;
        this.service = packet.service;
        this.method = packet.method;
        // The header list is copied, so adding or removing headers on one packet leaves the
        // other's list unchanged; the Header objects themselves are shared.
        this.headers = packet.headers == null ? null : new ArrayList<>(packet.headers);
        this.payloadEncoding = packet.payloadEncoding;
        this.payloadType = packet.payloadType;
        // The payload array is shared, not copied, so writing into its bytes changes both packets.
        this.payload = packet.payload;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public long getSeqId() {
        return seqId;
    }

    public void setSeqId(long seqId) {
        this.seqId = seqId;
    }

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public void setHeaders(List<Header> headers) {
        // Stored as given, so later changes to the caller's list show up in the packet.
        this.headers = headers;
    }

    public String getPayloadEncoding() {
        return payloadEncoding;
    }

    public void setPayloadEncoding(String payloadEncoding) {
        this.payloadEncoding = payloadEncoding;
    }

    public String getPayloadType() {
        return payloadType;
    }

    public void setPayloadType(String payloadType) {
        this.payloadType = payloadType;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        // Stored without copying: the caller's array becomes the packet's payload.
        this.payload = payload;
    }

    /**
     * One key/value header of a packet.
     */
    public static class Header {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public static final class Builder {
        /**
         * The builder fills this one instance and build returns it, so setter calls after build
         * change the packet already returned, and a second build returns the same object.
         */
        private final WsPacket packet = new WsPacket();

        private Builder(int channelId) {
            // Builder has no setters for seqId, logId or headers, so a built packet keeps 0, 0 and
            // null for them unless the packet's own setters are used afterwards.
            packet.channelId = channelId;
        }

        public static Builder create(int channelId) {
            return new Builder(channelId);
        }

        public Builder setPayload(byte[] payload) {
            packet.payload = payload;
            return this;
        }

        public Builder setMethod(int method) {
            packet.method = method;
            return this;
        }

        public Builder setService(int service) {
            packet.service = service;
            return this;
        }

        public Builder setPayloadEncoding(String payloadEncoding) {
            packet.payloadEncoding = payloadEncoding;
            return this;
        }

        public Builder setPayloadType(String payloadType) {
            packet.payloadType = payloadType;
            return this;
        }

        public WsPacket build() {
            return packet;
        }
    }
}
