/*
 * Runnable that removes dialog 3 on Audio29056 and shows a long toast saying the track info could
 * not be obtained.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

final class TrackInfoMissingRunnable implements Runnable {

	TrackInfoMissingRunnable(Audio29056 audio1) {
		audio = audio1;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audio29056 audio;
}
