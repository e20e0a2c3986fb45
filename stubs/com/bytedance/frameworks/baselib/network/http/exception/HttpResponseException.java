/*
 * Stand-in for the network library's error for a response with a non-2xx status.
 */
package com.bytedance.frameworks.baselib.network.http.exception;

public class HttpResponseException extends ClientProtocolException {
    private final int statusCode;

    public HttpResponseException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
