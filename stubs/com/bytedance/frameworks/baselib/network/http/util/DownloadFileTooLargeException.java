/*
 * Stand-in for the network library's error for a download over its size limit.
 */
package com.bytedance.frameworks.baselib.network.http.util;

import java.io.IOException;

public class DownloadFileTooLargeException extends IOException {
}
