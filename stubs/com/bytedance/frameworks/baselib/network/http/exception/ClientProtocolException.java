/*
 * Stand-in for the network library's HTTP protocol error (an IOException, as in Apache HttpClient).
 */
package com.bytedance.frameworks.baselib.network.http.exception;

import java.io.IOException;

public class ClientProtocolException extends IOException {
    public ClientProtocolException(String message) {
        super(message);
    }
}
