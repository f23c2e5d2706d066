/*
 * Seek bar listener for Audio29074. User drags seek the playback service and update the
 * current-time label; the touch start and stop callbacks do nothing.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

final class SeekBarProgressListener2 implements SeekBar.OnSeekBarChangeListener {
	SeekBarProgressListener2(Audio29074 audio) {
		activity = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		// Only react to changes made by the user
		if (flag && activity.audioService != null) {
			// A seek reaches the service only while this activity's playlist is playing, but the
			// time label follows the bar either way.
			if (activity.isPlayingThisPlaylist())
				activity.audioService.seekTo(i);
			Audio29074.showCurrentTime(activity, Audio29074.formatTime(i));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
	}

	final Audio29074 activity;
}
