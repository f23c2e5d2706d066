/*
 * Clears showingTrackInfo on the Audio29068 screen when the attached dialog is cancelled; the
 * dialog argument is ignored.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class ResetPlayingOnCancelAlt
implements DialogInterface.OnCancelListener {

	final Audio29068 activity;

	ResetPlayingOnCancelAlt(final Audio29068 audio) {

		activity = audio;

	}

	@Override
	public void onCancel(final DialogInterface dialog) {

		activity.showingTrackInfo = false;

		return;

	}

}
