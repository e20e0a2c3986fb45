/*
 * Stand-in for the host game SDK's retrofit instance for one base URL.
 */
package com.bytedance.ttgame.tob.common.host.framework.network;

public interface IRetrofit {
    /** An implementation of the annotated API interface. */
    <T> T create(Class<T> api);
}
