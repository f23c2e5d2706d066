package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	final Audio29066 audio; 
	
	ProgressSeekBarListener(Audio29066 audio) {
		this.audio = audio; 
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
		// Ignores changes not made by the user, so progress set by the updater does not trigger a
		// seek.
		if (fromUser && audio.audioService != null) {
			// move the service to the chosen position 
			if (audio.isPlaylistPlaying() == true) {
				// The position goes to the service only while the playlist plays. The time label
				// updates either way and treats progress as milliseconds.
				audio.audioService.seekTo(progress);
			}
			audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}
	
	public void onStartTrackingTouch(SeekBar seekBar){
	}
	
	public void onStopTrackingTouch(SeekBar seekBar){
	}
}
