/*
 * Clears the activity's showingTrackInfo flag when the dialog it is registered on is cancelled, so
 * the flag does not stay true after the dialog is gone.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class DialogDismissOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio29064 audio;

    DialogDismissOnCancelListener(Audio29064 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
