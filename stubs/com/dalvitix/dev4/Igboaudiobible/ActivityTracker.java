package com.dalvitix.dev4.Igboaudiobible;

import android.app.Activity;

/**
 * Stand-in for the outside lifecycle-tracking service. It records nothing; it only lets the
 * screens' lifecycle hooks run.
 */
public final class ActivityTracker {
   public static void onCreate(Activity activity) { }
   public static void onStart(Activity activity) { }
   public static void onRestart() { }
   public static void onResume(Activity activity) { }
   public static void onPause(Activity activity) { }
   public static void onStop(Activity activity) { }
   public static void onDestroy(Activity activity) { }
   public static void onBackPressed(Activity activity) { }
}
