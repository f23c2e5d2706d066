package com.dalvitix.dev4.Igboaudiobible;

import android.app.Activity;

/**
 * The start-up step the screens run after their views and action bar are set up. The theme itself
 * comes from the manifest and the bar's look from ActionBarHelper, so nothing is left to apply.
 */
public final class ThemeApplier {
   public static void apply(Activity activity) {
   }
}
