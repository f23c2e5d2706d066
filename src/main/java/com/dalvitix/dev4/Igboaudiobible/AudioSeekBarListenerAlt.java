/*
 * A user drag is passed to the service's seekTo only when this screen's playlist is the one
 * playing, and the time label follows the thumb either way.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

/**
 * Seek bar listener for Audio29069 that reacts only to changes made by the user.
 */
final class AudioSeekBarListenerAlt implements SeekBar.OnSeekBarChangeListener {
	
	AudioSeekBarListenerAlt(Audio29069 f) {
		super();
		audio = f;
	}
	
	final Audio29069 audio;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		if (fromUser == true && audio.audioService != null) {
			
			// With another playlist playing, dragging only previews the time and leaves playback
			// where it is.
			if (audio.isPlayingThisPlaylist()) {
				audio.audioService.seekTo(progress);
			}
			
			audio.setCurrentTimeText(Audio29069.getTimeString(progress));
			
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
}
