package com.dalvitix.dev4.Igboaudiobible;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the outside analytics service the screens report to. It sends nothing; it only
 * lets the calls run.
 */
public final class Analytics {
   public static void init(Context context) { }
   public static void start(Activity activity, String category) { }
   public static void stop(Activity activity) { }
   public static void trackEvent(String category, String action, String label) { }
   public static void logEvent(String category, String action, String label) { }
   public static void logEventDetail(String category, String action, String label) { }
   public static void trackFeature(String feature) { }
   public static void commit() { }
   public static void dispatch() { }
}
