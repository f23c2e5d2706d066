/*
 * Cancels the screen's metadata task, allowing interruption, when the loading dialog is cancelled.
 * It then prepares and resets the track info and removes dialog 3; with no task set, it does
 * nothing.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

/**
 * Cancels the running metadata task when the loading dialog is cancelled.
 */
final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio29048 audio;

    LoadCancelListener(Audio29048 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.metadataTask != null) {
            audio.metadataTask.cancel(true);
            audio.prepareTrackInfo();
            audio.resetTrackInfo();
            audio.removeDialog(3);
        }
    }
}
