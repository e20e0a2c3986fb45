/*
 * Base scheduler for repeating compensation requests on a Handler obtained from handlerProvider.
 * start optionally sends one request and then posts pollRunnable. Every run of pollRunnable calls
 * the subclass's sendRequest and posts itself again, so the chain continues until destroy removes
 * it or the interval is negative. The delay is recomputed from the current Intervals and the
 * foreground state each time it is scheduled.
 */
package jaldalix.common.plugin;

import android.os.Handler;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import websocket.common.plugin.LazyHolder;
import websocket.common.plugin.Logger;

public abstract class CompensatorTask {
   public static ChangeQuickRedirect changeQuickRedirect;
   protected final AppStateProvider appState;
   protected final SyncRequestSender sender;
   private final LazyHolder<Handler> handlerProvider;
   private final Runnable pollRunnable;
   private Intervals intervals;

   public CompensatorTask(AppStateProvider appState, SyncRequestSender requestSender, LazyHolder<Handler> handlerProvider, Intervals intervals) {
      AppStateProvider wrappedAppState = (AppStateProvider)ZeusTransformUtils.wrapperContextForParams(appState,AppStateProvider.class,"jaldalix.plugin.common.androidx");
      SyncRequestSender wrappedSender = (SyncRequestSender)ZeusTransformUtils.wrapperContextForParams(requestSender,SyncRequestSender.class,"jaldalix.plugin.common.androidx");
      this.pollRunnable = new Runnable() {
         public static ChangeQuickRedirect changeQuickRedirect;

         @Override
         public void run() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "e91bffcf6477d51ee276d21fe06b7198");
            if (result != null) {
            } else {
               // sendRequest runs before scheduleNext, so an exception thrown from it ends the
               // chain. Both subclasses catch their query failures and return normally.
               CompensatorTask.this.sendRequest();
               CompensatorTask.this.scheduleNext();
            }
         }
      };
      this.appState = wrappedAppState;
      this.sender = wrappedSender;
      this.handlerProvider = handlerProvider;
      this.intervals = intervals;
   }

   public void start(boolean skipFirstRequest) {
      PatchProxyResult result = PatchProxy.proxy(new Object[]{new Byte(skipFirstRequest ? (byte)1 : 0)}, this, changeQuickRedirect, false, "8f2c5da7b55eb9d29dbf5d1d7ef2a6d1");
      if (result != null) {
      } else {
         if (!skipFirstRequest) {
            this.sendRequest();
         }

         this.scheduleNext();
      }
   }

   private void scheduleNext() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "f2489bfc1edda20f867dad72728c5661");
      if (result != null) {
      } else {
         // Only a negative delay stops the chain; zero still posts and runs as soon as the handler
         // is free. For example, an interval of 45 s logs 45s and posts after 45000 ms.
         long delayMillis = this.getIntervalMillis();
         Logger.d("Compensator: next time to request: " + delayMillis / 1000L + "s");
         if (delayMillis >= 0L) {
            Handler handler = (Handler)ZeusTransformUtils.preCheckCast(this.handlerProvider.get(),Handler.class,"jaldalix.plugin.common.androidx");
            handler.postDelayed(this.pollRunnable, delayMillis);
         }
      }
   }

   public abstract void sendRequest();

   public long getIntervalMillis() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "73175fe5a697c9c56fb566d5a9ead990");
      if (result != null) {
         return (Long)result.result;
      } else {
         // Foreground state is read each time the next run is scheduled, so a switch takes effect
         // at the next run. For example, foreground 30 and background 300 give 30000 ms while in
         // the foreground and 300000 ms otherwise.
         long intervalSec = this.appState.isForeground() ? this.intervals.foregroundIntervalSec : this.intervals.backgroundIntervalSec;
         return intervalSec * 1000L;
      }
   }

   public void destroy() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "14f0f3be3711d7869a266b2d721aab8f");
      if (result != null) {
      } else {
         // removeCallbacks only cancels posts on the Handler it is called on, so this relies on
         // handlerProvider.get() returning the same Handler that scheduleNext posted to.
         Handler handler = (Handler)ZeusTransformUtils.preCheckCast(this.handlerProvider.get(),Handler.class,"jaldalix.plugin.common.androidx");
         handler.removeCallbacks(this.pollRunnable);
      }
   }

   public abstract int getStatus();

   public void setIntervals(Intervals intervals) {
      // Replaces the intervals object; the delay already posted is unchanged, and the new values
      // apply at the next scheduleNext.
      this.intervals = intervals;
   }

   static class Intervals {
      long foregroundIntervalSec;
      long backgroundIntervalSec;
   }

   /**
    * Values returned by getStatus: 1 for heartbeat tasks and 2 for poll tasks.
    */
   public @interface CompensatorType {
      int TYPE_HEART_BEAT = 1;
      int TYPE_POLL = 2;
   }
}
