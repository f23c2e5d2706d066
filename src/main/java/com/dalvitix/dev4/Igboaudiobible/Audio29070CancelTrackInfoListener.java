/*
 * Handles cancelling the progress dialog while track info is being fetched. It stops the fetch and
 * resets the track-info state.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Audio29070CancelTrackInfoListener implements DialogInterface.OnCancelListener {
	
	private final Audio29070 audio;

	Audio29070CancelTrackInfoListener(Audio29070 parent) {
		audio=parent;
	}

    @Override
    public void onCancel(DialogInterface dialog) {
        // When infoTask is null there is no fetch to stop, and the dialog is left as it is.
        if (audio.infoTask!=null) {
            // cancel(true) allows the worker thread to be interrupted instead of waiting for it to
            // finish.
            audio.infoTask.cancel(true);
            Audio29070.refreshTrackInfo(audio);
            Audio29070.clearTrackInfo(audio);
            audio.removeDialog(3);
        }
    }
};
