/*
 * Stand-in for the network library's error for a server that closed without a response.
 */
package com.bytedance.frameworks.baselib.network.http.exception;

import java.io.IOException;

public class NoHttpResponseException extends IOException {
}
