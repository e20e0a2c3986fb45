/*
 * Heartbeat variant of CompensatorTask. Each scheduled run reads the stored sync cursors for the
 * current device and sends exactly two records, one for SyncTarget.Device and one for
 * SyncTarget.User, through sendEvents with AppEventType.SyncHeartbeat. findOrCreateRecord
 * picks the stored cursor for each business or makes an empty one, so a heartbeat goes out even
 * when nothing is stored. getStatus returns 1, TYPE_HEART_BEAT, which lets WsConnectedCompensator
 * replace this task with a poll task in restartIfNeeded.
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

import websocket.common.plugin.AppEventType;
import websocket.common.plugin.DeviceInfoService;
import websocket.common.plugin.LazyHolder;
import websocket.common.plugin.Logger;
import websocket.common.plugin.Monitor;
import websocket.common.plugin.PluginRegistry;

public final class HeartbeatCompensator extends CompensatorTask {
   public static ChangeQuickRedirect changeQuickRedirect;

   public HeartbeatCompensator(AppStateProvider appState, SyncRequestSender requestSender, LazyHolder<Handler> handlerProvider, CompensatorTask.Intervals intervals) {
      super((AppStateProvider)ZeusTransformUtils.wrapperContextForParams(appState,AppStateProvider.class,"jaldalix.plugin.common.androidx"), (SyncRequestSender)ZeusTransformUtils.wrapperContextForParams(requestSender,SyncRequestSender.class,"jaldalix.plugin.common.androidx"), handlerProvider, intervals);
   }

   @Override
   public void sendRequest() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "62f809845b068a2f87fe0eba7d23507b");
      if (result != null) {
      } else {
         DeviceInfoService deviceInfoService = (DeviceInfoService)ZeusTransformUtils.preCheckCast(PluginRegistry.get(DeviceInfoService.class),DeviceInfoService.class,"jaldalix.plugin.common.androidx");
         DeviceInfoManager.DeviceInfo deviceInfo = deviceInfoService.getDeviceInfo();
         // Missing device info skips this run with only a debug log; the base runnable still
         // schedules the next heartbeat.
         if (deviceInfo == null) {
            Logger.d("Compensator: ignore when send heartbeat,because device info is null");
         } else {
            Logger.d("Compensator: start send heartbeat");
            SyncStore dao = (SyncStore)ZeusTransformUtils.preCheckCast(PluginRegistry.get(SyncStore.class),SyncStore.class,"jaldalix.plugin.common.androidx");

            Collection cursors;
            // A query failure is reported and this run sends nothing, but the method returns
            // normally so the heartbeat chain continues.
            try {
               cursors = dao.queryCurrentSyncIdAndCursor(deviceInfo.did, deviceInfo.version);
            } catch (Exception e) {
               e.printStackTrace();
               Monitor.getInstance().ensureNotReachHere(e, "execute sql failed at queryCurrentSyncIdAndCursor when doSendHeartBeat");
               return;
            }

            // Device comes first and User second, whatever the stored order. A null cursors result
            // still yields two records, both newly created.
            ArrayList records = new ArrayList();
            records.add(this.findOrCreateRecord(SyncTarget.Device, cursors));
            records.add(this.findOrCreateRecord(SyncTarget.User, cursors));
            this.sender.sendEvents(deviceInfo, records, AppEventType.SyncHeartbeat);
         }
      }
   }

   /**
    * Returns the first cursor whose business equals the requested one, so any later duplicates are
    * ignored. With stored cursors [User, Device], a Device lookup returns the second element.
    */
   private SyncCursor findOrCreateRecord(SyncTarget business, Collection<SyncCursor> cursors) {
      PatchProxyResult result = PatchProxy.proxy(new Object[]{business, cursors}, this, changeQuickRedirect, false, "859fd1dea6fafb9cabbbc73cc2910d04");
      if (result != null) {
         return (SyncCursor) result.result;
      } else {
         Collection wrappedCursors = (Collection)ZeusTransformUtils.wrapperContextForParams(cursors,Collection.class,"jaldalix.plugin.common.androidx");
         SyncCursor record = null;
         if (wrappedCursors != null) {
            Iterator iterator = wrappedCursors.iterator();

            while(iterator.hasNext()) {
               SyncCursor candidate = (SyncCursor)ZeusTransformUtils.preCheckCast(iterator.next(),SyncCursor.class,"jaldalix.plugin.common.androidx");
               if (candidate.business == business) {
                  record = candidate;
                  break;
               }
            }
         }

         // no stored cursor for this business: send an empty one
         if (record == null) {
            record = new SyncCursor();
            record.business = business;
         }

         return record;
      }
   }

   @Override
   public void destroy() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "f9db71ad8ab3467b18f56072db4d633f");
      if (result != null) {
      } else {
         // super.destroy() removes the pending heartbeat run from the handler.
         super.destroy();
         Logger.d("Compensator: cancelHeartBeat");
      }
   }

   @Override
   public int getStatus() {
      return CompensatorType.TYPE_HEART_BEAT;
   }
}
