/*
 * Stand-in for the host game SDK's result of an asynchronous API call. The status is -1 when no
 * response arrived; the body is set only on success.
 */
package com.bytedance.ttgame.tob.common.host.framework.network;

public class ApiResponse<T> {
    private final int httpStatusCode;
    private final T body;

    public ApiResponse(int httpStatusCode, T body) {
        this.httpStatusCode = httpStatusCode;
        this.body = body;
    }

    public boolean isSuccessful() {
        return httpStatusCode >= 200 && httpStatusCode < 300;
    }

    public T getBody() {
        return body;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
