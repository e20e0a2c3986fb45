package websocket.common.plugin;

/**
 * Told once how an asynchronous request ended.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String message);
}
