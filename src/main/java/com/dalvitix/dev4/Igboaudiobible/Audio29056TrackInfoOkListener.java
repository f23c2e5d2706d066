/*
 * Sets the activity's showingTrackInfo flag back to false when a dialog button is clicked,
 * whatever its which value.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Audio29056TrackInfoOkListener implements DialogInterface.OnClickListener {

	Audio29056TrackInfoOkListener(Audio29056 audio1) {
		audio = audio1;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}

	final Audio29056 audio;
}
