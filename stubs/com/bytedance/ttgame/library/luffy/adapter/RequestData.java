/*
 * Stand-in for the remote-config library's result of a settings request.
 */
package com.bytedance.ttgame.library.luffy.adapter;

public class RequestData {
    public final boolean success;
    public final Object settings;

    /** The message is not used here. */
    public RequestData(boolean success, String message, Object settings) {
        this.success = success;
        this.settings = settings;
    }
}
