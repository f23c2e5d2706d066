package com.dalvitix.dev4.Igboaudiobible;

/** Formats track times. */
public final class TimeFormatter {
   /** Milliseconds as "m:ss". */
   public static String format(int millis) { throw new UnsupportedOperationException(); }
}
