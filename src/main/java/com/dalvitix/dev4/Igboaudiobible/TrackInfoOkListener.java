/*
 * Clears showingTrackInfo on any dialog button click, matching what TrackInfoCancelListener does
 * on cancel.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {

	TrackInfoOkListener(Audio29055 audio1) {
		audio = audio1;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}

	final Audio29055 audio;
}
