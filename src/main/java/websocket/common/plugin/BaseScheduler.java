/*
 * Runs a repeating task on a Handler: each run calls the subclass's onTick, then posts itself
 * again after a delay from IntervalConfig, using the foreground or background seconds as
 * ForegroundChecker reports. The constructor does not start the cycle. It is first posted when
 * onDataReceived gets a message that shouldReset accepts, or when onForegroundChanged is called.
 * Both of those remove the pending run before posting, so at most one run stays queued through
 * them, and destroy removes it to stop the loop.
 */
package websocket.common.plugin;

import android.os.Handler;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public abstract class BaseScheduler {
   public static ChangeQuickRedirect changeQuickRedirect;
   protected final String mTag;
   protected final ForegroundChecker foregroundChecker;
   protected final IdGenerator config;
   private final LazyHolder<Handler> handlerProvider;
   /**
    * The same instance is always posted and removed, so removeCallbacks with it cancels exactly
    * the pending cycle.
    */
   private final Runnable scheduledTask;
   /**
    * Not final, because setIntervals replaces it; new values apply from the next scheduleNext, not
    * to a run already posted.
    */
   private BaseScheduler.IntervalConfig intervals;

   public BaseScheduler(String tag, ForegroundChecker checker, IdGenerator generator, LazyHolder<Handler> provider, BaseScheduler.IntervalConfig intervalConfig) {
      this.scheduledTask = new Runnable() {
         public static ChangeQuickRedirect changeQuickRedirect;

         @Override
         public void run() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "7cbd60a7177c6997429dce1646f10511") == null) {
               // onTick runs before scheduleNext, so the next delay is read after the tick, from
               // the foreground state at that moment.
               BaseScheduler.this.onTick();
               BaseScheduler.this.scheduleNext();
            }
         }
      };
      this.mTag = tag;
      this.foregroundChecker = (ForegroundChecker)ZeusTransformUtils.wrapperContextForParams(checker, ForegroundChecker.class, "jaldalix.plugin.common.androidx");
      this.config = (IdGenerator)ZeusTransformUtils.wrapperContextForParams(generator, IdGenerator.class, "jaldalix.plugin.common.androidx");
      this.handlerProvider = provider;
      this.intervals = intervalConfig;
   }

   /**
    * Messages that shouldReset rejects leave the pending run untouched.
    */
   public void onDataReceived(SyncMessage message) {
      if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, "63f2e117586c22769be60c4c403d4a6c") == null) {
         if (this.shouldReset(message)) {
            this.resetSchedule();
         }
      }
   }

   private void resetSchedule() {
      if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "deedc1a1b3259cb26a328c94175dc734") == null) {
         Logger.d(this.mTag + "receive data, do reset rotate");
         ((Handler)ZeusTransformUtils.preCheckCast(this.handlerProvider.get(), Handler.class, "jaldalix.plugin.common.androidx")).removeCallbacks(this.scheduledTask);
         // Posting after removal restarts the full interval from now; with 60 foreground seconds,
         // the next tick comes 60000 ms after this message.
         this.scheduleNext();
      }
   }

   public void onForegroundChanged(boolean foreground) {
      if (PatchProxy.proxy(new Object[]{new Byte((byte)(foreground ? 1 : 0))}, this, changeQuickRedirect, false, "1699f720b69771037732fd43a0ff9789") == null) {
         // Going to the background runs one tick at once on the caller's thread; going to the
         // foreground only reschedules.
         if (!foreground) {
            this.onTick();
         }

         // As in resetSchedule, the pending run is removed so that only one cycle stays queued.
         ((Handler)ZeusTransformUtils.preCheckCast(this.handlerProvider.get(), Handler.class, "jaldalix.plugin.common.androidx")).removeCallbacks(this.scheduledTask);
         this.scheduleNext();
      }
   }

   private void scheduleNext() {
      if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "374a85a93b9250b332fd31f3062e9353") == null) {
         long delay = this.getIntervalMillis();
         Logger.d(this.mTag + "next time to request: " + delay / 1000L + "s");
         // a negative interval disables the next run
         if (delay >= 0L) {
            ((Handler)ZeusTransformUtils.preCheckCast(this.handlerProvider.get(), Handler.class, "jaldalix.plugin.common.androidx")).postDelayed(this.scheduledTask, delay);
         }
      }
   }

   public long getIntervalMillis() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "deee074c054eda5fc82d3f96b5d5b2a0");
      // Seconds become milliseconds: foreground 30 gives 30000, and background -1 gives -1000,
      // which scheduleNext then skips.
      return result != null ? (Long)result.result : (this.foregroundChecker.isForeground() ? this.intervals.foregroundSeconds : this.intervals.backgroundSeconds) * 1000L;
   }

   /**
    * Only cancels the pending run; a later onDataReceived reset or onForegroundChanged call posts
    * it again.
    */
   public void destroy() {
      if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "9cc37034f029ca0bf7ebc11ddb44170c") == null) {
         ((Handler)ZeusTransformUtils.preCheckCast(this.handlerProvider.get(), Handler.class, "jaldalix.plugin.common.androidx")).removeCallbacks(this.scheduledTask);
      }
   }

   public void setIntervals(BaseScheduler.IntervalConfig intervalConfig) {
      this.intervals = intervalConfig;
   }

   public abstract boolean shouldReset(SyncMessage message);

   public abstract int getStatus();

   public abstract void onTick();

   public abstract String getName();

   /**
    * Both fields are seconds: getIntervalMillis multiplies them by 1000, and a negative value
    * stops the cycle.
    */
   static class IntervalConfig {
      long foregroundSeconds;
      long backgroundSeconds;
   }

   public @interface ScheduleState {
      int STATE_FOREGROUND = 1;
      int STATE_BACKGROUND = 2;
   }
}
