/*
 * Sets the activity's showingTrackInfo flag back to false when the dialog is cancelled, for
 * example with the back key.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Audio29056TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	Audio29056TrackInfoCancelListener(Audio29056 audio1) {
		audio = audio1;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}

	final Audio29056 audio;
}
