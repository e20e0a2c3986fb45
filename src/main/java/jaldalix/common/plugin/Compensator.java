/*
 * Contract for starting, refreshing, restarting and destroying a compensating request schedule.
 */
package jaldalix.common.plugin;

public interface Compensator {
   void start(IntervalSettings settings, boolean readyToPoll);

   void refresh(IntervalSettings settings);

   void destroy();

   void restartIfNeeded();
}
