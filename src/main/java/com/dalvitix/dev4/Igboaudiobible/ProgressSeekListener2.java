/*
 * Seek-bar listener that reacts only to user drags. With a player service bound, it seeks when the
 * service is playing this activity's playlist, and it refreshes the time text for the dragged
 * position in every case.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {

    final Audio29058 activity;
    
    ProgressSeekListener2(Audio29058 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (activity.audioService != null) {
                // When another playlist is playing, the player is left untouched, but the label
                // still follows the thumb.
                if (activity.isPlayingThisPlaylist()) {
                    activity.audioService.seekTo(progress);
                }
                activity.setProgressTimeText(activity
                        .formatProgressTime(progress));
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
