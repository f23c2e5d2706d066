/*
 * Clears showingTrackInfo on the Audio29067 screen when the attached dialog is cancelled; the
 * dialog argument is ignored.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class ResetPlayingOnCancel
implements DialogInterface.OnCancelListener {

	final Audio29067 activity;

	ResetPlayingOnCancel(final Audio29067 audio) {

		activity = audio;

	}

	@Override
	public void onCancel(final DialogInterface dialog) {

		activity.showingTrackInfo = false;

		return;

	}

}
