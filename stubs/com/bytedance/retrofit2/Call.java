/*
 * Stand-in for the retrofit fork's call: execute() runs the request on the calling thread; a
 * failure is thrown as a RuntimeException wrapping the IOException.
 */
package com.bytedance.retrofit2;

public interface Call<T> {
    SsResponse<T> execute();
}
