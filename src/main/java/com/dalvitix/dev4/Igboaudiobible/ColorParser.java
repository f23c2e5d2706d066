package com.dalvitix.dev4.Igboaudiobible;

import android.graphics.Color;

public final class ColorParser {
   /** "#rrggbb" or "#aarrggbb"; throws IllegalArgumentException otherwise. */
   public static int parse(String color) {
      return Color.parseColor(color);
   }
}
