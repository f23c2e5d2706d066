/*
 * Seeks playback when the user drags the seek bar, and updates the elapsed-time label.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

final class Audio29056SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	final Audio29056 audio;

	Audio29056SeekBarChangeListener(Audio29056 audio1) {
		audio = audio1;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress changes made by code have fromUser false and are ignored, so they cause no
		// seek. Drags do nothing while audioService is null.
		if(fromUser && audio.audioService != null)
		{
			// The label follows the thumb even when another playlist is playing, but only the
			// current playlist seeks.
			if(audio.isPlayingCurrentPlaylist())
				audio.audioService.seekTo(progress);
			Audio29056.setCurrentTimeTextOf(audio, Audio29056.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
