/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message; no track-info
 * fields or task references are changed.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

final class UnableToGetTrackInfoToast
implements Runnable {

	final Audio29068 activity;

	UnableToGetTrackInfoToast(final Audio29068 audio) {

		activity = audio;

	}

	@Override
	public void run() {

		activity.removeDialog(3);

		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();

		return;

	}

}
