/*
 * Turns user drags on the seek bar into seeks on the audio service and updates the time label to
 * match.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

final class Audio29070SeekListener implements SeekBar.OnSeekBarChangeListener {
	
	private final Audio29070 audio;

	Audio29070SeekListener(Audio29070 parent) {
		audio=parent;
	}
	
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls made by the progress updater arrive with fromUser false, so they do
        // not loop back into seekTo.
        if (fromUser==true) {
            if (audio.audioService!=null) {
                // When another playlist is playing, the drag moves only the label and does not
                // seek the other playlist's track.
                if ( audio.isPlayingThisPlaylist()==true ) {
                    audio.audioService.seekTo(progress);
                }
                Audio29070.setCurrentTime(audio, Audio29070.formatTime(progress));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // do nothing
    }
};
