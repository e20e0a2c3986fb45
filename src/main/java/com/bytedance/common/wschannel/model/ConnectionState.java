package com.bytedance.common.wschannel.model;

/**
 * The connection status of a channel as reported to the app.
 */
public enum ConnectionState {
    CONNECTING,
    CONNECTED,
    CONNECT_FAILED,
    CONNECT_CLOSED
}
