package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

/** Clears the track info flag when a dialog button is clicked. */
final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio29048 audio;

    DialogClickListener(Audio29048 audio) {
        this.audio = audio;
    }

    /**
     * Any button clears the flag; which is ignored, so every button acts the same.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showTrackInfo = false;
    }
}
