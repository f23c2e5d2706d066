/*
 * Seek bar listener for an Audio29068 screen that seeks only while this screen's playlist is the
 * one playing.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

final class AudioSeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	
	AudioSeekBarListener2(Audio29068 f) {
		super();
		audio = f;
	}
	
	final Audio29068 audio;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// Changes made by code, where fromUser is false, never reach seekTo.
		if (fromUser == true && audio.audioService != null) {
			
			if (audio.isPlayingThisPlaylist()) {
				audio.audioService.seekTo(progress);
			}
			
			// The label follows the thumb even when another playlist is playing.
			audio.setCurrentTimeText(TimeFormatter.format(progress));
			
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
}
