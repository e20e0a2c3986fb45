/*
 * Stand-in for the network library's per-request record handed to the API hooks.
 */
package com.bytedance.frameworks.baselib.network.http;

public class BaseHttpRequestInfo {
}
