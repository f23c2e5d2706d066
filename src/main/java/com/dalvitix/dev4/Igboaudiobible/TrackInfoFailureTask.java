/*
 * Removes dialog 3 and shows a long toast saying that track info could not be obtained.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

final class TrackInfoFailureTask
  implements Runnable
{
	final Audio29073 audio;

	TrackInfoFailureTask(Audio29073 audioRef) {
		this.audio = audioRef;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
