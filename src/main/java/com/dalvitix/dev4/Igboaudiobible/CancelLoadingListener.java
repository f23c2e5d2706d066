/*
 * Cancel handler for the loading dialog. If a track-info task is running, it cancels that task,
 * resets the track-info state and removes dialog 3. With no task it does nothing.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener {
	CancelLoadingListener(Audio29074 audio) {
		activity = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		if (activity.trackInfoTask != null) {
			// Passing true lets the running background thread be interrupted.
			activity.trackInfoTask.cancel(true);
			Audio29074.prepareTrackInfo(activity);
			Audio29074.clearTrackInfo(activity);
			activity.removeDialog(3);
		}
	}

	final Audio29074 activity;
}
