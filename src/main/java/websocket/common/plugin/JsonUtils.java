/*
 * Static helpers that put a long or a string into a JSONObject without making the caller handle
 * JSONException.
 */
package websocket.common.plugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts into a JSONObject without the checked exception.
 */
public class JsonUtils {
    public static void putLong(JSONObject json, String key, long value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // A failed put only prints the stack trace; the caller gets no signal that the key was
            // not set.
            e.printStackTrace();
        }
    }

    public static void putString(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
