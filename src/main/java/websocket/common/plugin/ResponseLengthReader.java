/*
 * Declares reading a length from an OkHttp Response, a running total, and reset; NO_LENGTH is -1.
 */
package websocket.common.plugin;

import okhttp3.Response;

public interface ResponseLengthReader {
    long NO_LENGTH = -1L;

    long readLength(Response response);

    long getTotalLength();

    void reset();
}
