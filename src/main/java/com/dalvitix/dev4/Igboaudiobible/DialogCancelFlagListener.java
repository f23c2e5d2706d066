/*
 * When the dialog is cancelled, clears the Audio29076 activity's showingTrackInfo flag so the
 * activity no longer marks track info as shown.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class DialogCancelFlagListener implements DialogInterface.OnCancelListener {
    final Audio29076 audio;

    DialogCancelFlagListener(Audio29076 a) {
        audio = a;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
