/*
 * Clears the Audio29077 activity's showingTrackInfo flag when the dialog is cancelled, so the
 * activity no longer marks track info as shown.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class DialogCancelFlagListenerAlt implements DialogInterface.OnCancelListener {
    final Audio29077 audio;

    DialogCancelFlagListenerAlt(Audio29077 a) {
        audio = a;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
