package com.dalvitix.dev4.Igboaudiobible;

import android.app.Activity;
import android.app.Dialog;

/** Builds the screens' managed dialog 0. */
public final class DialogFactory {
   public static Dialog create(Activity activity) { throw new UnsupportedOperationException(); }
   public static void prepare(Dialog dialog) { throw new UnsupportedOperationException(); }
}
