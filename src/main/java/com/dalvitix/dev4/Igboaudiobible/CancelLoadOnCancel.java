/*
 * When the dialog is cancelled, cancels any pending track-info task with interruption, clears the
 * task and item references and removes dialog 3; with no task pending it does nothing.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class CancelLoadOnCancel
implements DialogInterface.OnCancelListener {

	final Audio29067 activity;

	CancelLoadOnCancel(final Audio29067 audio) {

		activity = audio;

	}

	@Override
	public void onCancel(final DialogInterface dialog) {

		if (activity.trackInfoTask != null) {

			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
			activity.trackInfoItem = null;
			activity.removeDialog(3);

		}

		return;

	}

}
