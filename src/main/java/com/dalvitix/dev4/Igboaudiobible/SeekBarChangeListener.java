/*
 * Seeks the playback service when the user drags the seek bar and shows the dragged position in
 * the time label.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

final class SeekBarChangeListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio29051 activity;

    SeekBarChangeListener(Audio29051 audio29051) {
        activity = audio29051;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser) {
        // Progress set from code, such as by the progress updater, has fromUser false and is
        // ignored, so it never seeks. The label still updates when isPlayingPlaylist is false and
        // no seek happens.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(i);
            activity.setCurrentTime(Audio29051.formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
