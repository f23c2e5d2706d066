/*
 * A click on any button of the dialog it is attached to sets showingTrackInfo to false.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Audio29075_StreamTrackInfoOkListener implements DialogInterface.OnClickListener {
	Audio29075_StreamTrackInfoOkListener(Audio29075 audio) {
		activity = audio;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// This matches the cancel listener, so both ways out leave the same state.
		activity.showingTrackInfo = false;
	}

	final Audio29075 activity;
}
