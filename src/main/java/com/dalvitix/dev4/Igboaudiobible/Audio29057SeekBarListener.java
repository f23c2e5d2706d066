package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

/**
 * Seeks Audio29057's player when the user drags the bar (a copy of ProgressSeekListener2 for this
 * screen).
 */
final class Audio29057SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio29057 activity;

    Audio29057SeekBarListener(Audio29057 activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act; seeking applies only when this playlist is playing, but the time
        // text follows the drag either way.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
