package com.dalvitix.dev4.Igboaudiobible;

/** Formats track times. */
public final class TimeFormatter {
   /** Milliseconds as "m:ss": minutes unpadded, seconds in two digits; a negative (unknown) time is "0:00". */
   public static String format(int millis) {
      if (millis < 0) {
         return "0:00";
      }
      int seconds = millis / 1000;
      return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
   }
}
