/*
 * Runs one CompensatorTask at a time, either a PollCompensator or a HeartbeatCompensator, and
 * keeps the last IntervalSettings so later calls can rebuild or retune it. start chooses the task
 * from readyToPoll, and refresh pushes new intervals into the running task according to its
 * status. restartIfNeeded switches a heartbeat task to polling, and destroy stops whichever task
 * is current. start must be called before refresh or restartIfNeeded, since those read current and
 * settings.
 */
package jaldalix.common.plugin;

import android.os.Handler;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import websocket.common.plugin.LazyHolder;
import websocket.common.plugin.Logger;

public final class WsConnectedCompensator implements Compensator {
   /**
    * The running task, replaced by start and restartIfNeeded.
    */
   private CompensatorTask current;
   public static ChangeQuickRedirect changeQuickRedirect;
   protected final AppStateProvider appState;
   protected final LazyHolder<Handler> handlerProvider;
   private final SyncRequestSender sender;
   private IntervalSettings settings;
   /**
    * Passed to each task as skipFirstRequest: true delays the first request by one interval, and
    * false sends it at once. The three-argument constructor uses false.
    */
   private final boolean skipFirstRequest;

   WsConnectedCompensator(AppStateProvider appState, LazyHolder<Handler> handlerProvider, SyncRequestSender requestSender) {
      this((AppStateProvider)ZeusTransformUtils.wrapperContextForParams(appState,AppStateProvider.class,"jaldalix.plugin.common.androidx"), handlerProvider, (SyncRequestSender)ZeusTransformUtils.wrapperContextForParams(requestSender,SyncRequestSender.class,"jaldalix.plugin.common.androidx"), false);
   }

   WsConnectedCompensator(AppStateProvider appState, LazyHolder<Handler> handlerProvider, SyncRequestSender requestSender, boolean skipFirstRequest) {
      AppStateProvider wrappedAppState = (AppStateProvider)ZeusTransformUtils.wrapperContextForParams(appState,AppStateProvider.class,"jaldalix.plugin.common.androidx");
      SyncRequestSender wrappedSender = (SyncRequestSender)ZeusTransformUtils.wrapperContextForParams(requestSender,SyncRequestSender.class,"jaldalix.plugin.common.androidx");
      this.appState = wrappedAppState;
      this.handlerProvider = handlerProvider;
      this.sender = wrappedSender;
      this.skipFirstRequest = skipFirstRequest;
   }

   @Override
   public void start(IntervalSettings settings, boolean readyToPoll) {
      PatchProxyResult result = PatchProxy.proxy(new Object[]{settings, new Byte(readyToPoll ? (byte)1 : 0)}, this, changeQuickRedirect, false, "2f23d638b56825eb396bb0bfad263398");
      if (result != null) {
      } else {
         Logger.d("Compensator: WsConnectedCompensator start readyToPoll = " + readyToPoll);
         this.settings = settings;
         // A task still running is destroyed first, so its pending run does not go on beside the
         // new task.
         if (this.current != null) {
            this.current.destroy();
         }

         // Foreground and background intervals are set to the same value, so the delay does not
         // change when the app moves between them. With a poll interval of 60, the task posts
         // every 60000 ms.
         CompensatorTask.Intervals intervals = new CompensatorTask.Intervals();
         if (readyToPoll) {
            intervals.foregroundIntervalSec = settings.getPollInterval();
            intervals.backgroundIntervalSec = settings.getPollInterval();
            this.current = new PollCompensator(this.appState, this.sender, this.handlerProvider, intervals);
         } else {
            intervals.foregroundIntervalSec = settings.getHeartbeatInterval();
            intervals.backgroundIntervalSec = settings.getHeartbeatInterval();
            this.current = new HeartbeatCompensator(this.appState, this.sender, this.handlerProvider, intervals);
         }

         this.current.start(this.skipFirstRequest);
      }
   }

   @Override
   public void refresh(IntervalSettings settings) {
      PatchProxyResult result = PatchProxy.proxy(new Object[]{settings}, this, changeQuickRedirect, false, "8ed5a84f3a590cb1a700c8a5123d0cee");
      if (result != null) {
      } else {
         this.settings = settings;
         CompensatorTask.Intervals intervals = new CompensatorTask.Intervals();
         // Status 1 is TYPE_HEART_BEAT, and any other value is treated as polling. The new
         // intervals replace the old ones, but the run already posted keeps its delay, so the
         // change applies from the following scheduling.
         if (this.current.getStatus() == CompensatorTask.CompensatorType.TYPE_HEART_BEAT) {
            intervals.foregroundIntervalSec = settings.getHeartbeatInterval();
            intervals.backgroundIntervalSec = settings.getHeartbeatInterval();
         } else {
            intervals.foregroundIntervalSec = settings.getPollInterval();
            intervals.backgroundIntervalSec = settings.getPollInterval();
         }

         this.current.setIntervals(intervals);
      }
   }

   @Override
   public void destroy() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "68a60c359fdce67d777e31d22a3dbbdc");
      if (result != null) {
      } else {
         Logger.d("Compensator: WsConnectedCompensator destroy");
         // The null check covers destroy being called before any start.
         if (this.current != null) {
            this.current.destroy();
         }

      }
   }

   @Override
   public void restartIfNeeded() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "d1620a71fcf6c3a0df2a3f5965767dbb");
      if (result != null) {
      } else {
         // Acts only when no task exists or the current one is a heartbeat; an active poll task is
         // left running. The heartbeat is destroyed first so its pending run is removed before the
         // poll task posts its own.
         if (this.current == null || this.current.getStatus() == CompensatorTask.CompensatorType.TYPE_HEART_BEAT) {
            if (this.current != null) {
               this.current.destroy();
            }

            CompensatorTask.Intervals intervals = new CompensatorTask.Intervals();
            // The poll interval comes from the settings saved by the last start or refresh.
            intervals.foregroundIntervalSec = this.settings.getPollInterval();
            intervals.backgroundIntervalSec = this.settings.getPollInterval();
            this.current = new PollCompensator(this.appState, this.sender, this.handlerProvider, intervals);
            this.current.start(this.skipFirstRequest);
         }

      }
   }
}
