package com.dalvitix.dev4.Igboaudiobible;

public final class ColorParser {
   /** "#rrggbb" or "#aarrggbb"; throws IllegalArgumentException otherwise. */
   public static int parse(String color) { throw new UnsupportedOperationException(); }
}
