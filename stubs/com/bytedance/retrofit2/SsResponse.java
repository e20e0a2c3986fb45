/*
 * Stand-in for the retrofit fork's response of a successful call.
 */
package com.bytedance.retrofit2;

public class SsResponse<T> {
    private final T body;

    public SsResponse(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
