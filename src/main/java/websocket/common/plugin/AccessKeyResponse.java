package websocket.common.plugin;

import android.text.TextUtils;

/**
 * The access key answer (JSON): code 0 with a key on success, else the server's code and msg.
 */
public class AccessKeyResponse {
    public int code;
    public String msg;
    public String accessKey;

    public boolean isValid() {
        return code == 0 && !TextUtils.isEmpty(accessKey);
    }
}
