/*
 * Applies user drags on the Audio29073 seek bar to playback and the time label, and leaves the
 * touch start and stop callbacks empty.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

final class SeekBarAudioListener29073
  implements SeekBar.OnSeekBarChangeListener
{

	SeekBarAudioListener29073(Audio29073 audioRef) {
	  audio = audioRef;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		// Changes made by code, such as setProgress, arrive with fromUser false and are skipped,
		// as is everything before the service connects.
		if(fromUser && audio.audioService != null) {
			// Seeking happens only when this playlist is the one playing, while the label always
			// shows the dragged time.
			if(audio.isPlayingThisPlaylist())
				audio.audioService.seekTo(progress);
			String timeCurrentText = Audio29073.formatTime(progress);
			Audio29073.setCurrentTime(audio, timeCurrentText);
		}
	}

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}

	final Audio29073 audio;
}
