package com.dalvitix.dev4.Igboaudiobible;

import android.app.Activity;

public final class ThemeApplier {
   public static void apply(Activity activity) { throw new UnsupportedOperationException(); }
}
