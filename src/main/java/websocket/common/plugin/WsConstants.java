/*
 * Holds the integer codes shared across the channel: connection states compared by tasks such as
 * the connect check, WebSocket close codes and reasons, and result codes.
 */
package websocket.common.plugin;

public class WsConstants {

  /**
   * States are distinct values from 0 to 6; ConnectCheckTask treats open, connecting and
   * reconnecting as busy and connects in any of the rest.
   */
  public static final int STATE_IDLE = 0;
  public static final int STATE_CONNECTING = 1;
  public static final int STATE_PENDING = 2;
  public static final int STATE_CLOSED = 3;
  public static final int STATE_OPEN = 4;
  public static final int STATE_RECONNECTING = 5;
  public static final int STATE_FAILED = 6;

  class CloseCode {

    /**
     * 1000 and 1001 are the standard WebSocket close codes for a normal closure and an endpoint
     * going away.
     */
    public static final int CLOSE_NORMAL = 1000;
    public static final int CLOSE_GOING_AWAY = 1001;

  }

  class CloseReason {

    public static final String NORMAL_CLOSE_REASON = "normal close";
    public static final String ABNORMAL_CLOSE_REASON =
        "abnormal close";
  }

  public class ResultCode {
    public static final int OK = 0;

    /**
     * Most entries mirror the HTTP status numbers their names give, while 0 means success.
     */
    public static final int HTTP_NOT_FOUND = 404;
    public static final int HTTP_CONFLICT = 409;
    public static final int HTTP_GONE = 410;
    public static final int HTTP_LENGTH_REQUIRED = 411;
    public static final int HTTP_PRECONDITION_FAILED = 412;
    public static final int HTTP_PAYLOAD_TOO_LARGE = 413;
    public static final int HTTP_URI_TOO_LONG = 414;
    public static final int HTTP_UNSUPPORTED_MEDIA_TYPE = 415;
    public static final int HTTP_RANGE_NOT_SATISFIABLE = 416;
    public static final int HTTP_EXPECTATION_FAILED = 417;
    public static final int HTTP_NOT_EXTENDED = 510;
    public static final int HTTP_NETWORK_AUTH_REQUIRED = 511;

    public static final int CODE_512 = 512;
    public static final int CODE_513 = 513;
    public static final int CODE_514 = 514;
  }

}
