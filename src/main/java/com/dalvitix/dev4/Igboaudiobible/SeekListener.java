/*
 * Seek-bar listener for Audio29059 that acts only while the audio service is bound. A user drag
 * seeks only if this screen's playlist is playing, but it always updates the time label.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio29059 activity;
    
    SeekListener(Audio29059 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code is ignored, so a position update never turns back into a seek.
        if (fromUser) {
            if (activity.audioService != null) {
                if (activity.isPlayingThisPlaylist()) {
                    activity.audioService.seekTo(progress);
                }
                // TimeFormatter reads progress as milliseconds: 65000 gives "1:05".
                activity.setCurrentTime(TimeFormatter
                        .format(progress));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
