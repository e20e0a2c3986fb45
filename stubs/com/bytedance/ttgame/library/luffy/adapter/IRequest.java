/*
 * Stand-in for the remote-config library's request adapter: fetches the settings, blocking.
 */
package com.bytedance.ttgame.library.luffy.adapter;

public interface IRequest {
    RequestData request();
}
