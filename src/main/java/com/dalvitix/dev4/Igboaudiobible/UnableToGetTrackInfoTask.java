/*
 * Runnable that dismisses the loading dialog and shows a long toast saying track info could not be
 * fetched. Toast needs a Looper thread, so this is meant to run on the UI thread.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

final class UnableToGetTrackInfoTask implements Runnable {
	UnableToGetTrackInfoTask(Audio29074 audio) {
		activity = audio;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audio29074 activity;
}
