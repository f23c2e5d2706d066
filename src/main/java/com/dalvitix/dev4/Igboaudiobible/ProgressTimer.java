package com.dalvitix.dev4.Igboaudiobible;

import android.os.Handler;
import android.os.Looper;

/** Runs a Runnable repeatedly on the main thread: the time display that blinks while paused. */
public class ProgressTimer {
   /** Time between two runs. */
   static final long PERIOD_MS = 500;

   private final Handler handler = new Handler(Looper.getMainLooper());
   private final Runnable tick;
   private final Runnable repeat = new Runnable() {
      @Override
      public void run() {
         tick.run();
         handler.postDelayed(this, PERIOD_MS);
      }
   };

   public ProgressTimer(Runnable tick) {
      this.tick = tick;
   }

   /** Runs the tick every PERIOD_MS from now on; a second start restarts the period. */
   public void start() {
      handler.removeCallbacks(repeat);
      handler.postDelayed(repeat, PERIOD_MS);
   }

   /** Drops the pending run, so the tick does not run again until the next start. */
   public void stop() {
      handler.removeCallbacks(repeat);
   }
}
