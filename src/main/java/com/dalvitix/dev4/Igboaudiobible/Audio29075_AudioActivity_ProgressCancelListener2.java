/*
 * Cancelling dialog 3 while the activity holds a track info task cancels that task with
 * interruption, calls the activity's two clearing helpers and removes dialog 3.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Audio29075_AudioActivity_ProgressCancelListener2 implements DialogInterface.OnCancelListener {
	Audio29075_AudioActivity_ProgressCancelListener2(Audio29075 audio) {
		activity = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		// With no task held, cancelling does nothing.
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			Audio29075.clearTrackInfoTask(activity);
			Audio29075.clearPendingTrackItem(activity);
			activity.removeDialog(3);
		}
	}

	final Audio29075 activity;
}
