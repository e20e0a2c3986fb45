/*
 * Stand-in for the remote-config library's result of a settings request.
 */
package com.bytedance.ttgame.library.luffy.adapter;

public class RequestData {
    public final boolean success;
    public final String message;
    public final Object settings;

    public RequestData(boolean success, String message, Object settings) {
        this.success = success;
        this.message = message;
        this.settings = settings;
    }
}
