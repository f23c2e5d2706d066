package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

/**
 * Seek bar listener for AudioInfoActivity that reacts only to changes made by the user.
 */
final class AudioSeekBarListenerAlt implements SeekBar.OnSeekBarChangeListener {
	
	AudioSeekBarListenerAlt(AudioInfoActivity f) {
		super();
		audio = f;
	}
	
	final AudioInfoActivity audio;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		// Programmatic progress updates have fromUser false and are skipped, so they never trigger
		// a seek.
		if (fromUser == true && audio.audioService != null) {
			
			// Seeks only when this playlist is playing; otherwise only the label changes.
			if (audio.isPlayingThisPlaylist()) {
				audio.audioService.seekTo(progress);
			}
			
			audio.setCurrentTimeText(AudioInfoActivity.getTimeString(progress));
			
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
}
