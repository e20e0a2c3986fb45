/*
 * Interval plugin that sends a sync through its config on each tick and asks for a reset whenever
 * a message carries entries. Each overridden method except getStatus and getName first calls
 * PatchProxy.proxy and skips its own body when that call returns a non-null result. Status is
 * always 1 and the name is always "sync".
 */
package websocket.common.plugin;

import android.os.Handler;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public final class SyncPlugin extends BaseScheduler {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public boolean shouldReset(SyncMessage message) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false,
                "201561157026bb1b785001925532bcf2");
        if (result != null) {
            return (Boolean) result.result;
        }
        // Returns false for a null message or for null or empty entries, so a message with one
        // entry returns true.
        return message != null && message.entries != null && !message.entries.isEmpty();
    }

    public SyncPlugin(String tag,
                      ForegroundChecker foregroundChecker,
                      IdGenerator idGenerator, LazyHolder<Handler> handlerProvider, BaseScheduler.IntervalConfig config) {
        // The foreground checker and id generator are wrapped by ZeusTransformUtils before they
        // reach BaseScheduler, while the handler provider and config are passed through as given.
        super(tag,
                (ForegroundChecker) ZeusTransformUtils.wrapperContextForParams(foregroundChecker, ForegroundChecker.class, "jaldalix.plugin.common.androidx"),
                (IdGenerator) ZeusTransformUtils.wrapperContextForParams(idGenerator, IdGenerator.class, "jaldalix.plugin.common.androidx"),
                handlerProvider, config);
    }

    @Override
    public void onTick() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "d07497b6977ad088ceab2b90f3ae5aa8")
                != null) {
            return;
        }
        Logger.d(mTag + "start send Sync");
        config.send();
    }

    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "90b7051227370600e97c40370ecda194")
                != null) {
            return;
        }
        // Superclass teardown runs before the cancel is logged.
        super.destroy();
        Logger.d(mTag + "cancelSync");
    }

    @Override
    public int getStatus() {
        return 1;
    }

    @Override
    public String getName() {
        return "sync";
    }
}
