/*
 * Clears showingTrackInfo on the Audio29068 screen on any button click; both the dialog and the
 * button id are ignored.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class ResetPlayingOnClickAlt
implements DialogInterface.OnClickListener {

	final Audio29068 activity;

	ResetPlayingOnClickAlt(final Audio29068 audio) {

		activity = audio;

	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {

		activity.showingTrackInfo = false;

		return;

	}

}
