package com.dalvitix.dev4.Igboaudiobible;

/** Runs a Runnable repeatedly on the main thread: the time display that blinks while paused. */
public class ProgressTimer {
   public ProgressTimer(Runnable tick) { throw new UnsupportedOperationException(); }
   public void start() { throw new UnsupportedOperationException(); }
   public void stop() { throw new UnsupportedOperationException(); }
}
