/*
 * Turns user drags of the seek bar into playback seeks and updates to the time label on the
 * Audio29072 screen.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

final class SeekBarAudioListener
  implements SeekBar.OnSeekBarChangeListener
{

	final Audio29072 audio;

	SeekBarAudioListener(Audio29072 audioRef) {
	  this.audio = audioRef;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress,
	  boolean fromTouch) {
		// Progress set from code arrives with fromTouch false and is ignored, as is everything
		// before the service connects.
		if(fromTouch && audio.audioService != null) {
			// Seeks only while this screen's playlist is playing, but the label follows the thumb
			// either way.
			if(audio.isPlayingPlaylist())
				audio.audioService.seekTo(progress);
			String timeCurrentText = Audio29072.formatTime(progress);
			Audio29072.setCurrentTime(audio, timeCurrentText);
		}
	}

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
