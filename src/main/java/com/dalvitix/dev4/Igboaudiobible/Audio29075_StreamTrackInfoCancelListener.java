/*
 * When the dialog it is attached to is cancelled, it sets the activity's showingTrackInfo flag to
 * false.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Audio29075_StreamTrackInfoCancelListener implements DialogInterface.OnCancelListener {
	Audio29075_StreamTrackInfoCancelListener(Audio29075 audio) {
		activity = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		// The OK listener does the same.
		activity.showingTrackInfo = false;
	}

	final Audio29075 activity;
}
