package com.dalvitix.dev4.Igboaudiobible;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Builds the screens' managed dialog 0. */
public final class DialogFactory {
   /** A plain dialog titled with the screen's name, closed with OK. */
   public static Dialog create(Activity activity) {
      return new AlertDialog.Builder(activity)
            .setTitle(activity.getTitle())
            .setPositiveButton(android.R.string.ok, null)
            .create();
   }

   /** The dialog shows the same on every showing, so there is nothing to prepare. */
   public static void prepare(Dialog dialog) {
   }
}
