package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

/** Clears the track info flag when the dialog is cancelled. */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio29048 audio;

    DialogCancelListener(Audio29048 audio) {
        this.audio = audio;
    }

    /**
     * Back or outside-touch cancels arrive here rather than at the click listener, so both clear
     * the flag.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showTrackInfo = false;
    }
}
