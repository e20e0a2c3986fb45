/*
 * Stand-in for the host game SDK's retrofit service (registered by the host).
 */
package com.bytedance.ttgame.tob.common.host.framework.network;

public interface IRetrofitService {
    IRetrofit getRetrofit(String baseUrl);
}
