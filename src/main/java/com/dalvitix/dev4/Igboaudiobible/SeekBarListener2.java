/*
 * Turns user drags on the seek bar into seeks, but only while the playlist is playing.
 * Programmatic changes, or changes with no playback service, do nothing.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

final class SeekBarListener2
implements SeekBar.OnSeekBarChangeListener {

	final Audio29067 activity;

	SeekBarListener2(final Audio29067 audio) {

		activity = audio;

	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

		if (fromUser && activity.audioService != null) {

			if (activity.isPlaylistPlaying()) {

				activity.audioService.seekTo(progress);

			}

			// The time label updates even when nothing is playing, so it follows the thumb.
			activity.setCurrentTime(TimeFormatter.format(progress));

		}

		return;

	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {

		return;

	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {

		return;

	}

}
