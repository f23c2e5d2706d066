/*
 * Clears showingTrackInfo when the track-info dialog is dismissed by cancelling it rather than
 * through its button.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Audio29070CancelListener implements DialogInterface.OnCancelListener {
	private final Audio29070 audio;
	
	Audio29070CancelListener(Audio29070 parent) {
		audio=parent;
	}

    @Override
    public void onCancel(DialogInterface dialog) {
        	audio.showingTrackInfo=false;
    }
};
