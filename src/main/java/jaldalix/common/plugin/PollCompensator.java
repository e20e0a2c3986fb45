/*
 * Polling variant of CompensatorTask. Each scheduled run reads the stored sync cursors for the
 * current device and sends one PollItem per cursor through the shared SyncRequestSender. The base
 * class handles timing through start and its posted runnable; this class only builds the request.
 * getStatus returns 2, the TYPE_POLL value, which WsConnectedCompensator uses to tell it apart
 * from the heartbeat task.
 */
package jaldalix.common.plugin;

import android.os.Handler;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import websocket.common.plugin.DeviceInfoService;
import websocket.common.plugin.LazyHolder;
import websocket.common.plugin.Logger;
import websocket.common.plugin.Monitor;
import websocket.common.plugin.PluginRegistry;

public final class PollCompensator extends CompensatorTask {
   public static ChangeQuickRedirect changeQuickRedirect;

   public PollCompensator(AppStateProvider appState, SyncRequestSender requestSender, LazyHolder<Handler> handlerProvider, CompensatorTask.Intervals intervals) {
      super((AppStateProvider)ZeusTransformUtils.wrapperContextForParams(appState,AppStateProvider.class,"jaldalix.plugin.common.androidx"), (SyncRequestSender)ZeusTransformUtils.wrapperContextForParams(requestSender,SyncRequestSender.class,"jaldalix.plugin.common.androidx"), handlerProvider, intervals);
   }

   @Override
   public void sendRequest() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "4688250191db1bc38b4c62df2d8c9426");
      if (result != null) {
      } else {
         Logger.d("Compensator: start send poll");
         DeviceInfoService deviceInfoService = (DeviceInfoService)ZeusTransformUtils.preCheckCast(PluginRegistry.get(DeviceInfoService.class),DeviceInfoService.class,"jaldalix.plugin.common.androidx");
         DeviceInfoManager.DeviceInfo deviceInfo = deviceInfoService.getDeviceInfo();
         // Without device info there is no did or version to query by, so the run is skipped with
         // an error log. The base runnable still schedules the next attempt.
         if (deviceInfo == null) {
            Logger.e("Compensator: device info is null when http pull");
         } else {
            SyncStore dao = (SyncStore)ZeusTransformUtils.preCheckCast(PluginRegistry.get(SyncStore.class),SyncStore.class,"jaldalix.plugin.common.androidx");

            Collection cursors;
            // A query failure is reported and then swallowed, so sendRequest returns normally and
            // the poll chain keeps running.
            try {
               cursors = dao.queryCurrentSyncIdAndCursor(deviceInfo.did, deviceInfo.version);
            } catch (Exception e) {
               e.printStackTrace();
               Monitor.getInstance().ensureNotReachHere(e, "execute sql failed at queryCurrentSyncIdAndCursor when doPull");
               return;
            }

            // A null or empty cursor list sends nothing. Each cursor is copied field by field into
            // a new PollItem, so two stored cursors produce a two-item sendPolls call.
            if (cursors != null && !cursors.isEmpty()) {
               ArrayList pollItems = new ArrayList();
               Iterator iterator = cursors.iterator();

               while(iterator.hasNext()) {
                  SyncCursor syncCursor = (SyncCursor)ZeusTransformUtils.preCheckCast(iterator.next(),SyncCursor.class,"jaldalix.plugin.common.androidx");
                  PollItem pollItem = new PollItem();
                  pollItem.syncId = syncCursor.syncId;
                  pollItem.business = syncCursor.business;
                  pollItem.did = syncCursor.did;
                  pollItem.version = syncCursor.version;
                  pollItem.cursor = syncCursor.cursor;
                  pollItems.add(pollItem);
               }

               if (!pollItems.isEmpty()) {
                  this.sender.sendPolls(pollItems);
               }
            }
         }
      }
   }

   @Override
   public void destroy() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "a5ca5db865da8c07ffa824519cf6b670");
      if (result != null) {
      } else {
         // super.destroy() removes the pending posted runnable, so no further scheduled poll is
         // left on the handler.
         super.destroy();
         Logger.d("Compensator: cancelPoll");
      }
   }

   @Override
   public int getStatus() {
      return CompensatorType.TYPE_POLL;
   }
}
