/*
 * Classifies a failed network or file operation into a small integer code and, for connect
 * failures, recovers the target IP address from the exception message. checkHttpRequestException
 * first picks a coarse code by exception type, testing the SocketException subclasses before
 * SocketException itself so the parent branch does not absorb them. It then refines three cases by
 * parsing messages: connect timeouts yield the IP, connect exceptions yield the IP plus an errno
 * name mapped to a finer code, and generic I/O exceptions are scanned for errno markers such as
 * ENOSPC. The IP is handed back through the first slot of the caller's array, and any exception
 * thrown during refinement leaves the coarse code in place.
 */
package websocket.common.plugin;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.exception.ClientProtocolException;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.exception.NoHttpResponseException;
import com.bytedance.frameworks.baselib.network.http.util.DownloadFileTooLargeException;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpErrorCodes {
    /**
     * The codes form three bands: 1 to 11 and 18 to 20 name an exception type, 12 to 17 name an
     * errno parsed from a connect failure message, and 32 to 37 name an errno found in an I/O
     * message. No constant uses 21 to 31.
     */
    public static final int SC_BIND_EXCEPTION = 7;
    public static final int SC_CLIENT_PROTOCOL = 19;
    public static final int SC_CONNECTION_RESET = 6;
    public static final int SC_CONNECT_EXCEPTION = 8;
    public static final int SC_CONNECT_TIMEOUT = 2;
    public static final int SC_EACCES = 36;
    public static final int SC_EADDRINUSE = 17;
    public static final int SC_EADDRNOTAVAIL = 16;
    public static final int SC_ECONNREFUSED = 13;
    public static final int SC_ECONNRESET = 12;
    public static final int SC_EDQUOT = 34;
    public static final int SC_EHOSTUNREACH = 14;
    public static final int SC_EIO = 37;
    public static final int SC_ENETUNREACH = 15;
    public static final int SC_ENOENT = 33;
    public static final int SC_ENOSPC = 32;
    public static final int SC_EROFS = 35;
    public static final int SC_FILE_TOO_LARGE = 20;
    public static final int SC_IO_EXCEPTION = 4;
    public static final int SC_NO_HTTP_RESPONSE = 18;
    public static final int SC_NO_ROUTE_TO_HOST = 9;
    public static final int SC_PORT_UNREACHABLE = 10;
    public static final int SC_SOCKET_EXCEPTION = 5;
    public static final int SC_SOCKET_TIMEOUT = 3;
    public static final int SC_UNKNOWN = 1;
    public static final int SC_UNKNOWN_HOST = 11;
    private static final String TAG = "AppLog";
    /**
     * Passed to PatchProxy.proxy at the top of each method. When that call returns a result, its
     * value is returned and the rest of the method body does not run.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Returns the code for e. When ipHolder is non-null, its first slot receives the parsed IP for
     * connect timeouts and connect exceptions. In every other case the slot is left untouched, so
     * callers must allow it to stay null.
     */
    public static int checkHttpRequestException(Throwable e, String[] ipHolder) {
        ChangeQuickRedirect changeQuickRedirect2 = changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{e, ipHolder}, null, changeQuickRedirect2, true, "d7f6aa72168c6984154726648ca629ca");
        if (result != null) {
            return ((Integer) result.result).intValue();
        }
        int errorCode = SC_UNKNOWN;
        // A null throwable is reported as SC_UNKNOWN before ipHolder is touched.
        if (e == null) {
            return SC_UNKNOWN;
        }
        // A null holder is replaced by a local array so the writes below need no null checks. The
        // parsed IP is then not visible to the caller.
        if (ipHolder == null) {
            ipHolder = new String[1];
        }
        // An HttpResponseException returns its own status code unchanged instead of one of the
        // constants above.
        if (ZeusTransformUtils.instanceOf(e, HttpResponseException.class)) {
            errorCode = ((HttpResponseException) ZeusTransformUtils.preCheckCast(e, HttpResponseException.class, "jaldalix.plugin.common.androidx")).getStatusCode();
        } else if (ZeusTransformUtils.instanceOf(e, DownloadFileTooLargeException.class)) {
            errorCode = SC_FILE_TOO_LARGE;
        } else if (ZeusTransformUtils.instanceOf(e, ConnectTimeoutException.class)) {
            errorCode = SC_CONNECT_TIMEOUT;
        } else if (ZeusTransformUtils.instanceOf(e, SocketTimeoutException.class)) {
            // A socket timeout counts as a connect timeout only when its message contains "connect
            // timed out". For example, "Read timed out" gives 3 and "connect timed out" gives 2. A
            // null or empty message gives SC_SOCKET_TIMEOUT.
            if (StringUtils.isEmpty(e.getMessage()) || !e.getMessage().contains("connect timed out")) {
                errorCode = SC_SOCKET_TIMEOUT;
            } else {
                errorCode = SC_CONNECT_TIMEOUT;
            }
        } else if (ZeusTransformUtils.instanceOf(e, BindException.class)) {
            errorCode = SC_BIND_EXCEPTION;
        } else if (ZeusTransformUtils.instanceOf(e, ConnectException.class)) {
            errorCode = SC_CONNECT_EXCEPTION;
        } else if (ZeusTransformUtils.instanceOf(e, NoRouteToHostException.class)) {
            errorCode = SC_NO_ROUTE_TO_HOST;
        } else if (ZeusTransformUtils.instanceOf(e, PortUnreachableException.class)) {
            errorCode = SC_PORT_UNREACHABLE;
        } else if (ZeusTransformUtils.instanceOf(e, SocketException.class)) {
            // A message such as "Connection reset by peer" gives SC_CONNECTION_RESET. A null
            // message gives SC_SOCKET_EXCEPTION.
            String message = e.getMessage();
            if (message != null && message.indexOf("reset by peer") >= 0) {
                errorCode = SC_CONNECTION_RESET;
            } else {
                errorCode = SC_SOCKET_EXCEPTION;
            }
        } else if (ZeusTransformUtils.instanceOf(e, UnknownHostException.class)) {
            errorCode = SC_UNKNOWN_HOST;
        } else if (ZeusTransformUtils.instanceOf(e, NoHttpResponseException.class)) {
            errorCode = SC_NO_HTTP_RESPONSE;
        } else if (ZeusTransformUtils.instanceOf(e, ClientProtocolException.class)) {
            errorCode = SC_CLIENT_PROTOCOL;
        } else if (ZeusTransformUtils.instanceOf(e, IOException.class)) {
            errorCode = SC_IO_EXCEPTION;
        }
        // A null message makes Pattern.matcher or indexOf throw inside this try. The catch then
        // returns the coarse code already chosen.
        try {
            if (errorCode == SC_CONNECT_TIMEOUT) {
                String trace = e.getMessage();
                if (Logger.debug()) {
                    Logger.d(TAG, "SC_CONNECT_TIMEOUT " + trace);
                }
                // Extract the target IP (IPv6 in group 3, IPv4 in group 4) from the timeout message
                Pattern pattern = Pattern.compile("Connect to +([\\w\\.\\-]+)?/(\\[([a-zA-Z0-9:]+)\\]|(\\d{1,3}(\\.\\d{1,3}){3,3})):(\\d+) +timed out");
                Matcher matcher = pattern.matcher(trace);
                // matches() requires the whole message to fit the pattern. For example, "Connect
                // to host/a.b.c.d:443 timed out" puts a.b.c.d in group 4, and a bracketed IPv6
                // address fills group 3 instead. If the message does not fit, ipHolder[0] keeps
                // its prior value.
                if (matcher.matches()) {
                    if (matcher.group(3) != null) {
                        ipHolder[0] = matcher.group(3);
                    } else if (matcher.group(4) != null) {
                        ipHolder[0] = matcher.group(4);
                    }
                }
                // The debug and normal paths return the same code; the debug path only adds a log
                // line.
                if (Logger.debug()) {
                    Logger.d(TAG, "SC_CONNECT_TIMEOUT ip " + ipHolder[0]);
                    return errorCode;
                }
                return errorCode;
            }
            if (errorCode == SC_CONNECT_EXCEPTION) {
                String error = null;
                // The IP and errno are read from the cause, not from e itself, and only when the
                // cause is also a ConnectException. Otherwise SC_CONNECT_EXCEPTION is returned
                // with no IP written.
                Throwable ex = e.getCause();
                if (ex != null && ZeusTransformUtils.instanceOf(ex, ConnectException.class)) {
                    String trace = ex.getMessage();
                    if (Logger.debug()) {
                        Logger.d(TAG, "SC_CONNECT_EXCEPTION " + trace);
                    }
                    // Extract the target IP and the errno name (group 7) from the connect failure message
                    Pattern pattern = Pattern.compile("failed to connect to +([\\w\\.\\-]+)?/(\\[([a-zA-Z0-9:]+)\\]|(\\d{1,3}(\\.\\d{1,3}){3,3})) \\(port \\d+\\)( +after \\d+ms)?: +\\w+ failed: (E[A-Z]+) .*");
                    Matcher matcher = pattern.matcher(trace);
                    // For example, "failed to connect to host/a.b.c.d (port 443) after 10000ms:
                    // isConnected failed: ECONNREFUSED (Connection refused)" gives group 7
                    // "ECONNREFUSED" and code 13. The errno must be followed by a space and more
                    // text for the match to succeed.
                    if (matcher.matches()) {
                        if (matcher.group(3) != null) {
                            ipHolder[0] = matcher.group(3);
                        } else if (matcher.group(4) != null) {
                            ipHolder[0] = matcher.group(4);
                        }
                        error = matcher.group(7);
                        // Errno names other than the six listed here keep SC_CONNECT_EXCEPTION.
                        if (error != null) {
                            if ("ECONNRESET".equals(error)) {
                                errorCode = SC_ECONNRESET;
                            } else if ("ECONNREFUSED".equals(error)) {
                                errorCode = SC_ECONNREFUSED;
                            } else if ("EHOSTUNREACH".equals(error)) {
                                errorCode = SC_EHOSTUNREACH;
                            } else if ("ENETUNREACH".equals(error)) {
                                errorCode = SC_ENETUNREACH;
                            } else if ("EADDRNOTAVAIL".equals(error)) {
                                errorCode = SC_EADDRNOTAVAIL;
                            } else if ("EADDRINUSE".equals(error)) {
                                errorCode = SC_EADDRINUSE;
                            }
                        }
                    }
                    if (Logger.debug()) {
                        Logger.d(TAG, "SC_CONNECT_EXCEPTION ip " + ipHolder[0] + " " + error);
                        return errorCode;
                    }
                    return errorCode;
                }
                return errorCode;
            } else if (errorCode != SC_IO_EXCEPTION) {
                return errorCode;
            } else {
                String trace = e.getMessage();
                // Markers are checked in a fixed order, so a message naming both EIO and ENOSPC
                // gives SC_EIO. FileNotFoundException or a no-such-file marker gives SC_ENOENT
                // before the space, quota, read-only and permission checks run.
                if (trace.indexOf(" EIO (I/O error)") > 0) {
                    return SC_EIO;
                }
                if (!ZeusTransformUtils.instanceOf(e, FileNotFoundException.class) && trace.indexOf(" ENOENT ") <= 0 && trace.indexOf("No such file or directory") <= 0) {
                    if (trace.indexOf(" ENOSPC ") > 0 || trace.indexOf("No space left on device") > 0) {
                        return SC_ENOSPC;
                    }
                    if (trace.indexOf(" EDQUOT ") > 0) {
                        return SC_EDQUOT;
                    }
                    if (trace.indexOf(" EROFS ") > 0) {
                        return SC_EROFS;
                    }
                    if (trace.indexOf(" EACCES ") > 0) {
                        return SC_EACCES;
                    }
                    // An I/O message that contains none of the markers stays SC_IO_EXCEPTION.
                    return errorCode;
                }
                return SC_ENOENT;
            }
        } catch (Exception e2) {
        }
        // This line is reached only after the catch, because every branch inside the try returns.
        return errorCode;
    }
}
