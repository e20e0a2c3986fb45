/*
 * Abstract base for socket event callbacks, with one no-op hook for each of seven events: open,
 * binary message, text message, failure, pong, closing and closed. Each hook first offers the call
 * to PatchProxy and returns if it yields a non-null result. Otherwise it only rewraps the socket
 * argument into the local parameter, so overriding a hook is the only way to react to that event.
 */
package websocket.common.plugin;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import okhttp3.Response;

import okio.ByteString;

/**
 * Subclasses override only the hooks they need. Calling super runs just the proxy check and the
 * wrap, and returns nothing useful.
 */
public abstract class SocketListener {
    public SocketListener() {
    }

    public void onOpen(SocketCallback socket, Response response) {
        if (PatchProxy.proxy(new Object[]{socket, response}, this, changeQuickRedirect, false, "82d5f4c811f94001379e0681b8589028") != null) {
            return;
        }
        // The wrapped value is stored only in the parameter variable. It is discarded when the
        // method returns, so the base hook has no visible effect.
        socket = (SocketCallback) ZeusTransformUtils.wrapperContextForParams(socket, SocketCallback.class, "jaldalix.plugin.common.androidx");
    }

    public void onBinaryMessage(SocketCallback socket, ByteString bytes) {
        if (PatchProxy.proxy(new Object[]{socket, bytes}, this, changeQuickRedirect, false, "bc3fa67ea40513e76c300fb5daabcfd5") != null) {
            return;
        }
        socket = (SocketCallback) ZeusTransformUtils.wrapperContextForParams(socket, SocketCallback.class, "jaldalix.plugin.common.androidx");
    }

    public void onTextMessage(SocketCallback socket, String text) {
        if (PatchProxy.proxy(new Object[]{socket, text}, this, changeQuickRedirect, false, "e07ea5ebbca9147c2914cd7568ae52f0") != null) {
            return;
        }
        socket = (SocketCallback) ZeusTransformUtils.wrapperContextForParams(socket, SocketCallback.class, "jaldalix.plugin.common.androidx");
    }

    public void onFailure(SocketCallback socket, Throwable error, Response response) {
        if (PatchProxy.proxy(new Object[]{socket, error, response}, this, changeQuickRedirect, false, "4d7b20ac7ff46db08f64d4ed84e0c644") != null) {
            return;
        }
        socket = (SocketCallback) ZeusTransformUtils.wrapperContextForParams(socket, SocketCallback.class, "jaldalix.plugin.common.androidx");
    }

    public void onPong(SocketCallback socket, ByteString bytes) {
        if (PatchProxy.proxy(new Object[]{socket, bytes}, this, changeQuickRedirect, false, "9c24edbed309d72a8202b4af399aebab") != null) {
            return;
        }
        socket = (SocketCallback) ZeusTransformUtils.wrapperContextForParams(socket, SocketCallback.class, "jaldalix.plugin.common.androidx");
    }

    public void onClosing(SocketCallback socket, int code, String reason) {
        // code is boxed with new Integer so that it can travel inside the Object[] argument list
        // handed to PatchProxy. onClosed does the same.
        if (PatchProxy.proxy(new Object[]{socket, new Integer(code), reason}, this, changeQuickRedirect, false, "0ef5a526fea27ecba1e2dbaf9e6821da") != null) {
            return;
        }
        socket = (SocketCallback) ZeusTransformUtils.wrapperContextForParams(socket, SocketCallback.class, "jaldalix.plugin.common.androidx");
    }

    public void onClosed(SocketCallback socket, int code, String reason) {
        if (PatchProxy.proxy(new Object[]{socket, new Integer(code), reason}, this, changeQuickRedirect, false, "5100079f064fe91a9c9b06e99f5c0381") != null) {
            return;
        }
        socket = (SocketCallback) ZeusTransformUtils.wrapperContextForParams(socket, SocketCallback.class, "jaldalix.plugin.common.androidx");
    }

    /**
     * A static redirect handle passed to every PatchProxy.proxy call in this class. Being static,
     * it is shared by all listener instances even though it is declared after the methods.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
}
